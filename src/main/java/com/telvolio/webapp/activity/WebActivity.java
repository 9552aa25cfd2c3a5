/*
 * Hosts a Browser view and loads the intent's url extra, or ServerAPI.BASE_URL when there is none.
 * Page events are wired back to this activity: a failed load shows the error page, and each
 * received title becomes the window title. Activity results are passed to the browser, so that a
 * pending file chooser gets its answer.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.jiuyi.R;

/**
 * 打开 intent 中 url 的页面，没有时打开首页
 */
public class WebActivity extends Activity {
    public Browser browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        browser = findViewById(R.id.browser);
        browser.setVideoFullView(findViewById(R.id.video_fullView));
        // On a failed load the error page replaces the content, and the view is made visible again
        // in case full-screen video had hidden it.
        browser.pageErrorListeners.add((context, view, failingUrl) -> {
            view.loadBaseUrl(Browser.errorUrl);
            view.setVisibility(View.VISIBLE);
        });
        browser.receivedTitleListeners.add((context, view, title) -> setTitle(title));
        String url = getIntent().getStringExtra("url");
        browser.loadUrl(url == null ? ServerAPI.BASE_URL : url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed because onShowFileChooser starts the picker from this activity; without
        // forwarding, the page's upload callback would never be answered.
        browser.activityResult.onActivityResult(browser, requestCode, resultCode, data);
    }
}
