/*
 * Returns 1 when ConnectivityManager reports an active, connected network, and 0 otherwise,
 * including when the service itself is unavailable.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /*无网络连接时返回0，有网络时返回非0*/
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }
}
