/*
 * Tests ApkInstaller through the JsBridge calls and through the update check made during start.
 * Robolectric shadows stand in for the dialog, PackageManager and DownloadManager. The server's
 * version and forceUpdate decide whether start shows an update dialog, and the bridge's answers
 * are read back from the WebView's last jsCallback script.
 */
package com.evredex.shootgameredbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

public class ApkInstallerTest extends GameTestBase {
    /**
     * Counts as installed only in tests that register it with addActivityIfNotPresent.
     */
    private static final ComponentName OTHER_APP = new ComponentName("com.other.app", "com.other.app.Main");

    /**
     * Shadow of the activity's DownloadManager, used to count and inspect enqueued requests and to
     * set their status.
     */
    private ShadowDownloadManager downloads() {
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    @Test
    public void newerVersion_offersTheUpdateWhoseButtonEnqueuesTheApk() {
        // Version 2 against the app's version 1 makes checkUpdate show the dialog during start.
        server.version = 2;
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(server.versionNote, shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is enqueued from the click handler, so the test waits until the shadow has
        // counted it.
        await(() -> downloads().getRequestCount() == 1);
    }

    @Test
    public void forcedUpdate_cannotBeCancelled() {
        server.version = 2;
        server.forceUpdate = 1;
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // No negative button was set for a forced update, so the dialog's button stays hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void sameVersion_offersNothing() {
        start();
        // Equal versions return before any dialog is built, so none exists.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void isApkInstalled_answersWhetherThePackageIsKnown() throws Exception {
        start();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(OTHER_APP);
        bridge().isApkInstalled(40, 41, OTHER_APP.getPackageName());
        // code 1 means the package is known and 0 means it is not.
        assertEquals(1, awaitJs(40).getInt("code"));
        bridge().isApkInstalled(42, 43, "com.missing.app");
        assertEquals(0, awaitJs(42).getInt("code"));
    }

    @Test
    public void downloadApk_answersTheIdThenTheCompletionAndOpensTheInstaller() throws Exception {
        start();
        bridge().downloadApk(50, 51, "Other", server.apkUrl, OTHER_APP.getPackageName());
        JSONObject answer = awaitJs(50);
        assertEquals(1, answer.getInt("code"));
        // ext carries the download id as a string.
        long id = Long.parseLong(answer.getString("ext"));
        assertEquals(server.apkUrl, shadowOf(downloads().getRequest(id)).getUri().toString());
        // Marks the request successful, then sends the broadcast the receiver listens for, as
        // DownloadManager would on completion.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        JSONObject done = awaitJs(JsEventIds.downloadEventId);
        assertEquals(1, done.getInt("code"));
        // The completion's ext is a leading 1 and the download id joined by an underscore.
        assertEquals("1_" + id, done.getString("ext"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadApk_withoutAnAddressAnswersCodeZero() throws Exception {
        start();
        // An empty address makes download return -1, which reaches JS as code 0.
        bridge().downloadApk(52, 53, "Other", "", OTHER_APP.getPackageName());
        assertEquals(0, awaitJs(52).getInt("code"));
    }

    @Test
    public void runApk_startsTheAppsLaunchActivity() throws Exception {
        start();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(OTHER_APP);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // getLaunchIntentForPackage only finds an activity with a MAIN and LAUNCHER filter, so
        // without this filter launch would start nothing.
        packages.addIntentFilterForActivity(OTHER_APP, launcher);
        bridge().runApk(OTHER_APP.getPackageName());
        assertEquals(OTHER_APP, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
