/*
 * Logs messages both to Logcat and, once init has opened it, to an appended log.txt in external
 * storage. The public warn, error and logError methods funnel into the four-argument log, which
 * picks the Logcat call by level and then hands the same data to write. Until init succeeds, the
 * static writer is null and only Logcat receives entries.
 */
package com.renlalix.autofit;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public class FileLogger {

	private static Context context;
	private static PrintWriter writer = null;

	private static void log(LogLevel level, String tag, String message) {
		log(level, tag, message, null);
	}

	private static void log(LogLevel level, String tag, String message, Throwable failure) {
		switch (level) {
			case DEBUG:
				if (failure != null)
					Log.d(tag, message, failure);
				else
					Log.d(tag, message);
				break;

			case VERBOSE:
				if (failure != null)
					Log.v(tag, message, failure);
				else
					Log.v(tag, message);
				break;

			case INFO:
				if (failure != null)
					Log.i(tag, message, failure);
				else
					Log.i(tag, message);
				break;

			case WARNING:
				if (failure != null)
					Log.w(tag, message, failure);
				else
					Log.w(tag, message);
				break;

			case ERROR:
				if (failure != null)
					Log.e(tag, message, failure);
				else
					Log.e(tag, message);
				break;

			default:
				throw new IllegalArgumentException();
		}
		write(level, tag, message, failure);
	}

	public static void warn(String tag, String message) {
		log(LogLevel.WARNING, tag, message);
	}

	public static void error(String tag, String message, Throwable failure) {
		log(LogLevel.ERROR, tag, message, failure);
	}

	/**
	 * Opens the log file in external storage for appending.
	 * 
	 * @return true if succeed, false for messed up
	 */
	public static boolean init(Context context) {
		boolean resultSuccess = true;
		FileLogger.context = context.getApplicationContext();
		StorageManager storage = StorageManager.getInstance(FileLogger.context);
		try {
			File file;
			// When log.txt is missing, getExternalFile creates it by writing one zero byte. If
			// external storage is not writable, exists throws NotWritableException, which ends in
			// a false result.
			if (!storage.exists("log.txt", null, StorageLocation.EXTERNAL)) {
				file = storage.getExternalFile("log.txt");
			} else {
				file = new File(FileLogger.context.getExternalFilesDir(null) + File.separator + "log.txt");
			}
			// Append mode keeps earlier entries, and on any failure the writer is left unchanged.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
		} catch (StorageException e) {
			e.printStackTrace();
			resultSuccess = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			resultSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			resultSuccess = false;
		}
		return resultSuccess;
	}

	private static void write(LogLevel level, String tag, String message, Throwable failure) {
		if (writer != null) {
			if (failure != null) {
				// Each entry starts with a header line; for example, tag "Net", level WARNING and
				// message "down" give "Net -=WARNING=- down".
				writer.print(tag + " " + "-="
						+ level.name().toUpperCase(Locale.getDefault())
						+ "=-" + " " + message + "\n");
				// When a failure is given, its stack trace follows the header.
				failure.printStackTrace(writer);
			} else {
				writer.print(tag + " " + "-="
						+ level.name().toUpperCase(Locale.getDefault())
						+ "=-" + " " + message + "\n");
			}
			// Flushing per entry puts it on disk without waiting for the buffer to fill.
			writer.flush();
		}
	}
	public static void logError(String tag, String message) {
		log(LogLevel.ERROR, tag, message);
		
	}
}
