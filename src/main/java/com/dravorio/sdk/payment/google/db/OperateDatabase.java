package com.dravorio.sdk.payment.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.dravorio.sdk.payment.PZOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the Google Play orders. An order is written when the server has created it, gets
 * the purchase's transaction id and receipt once Google Play reports it paid, and is deleted when
 * the server has verified it. Paid orders still stored are the ones the repair sweep verifies.
 */
public class OperateDatabase {

    private static final String DATABASE_NAME = "pz_google_orders";
    private static final String TABLE = "orders";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_RECEIPT = "receipt";
    private static final OperateDatabase INSTANCE = new OperateDatabase();

    private SQLiteOpenHelper dbHelper;

    private OperateDatabase() { }

    public static OperateDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized void createDbHelper(Context context) {
        closeDatabase();
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_ORDER_ID + " TEXT NOT NULL UNIQUE, product_id TEXT, product_name TEXT, "
                        + "payload TEXT, user_id TEXT, player_id TEXT, server_id TEXT, amount REAL, "
                        + "currency TEXT, game_id TEXT, channel TEXT, package_channel TEXT, "
                        + "transaction_id TEXT, " + KEY_RECEIPT + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Returns the row id, or -1 when the order could not be stored. */
    public long insertOrder(PZOrder order) {
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, order.getOrderId());
        values.put("product_id", order.getProductId());
        values.put("product_name", order.getProductName());
        values.put("payload", order.getPayload());
        values.put("user_id", order.getUserId());
        values.put("player_id", order.getPlayerId());
        values.put("server_id", order.getServerId());
        values.put("amount", order.getAmount());
        values.put("currency", order.getCurrency());
        values.put("game_id", order.getGameId());
        values.put("channel", order.getChannel());
        values.put("package_channel", order.getPackage_channel());
        return dbHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** Marks the purchase's order paid: the purchase carries the order id as its obfuscated account id. */
    public int updateOrder(Purchase purchase) {
        ContentValues values = new ContentValues();
        values.put("transaction_id", purchase.getOrderId());
        values.put(KEY_RECEIPT, purchase.getOriginalJson());
        return dbHelper.getWritableDatabase().update(TABLE, values, KEY_ORDER_ID + " = ?",
                new String[]{purchase.getAccountIdentifiers().getObfuscatedAccountId()});
    }

    public PZOrder queryOrder(Purchase purchase) {
        List<PZOrder> orders = query(KEY_ORDER_ID + " = ?",
                new String[]{purchase.getAccountIdentifiers().getObfuscatedAccountId()});
        return orders.isEmpty() ? null : orders.get(0);
    }

    public void deleteOrder(String orderId) {
        dbHelper.getWritableDatabase().delete(TABLE, KEY_ORDER_ID + " = ?", new String[]{orderId});
    }

    /** Orders paid on Google Play and not yet verified by the server. */
    public List<PZOrder> queryValidOrders() {
        return query(KEY_RECEIPT + " IS NOT NULL", null);
    }

    public synchronized void closeDatabase() {
        if (dbHelper != null) dbHelper.close();
    }

    private List<PZOrder> query(String selection, String[] args) {
        List<PZOrder> orders = new ArrayList<>();
        try (Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id")) {
            while (c.moveToNext()) {
                PZOrder order = new PZOrder();
                order.setOrderId(text(c, KEY_ORDER_ID));
                order.setProductId(text(c, "product_id"));
                order.setProductName(text(c, "product_name"));
                order.setPayload(text(c, "payload"));
                order.setUserId(text(c, "user_id"));
                order.setPlayerId(text(c, "player_id"));
                order.setServerId(text(c, "server_id"));
                order.setAmount(c.getFloat(c.getColumnIndexOrThrow("amount")));
                order.setCurrency(text(c, "currency"));
                order.setGameId(text(c, "game_id"));
                order.setChannel(text(c, "channel"));
                order.setPackage_channel(text(c, "package_channel"));
                order.setTransactionId(text(c, "transaction_id"));
                order.setReceipt(text(c, KEY_RECEIPT));
                orders.add(order);
            }
        }
        return orders;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
