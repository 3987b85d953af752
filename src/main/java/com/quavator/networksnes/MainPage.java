/*
 * Serves as the main menu. Its buttons lead to single-player game choice, internet multiplayer,
 * LAN or Wi-Fi Direct play as host or client, and a donation flow. Host choices show a form built
 * in code, save the port (and, for Wi-Fi Direct, the room name) in the "last_session" preferences,
 * and open GameChooserPage with a Bundle that describes the remote mode. Client choices open the
 * matching server chooser page. A donation runs from a confirm dialog, to a cancellable product
 * query, to a title chooser, to launchPurchase, and purchase results that reach onPurchasesUpdated
 * are consumed. On resume the page may show a rating prompt driven by stored playtime counters.
 */
package com.quavator.networksnes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.login.widget.LoginButton;

import java.util.List;

/**
 * Main menu page. It also receives purchase updates through the onPurchasesUpdated(result, purchases) override,
 * which is registered in onCreate() and removed in onDestroy().
 */
public class MainPage extends BaseMenuPage implements PurchasesUpdatedListener {
    /**
     * Holds the view returned from onCreateView. onConfigurationChanged replaces its only child
     * with a newly inflated layout, so it must be set before a configuration change arrives.
     */
    FrameLayout rootFrame = null;
    /**
     * Tracks at most one progress dialog. showProgress dismisses the old one before storing the
     * new one, and dismissProgress sets this back to null.
     */
    ProgressDialog progressDialog = null;
    /**
     * These product IDs are handed unchanged to queryDonationProducts. The chooser shows whatever
     * product list comes back, in that list's order.
     */
    private final static String[] donationProductIds = new String[] {
            "donate.1",
            "donate.2",
            "donate.3",
            "donate.4"
    };

    /**
     * Passes each purchase token to the base activity with a null callback, so the result of each
     * consume is not seen here. A null list or a page with no base activity does nothing.
     */
    private void consumePurchases(List<Purchase> purchases) {
        if (purchases != null && getBaseActivity() != null) {

            for (final Purchase purchase : purchases) {
                getBaseActivity().consumePurchaseToken(purchase.getPurchaseToken(), null);
            }
        }
    }

    private void showProgress(String msg, Runnable cancelCallback) {
        // Dismisses first so that an earlier dialog is not left on screen after this field is
        // overwritten.
        dismissProgress();
        progressDialog = DialogHelper.showProgress(getBaseActivity(), msg, cancelCallback);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A result with code 0 is ignored here. Any other code goes to handleBillingError with no
     * purchase list, so it may show an alert, but it consumes nothing.
     */
    private void launchPurchase(ProductDetails product) {
        if (getBaseActivity() == null) return;

        getBaseActivity().launchPurchase(product, new ResultCallback<BillingResult>() {
                    @Override
                    public void onResult(BillingResult result) {
                        if (result.getResponseCode() != 0)
                        {
                            handleBillingError(result, null);
                        }
                    }
                });
    }

    /**
     * There are three early exits, each showing an alert instead of the chooser: a non-zero query
     * code (formatted into the message), a null or empty product list, or an exception while
     * reading a title. Otherwise the product titles become a single-choice list.
     */
    private void showDonationChoices(BaseActivity.DonationListResult donationList) {
        dismissProgress();

        if (donationList.result.getResponseCode() != 0)
        {
            // The empty Runnable means closing the alert has no further effect.
            DialogHelper.showAlert(getContext(), String.format(getString(R.string.donation_list_load_err_msg), donationList.result.getResponseCode()), new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }

        if (donationList.products == null || donationList.products.size() <= 0) {
            DialogHelper.showAlert(getContext(), getString(R.string.donation_list_empty_msg), new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }

        // choices is indexed the same way as products, so a list of 3 products gives titles at
        // 0..2, and the tapped index picks the matching ProductDetails.
        CharSequence[] choices = new CharSequence[donationList.products.size()];

        try {
            for (int i = 0; i < donationList.products.size(); ++i) {
                choices[i] = donationList.products.get(i).getTitle();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showAlert(getContext(), e.getLocalizedMessage(), new Runnable() {
                @Override
                public void run() {

                }
            });
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.donation_list_title));

        // Passing -1 preselects no item. Tapping an item closes the chooser at once and starts
        // that purchase.
        builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    // Any exception thrown while starting the purchase is only printed, and the
                    // user sees nothing.
                    launchPurchase(donationList.products.get(which));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns at once when the page has no base activity. Otherwise the result callback is wrapped
     * in a CancellableCallback, and the progress dialog's cancel action calls cancel() on the same
     * object that queryDonationProducts receives.
     */
    private void loadDonationList() {
        if (getBaseActivity() == null) return;

        final ResultCallback.CancellableCallback<BaseActivity.DonationListResult> cancellable = new ResultCallback.CancellableCallback<BaseActivity.DonationListResult>() {
            @Override
            protected void handleResult(BaseActivity.DonationListResult result) {
                showDonationChoices(result);
            }
        };

        // The progress dialog is shown before the query starts. That way, dismissProgress in
        // showDonationChoices closes it even if the result comes back straight away.
        showProgress(getString(R.string.donation_list_loading), new Runnable() {
            @Override
            public void run() {
                cancellable.cancel();
            }
        });

        getBaseActivity().queryDonationProducts(donationProductIds, cancellable);
    }


    private void openWifiDirectServerChooser() {
        goToPage(BasePage.createPage(WifiDirectServerChooserPage.class));
    }

    private void openLanServerChooser() {
        goToPage(BasePage.createPage(LanServerChooserPage.class));
    }

    private void openInternetMultiplayer() {
        goToPage(BasePage.createPage(InternetMultiplayerPage.class));
    }

    /**
     * Fills the form from "last_session". With nothing saved, it falls back to port 12568 and the
     * activity's default room name. On confirm, it checks the port and then the name, saves both,
     * and opens GameChooserPage in Wi-Fi Direct remote mode.
     */
    private void showWifiDirectHostDialog() {
        final BaseActivity activity = getBaseActivity();

        final SharedPreferences prefs = activity.getSharedPreferences("last_session", Context.MODE_PRIVATE);
        // The LAN host dialog uses the same port key, so a port saved in one dialog prefills the
        // other.
        int lastPort = prefs.getInt("com.quavator.networksnes.LAST_PORT", 12568);
        String lastRoomName = prefs.getString("com.quavator.networksnes.LAST_ROOM_NAME", activity.getDefaultRoomName());

        LinearLayout formLayout = new LinearLayout(activity);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // getDimension returns pixels as a float, and the int cast drops the fraction. Only
        // horizontal padding is set.
        formLayout.setPadding((int)getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int)getResources().getDimension(R.dimen.activity_horizontal_margin), 0);

        TextView nameLabel = new TextView(activity);
        DialogHelper.setTextAppearance(nameLabel, activity, android.R.style.TextAppearance_Medium);
        nameLabel.setText(getString(R.string.name_field));

        formLayout.addView(nameLabel);

        final EditText nameField = new EditText(activity);
        nameField.setText(lastRoomName);
        formLayout.addView(nameField);

        TextView portLabel = new TextView(activity);
        DialogHelper.setTextAppearance(portLabel, activity, android.R.style.TextAppearance_Medium);
        portLabel.setText("Port:");

        formLayout.addView(portLabel);

        final EditText portField = new EditText(activity);
        portField.setText(Integer.toString(lastPort));

        formLayout.addView(portField);

        DialogHelper.showConfirmDialog(activity, getString(R.string.host_game), getString(R.string.host_wifi_direct_game_msg), formLayout, new Runnable() {
            @Override
            public void run() {
                int port;

                try {
                    // Empty or non-numeric text, such as "12a", makes parseInt throw. The
                    // invalid-port alert is then shown and nothing is saved.
                    port = Integer.parseInt(portField.getText().toString());
                }
                catch (Exception e) {
                    DialogHelper.showAlert(activity, getString(R.string.err_invalid_port), null);
                    return;
                }

                String roomName = nameField.getText().toString();

                // The name is checked only after the port parses, so a form with both fields wrong
                // reports the port first.
                if (roomName.length() <= 0) {
                    DialogHelper.showAlert(activity, getString(R.string.err_invalid_room_name), null);
                    return;
                }

                SharedPreferences.Editor prefsEdit = activity.getSharedPreferences("last_session", Context.MODE_PRIVATE).edit();
                prefsEdit.putInt("com.quavator.networksnes.LAST_PORT", port);
                prefsEdit.putString("com.quavator.networksnes.LAST_ROOM_NAME", roomName);
                // commit() writes synchronously, so the new values are stored before the next page
                // opens.
                prefsEdit.commit();

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.ENABLE_WIFI_DIRECT_REMOTE_CONTROL);
                bundle.putInt("com.quavator.networksnes.REMOTE_PORT", port);
                // The room name travels under the REMOTE_HOST key, which is the key
                // GameChooserPage receives for it here.
                bundle.putString("com.quavator.networksnes.REMOTE_HOST", roomName);

                BasePage page = BasePage.createPage(GameChooserPage.class);

                page.setArguments(bundle);

                MainPage.this.goToPage(page);
            }
        }, null);
    }

    /**
     * Shows the device's local IP as read-only text and an editable port prefilled from
     * "last_session" (12568 by default). Only the port is validated and saved, and the resulting
     * Bundle has no REMOTE_HOST entry.
     */
    private void showLanHostDialog() {
        Context context = getContext();

        String ipAddress = DialogHelper.getLocalIpAddress(getActivity());
        // When getLocalIpAddress returns null, the field shows the unknown-IP string.
        if (ipAddress == null) ipAddress = getString(R.string.unknown_ip);

        int lastPort = context.getSharedPreferences("last_session", Context.MODE_PRIVATE).getInt("com.quavator.networksnes.LAST_PORT", 12568);

        LinearLayout formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        formLayout.setPadding((int)getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int)getResources().getDimension(R.dimen.activity_horizontal_margin), 0);

        TextView ipLabel = new TextView(context);
        DialogHelper.setTextAppearance(ipLabel, context, android.R.style.TextAppearance_Medium);
        ipLabel.setText("IP:");

        formLayout.addView(ipLabel);

        final EditText ipField = new EditText(context);
        ipField.setText(ipAddress);
        // These settings work together to make the field display-only: no focus, no cursor, no key
        // listener and no input type, so it cannot be edited.
        ipField.setFocusable(false);
        ipField.setEnabled(false);
        ipField.setCursorVisible(false);
        ipField.setKeyListener(null);
        ipField.setInputType(InputType.TYPE_NULL);

        formLayout.addView(ipField);

        TextView portLabel = new TextView(context);
        DialogHelper.setTextAppearance(portLabel, context, android.R.style.TextAppearance_Medium);
        portLabel.setText("Port:");

        formLayout.addView(portLabel);

        final EditText portField = new EditText(context);
        portField.setText(Integer.toString(lastPort));

        formLayout.addView(portField);

        DialogHelper.showConfirmDialog(context, getString(R.string.host_game), getString(R.string.host_lan_game_msg), formLayout, new Runnable() {
            @Override
            public void run() {
                int port;

                try {
                    port = Integer.parseInt(portField.getText().toString());
                }
                catch (Exception e) {
                    String errMsg = getString(R.string.err_invalid_port);

                    // Unlike the Wi-Fi Direct dialog, this uses the showAlert overload that takes
                    // an explicit title.
                    DialogHelper.showAlert(context, "Error", errMsg, null);
                    return;
                }

                SharedPreferences.Editor prefsEdit = context.getSharedPreferences("last_session", Context.MODE_PRIVATE).edit();
                prefsEdit.putInt("com.quavator.networksnes.LAST_PORT", port);
                prefsEdit.commit();

                Bundle bundle = new Bundle();
                // The LAN mode Bundle has only the type and the port. The address shown above is
                // not passed on.
                bundle.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.ENABLE_LAN_REMOTE_CONTROL);
                bundle.putInt("com.quavator.networksnes.REMOTE_PORT", port);

                BasePage page = BasePage.createPage(GameChooserPage.class);

                page.setArguments(bundle);

                MainPage.this.goToPage(page);
            }
        }, null);
    }

    /**
     * Builds a view intent for the store page of the given package using the market: scheme. The
     * https link is built when no installed app handles the market: link.
     */
    private static Intent buildStoreIntent(String appName, PackageManager packageManager) {
        Intent intent = null;

        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
            // Throwing here sends an unhandled market link into the same catch as a parse failure,
            // so both cases end with the web store link.
            if (intent.resolveActivity(packageManager) == null) throw new ActivityNotFoundException();
        }
        catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
        }

        return intent;
    }

    /**
     * Returns true only when the dialog is shown. Each check in order can return false first: a
     * high enough playtime, counters that differ from the last values, no skip flag set, and at
     * least 30 minutes since the last prompt.
     */
    private boolean showRatingPromptIfNeeded() {
        Context context = getContext();
        SharedPreferences prefs = context.getSharedPreferences("last_session", Context.MODE_PRIVATE);
        if (prefs == null) return false;

        final long totalPlaytime = prefs.getLong("com.quavator.networksnes.USER_TOTAL_PLAYTIME", 0);
        final long multiplayerTime = prefs.getLong("com.quavator.networksnes.USER_TOTAL_MULTIPLAYER_TIME", 0);

        // Counters are in milliseconds. The prompt can proceed once multiplayer time reaches
        // 900000 (15 minutes) or total time reaches 3600000 (1 hour). For example, 20 minutes of
        // multiplayer with 30 minutes in total passes.
        if (multiplayerTime < 15 * 60000 && totalPlaytime < 60 * 60000) return false;

        // No prompt when both stored counters still equal the values BaseActivity reports as the
        // last ones.
        if (BaseActivity.getLastTotalPlaytime() == totalPlaytime && BaseActivity.getLastMultiplayerTime() == multiplayerTime) return false;

        if (prefs.getBoolean("com.quavator.networksnes.SKIP_USER_RATING", false)) return false;

        long lastRatingDate = prefs.getLong("com.quavator.networksnes.USER_RATING_DATE", 0);
        long currentTime = System.currentTimeMillis();

        // lastRatingDate defaults to 0, so the first eligible check passes this gap test. After
        // that, prompts come at least 1800000 ms (30 minutes) apart.
        if (currentTime - lastRatingDate < 30 * 60000) return false;

        SharedPreferences.Editor prefsEdit = prefs.edit();
        // The date is written before the dialog shows. Choosing "later" or dismissing the dialog
        // therefore still starts the 30-minute wait.
        prefsEdit.putLong("com.quavator.networksnes.USER_RATING_DATE", currentTime);
        prefsEdit.commit();

        // Declining sets the skip flag, and after that the check above always returns false.
        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("com.quavator.networksnes.SKIP_USER_RATING", true);
                prefsEdit.commit();
            }
        };
        // Later does nothing extra, because the date saved above already delays the next prompt.
        DialogInterface.OnClickListener neutralClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        // Accepting also sets the skip flag, then opens the store page for this app's own package
        // name.
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("com.quavator.networksnes.SKIP_USER_RATING", true);
                prefsEdit.commit();

                Intent storeIntent = buildStoreIntent(context.getPackageName(), context.getPackageManager());
                startActivity(storeIntent);
            }
        };

        String rateTitle = getString(R.string.rate_title);
        String rateMsg = getString(R.string.rate_msg);
        String rateYes = getString(R.string.rate_btn);
        String rateNo = getString(R.string.no_rate_btn);
        String rateLater = getString(R.string.rate_later_btn);

        new AlertDialog.Builder(context)
                .setTitle(rateTitle).setMessage(rateMsg)
                .setPositiveButton(rateYes, positiveClick)
                .setNeutralButton(rateLater, neutralClick)
                .setNegativeButton(rateNo, negativeClick)
                .setIcon(R.mipmap.ic_launcher)
                .show();

        return true;
    }

    private void clearPendingUi() {

    }

    private void reloadState() {
    }

    /**
     * onResume also calls this again, so hideUpButton runs on every resume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hideUpButton();
    }

    /**
     * Called both by onCreateView and by onConfigurationChanged. Every main button routes its view
     * ID to onMainButtonClicked. The donate, Google login and Facebook login buttons are looked up
     * with null checks, so a layout may leave them out.
     */
    private View createPageView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.page_main, container, false);

        View.OnClickListener btnHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buttonID = v.getId();

                onMainButtonClicked(buttonID);
            }
        };

        Button btnSinglePlayer = (Button)view.findViewById(R.id.btnSinglePlayer);
        Button btnLanMultiplayer = (Button)view.findViewById(R.id.btnLanMultiplayer);
        Button btnInternet = (Button)view.findViewById(R.id.btnInternet);
        Button btnWifiDirect = (Button)view.findViewById(R.id.btnWifiDirect);
        View btnDonate = view.findViewById(R.id.btnDonate);

        btnSinglePlayer.setOnClickListener(btnHandler);
        btnLanMultiplayer.setOnClickListener(btnHandler);
        btnInternet.setOnClickListener(btnHandler);
        btnWifiDirect.setOnClickListener(btnHandler);
        if (btnDonate != null) btnDonate.setOnClickListener(btnHandler);

        setupGoogleLogin(view);

        LoginButton fbLoginButton = (LoginButton)view.findViewById(R.id.fb_login_button);

        if (fbLoginButton != null) {
            // Read permissions for the Facebook login button come from Settings.profileNames.
            fbLoginButton.setReadPermissions(Settings.profileNames);
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the menu in place instead of recreating the fragment. The old views are
        // dropped, a new layout is inflated, and the up button, state reload and pending-UI steps
        // run again.
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootFrame.removeAllViews();
        // With a null parent, inflate cannot apply the root element's layout_ attributes. addView
        // then gives the view default FrameLayout parameters.
        rootFrame.addView(createPageView(inflater, null));

        hideUpButton();
        reloadState();
        clearPendingUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is wrapped in a FrameLayout so that onConfigurationChanged can swap
        // its content later.
        rootFrame = new FrameLayout(getContext());
        rootFrame.addView(createPageView(inflater, container));

        return rootFrame;
    }

    /**
     * Index 0 is host and index 1 is client. onLanRoleSelected maps them to the host dialog or the
     * server chooser.
     */
    private void showLanRoleDialog() {
        CharSequence[] choices = new CharSequence[2];

        choices[0] = getString(R.string.host);
        choices[1] = getString(R.string.client);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.select_player));
        builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                onLanRoleSelected(which);
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void showWifiDirectRoleDialog() {
        // When checkPermission returns false the dialog is not shown. Request code 100 is the one
        // onRequestPermissionsResult watches, and it reopens this dialog once the permission is
        // granted.
        if (!DialogHelper.checkPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.location_permission_msg), 100, true))
            return;

        CharSequence[] choices = new CharSequence[2];

        choices[0] = getString(R.string.host);
        choices[1] = getString(R.string.client);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.select_player));
        builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                onWifiDirectRoleSelected(which);
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Turns off the home-as-up arrow, but only when the activity has an action bar.
     */
    private void hideUpButton() {
        BaseActivity mainActivity = getBaseActivity();

        if (mainActivity.getActionBar() != null) {
            mainActivity.getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Pairs with the registration in onCreate(). When getBaseActivity() gives null,
     * BaseActivity.getInstance() is tried so the listener can still be removed. Failures are only
     * printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            BaseActivity mainActivity = getBaseActivity();

            if (mainActivity == null) mainActivity = BaseActivity.getInstance();

            if (mainActivity != null) mainActivity.removePurchaseListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null view or a layout without the Google button. Otherwise the base
     * activity sets up the button.
     */
    private void setupGoogleLogin(View v) {
        if (v == null) return;

        Button googleLoginButton = (Button) v.findViewById(R.id.google_login_button);
        if (googleLoginButton != null) {
            getBaseActivity().setupGoogleLoginButton(googleLoginButton);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failure while registering is only printed, and creation continues.
            getBaseActivity().addPurchaseListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * launchPurchase calls this with a null list, and in that case the code 7 branch consumes
     * nothing.
     */
    private void handleBillingError(final BillingResult result, List<Purchase> purchases) {
        // response code 1: the user cancelled the purchase
        if (result.getResponseCode() != 1) {
            DialogHelper.showAlert(getContext(),
                String.format(getString(R.string.iap_generic_payment_err_msg), result.getResponseCode()),
                    new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

            // response code 7: the item is already owned
            if (result.getResponseCode() == 7) {
                consumePurchases(purchases);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == 0) {
            if (purchases != null) {
                Toast.makeText(getBaseActivity(), getString(R.string.donation_successful_msg), Toast.LENGTH_LONG).show();
            }

            consumePurchases(purchases);

        } else {
            handleBillingError(result, purchases);
        }
    }

    /**
     * Reruns this page's onActivityCreated override, which hides the up button, then checks whether to
     * show the rating prompt.
     */
    @Override
    public void onResume() {
        super.onResume();

        onActivityCreated(getArguments());

        // The boolean result is not used here.
        showRatingPromptIfNeeded();

        reloadState();
    }

    /**
     * Any index other than 0 or 1 does nothing.
     */
    private void onLanRoleSelected(int which) {
        switch (which) {
            case 0:
                showLanHostDialog();
                break;

            case 1:
                openLanServerChooser();
                break;
        }
    }

    private void onWifiDirectRoleSelected(int which) {
        switch (which) {
            case 0:
                showWifiDirectHostDialog();
                break;

            case 1:
                openWifiDirectServerChooser();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100, the Wi-Fi Direct location request, is handled. The permission and
        // result arrays run in parallel, so the loop finds the coarse-location entry by name. A
        // grant reopens the role dialog, and a denial does nothing.
        switch (requestCode) {
            case 100: {
                for (int i = 0; i < permissions.length; ++i) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            showWifiDirectRoleDialog();
                        }
                    }
                }

                return;
            }

            default:
                break;
        }
    }

    /**
     * Dispatches on the clicked view's ID. Donate does not query anything until the confirm
     * dialog's positive action runs.
     */
    private void onMainButtonClicked(int buttonID) {
        switch (buttonID) {
            case R.id.btnSinglePlayer:
                goToPage(BasePage.createPage(GameChooserPage.class));
                break;
            case R.id.btnInternet:
                openInternetMultiplayer();
                break;
            case R.id.btnLanMultiplayer:
                showLanRoleDialog();
                break;
            case R.id.btnWifiDirect:
                showWifiDirectRoleDialog();
                break;
            case R.id.btnDonate:
                // The confirm dialog has a null title and no custom view, and its negative action
                // is empty.
                DialogHelper.showConfirmDialog(getActivity(), null, getString(R.string.donate_msg), null, new Runnable() {
                    @Override
                    public void run() {
                        loadDonationList();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
            default:
                break;
        }
    }
}
