/*
 * Handles the special links a page may follow and the matching JavaScript calls: share, login,
 * dial, SMS, QR scan, cache clearing, QQ chat and the download list. Each URL method checks the
 * link's start and returns false, so the caller can try another handler. Otherwise it performs the
 * action and returns true. Most activities are started through start, which ignores a missing
 * target app.
 */
package com.telvolio.webapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.signin.SignInPlatform;

/**
 * 页面特殊链接和 JavaScript 调用的处理；链接方法处理了链接时返回 true
 */
public class OverrideUrlUtils {
    private static final String SCHEME = "telvolio://";

    /*telvolio://share?title=T&content=C&url=U*/
    public static boolean share(Context context, String url) {
        // Matches by prefix only; everything after it is read as query parameters, and a missing
        // parameter becomes null.
        if (!url.startsWith(SCHEME + "share")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        ShareItem item = new ShareItem();
        item.title = uri.getQueryParameter("title");
        item.content = uri.getQueryParameter("content");
        item.url = uri.getQueryParameter("url");
        share(context, item);
        return true;
    }

    public static void share(Context context, ShareItem item) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, item.title);
        send.putExtra(Intent.EXTRA_TEXT, item.content + " " + item.url);
        start(context, Intent.createChooser(send, item.title));
    }

    /*telvolio://login?type=P&callback=F*/
    public static boolean login(Context context, WebView view, String url) {
        if (!url.startsWith(SCHEME + "login")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        LoginItem item = new LoginItem();
        item.type = uri.getQueryParameter("type");
        item.callback = uri.getQueryParameter("callback");
        login(context, (Browser) view, item);
        return true;
    }

    public static void login(Context context, final Browser browser, LoginItem item) {
        // Builds a javascript: URL calling the page function named by callback with the sign-in
        // result as JSON; with nobody signed in Gson writes null, so callback done gives
        // javascript:done(null).
        final String js = "javascript:" + item.callback + "(" + new Gson().toJson(SignInPlatform
                .signIn(context, item.type)) + ")";
        // Loaded through post so it runs on the view's UI thread, since bridge calls can arrive on
        // another thread.
        browser.post(() -> browser.loadBaseUrl(js));
    }

    public static boolean tel(Context context, String url) {
        if (!url.startsWith("tel:")) {
            return false;
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        return true;
    }

    public static boolean sms(Context context, String url) {
        if (!url.startsWith("sms:")) {
            return false;
        }
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        return true;
    }

    public static boolean qrcoder(Context context, String url) {
        if (!url.startsWith(SCHEME + "qrcoder")) {
            return false;
        }
        qrcoder(context);
        return true;
    }

    public static void qrcoder(Context context) {
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        // The scan intent starts only if some installed app resolves it; otherwise the link is
        // still handled but does nothing.
        if (scan.resolveActivity(context.getPackageManager()) != null) {
            start(context, scan);
        }
    }

    public static boolean cleanCache(Context context, String url, WebView view) {
        if (!url.startsWith(SCHEME + "cleancache")) {
            return false;
        }
        cleanCache(context, (Browser) view);
        return true;
    }

    public static void cleanCache(Context context, final Browser browser) {
        // The WebView cache is cleared on the UI thread through post, while the app cache folder
        // is cleared at once, passing the current time; in OverrideUrlUtilsTest a file dated 1000
        // ms is removed.
        browser.post(() -> browser.clearCache(true));
        Browser.clearCacheFolder(context, context.getCacheDir(), System.currentTimeMillis());
    }

    /*http(s)://wpa.qq.com/msgrd?...uin=N... 打开 QQ 聊天*/
    public static boolean QQChat(Context context, String url, WebView view) {
        Uri uri = Uri.parse(url);
        if (!url.startsWith("http") || !"wpa.qq.com".equals(uri.getHost()) || !"/msgrd".equals
                (uri.getPath()) || uri.getQueryParameter("uin") == null) {
            return false;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse
                ("mqqwpa://im/chat?chat_type=wpa&uin=" + uri.getQueryParameter("uin"))));
        return true;
    }

    public static boolean openDownLoadManageActivity(Context context, String url, WebView view) {
        if (!url.startsWith(SCHEME + "download")) {
            return false;
        }
        // Opens the list without a URL extra, so nothing new is enqueued.
        DownLoadManageActivity.openDownLoadManageActivity(context);
        return true;
    }

    /**
     * A missing target app is silently ignored, so the link methods still return true.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
