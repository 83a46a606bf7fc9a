/*
 * Holds the signed-in player's identity and a few counters in static fields. openId, photo and
 * nickname are persisted to the private "login" preferences, and shares are forwarded to WeChat.
 * loadLoginState must run before the fields are read, and saveLoginState needs MainActivity to
 * have been created.
 */
package com.evredex.shootgameredbag.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.evredex.shootgameredbag.MainActivity;

import wechat.WeChat;

/**
 * Sign-in state shared by JsBridge and AdManager. openId stays null until a user is signed in.
 */
public class AdConstants {
    private static final String PREFS = "login";

    /**
     * Null means not signed in. loadLoginState also resets it to null when nothing was saved.
     */
    public static String openId = null;
    public static String photo = null;
    public static String nickname = null;
    public static String loginCode = "";
    public static String channelIdentify = "APK";
    public static String userId = "";
    /**
     * GameTestBase resets this to -1 and treats a match with the server's value as the config
     * answer having arrived.
     */
    public static int watch = 0;

    public static void saveLoginState() {
        MainActivity.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("openId", openId)
                .putString("photo", photo)
                .putString("nickname", nickname)
                .apply();
    }

    public static void loadLoginState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        openId = prefs.getString("openId", null);
        photo = prefs.getString("photo", null);
        nickname = prefs.getString("nickname", null);
    }

    public static void shareMiniGameInfo(String title, String imageUrl, String path, String gameId, String envVersion) {
        WeChat.shareMiniProgram(title, imageUrl, path, gameId, envVersion);
    }

    public static void shareWebPage(String webpageUrl, String title, String description) {
        WeChat.shareWebPage(webpageUrl, title, description);
    }
}
