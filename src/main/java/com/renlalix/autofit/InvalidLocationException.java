/*
 * Unchecked exception StorageManager throws for a location that is neither INTERNAL nor EXTERNAL.
 */
package com.renlalix.autofit;

public class InvalidLocationException extends IllegalArgumentException {

}
