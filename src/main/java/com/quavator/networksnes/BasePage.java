package com.quavator.networksnes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * A page of the app, shown by BaseActivity above the pages that opened it.
 */
public class BasePage extends Fragment {
    private int resultCode = 0;
    private Bundle resultData = null;

    /**
     * Returns a new page of the given class, or null when it cannot be made.
     */
    public static BasePage createPage(Class<?> pageClass) {
        try {
            return (BasePage) pageClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Shows the page above this one; back returns here.
     */
    public void goToPage(BasePage page) {
        getBaseActivity().showPage(page);
    }

    /**
     * Leaves this page; the page below gets the result set with setResult.
     */
    public void closePage() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) activity.closePage(this);
    }

    public void setResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    int getResultCode() {
        return resultCode;
    }

    Bundle getResultData() {
        return resultData;
    }

    /**
     * Called with the result of the page above when it closes.
     */
    protected void onPageResult(int resultCode, Bundle data) {
    }

    public void setTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) activity.setTitle(title);
    }

    /**
     * Shows or hides the action bar's up arrow, which closes the page.
     */
    public void setBackEnabled(boolean enabled) {
        ActionBar actionBar = getActivity() != null ? getActivity().getActionBar() : null;
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(action);
    }

    public boolean isFbSignedIn() {
        return getBaseActivity() != null && getBaseActivity().isFbSignedIn();
    }

    public boolean isGoogleSignedIn() {
        return getBaseActivity() != null && getBaseActivity().isGoogleSignedIn();
    }

    protected void onError(String message) {
        showErrorDialog(getString(R.string.generic_err_title), message);
    }

    protected void showErrorDialog(String title, String message) {
        showErrorDialog(title, message, null);
    }

    protected void showErrorDialog(String title, String message, Runnable onClosed) {
        DialogHelper.showAlert(getActivity(), title, message, onClosed);
    }
}
