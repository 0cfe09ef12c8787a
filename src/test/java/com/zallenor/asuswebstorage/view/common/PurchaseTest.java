/*
 * Drives the in-app purchase screen from start to end. prepare gives the account a package with no
 * expiry, then registers two yearly plans both with the service's iab store and with
 * BillingClient's product listing. openPurchase walks from the drawer to InAppBillingActivity2 and
 * checks the listed prices. Both tests then confirm one plan. The paid test queues a Purchase on
 * BillingClient before confirming, then checks the service's order, the account's capacity and
 * expiry, and the drawer's total. The unpaid test queues none and checks that the order stays
 * unpaid and the account keeps its values.
 */
package com.zallenor.asuswebstorage.view.common;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.util.List;

import localcloud.Purchases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 71: buy a storage plan from the drawer's upgrade button, against the local service and the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class PurchaseTest extends AppTest {

    @Before
    public void prepare() throws Exception {
        // an account whose package shows the purchase entries: no expiry, packageattrs "0?c.."
        d.account.packageAttrs = "00c00";
        d.account.packageExpire = 0;
        // The plan's size is read back by the paid test as capacityMb: 100 * 1024 = 102400 MB,
        // which the drawer then shows as "100.0 GB".
        store.iab.addPlan("cloud_100g_y", "upgrade", "100 GB", "Y", 100 * 1024, 12);
        store.iab.addPlan("cloud_1t_y", "upgrade", "1 TB", "Y", 1024 * 1024, 12);
        // the store's listing of the same products, with its prices
        BillingClient.listProduct(new SkuDetails("{\"productId\":\"cloud_100g_y\",\"type\":\"subs\",\"price\":\"US$19.99\","
                + "\"price_amount_micros\":19990000,\"price_currency_code\":\"USD\",\"title\":\"100 GB\",\"subscriptionPeriod\":\"P1Y\"}"));
        BillingClient.listProduct(new SkuDetails("{\"productId\":\"cloud_1t_y\",\"type\":\"subs\",\"price\":\"US$99.99\","
                + "\"price_amount_micros\":99990000,\"price_currency_code\":\"USD\",\"title\":\"1 TB\",\"subscriptionPeriod\":\"P1Y\"}"));
    }

    /** Signs in, presses the drawer's upgrade button, and waits for the plans with the store's prices. */
    private InAppBillingActivity2 openPurchase(BaseDrawerActivity main) throws InterruptedException {
        openDrawer(main);
        View upgrade = main.findViewById(R.id.btn_user_upgrade);
        // The click waits until a listener is attached, because performClick on a view with no
        // listener does nothing.
        until("the upgrade button joined", upgrade::hasOnClickListeners);
        upgrade.performClick();
        InAppBillingActivity2 iab = d.next(InAppBillingActivity2.class);
        View list = iab.findViewById(R.id.rvList);
        // Waiting for the 1 TB price means both rows are bound. The 100 GB row is then checked for
        // its own price, not just any price in the list.
        until("the plans listed", () -> find(list, "US$99.99") != null);
        assertNotNull(find(row(list, "100 GB"), "US$19.99"));
        return iab;
    }

    @Test
    public void job71_aPurchaseRaisesTheQuotaTheDrawerShows() throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        InAppBillingActivity2 iab = openPurchase(main);
        // The purchase is queued before the tap, so the billing flow that the confirm starts finds
        // it. Its productId matches the tapped plan, and its orderId is what the service must
        // record as the order's txnId.
        BillingClient.purchaseNext(new Purchase("{\"orderId\":\"GPA.3301-7702\",\"productId\":\"cloud_100g_y\","
                + "\"purchaseToken\":\"tok-100g\",\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmVkIGVsc2V3aGVyZQ=="));
        tap(iab.findViewById(R.id.rvList), "100 GB");
        iab.findViewById(R.id.tvConfirm).performClick();

        // The condition checks that the list is non-empty before reading its first order, so an
        // empty list is never indexed.
        until("the order paid", () -> !store.iab.orders(USER).isEmpty() && store.iab.orders(USER).get(0).paid);
        Purchases.Order order = store.iab.orders(USER).get(0);
        assertEquals("cloud_100g_y", order.productId);
        assertEquals(19.99, order.price, 1e-9);
        assertEquals("USD", order.currency);
        assertEquals("GPA.3301-7702", order.txnId);
        // capacityMb now equals the plan's 100 * 1024. packageExpire, which prepare set to 0, must
        // now lie in the future.
        assertEquals(100 * 1024, d.account.capacityMb);
        assertTrue(d.account.packageExpire > System.currentTimeMillis());
        // the purchase's signature is not Play's, so the app does not acknowledge it: its error message
        d.answer(R.string.platformProductConfig_error_IAP, R.string.app_ok);

        // The drawer is opened again so its total is drawn from the updated account: 102400 MB
        // shows as "100.0 GB".
        openDrawer(main);
        TextView total = main.findViewById(R.id.tv_totalSpace);
        until("the larger quota shown", () -> "100.0 GB".contentEquals(total.getText()));
    }

    @Test
    public void unpaid_buyingLeavesTheAccountAsItWas() throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        InAppBillingActivity2 iab = openPurchase(main);
        // No purchase is queued here, so the billing flow that the confirm starts ends without
        // one.
        tap(iab.findViewById(R.id.rvList), "1 TB");
        iab.findViewById(R.id.tvConfirm).performClick();

        until("the order made", () -> !store.iab.orders(USER).isEmpty());
        // the order's reply handled (its progress dialog gone), then the store's answer to the flow
        until("the order's reply handled", () -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        List<Purchases.Order> orders = store.iab.orders(USER);
        assertEquals("cloud_1t_y", orders.get(0).productId);
        assertFalse(orders.get(0).paid);
        // The account keeps its 5120 MB capacity and the 0 expiry from prepare. No success dialog
        // may show, and the purchase screen must stay open.
        assertEquals(5120, d.account.capacityMb);
        assertEquals(0, d.account.packageExpire);
        assertFalse(dialogShows(d.app.getString(R.string.iab_purchase_success)));
        assertFalse(iab.isFinishing());
    }
}
