package com.dorratra.mpay2park.enforcement.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {

	private static final int BUFFER = 2048;

	private String[] files;

	private String zipFile;

	public Compress() {
	}
	
	/**
	 * Constructor of Compress class
	 * 
	 * @param _files The files that to be zipped
	 * @param _zipFile The zipped file 
	 */
	public Compress(String[] _files, String _zipFile) {
		files = _files;
		zipFile = _zipFile;
	}

	/**
	 * zip up the files into a zip file 
	 */
	public void zip() {
		try {
			// Create file output stream of the zipped file
			FileOutputStream dest = new FileOutputStream(zipFile);
			// Create zip output stream for the zip output file
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));

			byte data[] = new byte[BUFFER];

			// Loop through the files that are to be compressed
			for (int i = 0; i < files.length; i++) {
				Log.v("Compress", "Adding: " + files[i]);
				FileInputStream fi = new FileInputStream(files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

				// Starts a new zip entry named after the file's base name
				ZipEntry entry = new ZipEntry(files[i].substring(files[i]
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);

				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}

				origin.close();

			}

			// Close zip output stream
			out.close();
		} catch (Exception e) {
			// Print any exception error
			e.printStackTrace();
		}
	}

	/**
	 * Compress up deflate style with a Path to the Compressed file and a content as String
	 * @param pathToZipFile Path and file name of the Compressed file
	 * @param content Content as String
	 */
	public void gzip(String pathToZipFile, String content) {
		try {
			FileOutputStream dest = new FileOutputStream(pathToZipFile);
			GZIPOutputStream gout = new GZIPOutputStream(dest);
			ObjectOutputStream oos = new ObjectOutputStream(gout);
			oos.writeObject(content);

			// Finish the gzip stream, then close it with the file
			gout.finish();
			oos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
