/*
 * Tests the sign-in flow and the server-backed bridge calls. A new player sees the button and,
 * once signed in, gets the game page and a saved openId; a saved openId starts the game directly.
 * Other tests check that cash list, dividend and push answers carry the server's data, that shares
 * and stat events are logged under the WeChat and Analytics tags, and that events are reported to
 * the server.
 */
package com.evredex.shootgameredbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.evredex.shootgameredbag.ads.AdConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SignInServerTest extends GameTestBase {
    /**
     * Same file name as AdConstants.PREFS, so tests can seed or read the saved openId.
     */
    private static SharedPreferences loginPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Test
    public void newUser_isShownTheButtonWhoseSignInStartsTheGameAndIsSaved() {
        start();
        assertEquals(View.VISIBLE, loginButton().getVisibility());
        // The click stores a new sign-in code and requests user info again, which ends with the
        // game page loaded.
        loginButton().performClick();
        await(() -> MainActivity.GAME_PAGE.equals(webView().getLastLoadedUrl()));
        assertEquals(View.GONE, loginButton().getVisibility());
        // The openId from the sign-in answer must also be written to the saved preferences.
        assertTrue(AdConstants.openId.startsWith("openid-"));
        assertEquals(AdConstants.openId, loginPrefs().getString("openId", null));
    }

    @Test
    public void returningUser_startsTheGameAndGetsTheCashList() throws Exception {
        // commit writes synchronously, so the value is stored before onCreate loads it.
        loginPrefs().edit().putString("openId", "player-7").commit();
        start();
        assertEquals(MainActivity.GAME_PAGE, webView().getLastLoadedUrl());
        bridge().showCashList(9, 10);
        JSONObject answer = awaitJs(9);
        assertEquals(1, answer.getInt("code"));
        // The answer nests the server's data under ext.data, including the player's openid.
        assertEquals("player-7", answer.getJSONObject("ext").getJSONObject("data").getString("openid"));
    }

    @Test
    public void showCashList_withoutSignInShowsTheToast() {
        start();
        bridge().showCashList(9, 10);
        // showToast posts to the main looper, so the looper must be idled before the toast can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Without a signed-in openId, the call only shows this toast.
        assertEquals("登录失败：请下载或登录微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dividendAndPush_answerWithTheServersData() throws Exception {
        start();
        bridge().getDividend(11, 12);
        JSONObject dividend = awaitJs(11);
        assertEquals(1, dividend.getInt("code"));
        // game_identify is passed through exactly as the server returned it.
        assertEquals("YOUR_WX_APP_ID", dividend.getJSONObject("ext").getJSONObject("data").getString("game_identify"));
        bridge().getPushInfo(13, 14);
        assertEquals(14, awaitJs(13).getInt("cbId"));
    }

    @Test
    public void shares_reachWeChatWithTheirFields() {
        start();
        bridge().shareMiniGame("Title", "http://img/a.png", "/pages/home", "gh_1", "release");
        bridge().sendWebPage("http://page", "Page", "Desc");
        assertEquals(Arrays.asList(
                "sent mini program title=Title image=http://img/a.png path=/pages/home id=gh_1 env=release",
                "sent web page url=http://page title=Page description=Desc"), logs("WeChat"));
    }

    @Test
    public void statEvent_reachesAnalyticsAndTheServerReport() {
        start();
        AdConstants.openId = "player-7";
        bridge().statEvent("boss_killed");
        assertTrue(logs("Analytics").contains("event boss_killed"));
        // The analytics log is checked at once, while the server report is awaited.
        await(() -> reported("event").contains("{\"id\":\"boss_killed\",\"openid\":\"player-7\"}"));
    }

    @Test
    public void statLevelFinish_takesTheFinishOrFailBranch() {
        start();
        bridge().statLevelFinish("3", 1);
        bridge().statLevelFinish("4", 0);
        // A result of 1 logs finishLevel and 0 logs failLevel, in the order of the calls.
        assertEquals(Arrays.asList("finishLevel 3", "failLevel 4"), logs("Analytics"));
    }
}
