package com.dravorio.sdk.payment.google.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.payment.PZOrder;

import org.json.JSONObject;
import org.junit.Test;

import java.util.UUID;

public class OperateDatabaseTest extends SdkTestBase {

    private static PZOrder order(String orderId) {
        PZOrder order = new PZOrder();
        order.setOrderId(orderId);
        order.setProductId("gem_pack_small");
        order.setAmount(0.99f);
        return order;
    }

    private static Purchase purchase(String orderId) throws Exception {
        // Its orderId becomes the row's transactionId and its whole JSON becomes the receipt.
        return new Purchase(new JSONObject().put("orderId", "GPA.1").put("purchaseToken", "t")
                .put("obfuscatedAccountId", orderId).toString());
    }

    @Test
    public void onlyPaidOrdersWaitForVerificationUntilDeleted() throws Exception {
        OperateDatabase db = OperateDatabase.getInstance();
        db.createDbHelper(activity);
        String paidId = "o'" + UUID.randomUUID(); // a quote is stored as given: values are bound
        // Random ids keep each run's rows apart, so the duplicate insert below fails only for this
        // run's id.
        String unpaidId = "o" + UUID.randomUUID();

        assertTrue(db.insertOrder(order(paidId)) > 0);
        assertTrue(db.insertOrder(order(unpaidId)) > 0);
        assertEquals(-1, db.insertOrder(order(unpaidId))); // one row per order id
        assertEquals(1, db.updateOrder(purchase(paidId)));
        // No row matches, so no row is updated.
        assertEquals(0, db.updateOrder(purchase("unknown")));

        assertTrue(db.queryValidOrders().contains(order(paidId)));
        // The unpaid row exists but is not listed.
        assertFalse(db.queryValidOrders().contains(order(unpaidId)));
        PZOrder paid = db.queryOrder(purchase(paidId));
        assertEquals("GPA.1", paid.getTransactionId());
        assertEquals(purchase(paidId).getOriginalJson(), paid.getReceipt());

        db.deleteOrder(paidId);
        assertNull(db.queryOrder(purchase(paidId)));
        assertFalse(db.queryValidOrders().contains(order(paidId)));
    }
}
