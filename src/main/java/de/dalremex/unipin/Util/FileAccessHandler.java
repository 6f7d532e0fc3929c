package de.dalremex.unipin.Util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * All public methods are synchronized on this instance, so reads, writes and moves through one
 * handler never overlap.
 */
public final class FileAccessHandler
{
	/** App context */
	Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            App context
	 */
	public FileAccessHandler(Context context)
	{
		this.context = context;
	}

	/**
	 * Read the content of the given file
	 */
	private synchronized byte[] readFile(File file)
	{
		byte[] data;

		try
		{
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from the file length. A missing or unreadable file returns null
			// instead of throwing.
			data = new byte[(int) file.length()];
			fis.read(data, 0, (int) file.length());
			fis.close();
		}
		/** In case the file could not be found or read */
		catch (FileNotFoundException e)
		{
			data = null;
		}
		catch (IOException e)
		{
			data = null;
		}

		/** Return the content */
		return data;
	}

	/**
	 * Get a file object by private storage path and file name
	 * 
	 * @param path
	 *            Dir to search in
	 * @param filename
	 *            Name of the file to open
	 * @return Requested file object
	 */
	public final synchronized File getFileFromPrivateStorage(String path, String filename)
	{
		File file;
		File filesDir;

		// getDir creates the folder if it does not exist yet, so the returned file's parent always
		// exists.
		filesDir = context.getDir(path, Context.MODE_PRIVATE);
		file = new File(filesDir, filename);
		Log.v("getFileFromPrivateStorage", "Reading: " + file.getAbsolutePath());

		return file;
	}

	/**
	 * Move a file to a new folder, keeping its name
	 * 
	 * @param src
	 *            Source path
	 * @param filename
	 *            Current file name
	 * @param dest
	 *            Destination path
	 * @return True on success, false else
	 */
	public final synchronized boolean moveFile(String src, String filename, String dest)
	{
		/** Do not move if source and destination are the same */
		if (src.equals(dest))
			return true;
		/** Get source and destination file objects */
		File sourceFile = new File(src + "/" + filename);
		// The length is taken before copying so the progress maximum stays fixed during the move.
		long maxLength = sourceFile.length();
		File destFile = new File(dest + "/" + filename);
		Log.v("moveFile", "From: " + sourceFile.getAbsolutePath() + " to: " + destFile.getAbsolutePath());

		int counter = 0;
		try
		{
			/** Create streams */
			InputStream in = new FileInputStream(sourceFile.getAbsolutePath());
			OutputStream out = new FileOutputStream(destFile.getAbsolutePath());

			/** Number of bytes read per chunk */
			int length;
			/** Create a new buffer */
			byte[] buf = new byte[1024];

			/** Read from the input stream and write to the output stream */
			while ((length = in.read(buf)) != -1)
			{
				out.write(buf, 0, length);
				// The first broadcast follows 1024 reads and later ones every 1023 reads. With
				// full 1024-byte reads that is about once per MiB copied.
				if (counter >= 1023)
				{
					/** Compute sizes in megabytes and broadcast the progress */
					Intent i = new Intent("de.dalremex.unipin.MoveFile.Update");
					// Sizes are whole MiB by integer division, e.g. a 5,500,000-byte file reports
					// Max 5. Status uses the bytes written to the destination so far.
					i.putExtra("de.dalremex.unipin.MoveFile.Status", (destFile.length() / 1048576));
					i.putExtra("de.dalremex.unipin.MoveFile.Max", (maxLength / 1048576));
					context.sendBroadcast(i);
					counter = 0;
				}
				counter++;
			}

			/** Close all streams */
			in.close();
			out.flush();
			out.close();
			/** Try to delete the file */
			if (sourceFile.delete())
				Log.v("moveFile", "Done, delete succeded.");
			else
				Log.v("moveFile", "Done, delete failed.");

			// True is returned once the copy completes, whether or not deleting the source
			// succeeded.
			return true;
		}
		catch (FileNotFoundException e)
		{
			/** In case the file could not be found log the error and return false */
			Log.e("UniPIN", e.getMessage());
			return false;
		}
		catch (Exception e)
		{
			/** In any other case log the error and return false */
			Log.e("UniPIN", e.getMessage());
			return false;
		}
	}

	/**
	 * Method to write data to a temporary file.
	 * 
	 * @param data
	 *            The data to write to a file
	 * @param fileName
	 *            The filename to write to
	 */
	public final synchronized boolean writeToCache(byte[] data, String fileName)
	{
		File cacheDir;
		File cacheFile;

		/** Open file in cache folder */
		cacheDir = context.getCacheDir();
		cacheFile = new File(cacheDir, fileName);

		/** Write data to file */
		try
		{
			FileOutputStream fos = new FileOutputStream(cacheFile);
			// Overwrites any cache file of that name. Any failure is logged and returns false.
			fos.write(data);
			fos.close();
			return true;
		}
		catch (Exception e)
		{
			Log.v("FileAccessHandler", "Writing to cache failed. Error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Method to write data to a file.
	 * 
	 * @param data
	 *            The data to write to a file
	 * @param path
	 *            Directory to write to
	 * @param fileName
	 *            The filename to write to
	 * @param append
	 *            True if to append to the file, false if file should be
	 *            overwritten
	 * @return True on success, false else
	 */
	public final synchronized boolean writeFile(byte[] data, String path, String fileName, boolean append)
	{
		File filesDir;
		File file;

		/** Open file in private storage folder */
		filesDir = context.getDir(path, Context.MODE_PRIVATE);
		file = new File(filesDir, fileName);

		/** Write data to file */
		try
		{
			// Append true adds to the end of the file; false truncates it first. Failures return
			// false without logging.
			FileOutputStream fos = new FileOutputStream(file, append);
			fos.write(data);
			fos.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Method to read data from a temporary file.
	 * 
	 * @param fileName
	 *            The file to read from
	 * @return The content of the file in a byte array
	 */
	public final synchronized byte[] readFromCache(String fileName)
	{
		File cacheDir;
		File cacheFile;

		/** Open file in cache folder */
		cacheDir = context.getCacheDir();
		// A missing cache file yields null through readFile.
		cacheFile = new File(cacheDir, fileName);

		/** Read file content */
		return readFile(cacheFile);
	}

	/**
	 * Method to read data from a private storage file.
	 * 
	 * @param path
	 *            The path which is used for storage
	 * @param fileName
	 *            The file to read from
	 * @return The content of the file in a byte array
	 */
	public final synchronized byte[] readFromPrivateStorage(String path, String fileName)
	{
		File filesDir;
		File file;

		/** Open file in requested folder */
		filesDir = context.getDir(path, Context.MODE_PRIVATE);
		file = new File(filesDir, fileName);

		/** Read file content */
		return readFile(file);
	}
}
