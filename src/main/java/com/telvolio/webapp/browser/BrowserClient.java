/*
 * Handles navigation and load events for Browser. On each overridden link it first resets the
 * cache mode by comparing the link with the Browser's recorded original URL, then offers it to the
 * OverrideUrlUtils handlers, hands other schemes to outside apps, and opens links on a host
 * different from the original in ThirdpartyActivity. Page start, finish and error events run the
 * Browser's listener collections, and finishing the original page injects a script that reports
 * its meta description through the bridge. SSL errors cancel the load.
 */
package com.telvolio.webapp.browser;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;

/**
 * 页面初始化和加载完毕监听
 */
public class BrowserClient extends WebViewClient {
    private static final String TARGET_PREFIX = "#target=";
    private final Context mContext;
    private final Browser mBrowser;

    public BrowserClient(Browser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        L.d("=======url" + url);
        // Cache is turned on only when the link equals the recorded original URL or the view's own
        // original URL; both other branches turn it off, so every other link loads uncached.
        if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())) {
            //首页页面使用缓存
            mBrowser.cacheControl(true);
            L.d("======= cache");
        } else if (view.getOriginalUrl() != null && view.getOriginalUrl().equals
                (mBrowser.getmOriginalUrl()) && !url.equals(view.getOriginalUrl())) {
            //从主url跳转的
            mBrowser.cacheControl(false);
            L.d("从 主url 跳转的 on cache");
        } else {
            //其他不缓存
            L.d("其他 no cache");
            mBrowser.cacheControl(false);
        }

        // Handlers run left to right and stop at the first that returns true; any claim consumes
        // the navigation so the WebView does not load it.
        if (OverrideUrlUtils.share(mContext, url) ||
                OverrideUrlUtils.login(mContext, view, url) ||
                OverrideUrlUtils.tel(mContext,
                        url) ||
                OverrideUrlUtils.sms(mContext,
                        url) ||
                OverrideUrlUtils.qrcoder(mContext,
                        url) ||
                OverrideUrlUtils.cleanCache(mContext, url, view) ||
                OverrideUrlUtils.QQChat(mContext, url, view) ||
                OverrideUrlUtils.openDownLoadManageActivity(mContext, url, view)) {
            return true;
        } else if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url
                .startsWith("file")) {
            // Any non-empty URL not starting with http or file is offered to other apps through
            // ACTION_VIEW and is never loaded by the WebView, even when no app can take it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==
                    null) {
                return true;
            }
            // The catch covers launch failures after the resolve check; true is returned either
            // way.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        } else {
            Uri uri = Uri.parse(url);
            String targetHost = uri.getHost();
            if (!TextUtils.isEmpty(mBrowser.getmOriginalUrl())) {
                Uri origiUri = Uri.parse(mBrowser.getmOriginalUrl());
                String origiHost = origiUri.getHost();
                if (!TextUtils.isEmpty(origiHost) && !TextUtils.isEmpty(targetHost) &&
                        !TextUtils.equals(origiHost.trim(), targetHost.trim())) {

                    Intent web = new Intent(mContext, ThirdpartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    web.putExtras(bundle);
                    mContext.startActivity(web);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    private boolean filter(String url) {
        return (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".jpeg") ||
                url.toLowerCase().contains(".png") || url.toLowerCase().contains(".css") || url
                .toLowerCase()
                .contains(".js") || url.toLowerCase().contains(".woff"));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Both overloads end in the default implementation, so no request is intercepted.
        return shouldInterceptRequest(view, request.getUrl().getScheme());
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mBrowser.pageStartedListeners.run(mContext, (Browser) view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.getSettings().setLoadsImagesAutomatically(true);
        mBrowser.pageReadyListeners.run(mContext, (Browser) view, url);
        // 只在主页面读取描述信息
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            // The first load defines descFunction, returning the content of the first meta tag
            // named Description or description, else an empty string; the second calls it and
            // sends the result to getDescription on the bridge. loadBaseUrl keeps these
            // javascript: loads from replacing the original URL.
            String jsStr = "javascript:function descFunction(){var metas=document" +
                    ".getElementsByTagName('meta');" +
                    "for(i=0;i<metas.length;i++){if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){return metas[i]" +
                    ".getAttribute('content');}}return ''}";
            ((Browser) view).loadBaseUrl(jsStr);
            ((Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj" +
                    ".getDescription(descFunction())");
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String
            failingUrl) {
        // The failed page is cleared and the view hidden before the error listeners run; nothing
        // here makes it visible again.
        view.clearView();
        view.setVisibility(WebView.INVISIBLE);
        mBrowser.pageErrorListeners.run(mContext, (Browser) view, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书错误时取消加载
        handler.cancel();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Redirects are always followed.
        continueMsg.sendToTarget();
    }

}
