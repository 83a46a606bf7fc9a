/*
 * Shared setup for the Robolectric tests. One GameServer serves the whole run, and its address is
 * published through the game.server system property. Each test resets the server's settings and
 * the static ad and sign-in state before starting MainActivity. Network replies come from
 * background threads and are handed to the main looper, so every check goes through await. await
 * keeps idling the main looper and polling until a condition holds or ten seconds pass.
 */
package com.evredex.shootgameredbag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evredex.shootgameredbag.ads.AdConstants;
import com.evredex.shootgameredbag.ads.AdManager;

import gameserver.GameServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Starts MainActivity against the game server stand-in and drives the JsBridge it registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Static, so every test shares one server; it is created on the first test.
     */
    static GameServer server;
    MainActivity activity;

    @Before
    public void resetState() throws IOException {
        if (server == null) {
            server = new GameServer(0);
            // Set once, before any activity is built, so every test starts with this address in
            // place.
            System.setProperty("game.server", server.baseUrl());
        }
        server.version = 1;
        server.forceUpdate = 0;
        server.watch = 0;
        server.reports.clear();
        // These are static fields that a new activity does not reset, so each test clears them
        // here.
        AdManager.bannerAds.clear();
        AdManager.expressAds.clear();
        AdManager.adConfigs.clear();
        AdConstants.openId = null;
        AdConstants.loginCode = "";
        // -1 differs from the 0 or 3 the tests give the server, so start can tell when the config
        // answer has set it.
        AdConstants.watch = -1;
    }

    /** Starts the activity and waits for the answers to its config and sign-in requests. */
    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done once the config has set watch and the sign-in outcome shows: either the button is
        // visible or the game page has been loaded.
        await(() -> AdConstants.watch == server.watch
                && (loginButton().getVisibility() == View.VISIBLE || MainActivity.GAME_PAGE.equals(webView().getLastLoadedUrl())));
    }

    ShadowWebView webView() {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    Button loginButton() {
        return activity.findViewById(R.id.login_btn);
    }

    JsBridge bridge() {
        return (JsBridge) webView().getJavascriptInterface(MainActivity.JS_INTERFACE);
    }

    /** The answer the WebView was last given for eventId, once it has come. */
    JSONObject awaitJs(int eventId) throws JSONException {
        await(() -> {
            String js = webView().getLastEvaluatedJavascript();
            // Matches on the JSON prefix, so it relies on eventId being the first key in the
            // answer.
            return js != null && js.startsWith(MainActivity.JS_CALLBACK + "({\"eventId\":" + eventId + ",");
        });
        return lastAnswer();
    }

    /** The JSON the WebView was last given through the JS callback. */
    JSONObject lastAnswer() throws JSONException {
        String js = webView().getLastEvaluatedJavascript();
        // Strips "jsCallback(" and the closing parenthesis, leaving the JSON argument.
        return new JSONObject(js.substring(MainActivity.JS_CALLBACK.length() + 1, js.length() - 1));
    }

    /** The event_params of each report the server got under eventName. */
    static List<String> reported(String eventName) {
        return server.reports.stream().filter(r -> eventName.equals(r.get("event_name")))
                .map(r -> r.get("event_params")).collect(Collectors.toList());
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static void await(BooleanSupplier condition) {
        // Ten seconds, in nanoseconds.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Runs posted main-thread work before each check, so results handed over by worker
            // threads are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < deadline);
            // Waits 5 ms between polls so that worker threads can make progress.
            LockSupport.parkNanos(5_000_000L);
        }
    }
}
