/*
 * Static helpers that move bitmaps between memory, Base64 text, files and HTTP URLs. Encoding
 * compresses a bitmap with the given format and quality and then Base64-encodes the bytes;
 * decoding reverses those steps. A single image is downloaded with a URLConnection, or with an
 * Apache HTTP client that adds a Basic Authorization header when credentials are given. Both kinds
 * of download use 5-second timeouts. urlToFile copies the URL in each map entry to the file path
 * given by its key, and logs failures and moves on.
 */
package com.synerex.libs.sys.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BitmapTools
{
    /**
     * Milliseconds. Used as the read timeout, or as the socket timeout for the Apache client, on
     * every download.
     */
    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECTION_TIMEOUT = 5000;
    /**
     * In urlToFile this counts buffer reads, not bytes: 20000 reads of up to 1024 bytes each.
     */
    private static final int FILE_SIZE_MAX = 20000;
    public static String encodeTobase64(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality)
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality ranges from 0 to 100 and is ignored by lossless formats such as PNG.
        bitmap.compress(compressFormat, quality, baos);
        byte[] b = baos.toByteArray();
        // DEFAULT inserts a line break every 76 characters; decodeBase64, also using DEFAULT,
        // accepts them.
        final String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }
        
    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality, String path) throws IOException
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final FileOutputStream fileOutputStream = new FileOutputStream(path);
        // Writes straight to the file, overwriting any existing file at path.
        bitmap.compress(compressFormat, quality, fileOutputStream);
        fileOutputStream.flush();
        baos.flush();
        fileOutputStream.close();
        baos.close();
    }
    
    public static Bitmap decodeBase64(String str, BitmapFactory.Options options)
    {
        // Malformed Base64 throws IllegalArgumentException; bytes that are not an image give null.
        final byte[] decodedByte = Base64.decode(str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, options);
    }
    
    public static Bitmap bitmapFromUrl(String url, BitmapFactory.Options options) throws Exception
    {
        final URL imageUrl = new URL(url);
        final URLConnection uRLConnection = imageUrl.openConnection();
        uRLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        uRLConnection.setReadTimeout(READ_TIMEOUT);
        final InputStream inputStream = uRLConnection.getInputStream();
        try {
            // decodeStream gives null for data that is not an image; the stream is closed in
            // either case.
            return BitmapFactory.decodeStream(inputStream, null, options);
        }
        finally {
            inputStream.close();
        }
    }
    
    public static Bitmap bitmapFromUrl(String url, String username, String password, BitmapFactory.Options options) throws Exception
    {
        final HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
        final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        final HttpGet httpGet = new HttpGet(url);
        // The header is added only when both credentials are non-empty, the same check
        // getHeaderUsernamePassword makes, so addHeader never receives that method's null result
        // here.
        if (username != null && username.length() > 0 && password != null && password.length() > 0) {
            httpGet.addHeader(getHeaderUsernamePassword(username, password));
        } // if (username != null && username.length() > 0 && password != null && password.length() > 0)
        try {
            final HttpResponse httpResponse = httpClient.execute(httpGet);
            // The body is decoded whatever the response status; a body that is not an image
            // decodes to null.
            final InputStream inputStream = httpResponse.getEntity().getContent();
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        }
        finally {
            // Each call creates its own client, so its connection manager is shut down once the
            // stream is read or the fetch fails.
            httpClient.getConnectionManager().shutdown();
            httpGet.abort();
        }
    }

    private static Header getHeaderUsernamePassword(String username, String password)
    {
        Header retVal = null;
        if (username != null && username.length() > 0 && password != null && password.length() > 0) {
            // Example: user "u" and password "p" become "u:p", which is sent as "Basic dTpw".
            final String usernamePassword = username + ":" + password;
            // getBytes uses the platform default charset. NO_WRAP keeps the header value on one
            // line.
            final String usernamePasswordBase64 = Base64.encodeToString(usernamePassword.getBytes(), Base64.NO_WRAP);
            retVal = new BasicHeader("Authorization", "Basic " + usernamePasswordBase64);    
        } // if (username != null && username.length() > 0 && password != null && password.length() > 0)
        return retVal;
    }
    
    public static void urlToFile(Map<String, String> items)
    {
        if (items != null && !items.isEmpty()) {
            InputStream inStream = null;
            OutputStream fileOut = null;
            for (final Map.Entry<String, String> item : items.entrySet()) {
                try {
                    // The map key is the target file path and the value is the source URL.
                    final URL imageUrl = new URL(item.getValue());
                    final URLConnection uRLConnection = imageUrl.openConnection();
                    uRLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                    uRLConnection.setReadTimeout(READ_TIMEOUT);
                    inStream = uRLConnection.getInputStream();
                    fileOut = new FileOutputStream(new File(item.getKey()));
                    final byte[] buffer = new byte[1024];
                    int byteRead;
                    int size = 0;
                    // The loop stops at the end of the stream or after 20000 reads. With full
                    // 1024-byte reads that caps a file at 20,480,000 bytes, and a longer download
                    // is left truncated with no error.
                    while (((byteRead = inStream.read(buffer)) > 0) && (size < FILE_SIZE_MAX)) {
                        fileOut.write(buffer, 0, byteRead);
                        size = size + 1;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A failure abandons only the current entry; the loop goes on to the next one.
                    Log.e("ERROR", " BitmapTools->bitmapUrlToFile " + e);
                } // catch (Exception e)
                finally {
                    try {
                        if (fileOut != null) {
                            fileOut.flush();
                            fileOut.close();
                        } // if (fileOut != null)
                        if (inStream != null) {
                            inStream.close();
                        } // if (inStream != null)
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        Log.e("ERROR", " BitmapTools->bitmapUrlToFile " + e);
                    } // catch (IOException e)
                } // finally  
            } //  for (Map.Entry<String, String> item :  items.entrySet())
        } // if (items != null && !items.isEmpty())
    }
}
