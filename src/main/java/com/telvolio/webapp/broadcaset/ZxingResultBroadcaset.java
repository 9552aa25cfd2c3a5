/*
 * Reacts to the zxing broadcast action by opening WebActivity with the broadcast's url extra
 * copied into its own url extra; other actions do nothing.
 */
package com.telvolio.webapp.broadcaset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.webapp.activity.WebActivity;

public class ZxingResultBroadcaset extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.telvolio.webapp.zxing".equals(action)) {
            String result = intent.getStringExtra("url");
            Bundle bundle = new Bundle();
            bundle.putString("url", result);
            Intent zxingIntent = new Intent(context, WebActivity.class);
            zxingIntent.putExtras(bundle);
            // A receiver's context is not an activity, so starting one from it needs a new task.
            zxingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(zxingIntent);
        }
    }
}
