/* Stand-in for Play Billing's BillingClient: an in-memory store that takes no payment. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public interface ProductsListener {
        void onProductsResult(BillingResult result, List<ProductDetails> products);
    }

    public interface ConsumeListener {
        void onConsumeResult(BillingResult result, String token);
    }

    private static final List<BillingClient> liveClients = new ArrayList<>();
    private static final Set<String> deliveredTokens = new HashSet<>();
    private static final Set<String> consumedTokens = new HashSet<>();
    private static boolean storeAvailable = true;

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        synchronized (BillingClient.class) {
            liveClients.add(this);
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** "donate.2" -> "Donation 2"; any other id is its own title. */
    private static String titleFor(String productId) {
        String prefix = "donate.";
        if (productId != null && productId.startsWith(prefix) && productId.length() > prefix.length()) {
            return "Donation " + productId.substring(prefix.length());
        }
        return productId;
    }

    /**
     * Answers for any product id with a title made from the id and needs no connection first,
     * whereas Play Billing answers only for products set up for the app and only on a connected
     * client.
     */
    public void queryProducts(List<String> productIds, final ProductsListener listener) {
        final List<ProductDetails> products = new ArrayList<>();
        final int code;
        synchronized (BillingClient.class) {
            code = storeAvailable ? 0 : 3;
        }
        if (productIds != null && code == 0) {
            for (String id : productIds) {
                products.add(new ProductDetails(id, titleFor(id)));
            }
        }
        if (listener != null) {
            onMain(() -> listener.onProductsResult(new BillingResult(code), products));
        }
    }

    /** Takes no payment: billing is unavailable and no purchase is made. */
    public BillingResult launchPurchase(Activity activity, ProductDetails product) {
        // Always returns 3 and shows no purchase screen, unlike Play Billing, whose launch shows
        // the purchase flow for the product.
        return new BillingResult(3);
    }

    public void consume(final String token, final ConsumeListener listener) {
        final int code;
        synchronized (BillingClient.class) {
            if (token != null && deliveredTokens.contains(token) && consumedTokens.add(token)) {
                code = 0;
            } else {
                code = 8;
            }
        }
        if (listener != null) {
            onMain(() -> listener.onConsumeResult(new BillingResult(code), token));
        }
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            liveClients.remove(this);
        }
    }

    // ---- test-only ----

    /** Hands a purchase update to every live client's listener, on the main thread. */
    public static void deliverPurchaseUpdate(final BillingResult result, List<Purchase> purchases) {
        final List<Purchase> copy = purchases == null ? null : new ArrayList<>(purchases);
        List<BillingClient> clients;
        synchronized (BillingClient.class) {
            if (copy != null) {
                for (Purchase p : copy) {
                    if (p != null && p.getPurchaseToken() != null) {
                        deliveredTokens.add(p.getPurchaseToken());
                    }
                }
            }
            clients = new ArrayList<>(liveClients);
        }
        for (final BillingClient c : clients) {
            if (c.listener != null) {
                onMain(() -> c.listener.onPurchasesUpdated(result, copy == null ? null : new ArrayList<>(copy)));
            }
        }
    }

    /** A device without the store: product queries answer 3 (billing unavailable). */
    public static synchronized void setStoreAvailable(boolean available) {
        storeAvailable = available;
    }

    public static synchronized boolean isConsumed(String token) {
        return consumedTokens.contains(token);
    }

    public static synchronized void reset() {
        liveClients.clear();
        deliveredTokens.clear();
        consumedTokens.clear();
        storeAvailable = true;
    }
}
