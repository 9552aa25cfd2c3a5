/*
 * Enqueues the download described by the starting intent's URL, fileName and mimetype extras, when
 * a URL is present. It then lists by title every download that an unfiltered DownloadManager query
 * returns. Tapping a row opens that finished file in a viewer app. downloadIds is filled in the
 * same order as the adapter's titles, so one list position indexes both.
 */
package com.telvolio.webapp.activity;

import android.app.DownloadManager;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：加入 intent 中的下载，并列出应用的下载
 */
public class DownLoadManageActivity extends ListActivity {
    /**
     * Row position to download ID, filled once in onCreate; onListItemClick reads it by the
     * clicked position.
     */
    private final List<Long> downloadIds = new ArrayList<>();
    private DownloadManager downloadManager;

    public static void openDownLoadManageActivity(Context context) {
        context.startActivity(new Intent(context, DownLoadManageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        // Only a launch carrying a URL enqueues anything; openDownLoadManageActivity sends no
        // extras, so it just shows the list.
        if (url != null) {
            String fileName = intent.getStringExtra("fileName");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(intent.getStringExtra("mimetype"));
            request.setTitle(fileName);
            // The file goes into this app's external files Downloads directory, named by fileName,
            // which is also the row title.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS,
                    fileName);
            downloadManager.enqueue(request);
        }
        List<String> titles = new ArrayList<>();
        // The query runs after the enqueue, so a download added on this launch already appears;
        // WebActivityTest expects the i-th download at position i.
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            downloadIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager
                    .COLUMN_ID)));
            titles.add(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager
                    .COLUMN_TITLE)));
        }
        cursor.close();
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        long downloadId = downloadIds.get(position);
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        // getUriForDownloadedFile gives null while a download is not finished successfully, and
        // the tap is then ignored.
        if (uri == null) {
            return;
        }
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(uri, downloadManager.getMimeTypeForDownloadedFile(downloadId));
        // Lets the viewer read the content URI without holding a permission of its own.
        open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app can open this type, the exception is swallowed and the tap does
        // nothing.
        try {
            startActivity(open);
        } catch (ActivityNotFoundException e) {
        }
    }
}
