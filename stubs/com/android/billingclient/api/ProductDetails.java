/* Stand-in for Play Billing's ProductDetails: a product id and a title. */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String title;

    public ProductDetails(String productId, String title) {
        this.productId = productId;
        this.title = title;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }

    public String getProductId() {
        return productId;
    }
}
