/*
 * Stand-in for Play billing's PurchasesResponseListener (see BillingClient).
 */
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
