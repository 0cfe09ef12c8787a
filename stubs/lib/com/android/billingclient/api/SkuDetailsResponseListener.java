/*
 * Stand-in for Play billing's SkuDetailsResponseListener (see BillingClient).
 */
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
