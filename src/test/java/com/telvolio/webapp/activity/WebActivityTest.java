/*
 * Robolectric tests of WebActivity and the Browser it hosts, driven through shadow WebView hooks.
 * They cover the launcher and home page, the intent URL and back navigation, listener wiring,
 * full-screen video, file chooser results and downloads reaching DownLoadManageActivity. JUnit
 * makes a new test instance for each test, so each one gets a fresh activity launched with PAGE as
 * its url extra.
 */
package com.telvolio.webapp.activity;

import static org.junit.Assert.*;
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

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = "http://www.webapp-service.example/a";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WebActivity activity = Robolectric.buildActivity(WebActivity.class,
            new Intent(app, WebActivity.class).putExtra("url", PAGE)).setup().get();
    private final Browser browser = activity.browser;

    @Test
    public void launcherShowsHomePageWithCache() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher intent must target MainActivityFixup, which loads
        // ServerAPI.BASE_URL because the launch carries no url extra.
        assertEquals(MainActivityFixup.class.getName(), launch.getComponent().getClassName());
        Browser home = Robolectric.buildActivity(MainActivityFixup.class, launch).setup().get()
                .browser;
        assertEquals(ServerAPI.BASE_URL, shadowOf(home).getLastLoadedUrl());
        assertTrue(home.getSettings().getDomStorageEnabled());
        // With no active network, cacheControl(true) is expected to switch the settings to
        // LOAD_CACHE_ONLY.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.cacheControl(true);
        assertEquals(WebSettings.LOAD_CACHE_ONLY, home.getSettings().getCacheMode());
    }

    @Test
    public void opensIntentUrlAndGoesBackInHistory() {
        assertEquals(PAGE, shadowOf(browser).getLastLoadedUrl());
        // Two history entries make going back possible, so the back key must be consumed (true)
        // and goBack called exactly once.
        shadowOf(browser).pushEntryToHistory(PAGE);
        shadowOf(browser).pushEntryToHistory(PAGE + "/b");
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
    }

    @Test
    public void pageEventsRunTheirListeners() {
        String[] ready = new String[1];
        browser.pageReadyListeners.add((context, view, url) -> ready[0] = url);
        // Calls the client callbacks directly, in place of a real page load.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, PAGE);
        assertEquals(PAGE, ready[0]);
        shadowOf(browser).getWebViewClient().onReceivedError(browser, -2, "offline", PAGE);
        // The error listener added by WebActivity must load Browser.errorUrl and leave the browser
        // visible.
        assertEquals(Browser.errorUrl, shadowOf(browser).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.getVisibility());
        shadowOf(browser).getWebChromeClient().onReceivedTitle(browser, "Title");
        assertEquals("Title", activity.getTitle());
    }

    @Test
    public void fullScreenVideoIsShownInFrameAndHidden() {
        WebChromeClient chrome = shadowOf(browser).getWebChromeClient();
        FrameLayout frame = activity.findViewById(R.id.video_fullView);
        View video = new View(activity);
        boolean[] hidden = new boolean[1];
        // The lambda records that onHideCustomView told the callback the video view was hidden.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, frame.getChildAt(0));
        assertEquals(View.VISIBLE, frame.getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, frame.getChildCount());
        assertTrue(hidden[0]);
    }

    @Test
    public void fileChooserResultReachesPageAndCancelGivesNull() {
        ShadowActivity shadow = shadowOf(activity);
        Uri file = Uri.parse("content://files/1");
        Uri[][] chosen = new Uri[1][];
        // Runs the chooser twice: RESULT_OK yields a one-element array, while RESULT_CANCELED
        // yields null even though the same data intent is sent, because ActivityResult checks the
        // result code first.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            shadowOf(browser).getWebChromeClient().onShowFileChooser(browser,
                    value -> chosen[0] = value, null);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            assertEquals(Browser.FILECHOOSER_RESULTCODE, request.requestCode);
            // receiveResult goes through WebActivity.onActivityResult, which forwards the result
            // to the browser's ActivityResult.
            shadow.receiveResult(request.intent, resultCode, new Intent().setData(file));
            assertArrayEquals(resultCode == Activity.RESULT_OK ? new Uri[]{file} : null,
                    chosen[0]);
        }
    }

    @Test
    public void pageDownloadIsEnqueuedAndListed() {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        String url = "http://files.example/d/my%20report.pdf/?v=1#top";
        // Each row pairs a Content-Disposition value with its expected file name: an explicit
        // filename or filename* is used as written, e.g. 5%+1.pdf; with none usable, the last path
        // segment of the URL is expected, %20 decoded and query and fragment dropped, giving my
        // report.pdf.
        String[][] names = {{"attachment; filename=\"report.pdf\"", "report.pdf"},
                {null, "my report.pdf"}, {"attachment; filename*=UTF-8''5%+1.pdf; a=b", "5%+1.pdf"},
                {"inline", "my report.pdf"}, {"attachment; filename=", "my report.pdf"}};
        for (int i = 0; i < names.length; i++) {
            shadowOf(browser).getDownloadListener().onDownloadStart(url, "ua", names[i][0],
                    "application/pdf", 10);
            // The download listener starts DownLoadManageActivity; building it from that intent
            // enqueues the request, and the list then holds every download so far, so this one is
            // entry i.
            DownLoadManageActivity list = Robolectric.buildActivity(DownLoadManageActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // Request i is the one enqueued on this pass, since each pass adds exactly one.
            DownloadManager.Request request = shadowOf(manager).getRequest(i);
            assertEquals(url, shadowOf(request).getUri().toString());
            assertEquals(names[i][1], shadowOf(request).getTitle());
            assertEquals("application/pdf", shadowOf(request).getMimeType());
            assertEquals(names[i][1], list.getListAdapter().getItem(i));
        }
    }
}
