/*
 * An ArrayList of callbacks for a failed page load. run calls each one in insertion order with the
 * context, browser and failing URL, and a listener that throws stops the ones after it.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageErrorListeners extends ArrayList<PageErrorListeners.Listener> {

    public interface Listener {
        void run(Context context, Browser browser, String failingUrl);
    }

    public void run(Context context, Browser browser, String failingUrl) {
        for (Listener listener : this) {
            listener.run(context, browser, failingUrl);
        }
    }
}
