package net.robotmedia.billing.b;

/**
 * Stand-in for the billing library's transaction, under the name and field letters the app uses
 * (robotmedia billing is not served by any registry): a developerPayload, b notificationId,
 * c orderId, d packageName, e productId, f purchaseState, g purchaseTime.
 */
public class c {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public d f;
    public long g;
}
