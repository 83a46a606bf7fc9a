/*
 * Exposes native methods to the game's WebView JavaScript and routes server replies back to it.
 * Most JS-callable methods post their work to MainActivity's Mainhandler so ad views are touched
 * on the UI thread, since JavascriptInterface calls arrive on a background thread; a few run
 * directly on that thread. Server calls go through NetworkRequest with a numeric request id, and
 * ApiResultHandler switches on that id to parse the JSON reply and either drive startup (config,
 * then login) or answer JavaScript via callJsFunc with the caller's event and callback ids. Login
 * state lives in static AdConstants fields, which gate the cash list and event reports.
 */
package com.evredex.shootgameredbag;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import com.evredex.shootgameredbag.ads.AdConstants;
import com.evredex.shootgameredbag.ads.AdManager;
import com.evredex.shootgameredbag.ads.NetworkRequest;
import com.evredex.shootgameredbag.download.ApkInstaller;

import common.json.parser.JsonParser;
import common.app.info.util.AppInfoProvider;
import common.stats.analytics.Analytics;
import common.stats.analytics.game.LevelTracker;

public class JsBridge {
	
	/**
	 * Root for every server request; the game.server system property overrides the default. All
	 * paths appended below have no leading slash, so the value must end with "/".
	 */
	private static String baseUrl = System.getProperty("game.server", "https://api.game.example/");
	/**
	 * Tag for the JSON parse failures logged in ApiResultHandler.
	 */
	private static String logTag = "APP_EXT";


	/**
	 * The context is not kept; all Android access goes through MainActivity.getInstance().
	 */
	public JsBridge(Context context) {
	}

	/**
	 * Runs on the UI thread and loads a feed ad with the given JSON and size.
	 */
	@JavascriptInterface
	public void preloadBannerAd(String json, int width, int height)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.loadFeedAd(json, width, height);
			}
		});

	}
	
	/**
	 * Unlike the other ad methods, calls AdManager on the thread JavaScript calls from, and loads
	 * a banner ad.
	 */
	@JavascriptInterface
	public void preloadStreamAd(String json, int width, int height)
	{
		AdManager.loadBannerAd(json, width, height);
	}

	/**
	 * The two ids, layout JSON and size are handed to AdManager unchanged on the UI thread.
	 */
	@JavascriptInterface
	public void bannerAd(int primaryEventId, int secondaryEventId, String json, int width, int height)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.showBannerAd(primaryEventId, secondaryEventId, json, width, height);
			}
		});
	}

	/**
	 * Shows an express ad.
	 */
	@JavascriptInterface
	public void insertAd(int primaryEventId, int secondaryEventId, String json, int width, int height)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.showExpressAd(primaryEventId, secondaryEventId, json, width, height);
			}
		});
	}

	/**
	 * Shows a full-screen ad.
	 */
	@JavascriptInterface
	public void streamAd(int primaryEventId, int secondaryEventId, String json, int width, int height)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.showFullScreenAd(primaryEventId, secondaryEventId, json, width, height);
			}
		});
	}

	/**
	 * Overload taking a sixth argument; topMargin is not forwarded, so this acts like the
	 * five-argument form.
	 */
	@JavascriptInterface
	public void bannerAd(int primaryEventId, int secondaryEventId, String json, int width, int height, int topMargin)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.showBannerAd(primaryEventId, secondaryEventId, json, width, height);
			}
		});
	}

	/**
	 * topMargin is not forwarded, so this acts like the five-argument streamAd.
	 */
	@JavascriptInterface
	public void streamAd(int primaryEventId, int secondaryEventId, String json, int width, int height, int topMargin)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.showFullScreenAd(primaryEventId, secondaryEventId, json, width, height);
			}
		});
	}

	/**
	 * adType is forwarded to AdManager as it stands.
	 */
	@JavascriptInterface
	public void rewardVideo(int primaryEventId, int secondaryEventId, int adType)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.showRewardVideo(primaryEventId, secondaryEventId, adType);
			}
		});
	}

	/**
	 * Both closeStreamAd and closeBannerAd call hideBannerView, so either one hides the same view.
	 */
	@JavascriptInterface
	public void closeStreamAd()
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.hideBannerView();
			}
		});

	}

	@JavascriptInterface
	public void closeBannerAd()
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.hideBannerView();
			}
		});

	}

	@JavascriptInterface
	public void closeInsertAd()
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				AdManager.hideExpressAds();
			}
		});
	}

	/**
	 * Ends the whole process at once, without finishing the activity.
	 */
	@JavascriptInterface
	public void backToApp()
	{
		System.exit(0);
	}

	/**
	 * Forwards the ready signal to MainActivity on the UI thread.
	 */
	@JavascriptInterface
	public void onGameReady()
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity.getInstance().onGameReady();
			}
		});
	}
	
	/**
	 * Returned as text, for example version code 12 becomes "12".
	 */
	@JavascriptInterface
	public String getVersionCode() {
		return String.valueOf(AppInfoProvider.getVersionCode(MainActivity.getInstance()));
	}


	/**
	 * Answers synchronously through callJsFunc with the device id as payload, then logs it.
	 */
	@JavascriptInterface
	public void deviceId(int primaryEventId, int secondaryEventId)
	{
		String devId = MainActivity.getInstance().getIMEINumber();
		MainActivity.getInstance().callJsFunc(primaryEventId, secondaryEventId, devId != "" , devId);
		Log.d("app", "imei : " + devId);
	}

	/**
	 * Parsing and loading run on the UI thread; any exception is printed and swallowed, so
	 * JavaScript receives no failure signal.
	 */
	@JavascriptInterface
	public void setBannerObj(final String json)
	{
		MainActivity.getInstance().Mainhandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.loadAdConfigs(JsonParser.parse(json));
				}
				catch (Exception ex){
					ex.printStackTrace();
				}
			}

		});

	}
	
	/**
	 * Answers through callJsFunc with the install state as the success flag and an empty payload.
	 */
	@JavascriptInterface
	public void isApkInstalled(int primaryEventId, int secondaryEventId, String packageName)
	{
		boolean isInstall = ApkInstaller.getInstance().isInstalled(packageName);
		MainActivity.getInstance().callJsFunc(primaryEventId, secondaryEventId, isInstall, "");
	}

	/**
	 * A negative download id is reported as failure; otherwise the id goes back as text, for
	 * example 7 gives success with "7".
	 */
	@JavascriptInterface
	public void downloadApk(int primaryEventId, int secondaryEventId, String appName, String apkUrl, String packageName)
	{
		int downloadId = ApkInstaller.getInstance().download(1, appName, apkUrl, "", 0, false, false, packageName);
		MainActivity.getInstance().callJsFunc(primaryEventId, secondaryEventId, downloadId >= 0, String.valueOf(downloadId));
	}

	@JavascriptInterface
	public void runApk(String packageName)
	{
		ApkInstaller.getInstance().launch(packageName);
	}
		
	/**
	 * Returns the strings "true" or "false" rather than a boolean.
	 */
	@JavascriptInterface
	public String isLocalFile(String fileName) {
		boolean isExist = MainActivity.getInstance().checkLocalResourceExist(fileName);
		return isExist ? "true" : "false";
	}
	
    @JavascriptInterface
    public void shareMiniGame(String title, String imageUrl, String path, String gameId, String envVersion) {
        AdConstants.shareMiniGameInfo(title, imageUrl, path, gameId, envVersion);
    }
    
    @JavascriptInterface
    public void sendWebPage(String webpageUrl, String title, String description) {
    	AdConstants.shareWebPage(webpageUrl, title, description);
    }

	/**
	 * Needs a login: with no openId a toast is shown and JavaScript gets no callback. The reply
	 * arrives in ApiResultHandler as request 100.
	 */
	@JavascriptInterface
	public void showCashList(int primaryEventId, int secondaryEventId){
		if (AdConstants.openId == null) {
			MainActivity.getInstance().showToast("登录失败：请下载或登录微信");
			return;
		}

		ApiResultHandler appHandler = MainActivity.getInstance().getAppHandler();
		if (appHandler != null) {
			// The time parameter is in seconds, for example 1700000000123 ms / 1000 = 1700000000.
			// baseUrl is concatenated before formatting, so a "%" in it would be read as a format
			// specifier.
			NetworkRequest.request(appHandler, String.format(baseUrl + "game/withdraw_show_list?openid=%s&game_identify=%s&time=%d",
					AdConstants.openId,
					"YOUR_WX_APP_ID",
					System.currentTimeMillis() / 1000), 100, primaryEventId, secondaryEventId);
		}
	}

	/**
	 * Records the sign-in and resets level tracking to level 1.
	 */
	@JavascriptInterface
	public void statCreateRole(String openId) {
		Analytics.onSignIn(openId);
		LevelTracker.setLevel(1);
	}

	/**
	 * Goes to local analytics and to the server via reportEvent, which is skipped without a login.
	 */
	@JavascriptInterface
	public void statEvent(String eventId) {
		Analytics.onEvent(MainActivity.getInstance().getApplicationContext(), eventId);
		reportEvent(eventId);
	}

	@JavascriptInterface
	public void statLevelStart(String levelId) {
		LevelTracker.startLevel(levelId);
	}

	/**
	 * Only 1 counts as success; any other value, such as 0 or 2, records a failure.
	 */
	@JavascriptInterface
	public void statLevelFinish(String levelId, int isOk) {
		if (isOk == 1) {
			LevelTracker.finishLevel(levelId);
		}
		else {
			LevelTracker.failLevel(levelId);
		}
	}

	@JavascriptInterface
	public void statLogin(String userId) {
		Analytics.onSignIn(userId);
	}


	/**
	 * initSDK runs before the handler is read. The reply is request 2, and case 2 may call this
	 * method again.
	 */
	public static void loadUserInfo()
	{
		//get userinfo
		MainActivity.getInstance().initSDK();
		ApiResultHandler apiHandler = MainActivity.getInstance().getAppHandler();
		if (apiHandler != null) {
			// A missing openId is sent as an empty string instead of "null".
			String saveOpenId = AdConstants.openId == null ? "" : AdConstants.openId;
			NetworkRequest.request(apiHandler, String.format(baseUrl + "game/userinfo?game_identify=%s&code=%s&openid=%s&channel_identify=%s&imei=%s",
					"YOUR_WX_APP_ID",
					AdConstants.loginCode, saveOpenId, AdConstants.channelIdentify, MainActivity.getInstance().getIMEINumber()), 2, -1, -1);
		}
	}
	
	/**
	 * The reply is request 1; case 1 calls this again when the code is not 1.
	 */
	public static void requestGameConfig() {
		ApiResultHandler apiHandler = MainActivity.getInstance().getAppHandler();
		if (apiHandler != null) {
			NetworkRequest.request(apiHandler, String.format(baseUrl + "game/config?game_identify=%s&channel_identify=%s&ad_identify=%s&time=%d",
					"YOUR_WX_APP_ID",
					"APK", "csj", System.currentTimeMillis() / 1000), 1, -1, -1);
		}
	}

	/**
	 * The reply is request 101 and carries the caller's ids back to JavaScript.
	 */
	@JavascriptInterface
	public void getDividend(int primaryEventId, int secondaryEventId) {
		ApiResultHandler apiHandler = MainActivity.getInstance().getAppHandler();
		if (apiHandler != null) {
			NetworkRequest.request(apiHandler, String.format(baseUrl + "game/dividend?game_identify=%s&time=%d",
					"YOUR_WX_APP_ID", System.currentTimeMillis() / 1000), 101, primaryEventId, secondaryEventId);
		}
	}

	/**
	 * The reply is request 102 and carries the caller's ids back to JavaScript.
	 */
	@JavascriptInterface
	public void getPushInfo(int primaryEventId, int secondaryEventId) {
		ApiResultHandler apiHandler = MainActivity.getInstance().getAppHandler();
		if (apiHandler != null) {
			NetworkRequest.request(apiHandler, String.format(baseUrl + "game/push?game_identify=%s&time=%d",
					"YOUR_WX_APP_ID", System.currentTimeMillis() / 1000), 102, primaryEventId, secondaryEventId);
		}
	}

	/**
	 * Fields are set and persisted before startGame, so the game starts with the saved login.
	 */
	public static void saveLoginAndStartGame(String openId, String photo, String nickName) {
		AdConstants.openId = openId;
		AdConstants.photo = photo;
		AdConstants.nickname = nickName;
		AdConstants.saveLoginState();
		MainActivity.getInstance().startGame();
	}

	/**
	 * msg.what is the request id; the data Bundle holds the reply text under "result" and, for ids
	 * 100 to 102, the JavaScript "eventId" and "cbId". Ids without a case, such as report id 1001,
	 * are ignored.
	 */
	public static class ApiResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {

			int reqId = msg.what;
			Bundle resultBundle = msg.getData();
			switch(reqId) {
				case 1:
				{
					try {
						JSONObject resultData = new JSONObject(resultBundle.getString("result"));
						int code = resultData.getInt("code");
						// Only code 1 is success; watch is stored before the update check starts.
						if (code == 1) {
							JSONObject conData = resultData.getJSONObject("data");
							int newVersionCode = conData.getInt("version");
							String apkUrl = conData.getString("apk_url");
							int mustUpdate = conData.getInt("is_force_update");
							String updateMsg = conData.getString("version_note");
							AdConstants.watch = conData.getInt("watch");
							startApkDownload(newVersionCode, apkUrl, mustUpdate, updateMsg);
						}
						else {
							// Any other code re-requests at once, with no delay or retry count.
							requestGameConfig();
						}
					}
					catch (JSONException ex) {
						Log.e(logTag, ex.getMessage());
					}
				}
				break;
				case 2:
				{
					try {
						JSONObject resultData = new JSONObject(resultBundle.getString("result"));
						int code = resultData.getInt("code");
						if (code == 1) {
							JSONObject conData = resultData.getJSONObject("data");
							String openId = conData.getString("openid");
							String photo = conData.getString("photo");
							String nickName = conData.getString("nickname");
							saveLoginAndStartGame(openId, photo, nickName);
						}
						else if (code == 40029){
							MainActivity.getInstance().showLoginBtn();
						} else {
							loadUserInfo();
						}

					}
					catch (JSONException ex) {
						Log.e(logTag, ex.getMessage());
						// A malformed reply also falls back to the login button.
						MainActivity.getInstance().showLoginBtn();
					}

				}
				break;
				case 100: {
					try {
						int primaryEventId = resultBundle.getInt("eventId");
						int secondaryEventId = resultBundle.getInt("cbId");
						JSONObject result = new JSONObject(resultBundle.getString("result"));
						int code = result.getInt("code");
						callJsCashResult(primaryEventId, secondaryEventId, code, result);
					}
					catch (JSONException ex) {
						Log.e(logTag, ex.getMessage());
						// JavaScript still gets a failure with an empty payload, so its callback
						// always resolves.
						MainActivity.getInstance().callJsFunc(resultBundle.getInt("eventId"), resultBundle.getInt("cbId"), false, "");
					}
				}
				break;
				case 101:
				{
					try {
						int primaryEventId = resultBundle.getInt("eventId");
						int secondaryEventId = resultBundle.getInt("cbId");
						JSONObject result = new JSONObject(resultBundle.getString("result"));
						int code = result.getInt("code");
						callJsDividendResult(primaryEventId, secondaryEventId, code, result);
					}
					catch (JSONException ex) {
						Log.e(logTag, ex.getMessage());
						// Same failure fallback as case 100.
						MainActivity.getInstance().callJsFunc(resultBundle.getInt("eventId"), resultBundle.getInt("cbId"), false, "");
					}
				}
				break;
				case 102:
				{
					try {
						int primaryEventId = resultBundle.getInt("eventId");
						int secondaryEventId = resultBundle.getInt("cbId");
						JSONObject result = new JSONObject(resultBundle.getString("result"));
						int code = result.getInt("code");
						callJsPushResult(primaryEventId, secondaryEventId, code, result);
					}
					catch (JSONException ex) {
						Log.e(logTag, ex.getMessage());
						// Same failure fallback as case 100.
						MainActivity.getInstance().callJsFunc(resultBundle.getInt("eventId"), resultBundle.getInt("cbId"), false, "");
					}
				}
				break;
			}
		}
	}

	/**
	 * All three result helpers behave alike: success only when code is 1, with the whole reply
	 * object as payload.
	 */
	private static void callJsPushResult(int primaryEventId, int secondaryEventId, int code, Object result) {
		MainActivity.getInstance().callJsFunc(primaryEventId, secondaryEventId, code == 1, result);
	}

	private static void callJsDividendResult(int primaryEventId, int secondaryEventId, int code, Object result) {
		MainActivity.getInstance().callJsFunc(primaryEventId, secondaryEventId, code == 1, result);
	}

	private static void callJsCashResult(int primaryEventId, int secondaryEventId, int code, Object result) {
		MainActivity.getInstance().callJsFunc(primaryEventId, secondaryEventId, code == 1, result);
	}

	/**
	 * The server's version, URL, force flag and note go to ApkInstaller, which decides whether to
	 * update.
	 */
	private static void startApkDownload(int versionCode, String apkUrl, int mustUpdate, String updateMsg) {
		ApkInstaller.getInstance().checkUpdate(versionCode, apkUrl, mustUpdate, updateMsg, "");
	}


	/**
	 * Uses the shared download event id and no callback id; the payload joins type and id, so type
	 * 3 and download 7 give "3_7".
	 */
	public static void notifyJsEvent(int eventType, boolean success, int downloadId) {
		MainActivity.getInstance().callJsFunc(JsEventIds.downloadEventId, -1, success, eventType + "_" + downloadId);
	}
	/**
	 * Builds the envelope {eventId, cbId, code 1 or 0, ext}; returns null if JSONObject rejects a
	 * value.
	 */
	public static String buildObjectResultJson(int eventId, int cbId, boolean code, Object data) {
		try {
			JSONObject json = new JSONObject();
			json.put("eventId", eventId);
			json.put("cbId", cbId);
			json.put("code", code ? 1 : 0);
			json.put("ext", data);
			return json.toString();
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Same envelope with a string payload.
	 */
	public static String buildStringResultJson(int eventId, int cbId, boolean code, String data) {
		try {
			JSONObject json = new JSONObject();
			json.put("eventId", eventId);
			json.put("cbId", cbId);
			json.put("code", code ? 1 : 0);
			json.put("ext", data);
			return json.toString();
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reports the device id with the channel, whether or not the user is logged in.
	 */
	public static void reportImei() {
		String imei = MainActivity.getInstance().getIMEINumber();
		String channel = AdConstants.channelIdentify;
		try {
			JSONObject eventParams = new JSONObject();
			eventParams.put("imei", imei);
			eventParams.put("channel_identify", channel);
			sendReport("imei", eventParams.toString());
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Skipped without a login, like reportEvent.
	 */
	public static void reportVideoEvent(int eventId) {
		if (AdConstants.openId == null) return;

		try {
			JSONObject eventParams = new JSONObject();
			eventParams.put("id", eventId);
			eventParams.put("openid", AdConstants.openId);
			sendReport("video", eventParams.toString());
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	public static void reportEvent(String eventId) {
		if (AdConstants.openId == null) return;

		try {
			JSONObject eventParams = new JSONObject();
			eventParams.put("id", eventId);
			eventParams.put("openid", AdConstants.openId);
			sendReport("event", eventParams.toString());
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The params JSON is URI-encoded because its braces and quotes cannot appear raw in the query;
	 * request id 1001 has no case in ApiResultHandler, so the reply is discarded.
	 */
	private static void sendReport(String eventName, String eventParams){
		ApiResultHandler apiHandler = MainActivity.getInstance().getAppHandler();
		if (apiHandler != null) {
			NetworkRequest.request(apiHandler, String.format(baseUrl + "client/report?game_identify=%s&time=%d&event_name=%s&event_params=%s",
					"YOUR_WX_APP_ID",
					System.currentTimeMillis() / 1000, eventName, Uri.encode(eventParams)), 1001, -1, -1);
		}
	}
}
