/*
 * Tests the donation flow against the billing client's store, which is reset before each case.
 * Confirming the donate prompt lists four products, and picking one without paying ends in the
 * payment error alert. A failed product query shows its own formatted message. Purchase updates
 * are answered according to their result code.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    @Before
    public void resetStore() {
        BillingClient.reset();
    }

    @Test
    public void donateListsProductsAndUnpaidPickShowsError() {
        BaseActivity activity = AppDriver.start();
        AppDriver.click(activity, R.id.btnDonate);
        assertEquals("If you like this app, please consider a donation.", AppDriver.alertMessage());
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);

        AlertDialog list = (AlertDialog) AppDriver.latestDialog();
        assertEquals("Donate", shadowOf(list).getTitle().toString());
        ListView rows = list.getListView();
        assertEquals(4, rows.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("Donation " + (i + 1), rows.getAdapter().getItem(i).toString());
        }

        // Picking a row closes the list, and because no payment is made, the flow ends in the
        // payment error alert carrying code 3.
        AppDriver.clickRow(rows, 1);
        assertFalse(list.isShowing());
        assertEquals("Payment failed (error 3).", AppDriver.alertMessage());
    }

    @Test
    public void failedProductQueryShowsItsMessage() {
        BillingClient.setStoreAvailable(false);
        BaseActivity activity = AppDriver.start();
        AppDriver.click(activity, R.id.btnDonate);
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);

        // The expected text is the app's own format string filled with 3, the code this case
        // expects when the store is unavailable.
        assertEquals(String.format(activity.getString(R.string.donation_list_load_err_msg), 3), AppDriver.alertMessage());
    }

    @Test
    public void purchaseUpdatesThankErrorOrIgnore() {
        BaseActivity activity = AppDriver.start();

        // Code 1 passes silently: no dialog is shown and the purchase stays unconsumed.
        BillingClient.deliverPurchaseUpdate(new BillingResult(1), Collections.singletonList(new Purchase("donate.1", "t1")));
        assertNull(AppDriver.latestDialog());
        assertFalse(BillingClient.isConsumed("t1"));

        BillingClient.deliverPurchaseUpdate(new BillingResult(0), Collections.singletonList(new Purchase("donate.2", "t2")));
        // The extra idle runs work the update left queued before the toast and the consume are
        // checked.
        AppDriver.idle();
        assertEquals("Thank you for your donation!", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingClient.isConsumed("t2"));

        BillingClient.deliverPurchaseUpdate(new BillingResult(7), Collections.singletonList(new Purchase("donate.3", "t3")));
        // Code 7 puts its number in the error alert, yet the purchase is still consumed.
        assertEquals("Payment failed (error 7).", AppDriver.alertMessage());
        AppDriver.idle();
        assertTrue(BillingClient.isConsumed("t3"));
    }
}
