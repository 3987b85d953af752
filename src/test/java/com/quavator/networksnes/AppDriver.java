/*
 * Drives the app in tests through Robolectric's main looper. start builds and resumes a
 * BaseActivity, and each action (open, click, clickRow, tapDialogButton) ends by running the
 * looper's queued tasks, so callers can check views, pages and dialogs straight after. Readers
 * such as shown and latestDialog also run the queue first, so they see state left by work that is
 * still posted.
 */
package com.quavator.networksnes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: starts it, shows pages, taps, reads dialogs.
 */
final class AppDriver {
    private AppDriver() {
    }

    static BaseActivity start() {
        // setup takes the activity through create, start and resume, and the idle after it runs
        // whatever those steps posted.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BasePage shown(BaseActivity activity) {
        idle();
        // Null if no fragment sits in the content container; a fragment that is not a BasePage
        // throws ClassCastException.
        return (BasePage) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Shows a new page of that class with those arguments, as the pages do.
     */
    static <T extends BasePage> T open(BaseActivity activity, Class<T> pageClass, Bundle arguments) {
        BasePage page = BasePage.createPage(pageClass);
        // The arguments go on before showPage, so the page already holds them when it is added.
        page.setArguments(arguments);
        activity.showPage(page);
        idle();
        return pageClass.cast(page);
    }

    static void click(BaseActivity activity, int viewId) {
        View view = activity.findViewById(viewId);
        // fail throws, so a missing id stops the test with its number rather than with a
        // NullPointerException.
        if (view == null) fail("no view " + viewId);
        view.performClick();
        idle();
    }

    static void clickRow(ListView list, int position) {
        // The list is never laid out on a screen here, so it is sized by hand; the row view comes
        // fresh from the adapter, and its position is also passed as the row id.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String alertMessage() {
        Dialog dialog = latestDialog();
        // Null when there is no dialog or it is not an AlertDialog; an AlertDialog without a
        // message gives the text "null".
        return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    /**
     * Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog.
     */
    static void tapDialogButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Runs the UI thread until the condition holds, for work that other threads post.
     */
    static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each round, so one that already holds returns at once;
        // with 20 ms sleeps, a 5000 ms limit allows up to roughly 250 rounds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
