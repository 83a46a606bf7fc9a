/*
 * Hosts the game. onCreate builds a WebView, exposes a JsBridge to its JavaScript, restores the
 * saved sign-in and fires the config and user-info requests. From then on the bridge drives the
 * screen through startGame or showLoginBtn, initSDK, the ad-view helpers and showToast. Answers go
 * back the other way through callJsFunc, which turns a result into JSON and posts jsCallback(json)
 * onto the main thread, so worker threads may call it. Ad views sit in per-entry containers
 * stacked over the WebView in root. The static instance lets other classes reach the current
 * activity, so they must not run before the first onCreate.
 */
package com.evredex.shootgameredbag;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.x;
import com.evredex.shootgameredbag.ads.AdConstants;
import com.evredex.shootgameredbag.ads.AdManager;

import java.io.IOException;

import wechat.WeChat;

/**
 * The game screen: a WebView running the game's JavaScript, which calls JsBridge and gets its
 * answers back through jsCallback(json).
 */
public class MainActivity extends Activity {
    public static final String JS_INTERFACE = "JsBridge";
    public static final String JS_CALLBACK = "jsCallback";
    public static final String GAME_PAGE = "file:///android_asset/index.html";

    /**
     * Set in onCreate and never cleared. AdConstants.saveLoginState and ApkInstaller.getInstance
     * read it, so they need onCreate to have run first.
     */
    private static MainActivity instance;

    /**
     * Posts to the main looper. evaluateJs and showToast go through it, so they can be called from
     * any thread.
     */
    public Handler Mainhandler;
    public n ttAdNative;

    private FrameLayout root;
    private WebView webView;
    private Button loginBtn;
    private JsBridge.ApiResultHandler appHandler;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance returns this activity to anything reached from the rest of
        // onCreate.
        instance = this;
        Mainhandler = new Handler(Looper.getMainLooper());
        appHandler = new JsBridge.ApiResultHandler();
        setContentView(R.layout.activity_main);
        root = findViewById(R.id.root);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before any page loads. The game page is only loaded later in startGame, so
        // the interface exists by the time its script runs.
        webView.addJavascriptInterface(new JsBridge(this), JS_INTERFACE);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the new sign-in code in AdConstants before user info is requested again
                // with it.
                AdConstants.loginCode = WeChat.signIn();
                JsBridge.loadUserInfo();
            }
        });
        // Restores any saved openId and profile before the requests below, so a returning player's
        // openId is already in place when loadUserInfo runs.
        AdConstants.loadLoginState(this);
        JsBridge.requestGameConfig();
        JsBridge.loadUserInfo();
    }

    public void initSDK() {
        AdManager.initSdk(this);
        ttAdNative = AdManager.getAdManager().a(this);
    }

    public void startGame() {
        loginBtn.setVisibility(View.GONE);
        webView.loadUrl(GAME_PAGE);
    }

    public void showLoginBtn() {
        loginBtn.setVisibility(View.VISIBLE);
    }

    public void onGameReady() {
        JsBridge.reportImei();
    }

    /**
     * The device id, or "" when there is none or the permission is missing.
     */
    public String getIMEINumber() {
        // The permission is checked first, so a missing grant returns "" without reaching
        // getDeviceId.
        if (checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException ex) {
            return "";
        }
    }

    public void callJsFunc(int eventId, int cbId, boolean code, String data) {
        // The overload is chosen at compile time by the static type of data: a String goes through
        // buildStringResultJson, and any other object goes through buildObjectResultJson.
        evaluateJs(JsBridge.buildStringResultJson(eventId, cbId, code, data));
    }

    public void callJsFunc(int eventId, int cbId, boolean code, Object data) {
        evaluateJs(JsBridge.buildObjectResultJson(eventId, cbId, code, data));
    }

    private void evaluateJs(final String json) {
        Mainhandler.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must run on the UI thread, hence the post. The script is
                // jsCallback(<json>), so json must be a valid JavaScript expression.
                webView.evaluateJavascript(JS_CALLBACK + "(" + json + ")", null);
            }
        });
    }

    public boolean checkLocalResourceExist(String name) {
        try {
            // Opening the asset and closing it at once is the existence test; any IOException
            // counts as absent.
            getAssets().open(name).close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public void showToast(final String text) {
        Mainhandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public JsBridge.ApiResultHandler getAppHandler() {
        return appHandler;
    }

    public void closeBannerView() {
        // Only hides the ads. Entries stay in bannerAds with visibility INVISIBLE, so a later
        // addExpressView keeps them hidden.
        for (AdManager.AdEntry entry : AdManager.bannerAds.values()) {
            entry.visibility = View.INVISIBLE;
            if (entry.container != null) {
                entry.container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Both stage sizes are the display's pixel size, not the WebView's.
     */
    public int getStageWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getStageHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Puts the entry's view in its own container at the bottom, over the WebView.
     */
    public void addExpressView(AdManager.AdEntry entry) {
        // A container is made once per entry and reused, so reloading an ad swaps its child rather
        // than stacking new layers in root.
        if (entry.container == null) {
            entry.container = new FrameLayout(this);
            root.addView(entry.container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Clears the previous ad view first, so a reload replaces the shown ad instead of adding
        // one beside it.
        entry.container.removeAllViews();
        entry.container.addView(entry.view);
        // Applies the entry's recorded visibility, so an ad loaded while hidden stays hidden until
        // something marks it visible.
        entry.container.setVisibility(entry.visibility);
    }

    public void playVideoAd(x rewardVideo) {
        rewardVideo.a(this);
    }
}
