/*
 * WebChromeClient for Browser. It forwards page titles to receivedTitleListeners, moves
 * full-screen video into a separate FrameLayout while hiding the browser, and starts a system file
 * picker for upload fields. mCustomView and mCustomViewCallback track the single video view being
 * shown. The picker's answer comes back through Browser.mUploadMessage, which ActivityResult
 * answers and clears.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class BrowserChromeClient extends WebChromeClient {
    private final Browser mBrowser;
    private FrameLayout mVideoFullView;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public BrowserChromeClient(Browser browser, FrameLayout videoFullView) {
        mBrowser = browser;
        mVideoFullView = videoFullView;
    }

    /**
     * Replaces the frame used for full-screen video; WebActivity calls it once its layout has been
     * inflated.
     */
    public void setVideoFullView(FrameLayout videoFullView) {
        mVideoFullView = videoFullView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mBrowser.receivedTitleListeners.run(mBrowser.getContext(), mBrowser, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time: a second request is refused at once by telling its
        // callback the view is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view);
        mVideoFullView.setVisibility(View.VISIBLE);
        mBrowser.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // Hiding when nothing is shown does nothing, so a stray call never reaches a null
        // callback.
        if (mCustomView == null) {
            return;
        }
        mVideoFullView.removeView(mCustomView);
        mVideoFullView.setVisibility(View.GONE);
        mBrowser.setVisibility(View.VISIBLE);
        mCustomView = null;
        // The callback is told last, after the frame has been emptied and the browser shown again.
        mCustomViewCallback.onCustomViewHidden();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Wraps the WebView's array callback in a single-Uri one stored on the browser; a null
        // pick (cancel) is passed on as null, not as an empty array.
        mBrowser.mUploadMessage = uri -> filePathCallback.onReceiveValue(uri == null ? null :
                new Uri[]{uri});
        // The browser's context must be an Activity, because the result returns through that
        // activity's onActivityResult under FILECHOOSER_RESULTCODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) mBrowser.getContext()).startActivityForResult(Intent.createChooser(intent,
                null), Browser.FILECHOOSER_RESULTCODE);
        // Returning true tells WebView that filePathCallback will be answered later.
        return true;
    }
}
