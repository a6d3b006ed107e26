package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (Play services are not served by any registry).
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Has no options here, unlike the library's builder (addTestDevice, addKeyword).
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
