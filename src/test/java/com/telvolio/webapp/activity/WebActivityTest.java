package com.telvolio.webapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.jiuyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WebActivity open(String url) {
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", url)).setup().get();
    }

    @Test
    public void launcherShowsHomePageWithCache() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivityFixup.class.getName(), launch.getComponent().getClassName());
        Browser browser = Robolectric.buildActivity(MainActivityFixup.class, launch).setup().get()
                .browser;
        assertEquals(ServerAPI.BASE_URL, shadowOf(browser).getLastLoadedUrl());
        assertTrue(browser.getSettings().getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, browser.getSettings().getCacheMode());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        browser.cacheControl(true);
        assertEquals(WebSettings.LOAD_CACHE_ONLY, browser.getSettings().getCacheMode());
    }

    @Test
    public void opensIntentUrlAndGoesBackInHistory() {
        Browser browser = open("http://www.webapp-service.example/a").browser;
        ShadowWebView web = shadowOf(browser);
        assertEquals("http://www.webapp-service.example/a", web.getLastLoadedUrl());

        web.pushEntryToHistory("http://www.webapp-service.example/a");
        web.pushEntryToHistory("http://www.webapp-service.example/b");
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void pageEventsRunTheirListeners() {
        WebActivity activity = open("http://www.webapp-service.example/a");
        Browser browser = activity.browser;
        String[] ready = new String[1];
        browser.pageReadyListeners.add((context, view, url) -> ready[0] = url);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "http://x.example/r");
        assertEquals("http://x.example/r", ready[0]);

        shadowOf(browser).getWebViewClient().onReceivedError(browser, -2, "offline",
                "http://www.webapp-service.example/a");
        assertEquals(Browser.errorUrl, shadowOf(browser).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.getVisibility());

        shadowOf(browser).getWebChromeClient().onReceivedTitle(browser, "Title");
        assertEquals("Title", activity.getTitle());
    }

    @Test
    public void fullScreenVideoIsShownInFrameAndHidden() {
        WebActivity activity = open("http://www.webapp-service.example/a");
        WebChromeClient chrome = shadowOf(activity.browser).getWebChromeClient();
        FrameLayout frame = activity.findViewById(R.id.video_fullView);
        View video = new View(activity);
        boolean[] hidden = new boolean[1];
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, frame.getChildAt(0));
        assertEquals(View.VISIBLE, frame.getVisibility());

        chrome.onHideCustomView();
        assertEquals(0, frame.getChildCount());
        assertEquals(View.VISIBLE, activity.browser.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void fileChooserResultReachesPageAndCancelGivesNull() {
        WebActivity activity = open("http://www.webapp-service.example/a");
        WebChromeClient chrome = shadowOf(activity.browser).getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        Uri file = Uri.parse("content://files/1");
        Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(activity.browser, value -> chosen[0] = value, null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Browser.FILECHOOSER_RESULTCODE, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        chrome.onShowFileChooser(activity.browser, value -> chosen[0] = value, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void pageDownloadIsEnqueuedAndListed() {
        WebActivity activity = open("http://www.webapp-service.example/a");
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        String[][] downloads = {
                {"attachment; filename=\"report.pdf\"", "report.pdf"},
                {null, "my report.pdf"}};
        for (String[] download : downloads) {
            shadowOf(activity.browser).getDownloadListener().onDownloadStart(
                    "http://files.example/d/my%20report.pdf", "ua", download[0],
                    "application/pdf", 10);
            DownLoadManageActivity list = Robolectric.buildActivity(DownLoadManageActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            int count = shadowOf(manager).getRequestCount();
            DownloadManager.Request request = shadowOf(manager).getRequest(count - 1);
            assertEquals("http://files.example/d/my%20report.pdf",
                    shadowOf(request).getUri().toString());
            assertEquals(download[1], shadowOf(request).getTitle());
            assertEquals("application/pdf", shadowOf(request).getMimeType());
            assertTrue(shadowOf(request).getDestination().getPath().endsWith("/" + download[1]));
            assertEquals(download[1], list.getListAdapter().getItem(count - 1));
        }
    }
}
