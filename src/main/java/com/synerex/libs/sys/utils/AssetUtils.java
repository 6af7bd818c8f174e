/*
 * Reads a text file from the app's assets into one string, joining its lines with the line breaks
 * removed. A null context or file name, a missing asset or an empty file gives null. Read errors
 * are printed, and whatever text was read before the error is returned.
 */
package com.synerex.libs.sys.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtils
{
    public static String getFileContent(Context context, String fileName)
    {
        String retVal = null;
        if (context != null && fileName != null) {
            final AssetManager assetManager = context.getAssets();
            InputStream input = null;
            try {
                input = assetManager.open(fileName);
            } // try
            catch (IOException e) {
                e.printStackTrace();
            } // catch (IOException e)
            if (input != null) {
                // Decoded with the platform default charset.
                final BufferedReader buffer = new BufferedReader(new InputStreamReader(input));
                String line = "";
                // readLine strips each line terminator, so the lines "a" and "b" come back as
                // "ab".
                final StringBuffer stringBuffer = new StringBuffer();
                try {
                    while ((line = buffer.readLine()) != null) {
                        stringBuffer.append(line);
                    } // while ((line = buffer.readLine()) != null)
                }
                catch (IOException e) {
                    e.printStackTrace();
                } // catch (IOException e)
                finally {
                    try {
                        // Closing the reader also closes the asset stream beneath it.
                        buffer.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (stringBuffer.length() > 0) {
                    retVal = stringBuffer.toString();
                }
            } // if (input != null) 
        }
        return retVal;        
    }    
}
