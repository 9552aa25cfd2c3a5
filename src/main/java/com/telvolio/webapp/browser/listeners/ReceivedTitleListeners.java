/*
 * Callbacks fed by BrowserChromeClient.onReceivedTitle. run calls each one in insertion order, and
 * WebActivity adds one that sets the window title.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class ReceivedTitleListeners extends ArrayList<ReceivedTitleListeners.Listener> {

    public interface Listener {
        void run(Context context, Browser browser, String title);
    }

    public void run(Context context, Browser browser, String title) {
        for (Listener listener : this) {
            listener.run(context, browser, title);
        }
    }
}
