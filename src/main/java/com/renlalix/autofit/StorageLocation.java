/*
 * Selects the app's internal files directory or its external files directory.
 */
package com.renlalix.autofit;

public enum StorageLocation {

	INTERNAL, 
	EXTERNAL
}
