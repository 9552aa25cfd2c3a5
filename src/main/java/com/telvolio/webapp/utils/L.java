package com.telvolio.webapp.utils;

import android.util.Log;

/*调试日志*/
public class L {
    private static final String TAG = "telvolio";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
