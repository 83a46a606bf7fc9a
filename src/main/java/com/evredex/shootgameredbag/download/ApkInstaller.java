/*
 * Wraps DownloadManager for APK downloads. download enqueues a request and records its event type
 * by id. A receiver on the application context catches ACTION_DOWNLOAD_COMPLETE and looks the id
 * up. It reports the result to JS through JsBridge.notifyJsEvent and, on success, starts an
 * ACTION_VIEW intent for the file. checkUpdate compares a server version with the app's own and
 * offers the same download path through a dialog. The single instance is tied to the current
 * MainActivity and is rebuilt when that activity changes.
 */
package com.evredex.shootgameredbag.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.evredex.shootgameredbag.JsBridge;
import com.evredex.shootgameredbag.MainActivity;
import com.evredex.shootgameredbag.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.app.info.util.AppInfoProvider;

/**
 * Installs other apps and updates of this one through Android's DownloadManager. Each finished
 * download is told to JS with its event type; a successful one opens the install view.
 */
public class ApkInstaller {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static ApkInstaller instance;

    private final MainActivity activity;
    private final DownloadManager downloadManager;
    /** Event type of each pending download, by download id. */
    private final Map<Long, Integer> downloads = new ConcurrentHashMap<>();

    /**
     * Ids missing from downloads, such as other apps' downloads or ones already handled, are
     * ignored. remove ensures each id is handled at most once.
     */
    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Integer type = downloads.remove(id);
            if (type == null) {
                return;
            }
            boolean success = isSuccessful(id);
            // The id is narrowed to int, as download returned it to JS, so the two values can be
            // paired.
            JsBridge.notifyJsEvent(type, success, (int) id);
            if (success) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving installer read the content Uri
                // that DownloadManager hands out.
                install.setDataAndType(downloadManager.getUriForDownloadedFile(id), APK_TYPE);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(install);
            }
        }
    };

    private ApkInstaller(MainActivity activity) {
        this.activity = activity;
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered on the application context rather than the activity, so it is not tied to one
        // activity's lifetime.
        activity.getApplicationContext().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static ApkInstaller getInstance() {
        // Rebuilt when getInstance() returns a different activity, for example after recreation,
        // so dialogs and intents use the current one. Pending ids of an old instance stay in that
        // instance's own map.
        if (instance == null || instance.activity != MainActivity.getInstance()) {
            instance = new ApkInstaller(MainActivity.getInstance());
        }
        return instance;
    }

    public boolean isInstalled(String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether NameNotFoundException is thrown
            // matters.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the download id, or -1 when url is not http(s).
     */
    public int download(int type, String appName, String url, String note, int versionCode, boolean force, boolean silent, String packageName) {
        // Null, empty and non-http(s) addresses, such as "" or a file path, return -1 before
        // anything is enqueued.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(appName);
        request.setDescription(note);
        request.setMimeType(APK_TYPE);
        // enqueue starts the download and returns its id. The type is stored before returning, so
        // the receiver can match the completion.
        long id = downloadManager.enqueue(request);
        downloads.put(id, type);
        return (int) id;
    }

    public void launch(String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Offers the update when versionCode is above the app's own; a forced one (mustUpdate 1) can't
     * be cancelled.
     */
    public void checkUpdate(final int versionCode, final String url, int mustUpdate, final String note, final String packageName) {
        // Only a strictly higher versionCode shows a dialog. A server value of 2 against the app's
        // 1 offers the update; 1 against 1 returns here.
        if (versionCode <= AppInfoProvider.getVersionCode(activity)) {
            return;
        }
        // Any mustUpdate other than 1, including 0, makes the update optional.
        final boolean force = mustUpdate == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(note)
                .setCancelable(!force)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The completion is reported with event type 0, and the app's own label is
                        // used as the download title.
                        download(0, activity.getString(R.string.app_name), url, note, versionCode, force, false, packageName);
                    }
                });
        // A forced dialog gets no cancel button, and setCancelable(false) also stops back presses
        // and outside taps from closing it.
        if (!force) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    private boolean isSuccessful(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // An id that DownloadManager no longer knows gives an empty cursor and counts as a
            // failure.
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }
}
