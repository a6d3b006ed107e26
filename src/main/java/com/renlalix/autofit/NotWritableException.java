/*
 * Checked StorageException thrown when external storage is unwritable or a write fails.
 */
package com.renlalix.autofit;

public class NotWritableException extends StorageException {

}
