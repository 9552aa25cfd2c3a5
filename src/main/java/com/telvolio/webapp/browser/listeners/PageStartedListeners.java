/*
 * Callbacks for a page that starts to load, kept in an ArrayList. run calls each one in insertion
 * order with the URL and favicon bitmap, and a listener that throws stops the ones after it.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageStartedListeners extends ArrayList<PageStartedListeners.Listener> {

    public interface Listener {
        void run(Context context, Browser browser, String url, Bitmap favicon);
    }

    public void run(Context context, Browser browser, String url, Bitmap favicon) {
        for (Listener listener : this) {
            listener.run(context, browser, url, favicon);
        }
    }
}
