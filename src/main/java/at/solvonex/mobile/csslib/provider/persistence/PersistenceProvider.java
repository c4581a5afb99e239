/*
 * Static helpers that find files in the app's files or cache directory on internal or external
 * storage. They also save and load objects with Java serialization, copy files byte by byte, and
 * create or delete files and directories. Most overloads turn a Location or path into a File and
 * hand off to one File-based method, which holds the null and existence checks. A null Location
 * means INTERNAL. EXTERNAL resolves to no directory when MemoryHelper reports no external memory.
 * Save, load, copy and delete failures are logged and then wrapped in
 * PersistenceProviderException.
 */
package at.solvonex.mobile.csslib.provider.persistence;

import android.content.Context;

import at.solvonex.mobile.csslib.helper.MemoryHelper;
import at.solvonex.mobile.csslib.log.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class PersistenceProvider {

	// CONSTANTS
	// ------------------------------------------------------------------------
	public enum Location {
		INTERNAL, EXTERNAL
	}

	/**
	 * Tag for warning and error logs; the debug logs pass the class instead.
	 */
	private static final String LOG_TAG = PersistenceProvider.class
			.getSimpleName();

	private static final Location DEFAULT_LOCATION = Location.INTERNAL;

	// STATIC PUBLIC METHODS
	// ------------------------------------------------------------------------
	
	public static File getFile(String absoluteDirPath, String filename) {
		// No existence check is made; the File just points at the combined path.
		return new File(absoluteDirPath, filename);
	}
	
	/**
	 * Returns null only when the location's directory is unavailable, for example EXTERNAL without
	 * external memory. The file itself need not exist.
	 */
	public static File getFile(String filename, Location location, Context context){
		File result = null;
		
		File directory = PersistenceProvider.getDirectory(location, context);
		
		if (directory != null) {
			result = new File(directory, filename);
		}
		
		return result;
	}
	
	/**
	 * Same as getFile, but under the location's cache directory.
	 */
	public static File getTempFile(String filename, Location location, Context context){
		File result = null;
		
		File directory = PersistenceProvider.getTempDirectory(location, context);
		
		if (directory != null) {
			result = new File(directory, filename);
		}
		
		return result;
	}
	
	/**
	 * Returns null when nothing exists at the path, so callers can treat null as missing.
	 */
	public static File getExistingFile(String absolutePath){
		File result = new File(absolutePath);;
		
		if (result != null && !result.exists()){
			result = null;
		}
				
		return result;
	}
	
	public static File getExistingFile(String absoluteDirPath, String filename){
		File result = new File(absoluteDirPath, filename);;
		
		if (result != null && !result.exists()){
			result = null;
		}
				
		return result;
	}
	
	/**
	 * Returns null when the directory is unavailable or the file is missing.
	 * getAbsolutePathFromFile below skips the existence check.
	 */
	public static String getAbsolutePathFromExistingFile(String filename, Location location, Context context) {
		File file = PersistenceProvider.getFile(filename, location, context);
		
		String result = null;
		
		if (file != null && file.exists()) {
			result = file.getAbsolutePath();
		}
		
		return result;
	}
	
	public static String getAbsolutePathFromFile(String filename, Location location, Context context) {
		File file = PersistenceProvider.getFile(filename, location, context);
		
		String result = null;
		
		if (file != null) {
			result = file.getAbsolutePath();
		}
		
		return result;
	}
	
	/**
	 * Also returns false when the location's directory is unavailable.
	 */
	public static boolean fileExists(String filename, Location location, Context context) {
		boolean result = false;
		
		File directory = PersistenceProvider.getDirectory(location, context);
		
		if (directory != null) {
			File file = new File(directory, filename);
			
			if (file != null && file.exists()) {
				result = true;
			}
		}
		
		return result;
	}
	
	public static boolean fileExists(String absolutePath) {
		boolean result = false;
		
		File file = new File(absolutePath);
		
		if (file != null && file.exists()) {
			result = true;
		}
		
		return result;
	}

	/**
	 * If getDirectory returns null, the File constructor treats filename as a path on its own.
	 */
	public static void saveToFile(Object object, String filename,
			Location location, Context context)
			throws PersistenceProviderException {

		File directory = getDirectory(location, context);

		PersistenceProvider.saveToFile(object, directory, filename);
	}

	public static void saveToFile(Object object, String absoluteDirPath,
			String filename, Context context)
			throws PersistenceProviderException {

		File directory = new File(absoluteDirPath);

		PersistenceProvider.saveToFile(object, directory, filename);
	}
	
	public static void saveToFile(Object object, File dir, String filename)
			throws PersistenceProviderException {
		File file = new File(dir, filename);
		
		PersistenceProvider.saveToFile(object, file);
	}
	
	public static void saveToFile(Object object, String absolutePath)
			throws PersistenceProviderException {
		File file = new File(absolutePath);
		
		PersistenceProvider.saveToFile(object, file);
	}

	/**
	 * A null file is ignored. Otherwise the parent directories are created first and any existing
	 * content is overwritten. An object that cannot be serialized makes writeObject throw, and
	 * that surfaces as PersistenceProviderException.
	 */
	public static void saveToFile(Object object, File file)
			throws PersistenceProviderException {

		if (file != null) {
			Log.d(PersistenceProvider.class, "Saving object to file with name " + file.getName());

			ObjectOutputStream oos = null;

			try {
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				
				oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(object);
			} catch (Exception e) {
				Log.w(LOG_TAG, "Saving object to file failed.", e);
				throw new PersistenceProviderException(e);
			} finally {
				// Closing the object stream also closes the file stream it wraps. The finally
				// block runs on success and after the rethrow.
				close(oos);
			}
		}
	}

	public static Object loadFromFile(String filename, Location location,
			Context context) throws PersistenceProviderException {

		File dir = getDirectory(location, context);

		return PersistenceProvider.loadFromFile(dir, filename);
	}

	public static Object loadFromFile(String absoluteDirPath, String filename,
			Context context) throws PersistenceProviderException {

		File dir = new File(absoluteDirPath);

		return PersistenceProvider.loadFromFile(dir, filename);
	}
	
	public static Object loadFromFile(File dir, String filename)
			throws PersistenceProviderException {
		File file = new File(dir, filename);
		
		return PersistenceProvider.loadFromFile(file);
	}
	
	public static Object loadFromFile(String absolutePath)
			throws PersistenceProviderException {
		File file = new File(absolutePath);
		
		return PersistenceProvider.loadFromFile(file);
	}
	
	/**
	 * A missing file or a null argument returns null rather than throwing, so null can mean absent
	 * as well as a stored null. The early return inside try still runs the finally block, with
	 * both streams still null.
	 */
	public static Object loadFromFile(File file)
			throws PersistenceProviderException {

		Object loadedObject = null;

		if (file != null) {
			Log.d(PersistenceProvider.class, "Loading object from file with name " + file.getName());
			ObjectInputStream ois = null;
			FileInputStream fis = null;

			try {
				if (!file.exists()) {
					return loadedObject;
				}

				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);

				loadedObject = ois.readObject();

			} catch (Exception e) {
				Log.w(LOG_TAG, "Loading object from file failed.", e);
				throw new PersistenceProviderException(e);
			} finally {
				// fis is closed separately because the ObjectInputStream constructor reads a
				// stream header and can fail before ois is assigned.
				close(ois);
				close(fis);
			}
		}

		return loadedObject;
	}
	
	/**
	 * Resolves both paths against their location directories. If either path or either directory
	 * is null, nothing is copied and no exception is thrown.
	 */
	public static void copyFile(String sourceFilepath, Location sourceLocation, String targetFilepath, Location targetLocation, Context context) throws PersistenceProviderException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			File sourceDirectory = getDirectory(sourceLocation, context);
			File targetDirectory = getDirectory(targetLocation, context);
			
			if (sourceFilepath != null && targetFilepath != null && sourceDirectory!= null && targetDirectory != null) {
				File sourceFile = new File(sourceDirectory, sourceFilepath);
				File targetFile = new File(targetDirectory, targetFilepath);
				
				PersistenceProvider.copyFile(sourceFile, targetFile);
			}
		}  catch (Exception e) {
			Log.d(PersistenceProvider.class, "Copy file failed.", e);
			throw new PersistenceProviderException("Copy file failed.", e);
		} finally {
			close(fis);
			close(fos);
		}
	}
	
	/**
	 * A null argument or a missing source does nothing. Otherwise the target's parent directories
	 * are created and the target is truncated and overwritten.
	 */
	public static void copyFile(File sourceFile, File targetFile) throws PersistenceProviderException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			
			if (sourceFile != null && targetFile != null) {
				
				if(sourceFile.exists()) {
					//Create target directory if necessary
					if (targetFile.getParentFile() != null) {
						targetFile.getParentFile().mkdirs();
					}
					
					fis = new FileInputStream(sourceFile);
					fos = new FileOutputStream(targetFile);
					
					copyFile(fis, fos);
				}
			}
		} catch (Exception e) {
			Log.d(PersistenceProvider.class, "Copy file failed.", e);
			throw new PersistenceProviderException("Copy file failed.", e);
		}
		
		finally {
			close(fis);
			close(fos);
		}
	}
	
	
	
	// HELPER METHODS
	// ------------------------------------------------------------------------

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1024-byte chunks until read returns -1. Only the count actually read is
		// written, so a 1324-byte file is copied as 1024 bytes plus a final 300.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 * Maps a location to the app files directory. Returns null for EXTERNAL when external memory
	 * is unavailable.
	 */
	private static File getDirectory(Location location, Context context) {
		File directory = null;

		Location finalLocation = (location == null) ? DEFAULT_LOCATION
				: location;

		switch (finalLocation) {
		case INTERNAL:
			directory = context.getFilesDir();

			break;
		case EXTERNAL:
			if (MemoryHelper.externalMemoryAvailable()) {
				directory = context.getExternalFilesDir(null);
			}

			break;
		}

		return directory;
	}

	/**
	 * Same mapping as getDirectory, but onto the cache directories.
	 */
	private static File getTempDirectory(Location location, Context context) {
		File directory = null;

		Location finalLocation = (location == null) ? DEFAULT_LOCATION
				: location;

		switch (finalLocation) {
		case INTERNAL:
			directory = context.getCacheDir();

			break;
		case EXTERNAL:
			if (MemoryHelper.externalMemoryAvailable()) {
				directory = context.getExternalCacheDir();
			}

			break;
		}

		return directory;
	}

	/**
	 * Any exception is logged and turned into null, so null covers both an unavailable location
	 * and a failed creation.
	 */
	public static File createDirectory(String folderName, Location location,
			Context context) {
		File directory = PersistenceProvider.getDirectory(location, context);
		File subDirectory = null;

		try {
			subDirectory = new File(directory, folderName);

			subDirectory = PersistenceProvider.createDirectory(subDirectory);

		} catch (Exception ex) {
			Log.w(LOG_TAG, "Creating directory failed!", ex);
			subDirectory = null;
		}

		return subDirectory;
	}
	
	/**
	 * mkdir creates only the last path element, so a missing parent leaves the result null.
	 * mkdir's false return is ignored and isDirectory decides the result, so an existing directory
	 * is returned as is.
	 */
	public static File createDirectory(File dir) {
		File result = null;
		
		if (dir != null) {
			dir.mkdir();
			
			if (dir.isDirectory()) {
				result = dir;
			}
		}
		
		return result;
	}
	
	public static File createDirectory(String absolutePath) {
		File dir = new File(absolutePath);
		
		return PersistenceProvider.createDirectory(dir);
	}
	
	public static void deleteDirectory(String dirName, Location location, Context context) throws PersistenceProviderException {
		File parentDir = PersistenceProvider.getDirectory(location, context);
		
		PersistenceProvider.deleteDirectory(parentDir, dirName);
	}
	
	/**
	 * A path that does not exist counts as deleted, because deleteRecursive returns true for it.
	 * The exception thrown on a false result is caught below and wrapped again, so the caller sees
	 * it as the cause.
	 */
	public static void deleteDirectory(String absoluteDirPath) throws PersistenceProviderException {
		File dir = new File(absoluteDirPath);
		
		if (dir != null) {
			try {
				if (!PersistenceProvider.deleteRecursive(dir)) {
					throw new PersistenceProviderException("Deleting folder failed while trying to delete recursive");
				}
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Deleting folder failed", ex);
				throw new PersistenceProviderException("Deleting folder failed", ex);
			}
		}
	}

	/**
	 * A null parentDir, such as an unavailable location, is ignored without error.
	 */
	public static void deleteDirectory(File parentDir, String dirName)
			throws PersistenceProviderException {
		if (parentDir != null) {
			try {
				File file = new File(parentDir, dirName);

				if (!PersistenceProvider.deleteRecursive(file)) {
					throw new PersistenceProviderException(
							"Deleting folder failed while trying to delete recursive");
				}
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Deleting folder failed", ex);
				throw new PersistenceProviderException("Deleting folder failed", ex);
			}
		}
	}

	/**
	 * Deletes depth-first, children before their directory. After the first failure the remaining
	 * children are skipped and the directory itself is not deleted. For a folder holding a and b
	 * where a fails, b is kept and the result is false. Null or nonexistent input returns true.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		boolean deleteSuccess = true;

		if (fileOrDirectory != null && fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()) {
					if (deleteSuccess) {
						deleteSuccess = deleteRecursive(child);
					}
				}
			}

			if (deleteSuccess) {
				deleteSuccess = fileOrDirectory.delete();
			}
		}

		return deleteSuccess;
	}
	
	public static void deleteFile(String filename, Location location, Context context) throws PersistenceProviderException{
		File directory = PersistenceProvider.getDirectory(location, context);
		
		PersistenceProvider.deleteFile(directory, filename);
	}
	
	public static void deleteFile(File dir, String filename) throws PersistenceProviderException{
		File file = new File(dir, filename);
		
		PersistenceProvider.deleteFile(file);
	}
	
	public static void deleteFile(String absolutePath) throws PersistenceProviderException{
		if (absolutePath != null) {
			File file = new File(absolutePath);
			
			PersistenceProvider.deleteFile(file);
		}
	}
	
	/**
	 * Unlike deleteRecursive, a missing file is an error here because delete returns false for it.
	 * A directory is removed only if it is empty.
	 */
	public static void deleteFile(File file) throws PersistenceProviderException{
		if (file != null) {
			if (!file.delete()) {
				throw new PersistenceProviderException("File could not be deleted");
			}
		}
	}

	/**
	 * Close failures are logged and swallowed, so cleanup in finally blocks never replaces the
	 * original exception.
	 */
	public static void close(Closeable closable) {
		if (closable != null) {
			try {
				closable.close();
			} catch (Exception ex) {
				Log.w(LOG_TAG, "Closing of closable failed!", ex);
			}
		}
	}

	// INNER TYPES
	// ---------------------------------------------------------------------------

	public static class PersistenceProviderException extends Exception {

		private static final long serialVersionUID = 6119452271713773405L;

		public PersistenceProviderException(String message) {
			super(message);
		}

		public PersistenceProviderException(Throwable throwable) {
			super(throwable);
		}

		public PersistenceProviderException(String message, Throwable throwable) {
			super(message, throwable);
		}
	}
}
