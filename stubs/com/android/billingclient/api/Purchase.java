/* Stand-in for Play Billing's Purchase: a product id and a purchase token. */
package com.android.billingclient.api;

public class Purchase {
    private final String productId;
    private final String token;

    public Purchase(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    /** The purchase token. */
    public String getPurchaseToken() {
        return token;
    }

    public String getProductId() {
        return productId;
    }
}
