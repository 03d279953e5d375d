/* Stand-in for the Billing library (see BillingClient): a product that the store offers. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;

    SkuDetails(String sku, String title) {
        this.sku = sku;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }
}
