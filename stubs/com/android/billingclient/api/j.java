/* Stand-in for Play Billing's Purchase: a product id and a purchase token. */
package com.android.billingclient.api;

public class j {
    private final String productId;
    private final String token;

    public j(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    /** The purchase token. */
    public String b() {
        return token;
    }

    public String getProductId() {
        return productId;
    }
}
