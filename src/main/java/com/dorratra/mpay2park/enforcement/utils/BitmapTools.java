package com.dorratra.mpay2park.enforcement.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class BitmapTools {
	// maximum number of 1 KB chunks written per file
	private static final int FILE_SIZE_MAX = 20000;
	private static final int CONNECTION_TIMEOUT = 1000;
	private static final int READ_TIMEOUT = 1000;

	/**
	 * Converts a bitmap into a base64 encoded string
	 * 
	 * @param bitmap
	 * @param format
	 *            image format to base 64
	 * @param quality
	 *            quality 0-100
	 * @return encoded image string
	 */
	public static String encodeTobase64(Bitmap bitmap,
			Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, baos);
		byte[] byteArrayImage = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(byteArrayImage,
				Base64.DEFAULT);
		return imageEncoded;
	}

	/**
	 * Saves a bitmap in the specific image format with the specific quality
	 * 
	 * @param bitmap
	 *            the bitmap to be converted
	 * @param format
	 *            the image format
	 * @param quality
	 *            the image quality 0-100
	 * @param path
	 *            the absolute path to save the bitmap
	 * @throws IOException
	 */
	public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format,
			int quality, String path) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileOutputStream fos = new FileOutputStream(path);
		try {
			bitmap.compress(format, quality, fos);
			fos.flush();
			baos.flush();
		} finally {
			fos.close();
			baos.close();
		}
	}

	/**
	 * Converts a base 64 encoded String to bitmap
	 * 
	 * @param imageEncoded
	 *            image encoded in base 64
	 * @return bitmap
	 */
	public static Bitmap decodeBase64(String imageEncoded) {
		byte[] decodedByte = Base64.decode(imageEncoded, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Retrieves an image from URL
	 * 
	 * @param url
	 *            url to the image
	 * @return bitmap
	 * @throws Exception
	 */
	public static Bitmap bitmapFromUrl(String url) throws Exception {
		URL imageUrl = new URL(url);
		URLConnection conn = imageUrl.openConnection();
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		InputStream in = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Downloads each url to the specified path on the local storage
	 * 
	 * @param filemap
	 *            a map of file paths to urls
	 */
	public static void urlToFile(Map<String, String> filemap) {
		if (filemap == null || filemap.isEmpty())
			return;

		for (Map.Entry<String, String> item : filemap.entrySet()) {
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				URL imageUrl = new URL(item.getValue());
				URLConnection conn = imageUrl.openConnection();
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				in = conn.getInputStream();
				fos = new FileOutputStream(new File(item.getKey()));
				byte[] buf = new byte[1024];
				int b = 0, t = 0;
				while ((b = in.read(buf)) > 0 && t < FILE_SIZE_MAX) {
					fos.write(buf, 0, b);
					t++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(
						"MPay2ParkEnforcement",
						" BitmapTools->bitmapUrlToFile "
								+ e);
				// No partial file is left to pass for a download
				new File(item.getKey()).delete();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if (in != null) {
						in.close();
						in = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(
							"MPay2ParkEnforcement",
							" BitmapTools->bitmapUrlToFile "
									+ e);
				}
			}
		}
	}
}
