/*
 * Tests MainActivity and the ad and device calls JsBridge makes into it: startup, banner, stream,
 * insert and reward-video ads, the version, the device id, asset lookup and the ready report. Ad
 * state is checked through AdManager's static maps and each entry's container visibility. JS
 * answers are checked through awaitJs, using the event id each test passes in.
 */
package com.evredex.shootgameredbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evredex.shootgameredbag.ads.AdConstants;
import com.evredex.shootgameredbag.ads.AdManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MainActivityTest extends GameTestBase {
    /**
     * isLoad is false, so this config is registered but never loaded.
     */
    private static final String SLOT_B = "{\"id\":\"slotB\",\"width\":600,\"height\":150,\"type\":0,\"isLoad\":false}";
    /**
     * Two configs, of which only slotA has isLoad true.
     */
    private static final String TWO_CONFIGS = "[{\"id\":\"slotA\",\"width\":600,\"height\":150,\"type\":1,\"isLoad\":true}," + SLOT_B + "]";

    /**
     * Null until an entry for that key has been created.
     */
    private static AdManager.AdEntry banner(String key) {
        return AdManager.bannerAds.get(key);
    }

    /** The start: README's start command runs this test. */
    @Test
    public void start_registersBridgeAndAsksConfigAndSignIn() {
        // start already waits until watch matches this value, so the assertion confirms it was
        // copied over.
        server.watch = 3;
        start();
        assertNotNull(bridge());
        assertEquals(3, AdConstants.watch);
        assertEquals(View.VISIBLE, loginButton().getVisibility());
    }

    @Test
    public void setBannerObj_registersConfigsAndLoadsTheIsLoadOnes() {
        start();
        bridge().setBannerObj(TWO_CONFIGS);
        await(() -> AdManager.adConfigs.size() == 2 && banner("slotA") != null && banner("slotA").view != null);
        // slotB was registered with isLoad false, so it stays unloaded.
        assertFalse(banner("slotB").loaded);
    }

    /**
     * Preloading puts the ad in a hidden container, showing makes it visible, and closing hides it
     * again. Each step is awaited because loads finish asynchronously.
     */
    private void preloadShowClose(String key, Runnable preload, Runnable show, Runnable close) {
        start();
        preload.run();
        await(() -> banner(key) != null && banner(key).container != null);
        // A preload alone leaves the container INVISIBLE.
        assertEquals(View.INVISIBLE, banner(key).container.getVisibility());
        show.run();
        await(() -> banner(key).container.getVisibility() == View.VISIBLE);
        close.run();
        await(() -> banner(key).container.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void banner_preloadedIsShownThenClosed() {
        preloadShowClose("slotA", () -> bridge().preloadBannerAd("slotA", 600, 150),
                () -> bridge().bannerAd(1, 2, "slotA", 600, 150), () -> bridge().closeBannerAd());
    }

    @Test
    public void stream_preloadedIsShownThenClosed() {
        preloadShowClose("slotS", () -> bridge().preloadStreamAd("slotS", 720, 500),
                () -> bridge().streamAd(1, 2, "slotS", 720, 500, 0), () -> bridge().closeStreamAd());
    }

    @Test
    public void bannerAd_emptySlotAnswersCodeZeroAndFallsBackToConfigOfSameHeight() throws Exception {
        start();
        bridge().setBannerObj("[" + SLOT_B + "]");
        await(() -> banner("slotB") != null);
        // An empty slot id is answered with code 0, and the registered config of the same height,
        // 150 here, is loaded instead.
        bridge().bannerAd(7, 8, "", 600, 150);
        JSONObject answer = awaitJs(7);
        // cbId is echoed back, so JS can match the answer to its callback.
        assertEquals(8, answer.getInt("cbId"));
        assertEquals(0, answer.getInt("code"));
        await(() -> banner("slotB").view != null);
    }

    @Test
    public void insertAd_showsTheAdAndTellsJs() throws Exception {
        start();
        bridge().insertAd(3, 4, "slotI", 600, 0);
        assertEquals(1, awaitJs(3).getInt("code"));
        // The code 1 answer comes with a dialog that is actually showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void insertAd_whileItsPreloadIsPendingAnswersJsOnceTheAdComes() throws Exception {
        start();
        // Starts a preload for another slot and shows at once, before that load completes; the
        // answer must still arrive.
        AdManager.loadExpressAd("slotE", 600, 0);
        AdManager.showExpressAd(3, 4, "slotI", 600, 0);
        assertEquals(1, awaitJs(3).getInt("code"));
    }

    @Test
    public void streamAd_emptySlotAnswersCodeZero() throws Exception {
        start();
        bridge().streamAd(9, 10, "", 720, 500, 0);
        assertEquals(0, awaitJs(9).getInt("code"));
    }

    @Test
    public void rewardVideo_answersCodeOneAfterCloseAndReportsBothEvents() throws Exception {
        start();
        AdConstants.openId = "player-7";
        bridge().rewardVideo(5, 6, 3);
        assertEquals(1, awaitJs(5).getInt("code"));
        await(() -> reported("video").size() == 2);
        // Each video gives two reports carrying the openId: one with id 3 and one with id 103.
        assertTrue(reported("video").contains("{\"id\":3,\"openid\":\"player-7\"}"));
        assertTrue(reported("video").contains("{\"id\":103,\"openid\":\"player-7\"}"));

        // Two shows before the next preload answers: each caller gets its own video's result.
        bridge().rewardVideo(11, 12, 3);
        bridge().rewardVideo(13, 14, 3);
        Set<Integer> answered = new HashSet<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time and records the event id after each, because
        // lastAnswer keeps only the latest script. Both 11 and 13 must appear.
        while (!main.isIdle()) {
            main.runOneTask();
            answered.add(lastAnswer().getInt("eventId"));
        }
        assertTrue(answered.containsAll(Arrays.asList(11, 13)));
    }

    @Test
    public void getVersionCode_isTheManifests() {
        start();
        // The version is returned directly as a string, not through jsCallback.
        assertEquals("1", bridge().getVersionCode());
    }

    @Test
    public void deviceId_answersTheImeiOrCodeZero() throws Exception {
        start();
        bridge().deviceId(30, 31);
        // Without READ_PHONE_STATE, getIMEINumber returns "", and the answer has code 0.
        assertEquals(0, awaitJs(30).getInt("code"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        bridge().deviceId(32, 33);
        // With the permission granted and a device id set, ext carries that id.
        JSONObject answer = awaitJs(32);
        assertEquals(1, answer.getInt("code"));
        assertEquals("356938035643809", answer.getString("ext"));
    }

    @Test
    public void isLocalFile_answersWhetherTheAssetExists() {
        start();
        // index.html is among the assets. isLocalFile answers with the strings "true" and "false".
        assertEquals("true", bridge().isLocalFile("index.html"));
        assertEquals("false", bridge().isLocalFile("missing.js"));
    }

    @Test
    public void onGameReady_reportsTheDevice() {
        start();
        bridge().onGameReady();
        // The report reaches the server in the background, so the test waits for one imei event to
        // be recorded.
        await(() -> reported("imei").size() == 1);
    }
}
