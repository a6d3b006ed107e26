/*
 * Keeps the configuration, validator, observers and transactions in static fields that every
 * caller shares. Observers get their callbacks in registration order on the calling thread. The
 * callbacks run over copies of the lists, so an observer may unregister inside one. Transactions
 * are only ever added, and a(Context) replays all of them to each observer after
 * onBillingChecked(true).
 */
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.b.c;
import net.robotmedia.billing.b.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing library's controller, under the name the app calls (robotmedia billing
 * and the store behind it are not served by any registry). It answers unpaid: a purchase request
 * never completes and no transaction exists, unless a test's own call hands in a signed purchase
 * notification (onPurchaseStateChanged) that the app's signature validator accepts.
 */
public final class a_2 {

    private static c_2 configuration;
    private static net.robotmedia.billing.c.b validator;
    private static final List<net.robotmedia.billing.a.a> observers = new ArrayList<net.robotmedia.billing.a.a>();
    private static final List<c> transactions = new ArrayList<c>();

    /** Sets the configuration. */
    public static void a(c_2 config) {
        configuration = config;
    }

    /** Registers an observer. */
    public static void a(net.robotmedia.billing.a.a observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    /** Unregisters an observer. */
    public static void b(net.robotmedia.billing.a.a observer) {
        observers.remove(observer);
    }

    /** Sets the signature validator. */
    public static void a(net.robotmedia.billing.c.b signatureValidator) {
        validator = signatureValidator;
    }

    /** Checks billing and restores the known transactions to every observer. */
    public static void a(Context context) {
        for (net.robotmedia.billing.a.a observer : new ArrayList<net.robotmedia.billing.a.a>(observers)) {
            observer.onBillingChecked(true);
            for (c transaction : new ArrayList<c>(transactions)) observer.onPurchaseStateChanged(transaction.e, transaction.f);
        }
    }

    /** Requests a purchase: no store is reachable, so it never completes. */
    public static void a(Context context, String productId, boolean confirm, String developerPayload) {
    }

    /** The known transactions of a product. */
    public static List<c> a(Context context, String productId) {
        List<c> result = new ArrayList<c>();
        for (c transaction : transactions) if (transaction.e.equals(productId)) result.add(transaction);
        return result;
    }

    /**
     * A signed purchase-state notification as the store sends it ({"orders":[{productId,
     * purchaseState, purchaseTime, orderId, ...}]}); kept only if the validator accepts it.
     */
    public static void onPurchaseStateChanged(Context context, String signedData, String signature) throws JSONException {
        if (validator == null || !validator.a(signedData, signature)) return;
        JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            c transaction = new c();
            transaction.a = order.optString("developerPayload", null);
            transaction.b = order.optString("notificationId", null);
            transaction.c = order.optString("orderId", null);
            transaction.d = order.optString("packageName", null);
            transaction.e = order.getString("productId");
            transaction.f = d.values()[order.getInt("purchaseState")];
            transaction.g = order.getLong("purchaseTime");
            transactions.add(transaction);
            for (net.robotmedia.billing.a.a observer : new ArrayList<net.robotmedia.billing.a.a>(observers)) {
                observer.onPurchaseStateChanged(transaction.e, transaction.f);
            }
        }
    }
}
