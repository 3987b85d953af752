/*
 * Hosts the page stack and the services that pages reach through the static instance. onCreate
 * loads settings, reads the saved play totals, builds the billing client whose one listener passes
 * purchase updates on to purchaseListeners, and adds MainPage on a fresh start. showPage pushes a
 * page onto the fragment back stack, and closePage pops it and hands its result down. Errors from
 * background work go through reportError to whichever page is shown. LAN discovery is static:
 * setLanDiscovery holds the multicast lock, and startScan sends one query from a new thread and
 * passes each valid answer to lanListeners.
 */
package com.quavator.networksnes;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.AccessToken;
import com.google.android.gms.games.GamesStore;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's only activity: it shows the pages, one above the other, starting with MainPage, and
 * holds the billing, sign-in and LAN discovery that the pages use.
 */
public class BaseActivity extends Activity {

    /**
     * Called from the scan's own thread, not the UI thread. timestampNs is the value that was
     * given to startScan.
     */
    public interface LanListener {
        void onServerFound(long timestampNs, String host, int port, String desc);
    }

    public interface ActivityCallback {
        void onCancelled(BaseActivity activity);

        void onUiError(BaseActivity activity, int errorCode);

        void onError(BaseActivity activity, Exception e);
    }

    /**
     * requestMatch reports at most one of onResult, onError or onCancelled for each request.
     */
    public interface TurnBasedMatchCallback<T> extends ActivityCallback {
        void onResult(BaseActivity activity, T result);
    }

    /**
     * Bundles the billing result and the product list into one value, since ResultCallback takes a
     * single argument.
     */
    public static class DonationListResult {
        public final BillingResult result;
        public final List<ProductDetails> products;

        public DonationListResult(BillingResult result, List<ProductDetails> products) {
            this.result = result;
            this.products = products;
        }
    }

    /**
     * Discovery queries go to this port, which is also the default game port.
     */
    static final int DISCOVERY_PORT = 12568;
    /**
     * A discovery query: "HQNET?".
     */
    static final byte[] DISCOVERY_QUERY = (new String(Settings.headerBytes, StandardCharsets.US_ASCII) + "?")
            .getBytes(StandardCharsets.US_ASCII);
    /**
     * How long one scan listens for answers.
     */
    private static final int SCAN_TIME_MS = 3000;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no activity exists;
     * reportError allows for that.
     */
    private static BaseActivity instance = null;
    /**
     * Read from preferences again each time an activity is created, and not updated while it runs.
     */
    private static long lastTotalPlaytime = 0;
    private static long lastMultiplayerTime = 0;
    /**
     * Static, so listeners outlive a recreated activity. Copy-on-write, so the scan thread can
     * iterate while the UI thread adds or removes listeners.
     */
    private static final List<LanListener> lanListeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while discovery is enabled; only setLanDiscovery changes it, under the
     * class lock.
     */
    private static WifiManager.MulticastLock multicastLock = null;

    /**
     * Copy-on-write, so a listener may remove itself from inside onPurchasesUpdated while the loop
     * in onCreate is running.
     */
    private final List<PurchasesUpdatedListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private BillingClient billingClient = null;
    /**
     * True between onResume and onPause, while the activity is in the foreground.
     */
    private boolean active = false;

    public static BaseActivity getInstance() {
        return instance;
    }

    public static long getLastTotalPlaytime() {
        return lastTotalPlaytime;
    }

    public static long getLastMultiplayerTime() {
        return lastMultiplayerTime;
    }

    /**
     * The address that LAN discovery queries go to: the system property
     * "networksnes.discovery.address", by default the broadcast address.
     */
    static String getDiscoveryAddress() {
        // Set the property to one host's address to query that machine instead of broadcasting.
        return System.getProperty("networksnes.discovery.address", "255.255.255.255");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Settings.loadSettings(this);

        // The totals as they stood at start, so the rating prompt waits for new play time.
        SharedPreferences prefs = getSharedPreferences("last_session", Context.MODE_PRIVATE);
        lastTotalPlaytime = prefs.getLong("com.quavator.networksnes.USER_TOTAL_PLAYTIME", 0);
        lastMultiplayerTime = prefs.getLong("com.quavator.networksnes.USER_TOTAL_MULTIPLAYER_TIME", 0);

        // The client's one listener hands each update to every registered listener in turn. The
        // list is read at each call, so listeners added later still get updates.
        billingClient = new BillingClient(this, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                for (PurchasesUpdatedListener listener : purchaseListeners) {
                    listener.onPurchasesUpdated(result, purchases);
                }
            }
        });

        // After recreation the fragment manager restores the page stack itself, so adding MainPage
        // again would stack a second one on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, BasePage.createPage(MainPage.class))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        // Clears the instance only if it still points here, so a newer activity that has already
        // set itself is not lost.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Also used as the name passed to GamesStore.signIn.
     */
    public String getDefaultRoomName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /*=================
      Pages
     =================*/

    private BasePage getShownPage() {
        // The page in the content container is the top of the stack, or null before the first page
        // is added.
        return (BasePage) getFragmentManager().findFragmentById(android.R.id.content);
    }

    void showPage(BasePage page) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, page)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Closes the page if it is the one shown, and hands its result to the page below.
     */
    void closePage(BasePage page) {
        FragmentManager fragmentManager = getFragmentManager();
        // A page that is no longer on top, such as one closed twice, is ignored.
        if (getShownPage() != page) return;

        // With nothing to pop, the shown page is the bottom one, so closing it finishes the
        // activity.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // The app's name stands until the page below sets a title of its own, as MainPage sets none.
        setTitle(R.string.app_name);
        // Popped synchronously, so getShownPage on the next line already returns the page below;
        // an asynchronous pop would still find the closing page.
        fragmentManager.popBackStackImmediate();
        BasePage below = getShownPage();
        // Example: a page that called setResult(1, data) and then closed gives the page below
        // onPageResult(1, data); without setResult the page below gets 0 and null.
        if (below != null) below.onPageResult(page.getResultCode(), page.getResultData());
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page's closePage, so it delivers the page result too; the system
        // handles back only when there is no page.
        BasePage page = getShownPage();
        if (page != null) page.closePage();
        else super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, shown by setBackEnabled, acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BasePage page = getShownPage();
        // Only the page on top gets the answer, so a page that asks must still be shown when the
        // answer arrives.
        if (page != null) page.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hands an error to the shown page, on the UI thread.
     */
    private static void reportError(final String message) {
        // Posted to the main looper because startScan's thread calls this. The instance and the
        // page are looked up when the post runs, so an error that arrives after the activity is
        // gone is dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = instance;
                BasePage page = activity != null ? activity.getShownPage() : null;
                if (page != null) page.onError(message);
            }
        });
    }

    /*=================
      Billing
     =================*/

    public void addPurchaseListener(PurchasesUpdatedListener listener) {
        purchaseListeners.add(listener);
    }

    public void removePurchaseListener(PurchasesUpdatedListener listener) {
        purchaseListeners.remove(listener);
    }

    public void queryDonationProducts(String[] productIds, final ResultCallback<DonationListResult> callback) {
        // The callback is called with no null check, so one must be given. It gets the list
        // whatever the billing result says.
        billingClient.queryProducts(Arrays.asList(productIds), new BillingClient.ProductsListener() {
            @Override
            public void onProductsResult(BillingResult result, List<ProductDetails> products) {
                callback.onResult(new DonationListResult(result, products));
            }
        });
    }

    public void launchPurchase(ProductDetails product, ResultCallback<BillingResult> callback) {
        // The callback gets the launch result at once. Updates that the client reports later reach
        // the purchase listeners through the listener set in onCreate.
        BillingResult result = billingClient.launchPurchase(this, product);
        if (callback != null) callback.onResult(result);
    }

    public void consumePurchaseToken(String token, final ResultCallback<BillingResult> callback) {
        // callback may be null. The token echoed back by the client is not passed on.
        billingClient.consume(token, new BillingClient.ConsumeListener() {
            @Override
            public void onConsumeResult(BillingResult result, String purchaseToken) {
                if (callback != null) callback.onResult(result);
            }
        });
    }

    /*=================
      Google and Facebook
     =================*/

    public boolean isGoogleSignedIn() {
        return GamesStore.getCurrentPlayer() != null;
    }

    public boolean isFbSignedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Makes the button sign in to Google or out, and show which it will do.
     */
    public void setupGoogleLoginButton(final Button button) {
        button.setText(isGoogleSignedIn() ? R.string.google_sign_out : R.string.google_sign_in);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isGoogleSignedIn()) GamesStore.signOut();
                    else GamesStore.signIn(getDefaultRoomName());
                } catch (Exception e) {
                    reportError(e.getLocalizedMessage());
                }
                // The label is set again after every click, so it follows the sign-in state even
                // when signIn or signOut throws.
                button.setText(isGoogleSignedIn() ? R.string.google_sign_out : R.string.google_sign_in);
            }
        });
    }

    /**
     * Null while signed out.
     */
    public InvitationsClient getGamesClient() {
        return PlayGames.getInvitationsClient();
    }

    /**
     * Null while signed out.
     */
    public TurnBasedMultiplayerClient getTurnBasedClient() {
        return PlayGames.getTurnBasedMultiplayerClient();
    }

    /**
     * Asks for an auto-matched game. The match goes to onResult, a failure to onError, and a
     * cancel before either to onCancelled; nothing is reported after a cancel.
     */
    public Cancelable requestMatch(int minAutoMatchPlayers, int maxAutoMatchPlayers, int variant,
                                   final TurnBasedMatchCallback<TurnBasedMatch> callback) {
        // A one-element array lets the cancel object and the completion listener share and flip
        // one flag. Whichever runs first wins, and the other returns without reporting.
        final boolean[] done = {false};
        Cancelable request = new Cancelable() {
            @Override
            public void cancel() {
                if (done[0]) return;
                done[0] = true;
                callback.onCancelled(BaseActivity.this);
            }
        };

        TurnBasedMultiplayerClient client = getTurnBasedClient();
        // When signed out, the error is reported at once and done is set, so a later cancel on the
        // returned object does not also call onCancelled.
        if (client == null) {
            done[0] = true;
            callback.onError(this, new IllegalStateException(getString(R.string.google_signedout_err_msg)));
            return request;
        }
        client.createAutoMatch(minAutoMatchPlayers, maxAutoMatchPlayers, variant)
                .addOnCompleteListener(new OnCompleteListener<TurnBasedMatch>() {
                    @Override
                    public void onComplete(Task<TurnBasedMatch> task) {
                        if (done[0]) return;
                        done[0] = true;
                        if (task.isSuccessful()) callback.onResult(BaseActivity.this, task.getResult());
                        else callback.onError(BaseActivity.this, task.getException());
                    }
                });
        // Returned before the match exists. Cancelling then only stops the callback; the
        // auto-match request still runs.
        return request;
    }

    /*=================
      LAN discovery
     =================*/

    public static void addLanListener(LanListener listener) {
        lanListeners.add(listener);
    }

    public static void removeLanListener(LanListener listener) {
        lanListeners.remove(listener);
    }

    /**
     * Takes or releases the Wi-Fi multicast lock, so that discovery answers reach this device.
     */
    public static synchronized void setLanDiscovery(Context context, boolean enabled) {
        // Repeating a call does nothing: a second enable keeps the one lock, and a disable with no
        // lock is ignored.
        if (enabled && multicastLock == null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock("networksnes.lan");
            multicastLock.acquire();
        } else if (!enabled && multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * Sends one discovery query and hands each answer, "HQNET" then "port\ndescription", to the
     * listeners with the scan's timestamp.
     */
    public static void startScan(Context context, final long timestampNs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the socket when the scan ends, whether by timeout or
                // by error.
                try (DatagramSocket socket = new DatagramSocket()) {
                    // Needed to send to the broadcast address, which is getDiscoveryAddress's
                    // default.
                    socket.setBroadcast(true);
                    socket.send(new DatagramPacket(DISCOVERY_QUERY, DISCOVERY_QUERY.length,
                            InetAddress.getByName(getDiscoveryAddress()), DISCOVERY_PORT));

                    // Answers are read until SCAN_TIME_MS, 3000 ms, after the send.
                    long endMillis = System.currentTimeMillis() + SCAN_TIME_MS;
                    byte[] buffer = new byte[1024];
                    while (System.currentTimeMillis() < endMillis) {
                        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                        // The timeout shrinks to the time left, but never below 1 ms, because 0
                        // would mean wait forever. With 2500 ms gone, the next receive waits at
                        // most 500 ms; with none left, it waits 1 ms and then times out, which
                        // ends the scan.
                        socket.setSoTimeout((int) Math.max(1, endMillis - System.currentTimeMillis()));
                        socket.receive(answer);
                        // Handled on this thread, so listeners are called here and not on the UI
                        // thread.
                        onDiscoveryAnswer(timestampNs, answer);
                    }
                } catch (SocketTimeoutException e) {
                    // The scan is over.
                } catch (IOException e) {
                    // Other failures, such as a discovery address that cannot be resolved, go to
                    // the shown page.
                    reportError(e.getLocalizedMessage());
                }
            }
        }).start();
    }

    private static void onDiscoveryAnswer(long timestampNs, DatagramPacket answer) {
        int headerLength = Settings.headerBytes.length;
        // Copies only the received bytes, so index 0 is the packet's start and any bytes that a
        // longer earlier answer left in the reused buffer are ignored.
        byte[] data = Arrays.copyOfRange(answer.getData(), answer.getOffset(), answer.getOffset() + answer.getLength());
        // An answer needs the header and at least one byte after it; anything else is dropped
        // silently.
        if (data.length <= headerLength || !Arrays.equals(Arrays.copyOf(data, headerLength), Settings.headerBytes)) return;

        // A limit of 2 splits only at the first newline, so the description keeps any newlines of
        // its own. Example: after the header, 12568, a newline and "Den" give port 12568 and
        // description "Den"; with no newline the description is empty.
        String[] fields = new String(data, headerLength, data.length - headerLength, StandardCharsets.UTF_8).split("\n", 2);
        try {
            int port = Integer.parseInt(fields[0]);
            String desc = fields.length > 1 ? fields[1] : "";
            for (LanListener listener : lanListeners) {
                // The host comes from the packet's sender address, not from its contents.
                listener.onServerFound(timestampNs, answer.getAddress().getHostAddress(), port, desc);
            }
        } catch (NumberFormatException e) {
            // Not an answer: our own query, or another program's packet.
        }
    }
}
