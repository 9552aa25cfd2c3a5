/*
 * Callbacks for a finished page; WebActivityTest fires them through onPageFinished. run calls each
 * one in insertion order with the page URL, and a throwing listener stops the rest.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageReadyListeners extends ArrayList<PageReadyListeners.Listener> {

    public interface Listener {
        void run(Context context, Browser browser, String url);
    }

    public void run(Context context, Browser browser, String url) {
        for (Listener listener : this) {
            listener.run(context, browser, url);
        }
    }
}
