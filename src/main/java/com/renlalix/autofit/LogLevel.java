/*
 * Five severities that FileLogger maps to Logcat calls and file headers.
 */
package com.renlalix.autofit;

enum LogLevel {
	DEBUG, VERBOSE, INFO, WARNING, ERROR
}
