/*
 * A WebView subclass that sets up JavaScript, zoom, storage and caching at construction and
 * installs its own page client, chrome client and download listener. It records the address last
 * passed to loadUrl as the original URL, which the page client compares links against to pick
 * cache modes and catch links to other hosts; loadBaseUrl loads without changing it. Page script
 * reaches native code through the local_telvolio_obj bridge, which stores the page description and
 * forwards share, login, scan, cache-clearing and download-manager requests. The listener
 * collections are public so the page client can run them on page start, finish and error.
 */
package com.telvolio.webapp.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.listeners.PageBeforeStartListeners;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.jiuyi.R;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.Utils;

import java.io.File;

public class Browser extends WebView {

    public final static String errorUrl = "file:///android_asset/error.html";
    public static int FILECHOOSER_RESULTCODE = 1001;
    /**
     * Initialised after the WebView superclass constructor has run, so getContext() already
     * returns the view's context here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public Context context;
    public MainApplication application = null;
    public final PageBeforeStartListeners pageBeforeStartListeners = new PageBeforeStartListeners();
    public final PageStartedListeners pageStartedListeners = new PageStartedListeners();
    public final PageReadyListeners pageReadyListeners = new PageReadyListeners();
    public final PageErrorListeners pageErrorListeners = new PageErrorListeners();
    public final ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();
    /**
     * Empty until the original page finishes and its injected script reports the meta description
     * through the bridge.
     */
    public String description = "";
    public ValueCallback<Uri> mUploadMessage;
    public BrowserChromeClient browserChromeClient;
    /**
     * Set by loadUrl and setmOriginalUrl only; BrowserClient compares links against it to choose
     * cache mode and to spot links to another host.
     */
    private String mOriginalUrl;
    /**
     * Has no initialiser, so initBrowser builds the chrome client with null; the real container
     * arrives later through setVideoFullView.
     */
    private FrameLayout mVideo_fullView;

    public Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBrowser(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Browser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initBrowser(context, attrs);
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        mOriginalUrl = url;
    }

    /**
     * Loads without changing mOriginalUrl, so injected javascript: snippets don't replace the
     * page's original address.
     */
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initBrowser(Context context, AttributeSet attrs) {
        // Requires the app's Application class to be MainApplication; any other class makes this
        // cast throw.
        application = (MainApplication) context.getApplicationContext();
        WebSettings websettings = getSettings();
        /*启用javascript支持*/
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setSupportMultipleWindows(false);
        /*允许用户缩放*/
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);
        /*设置JavaScript本地调用*/
        addJavascriptInterface(new InJavaScriptLocalObj(), "local_telvolio_obj");
        /*默认启用页面缓存*/
        boolean isCache = true;
        // Only views inflated from layout carry attributes; the is_cache attribute can switch
        // caching off and reads as true when absent.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.my_brower);
            isCache = typedArray.getBoolean(R.styleable.my_brower_is_cache, true);
            typedArray.recycle();
        }
        cacheControl(isCache);
        websettings.setDatabasePath(this.getContext
                ().getDir("database", Context.MODE_PRIVATE).getPath());
        //设置缓存空间大小为20M
        websettings.setAppCacheMaxSize(20971520);
        websettings.setGeolocationDatabasePath(this.getContext
                ().getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setGeolocationEnabled(true);
        websettings.setPluginState(WebSettings.PluginState.ON);
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        /*支持Viewport*/
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(false);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        /*支持点击操作*/
        setWebViewClient(new BrowserClient(this));
        browserChromeClient = new BrowserChromeClient(this, mVideo_fullView);
        setWebChromeClient(browserChromeClient);
        setDownloadListener(new BrowserDownLoadListener(getContext()));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, Back steps to the previous page; in a MainActivityFixup the event then
        // also goes through the default WebView handling and its result is returned, elsewhere it
        // is consumed. Without history the default handling gets it.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.canGoBack()) {
            Log.d("TAG", this.getUrl());
            this.goBack(); //goBack()表示返回WebView的上一页面
            if (context instanceof MainActivityFixup) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*设置全屏view*/
    public void setVideoFullView(FrameLayout video_view) {
        this.mVideo_fullView = video_view;
        browserChromeClient.setVideoFullView(mVideo_fullView);
    }

    /**
     * Deletes the two WebView database files, then walks dir depth-first, deleting each file or
     * folder whose lastModified is below numDays, and returns the count of successful deletions.
     * numDays is compared directly with lastModified, so it acts as a millisecond timestamp: 0
     * deletes nothing. A null or non-directory dir returns 0; an exception mid-walk stops it and
     * returns the count so far.
     */
    public static int clearCacheFolder(Context context, final File dir, final long
            numDays) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        // A folder's contents go first so that its own delete can succeed, since a
                        // non-empty directory cannot be deleted.
                        deletedFiles += clearCacheFolder(context, child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Called from initBrowser and again by BrowserClient before each navigation it handles, so the
     * mode changes per link. A Utils.isNetworkAvailable result of 0 counts as offline, the only
     * case that reads the cache.
     */
    public void cacheControl(boolean isCache) {
        WebSettings websettings = getSettings();
        /*页面缓存控制*/
        if (isCache) {
            /*有网络时不用缓存，无网络时只用缓存*/
            if (Utils.isNetworkAvailable(this.getContext()) != 0) {
                websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                websettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        /*页面数据存储随缓存开关启用*/
        websettings.setAllowFileAccess(isCache);
        websettings.setAppCacheEnabled(isCache);
        websettings.setDatabaseEnabled(isCache);
        websettings.setDomStorageEnabled(isCache);
    }


    /**
     * Page script calls these methods through local_telvolio_obj; WebView invokes them on a
     * background thread, not the UI thread.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getDescription(String html) {
            L.d("====>html=" + html);
            // Receives the text from the description script injected by BrowserClient; that script
            // passes an empty string when no description meta tag exists.
            description = html;
        }

        @JavascriptInterface
        public void share(String item) {
            Gson gson = new Gson();
            // Page script passes JSON text; malformed JSON makes Gson throw JsonSyntaxException
            // out of this call, and login parses its argument the same way.
            ShareItem shareItem = gson.fromJson(item, ShareItem.class);
            OverrideUrlUtils.share(context, shareItem);
        }

        @JavascriptInterface
        public void login(String item) {
            Gson gson = new Gson();
            final LoginItem loginItem = gson.fromJson(item, LoginItem.class);
            OverrideUrlUtils.login(context, Browser.this, loginItem);
        }

        @JavascriptInterface
        public void qrcoder() {
            OverrideUrlUtils.qrcoder(context);
        }

        @JavascriptInterface
        public void cleanCache() {
            OverrideUrlUtils.cleanCache(context, Browser.this);
        }

        @JavascriptInterface
        public void openDownLoadFile() {
            DownLoadManageActivity.openDownLoadManageActivity(context);
        }
    }
}
