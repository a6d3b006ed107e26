/*
 * Checked base for storage failures, which FileLogger.init catches as one type.
 */
package com.renlalix.autofit;

public class StorageException extends Exception {
}
