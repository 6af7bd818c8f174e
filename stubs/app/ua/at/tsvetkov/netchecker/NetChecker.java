// Stand-in for NetChecker (not served by any registry here): NET_OK when a GET of the url
// answers 200 within the timeout.
package ua.at.tsvetkov.netchecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetChecker {
    private static int timeout = 3000;

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int newTimeout) {
        timeout = newTimeout;
    }

    public static NetStatus checkNet(Context context, String url) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetStatus.NO_CONNECTION;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == HttpURLConnection.HTTP_OK ? NetStatus.NET_OK : NetStatus.CONNECTION_FAILED;
        } catch (IOException e) {
            return NetStatus.CONNECTION_FAILED;
        }
    }
}
