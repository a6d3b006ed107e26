/*
 * Checked StorageException thrown when external storage cannot be read.
 */
package com.renlalix.autofit;

public class NotReadableException extends StorageException {

}
