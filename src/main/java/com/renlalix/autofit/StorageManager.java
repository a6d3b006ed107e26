package com.renlalix.autofit;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

/**
 * Manages files and directories in the internal and external app storage.
 */
public class StorageManager {
	
	private final static String TAG = StorageManager.class.getSimpleName();
	private static StorageManager instance = null;
	private static Context context;
 	/**
 	 * Shared by all callers; updateExternalState refreshes them right before each external check.
 	 */
 	private static boolean externalWritable=false, externalReadable=false;

 	private StorageManager(Context context){
		StorageManager.context = context;
	}
 	
 	/**
 	 * The first call's application context is kept; contexts passed later are ignored.
 	 */
 	public static StorageManager getInstance(Context context) {
		if (instance == null) {
			instance = new StorageManager(context.getApplicationContext());
	 	}
		return instance;
	}
	
	/**
	 * Deletes each and every file and sub-dir which is in this dir, and then delete this dir.
	 * 
	 * @param file 
	 * 		{@link #getFile} or {@link #getExternalFile}
	 */
	public static void deleteRecursively(File file) {
		// Children go first because a directory is deleted only when empty; delete results are
		// ignored.
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			for (File f:list) deleteRecursively(f);
		}
		file.delete();
	}
	
	/**
	 * A child whose name is in exceptions is kept with all its contents.
	 */
	public static void deleteRecursivelyExcept(File file, Set<?> exceptions) {
		if (file.isDirectory()) {
			for (File f:file.listFiles()) {
				if (!exceptions.contains(f.getName()))
					deleteRecursively(f);
			}
		}
		// A plain file is deleted outright; a directory only when empty or unlistable, so one kept
		// child keeps it.
		if (!file.isDirectory() || file.listFiles()==null || file.listFiles().length==0)
			file.delete();
	}
	
	/**
	 * Is external storage device available for reading
	 * @return boolean
	 */
	public static boolean isExternalReadable(){
		updateExternalState();
		return externalReadable;
	}

	/**
	 * Resolves a file in the given location and writes a single byte into it.
	 *
	 * @param filePath
	 * @param location
	 * 
	 * @return A descriptor {@link File} for the file, or null if filePath is null
	 * 
	 * @throws NotWritableException
	 */
	private File resolveFile(String filePath, StorageLocation location) throws NotWritableException {
		
		// A null path returns null without touching storage.
		if (filePath==null) return null;

		String path;

		if (location == StorageLocation.INTERNAL) {
			path = context.getFilesDir().getAbsoluteFile().toString() + File.separator + filePath;

			FileOutputStream out = null;
			try {
				// FileOutputStream truncates an existing file, so any earlier content is replaced
				// by one zero byte; write errors are printed and ignored.
				out = new FileOutputStream(new File(path));
				out.write(0);
				out.flush();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		else if (location == StorageLocation.EXTERNAL) {
			updateExternalState();
			// Throws before any path is built when external media is not writable.
			if (!externalWritable) throw new NotWritableException();
			path = context.getExternalFilesDir(null).toString() + File.separator + filePath;

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(path));
				out.write(0);
				out.flush();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new NotWritableException();
			}
			catch (IOException e) {
				e.printStackTrace();
				throw new NotWritableException();
			}
			finally {
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		else
			throw new InvalidLocationException();

		return new File(path);
	}

	/**
	 * Media can be mounted or removed at any time, so external operations call this first instead
	 * of caching the state.
	 */
	private static void updateExternalState() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Can read and write the media
			externalReadable = externalWritable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Media is mounted read-only
			externalReadable = true;
			externalWritable = false;
		}
		else {
			// Cannot read or write the media
			externalReadable = externalWritable = false;
		}
	}


	/**
	 * Generic method to make dirs in external or internal location.
	 *
	 */
	private void createDirectory(String path, StorageLocation location) throws NotWritableException {

		// A null path does nothing; mkdirs also creates missing parents and its result is ignored.
		if (path == null) return;
		
		if (location == StorageLocation.INTERNAL) {
			path = context.getFilesDir().getAbsoluteFile().toString() + File.separator + path;
			File file = new File(path);
			// imply create parent dirs also
			file.mkdirs();
		}
		else if (location == StorageLocation.EXTERNAL) {
			updateExternalState();
			if (!externalWritable) throw new NotWritableException();
			path = context.getExternalFilesDir(null).toString() + File.separator + path;
			File file = new File(path);
			// imply create parent dirs also
			file.mkdirs();
		}
		else
			throw new InvalidLocationException();
	}

	/**
	 * Internal wins when the file exists in both places. External is checked only when writable,
	 * and the result is null if it is found nowhere. Nulls become empty strings, so name "log.txt"
	 * with a null path gives rel "/log.txt", and File collapses the doubled separator.
	 */
	public StorageLocation findLocation(String fileName, String path) {
		fileName = (fileName == null) ? "" : fileName;
		path = (path == null) ? "" : path;
		String rel = path + File.separator + fileName;
		File file = new File(context.getFilesDir().getAbsoluteFile() + File.separator + rel);
		StorageLocation loc=null;
		if (file.exists())
			loc = StorageLocation.INTERNAL;
		else {
			updateExternalState();
			if (externalWritable) {
				file = new File(context.getExternalFilesDir(null) + File.separator + rel);
				if (file.exists())
					loc = StorageLocation.EXTERNAL;
			}
		}
		return loc;
	}	
	
	/**
	 * Gets a file from external storage, writing a single byte into it.
	 * 
	 * @param filePath
	 * 
	 * @return A descriptor {@link File} for the file
	 * 
	 * @throws NotWritableException
	 */
	public File getExternalFile(String filePath) throws NotWritableException {
		return resolveFile(filePath, StorageLocation.EXTERNAL);
	}

	/**
	 * Allows deleting both items - file or directory. If the deleted item was a directory, then the
	 * respective call will be done recursively for all its members.
	 * 
	 * @param fileName
	 * @param location
	 * @throws NotReadableException
	 */
	public void delete(String fileName, StorageLocation location) throws NotReadableException {

		// A missing file is skipped silently, but a null name throws IllegalArgumentException.
		if (fileName == null) {
			throw new IllegalArgumentException();
		}

		if (location == StorageLocation.INTERNAL) {

			File file = new File(context.getFilesDir().getAbsoluteFile() + File.separator + fileName);
			if (file.exists()) {
				deleteRecursively(file);
			}
		}
		else if (location == StorageLocation.EXTERNAL) {

			updateExternalState();
			// External deletion needs readable media, not writable.
			if (!externalReadable) throw new NotReadableException();

			File file = new File(context.getExternalFilesDir(null) + File.separator + fileName);
			if (file.exists()) {
				deleteRecursively(file);
			}

		}
		else
			throw new InvalidLocationException();
	}

	public void deleteExcept(String folder, StorageLocation location, Set<String> exceptions) throws NotReadableException {

		if (folder == null) {
			throw new IllegalArgumentException();
		}

		if (location == StorageLocation.INTERNAL) {

			File file = new File(context.getFilesDir().getAbsoluteFile() + File.separator + folder);
			// Internally, a folder whose own name is in exceptions is left whole.
			if (file.exists()&&!exceptions.contains(file.getName())) {
				deleteRecursivelyExcept(file, exceptions);
			}
		}
		else if (location == StorageLocation.EXTERNAL) {

			updateExternalState();
			if (!externalReadable) throw new NotReadableException();

			File file = new File(context.getExternalFilesDir(null) + File.separator + folder);
			if (file.exists()) {
				deleteRecursivelyExcept(file, exceptions);
			}

		}
		else
			throw new InvalidLocationException();
	}

	/**
	 * For external it throws NotWritableException instead of returning false when media is not
	 * writable.
	 */
	public boolean exists(String fileName, String path, StorageLocation source)
			throws NotWritableException {
		fileName = (fileName == null) ? "" : fileName;
		path = (path == null) ? "" : path;
		String rel = path + File.separator + fileName;
		if (source == StorageLocation.INTERNAL) {
			File file = new File(context.getFilesDir().getAbsoluteFile() + File.separator + rel);
			return (file.exists());
		}
		else if (source == StorageLocation.EXTERNAL) {
			updateExternalState();
			if (externalWritable) {
				File file = new File(context.getExternalFilesDir(null) + File.separator + rel);
				return (file.exists());
			}
			else
				throw new NotWritableException();
		}
		else
			throw new InvalidLocationException();
	}

	
	/**
	 * Gets a file from the given location. The file may not exist yet.
	 * 
	 * @param fileName
	 * @param path
	 * @param location
	 * 
	 * @return A descriptor {@link File} for the file to InputStream (read) from
	 * 
	 * @throws NotWritableException
	 */
	public File getFile(String fileName, String path, StorageLocation location) throws NotWritableException {

		fileName = (fileName == null) ? "" : fileName;
		path = (path == null) ? "" : path;
		String rel = path + File.separator + fileName;
		File file;

		// Only builds the path and creates nothing. A null location throws NullPointerException
		// from the switch.
		switch (location) {
			case INTERNAL:
				file = new File(context.getFilesDir().getAbsolutePath() + File.separator + rel);
				break;
			case EXTERNAL:
				updateExternalState();
				if (externalWritable)
					file = new File(context.getExternalFilesDir(null) + File.separator + rel);
				else
					throw new NotWritableException();
				break;
			default:
				throw new InvalidLocationException();
		}
		return file;
	}
	
	
	/**
	 * Creates a directory (empty).
	 *
	 * @param path
	 */
	public void createInternalDirectory(String path) {
		try {
			// The internal branch never throws NotWritableException, so it is swallowed here.
			createDirectory(path, StorageLocation.INTERNAL);
		}
		catch (NotWritableException e) {
			// it can't happen!
		}

	}

	/**
	 * Creates a directory (empty).
	 *
	 * @param path
	 *
	 * @throws NotWritableException
	 */
	public void createExternalDirectory(String path) throws NotWritableException {
		createDirectory(path, StorageLocation.EXTERNAL);
	}
	
	/**
	 * Creates a .nomedia file in the given external folder.
	 *
	 * @param path 
	 */
	public void createNoMedia(String path) throws NotWritableException {
		// Writes a one-byte .nomedia file; media scanners skip folders containing it.
		getExternalFile(path+File.separator+".nomedia");
	}

	/**
	 * Opens an {@link OutputStream} (write) to the file, creating its folders.
	 * @param name
	 * @param path
	 * @param location
	 * @return the opened stream
	 * @throws NotReadableException
	 */
	public OutputStream openOutputStream(String name, String path, StorageLocation location) throws NotReadableException, FileNotFoundException {
		OutputStream os = null;
		
		name = (name == null) ? "" : name;
		path = (path == null) ? "" : path;
		String rel = path + File.separator + name;

		// Parent folders are created first, then the file is opened for overwrite, not append.
		switch (location) {
			case INTERNAL:
				new File(context.getFilesDir().getAbsolutePath() + File.separator + path)
						.mkdirs();
				os = new FileOutputStream(context.getFilesDir().getAbsolutePath() + File.separator + rel);
				break;
			case EXTERNAL:
				updateExternalState();
				// This external branch requires readable media, not writable.
				if (externalReadable) {
					new File(context.getExternalFilesDir(null).toString() + File.separator
							+ path).mkdirs();
					os = new FileOutputStream(context.getExternalFilesDir(null) + File.separator + rel);
				} else
					throw new NotReadableException();
				break;
			default:
				throw new InvalidLocationException();
		}
		return os;
	}
}
