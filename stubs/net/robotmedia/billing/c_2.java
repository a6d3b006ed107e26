/*
 * a_2 stores the configuration but never reads it.
 */
package net.robotmedia.billing;

/**
 * Stand-in for the billing library's configuration interface, under the name the app uses
 * (robotmedia billing is not served by any registry): a() gives the salt, b() the public key.
 */
public interface c_2 {
    byte[] a();

    String b();
}
