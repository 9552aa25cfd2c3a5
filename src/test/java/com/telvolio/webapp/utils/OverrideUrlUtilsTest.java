/*
 * Robolectric tests that special links followed in a WebActivity's Browser start the expected
 * activities or load the expected URLs. The same actions are also called through the bridge object
 * local_telvolio_obj, and the QR result broadcast is tested too. The helpers drain the main looper
 * before reading the next started activity, because some actions are posted to the browser.
 */
package com.telvolio.webapp.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.broadcaset.ZxingResultBroadcaset;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.signin.SignInPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OverrideUrlUtilsTest {
    private static final String SCAN = "com.google.zxing.client.android.SCAN";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Browser browser = Robolectric.buildActivity(WebActivity.class).setup().get()
            .browser;

    /**
     * Asserts that the WebViewClient takes over the link, then returns the activity it started, or
     * null when none was started.
     */
    private Intent follow(String url) {
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, url));
        return started();
    }

    private Intent call(String name, String... args) throws Exception {
        Object bridge = shadowOf(browser).getJavascriptInterface("local_telvolio_obj");
        // The bridge method is found by name, with either one String parameter or none, and
        // invoked reflectively; setAccessible allows the call even when the bridge class is not
        // public.
        Method method = bridge.getClass().getMethod(name, args.length == 0 ? new Class[0] :
                new Class[]{String.class});
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
        return started();
    }

    private Intent started() {
        // Idling the main looper runs work posted to the browser, such as login's script load and
        // clearCache.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String sharedText(Intent chooser) {
        // The share intent sits inside the chooser's EXTRA_INTENT, so the text is read from there.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent
                .EXTRA_TEXT);
    }

    /**
     * Registers a fake app for the SCAN action so that resolveActivity in qrcoder finds a target.
     */
    private void installScanner() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "scanner.example";
        scanner.activityInfo.name = "Scan";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN), scanner);
    }

    @Test
    public void linksDoTheirActions() throws Exception {
        Intent chooser = follow("telvolio://share?title=T&content=C&url=http://s.example");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("C http://s.example", sharedText(chooser));
        // Login starts no activity; with nobody signed in, the page callback receives null.
        assertNull(follow("telvolio://login?type=qq&callback=done"));
        assertEquals("javascript:done(null)", shadowOf(browser).getLastLoadedUrl());
        assertEquals(Intent.ACTION_DIAL, follow("tel:10086").getAction());
        assertEquals(Intent.ACTION_SENDTO, follow("sms:10086").getAction());
        // Before a scanner is installed, the link is handled but starts nothing.
        assertNull(follow("telvolio://qrcoder"));
        installScanner();
        assertEquals(SCAN, follow("telvolio://qrcoder").getAction());
        File old = new File(app.getCacheDir(), "old");
        // Dated 1000 ms after the epoch, far older than the current time that cleanCache passes
        // on.
        assertTrue(old.createNewFile() && old.setLastModified(1000));
        assertNull(follow("telvolio://cleancache"));
        assertFalse(old.exists());
        assertTrue(shadowOf(browser).wasClearCacheCalled());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123",
                follow("http://wpa.qq.com/msgrd?v=3&uin=123&site=qq").getDataString());
        assertEquals(DownLoadManageActivity.class.getName(),
                follow("telvolio://download").getComponent().getClassName());
        // Links to other hosts open in ThirdpartyActivity with the link as its url extra; an
        // unknown scheme is still taken over but starts nothing.
        Intent other = follow("https://other.example/x");
        assertEquals(ThirdpartyActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("https://other.example/x", other.getStringExtra("url"));
        assertNull(follow("unknown://thing"));
        for (String same : new String[]{"http://www.webapp-service.example/p?a=1|2", "file:///x"}) {
            assertFalse(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser,
                    same));
        }
    }

    @Test
    public void bridgeCallsDoTheSameActions() throws Exception {
        // Bridge arguments are object literals with unquoted keys and single-quoted strings; share
        // joins content and url as the link version does.
        assertEquals("C U", sharedText(call("share", "{title:'T',content:'C',url:'U'}")));
        // Registers a signed-in wechat user in SignInPlatform, so login's callback must receive
        // that user's map as JSON.
        SignInPlatform.setSignedInUser("wechat", Collections.singletonMap("name", "N"));
        call("login", "{type:'wechat',callback:'done'}");
        assertEquals("javascript:done({\"name\":\"N\"})", shadowOf(browser).getLastLoadedUrl());
        installScanner();
        assertEquals(SCAN, call("qrcoder").getAction());
        call("cleanCache");
        assertTrue(shadowOf(browser).wasClearCacheCalled());
        assertEquals(DownLoadManageActivity.class.getName(),
                call("openDownLoadFile").getComponent().getClassName());
        // getDescription is expected to store its argument on browser.description.
        call("getDescription", "About us");
        assertEquals("About us", browser.description);
    }

    @Test
    public void qrResultBroadcastOpensItsUrl() {
        // A broadcast with action com.telvolio.webapp.zxing and a url extra must open WebActivity
        // at that URL; an intent with another action, handed straight to the receiver, must start
        // nothing.
        app.sendBroadcast(new Intent("com.telvolio.webapp.zxing").putExtra("url", "http://q.example"));
        Intent open = started();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://q.example", open.getStringExtra("url"));
        new ZxingResultBroadcaset().onReceive(app, new Intent("other").putExtra("url", "x"));
        assertNull(started());
    }
}
