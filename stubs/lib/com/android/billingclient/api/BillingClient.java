/*
 * Stand-in for Play billing (com.android.billingclient:billing 5.1.0): the members the app calls,
 * in place of the library, since the Play Store app that the library binds to cannot run here.
 * The store it plays answers setup OK and the details of the products asked for that the store
 * lists (listProduct, as a developer lists them in the store), and answers unpaid: the purchase
 * flow ends USER_CANCELED with no purchase and no purchases are owned, unless a test's own call
 * (purchaseNext) sets the purchase that the next flow for its product returns. Callbacks come on
 * the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** The store's products (id -> details), the purchase the next flow returns, and the purchases owned. */
    private static final Map<String, SkuDetails> listed = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<Purchase, String> ownedType = new LinkedHashMap<>();
    private static Purchase nextPurchase;

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Lists a product in the store: its details as Play gives them (productId, type, price, ...). */
    public static synchronized void listProduct(SkuDetails details) {
        listed.put(details.getSku(), details);
    }

    /** Sets the purchase that the next purchase flow for its product returns (once). */
    public static synchronized void purchaseNext(Purchase purchase) {
        nextPurchase = purchase;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails d = listed.get(sku);
                if (d != null && d.getType().equals(params.getSkuType())) found.add(d);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> of = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (skuType.equals(ownedType.get(p))) of.add(p);
            }
        }
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), of));
    }

    /** The store's purchase screen: it returns the purchase set for this product, else the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params.getSkuDetails();
        Purchase bought = null;
        synchronized (BillingClient.class) {
            if (nextPurchase != null && nextPurchase.getSkus().contains(sku.getSku())) {
                bought = nextPurchase;
                nextPurchase = null;
                owned.add(bought);
                ownedType.put(bought, sku.getType());
            }
        }
        List<Purchase> purchases = bought == null ? null : List.of(bought);
        main.post(() -> purchasesListener.onPurchasesUpdated(
                result(purchases == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), purchases));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean known = false;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                known |= p.getPurchaseToken().equals(params.getPurchaseToken());
            }
        }
        int code = known ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }
}
