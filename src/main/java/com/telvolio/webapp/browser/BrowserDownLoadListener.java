/*
 * Turns a WebView download request into a DownLoadManageActivity launch carrying the URL, a file
 * name, the MIME type and the length. The name comes from the Content-Disposition filename when
 * present, else from the URL's last path segment, and is cut to its base name.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.telvolio.webapp.activity.DownLoadManageActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserDownLoadListener implements DownloadListener {
    /**
     * Matches filename= or filename*= with an optional charset'lang' prefix, then a quoted value
     * or text up to the next semicolon; attachment; filename="a b.pdf" gives group 1 "a b.pdf",
     * whose quotes are removed later.
     */
    private static final Pattern FILE_NAME =
            Pattern.compile("(?i)filename\\*?\\s*=\\s*(?:[\\w-]+'[\\w-]*')?(\"[^\"]*\"|[^;]*)");

    private Context context;

    public BrowserDownLoadListener(Context context) {
        this.context = context;

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        intent.putExtra("URL", url);
        String fileName = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            try {
                // Decodes the whole header first, so filename*=UTF-8''report%20v2.pdf yields
                // report v2.pdf; escape turns 50%off+x into 50%25off%2Bx, so a lone % or + comes
                // back unchanged instead of failing or becoming a space.
                contentDisposition = URLDecoder.decode(escape(contentDisposition), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Matcher matcher = FILE_NAME.matcher(contentDisposition);
            if (matcher.find()) {
                fileName = matcher.group(1).replaceAll("\"", "").trim();
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            try {
                String deUrl = URLDecoder.decode(escape(url.replaceFirst("/*([?#].*)?$", "")),
                        "UTF-8");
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

    // 只解码 %XX，其余 % 和 + 保留原样
    private static String escape(String text) {
        return text.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B");
    }

    /**
     * Keeps only the text after the last / or \, so ../../x.apk becomes x.apk; a bare . or ..
     * becomes empty and null stays null.
     */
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
