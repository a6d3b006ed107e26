package net.robotmedia.billing.c;

/**
 * Stand-in for the billing library's signature validator interface, under the name the app uses
 * (robotmedia billing is not served by any registry): a(signedData, signature).
 */
public interface b {
    boolean a(String signedData, String signature);
}
