package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.telvolio.webapp.activity.DownLoadManageActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BrowserDownLoadListener implements DownloadListener {

    private Context context;

    public BrowserDownLoadListener(Context context) {
        this.context = context;

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        intent.putExtra("URL", url);
        String fileName = contentDisposition;
        if (!TextUtils.isEmpty(contentDisposition)) {
            try {
                contentDisposition = URLDecoder.decode(contentDisposition,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if ( TextUtils.indexOf(contentDisposition, "=") >= 0) {
                fileName = contentDisposition
                        .split("=")[1].replaceAll("\"", "");
            }
        } else {
            try {
                String deUrl = URLDecoder.decode(url,"UTF-8");
                fileName = deUrl.substring(deUrl.lastIndexOf("/") + 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("fileName", baseName(fileName));
        intent.putExtra("mimetype", mimetype);
        intent.putExtra("contentLength", contentLength);
        context.startActivity(intent);
    }

    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = index >= 0 ? name.substring(index + 1) : name;
        if (".".equals(base.trim()) || "..".equals(base.trim())) {
            return "";
        }
        return base;
    }
}
