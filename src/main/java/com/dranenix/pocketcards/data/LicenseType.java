/*
 * Maps each license level to the integer code stored in the Modules table's type column, and turns
 * a stored code back into its level.
 */
package com.dranenix.pocketcards.data;

public enum LicenseType {
    INACTIVE(0),
    DEMO(1),
    ADS(2),
    FULL(3);

    public int code;

    private LicenseType(int code) {
        this.code = code;
    }

    public static LicenseType fromCode(int code) {
        switch(code) {
            case 0: {
                return INACTIVE;
            }
            case 1: {
                return DEMO;
            }
            case 2: {
                return ADS;
            }
            case 3: {
                return FULL;
            }
            // Any code outside 0 to 3 gives null, so a module read back can carry a null type.
            default: {
                return null;
            }
        }
    }
}
