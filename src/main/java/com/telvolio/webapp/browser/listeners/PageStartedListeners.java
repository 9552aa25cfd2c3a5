package com.telvolio.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

/*页面开始加载监听，按加入顺序执行*/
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
