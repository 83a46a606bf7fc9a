package com.evredex.shootgameredbag.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.j;
import com.bytedance.sdk.openadsdk.l;
import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.o;
import com.bytedance.sdk.openadsdk.p;
import com.bytedance.sdk.openadsdk.w;
import com.bytedance.sdk.openadsdk.x;
import com.evredex.shootgameredbag.JsBridge;
import com.evredex.shootgameredbag.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager {
    /**
     * Read only by `createSdkConfig`, which hands it and `appName` to the config builder.
     */
    private static String appId = "YOUR_APP_ID";
    private static String appName = "吃鸡特训营";
    /**
     * Set only after the `o.b` call returns in `initSdk`, so an init that throws leaves it false
     * and a later `initSdk` tries again; `getAdManager` refuses to run while it is false.
     */
    private static boolean sdkInitialized = false;
    /**
     * Shared by `showRewardVideo`'s listener and `RewardInteractionListener`: cleared when a
     * reward show starts, set by the verify and complete handlers, and read on close to pick the
     * JS result and decide whether `typeCode + 100` is reported.
     */
    static boolean rewardVerified = false;

    /**
     * Holds at most one preloaded reward ad; `showRewardVideo` takes it and sets this back to
     * null, and a failed preload also nulls it, so null always sends the next show to an on-demand
     * load.
     */
    static x rewardVideo = null;

    private static String rewardSlotId = "YOUR_REWARD_SLOT_ID";

    /**
     * Per-slot state. loaded turns true when a request is issued, not when it answers, so a loaded
     * entry can still have ad == null. showExpressAd and the loads made for JS (the WithJs methods)
     * write the callback ids; otherwise they stay -1.
     */
    static public class AdEntry {
        public w ad = null;
        public FrameLayout container = null;
        /**
         * Starts INVISIBLE; the show methods and `loadExpressAdWithJs` set VISIBLE,
         * `hideExpressAds` resets it, and the express paths check it before starting an ad or
         * passing it to the activity.
         */
        public int visibility = View.INVISIBLE;
        public int jsCallbackId = -1;
        public int jsCallbackIdAlt = -1;
        public int width = 0;
        public int typeCode = 0;
        /**
         * Set only in the `onRenderSuccess` handlers; `showBannerAd` and `showFullScreenAd` change
         * the container's visibility only when both this and `container` are non-null.
         */
        public View view = null;
        public boolean loaded = false;
        /**
         * Only the express loads fill it; `showExpressAd` and the express answers pass this stored
         * value to `bindExpressListeners`, since the entry may have been found without its key.
         */
        public String slotKey = "";
    }

    /**
     * height is forwarded as the typeCode argument of the load methods, so configs sharing a
     * height fall back to each other in loadFallbackAd.
     */
    static public class AdConfig {
        public String adKey = "";
        public int width = 0;
        public int height = 0;
        /**
         * `loadAdByKey` sends 0 to `loadFeedAd`, 1 to `loadBannerAd` and any other value to
         * `loadExpressAd`; `registerAdConfig` files only 2 under `expressAds`.
         */
        public int adType = 0;
    }

    /**
     * Entries for the feed, banner and full-screen loads, keyed by slot key. A concurrent map
     * because `loadAdConfigs` registers and loads from its own thread while show calls and
     * callbacks use the same maps.
     */
    public static Map<String, AdEntry> bannerAds = new ConcurrentHashMap<>();

    /**
     * Entries for express loads, keyed by slot key; `registerAdConfig` creates them for configs of
     * type 2.
     */
    public static Map<String, AdEntry> expressAds = new ConcurrentHashMap<>();

    /**
     * Filled by `registerAdConfig` under the config id; `loadAdByKey` looks configs up here and
     * `loadFallbackAd` scans it in map order.
     */
    public static Map<String, AdConfig> adConfigs = new ConcurrentHashMap<>();

    /**
     * Never returns null: a missing key gets an empty entry (loaded false, callback ids -1) that
     * stays in the map. Callbacks call this after a reset has replaced the slot's entry, so from
     * then on they receive the replacement, not the entry the load started with.
     */
    public static AdEntry getBannerAd(String key) {
        AdEntry ad = bannerAds.get(key);
        if (ad == null) {
            ad = new AdEntry();
            bannerAds.put(key, ad);
        }
        return ad;
    }

    /**
     * Same lookup-or-create rule as `getBannerAd`, applied to `expressAds`.
     */
    public static AdEntry getExpressAd(String key) {
        AdEntry ad = expressAds.get(key);
        if (ad == null) {
            ad = new AdEntry();
            expressAds.put(key, ad);
        }
        return ad;
    }

    /**
     * Called by the banner and full-screen show methods, by banner and full-screen click handlers,
     * and by the error handlers of the two banner-map JS loads.
     */
    public static void hideBannerView() {
        MainActivity.getInstance().closeBannerView();
    }

    /**
     * Marks every entry. Only the flag changes; no view is touched, but later checks of visibility
     * see it.
     */
    public static void hideExpressAds() {
        Iterator<Map.Entry<String, AdEntry>> it = expressAds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdEntry> item = it.next();
            AdEntry ad = item.getValue();
            if (ad != null) {
                ad.visibility = View.INVISIBLE;
            }
        }
    }

    /**
     * The flag is checked and set without locking, so the guard only prevents repeat init for
     * calls that see the flag already set.
     */
    public static void initSdk(Context context) {
        if (!sdkInitialized) {
            o.b(context, createSdkConfig(context));
            sdkInitialized = true;
        }
    }

    /**
     * Marks the slot requested before asking the SDK, so `findBannerByType` can match it while the
     * answer is pending. `width` and `typeCode` go out as the two floats of the slot, followed by
     * the stage size; on success the first ad is stored, gets the full-screen listeners and has
     * `c()` called on it.
     */
    public static void loadBannerAd(final String slotKey, int width, int typeCode) {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }

        AdEntry item = AdManager.getBannerAd(slotKey);
        item.typeCode = typeCode;
        item.width = width;
        item.loaded = true;

        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(slotKey);
        adSlot.a(true);
        adSlot.a(1);
        adSlot.a((float) width, (float) typeCode);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        ttAdNative.b(adSlot.a(), new n.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d("app", "onError: " + message);
                // The entry is read before the put, so `item.typeCode` still holds the value set
                // at request time; for a request made with `typeCode` 100 the fallback searches
                // height 100, whereas the fresh entry would give 0.
                AdEntry item = AdManager.getBannerAd(slotKey);
                AdManager.bannerAds.put(slotKey, new AdEntry());
                loadFallbackAd(item.typeCode, slotKey);
            }

            @Override
            public void a(List<w> list) {
                // An empty answer resets the slot, so it is loaded again later, but starts no
                // fallback.
                if (list == null || list.size() == 0) {
                    AdManager.bannerAds.put(slotKey, new AdEntry());
                    return;
                }
                // Only the first ad of a non-empty list is used; any others are dropped.
                w ad = list.get(0);
                AdEntry item = AdManager.getBannerAd(slotKey);
                item.ad = ad;
                bindFullScreenListeners(ad, slotKey, item.jsCallbackId, item.jsCallbackIdAlt, item.width, item.typeCode);
                ad.c();
            }
        });
    }

    /**
     * Runs on a new thread. Each element needs id, plus width, height and type as Integer and
     * isLoad as Boolean. A missing or mistyped field throws; the exception is swallowed and only
     * that element is skipped.
     */
    public static void loadAdConfigs(final c.a.a.b_2 adConfigsArray) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < adConfigsArray.size(); i++) {
                    try {
                        // Each element registers, and starts its load when `isLoad` is true,
                        // before the next element is read, so a fallback fired while the loop is
                        // still running only sees configs registered so far.
                        registerAdConfig(adConfigsArray.b(i).get("id").toString(),
                                (Integer)adConfigsArray.b(i).get("width"),
                                (Integer)adConfigsArray.b(i).get("height"),
                                (Integer)adConfigsArray.b(i).get("type"),
                                (Boolean)adConfigsArray.b(i).get("isLoad"));
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Starts at most one other load: the first config in map order whose height equals `type` and
     * whose `adKey` differs from the failed key. Example: configs A and B both have height 100; a
     * failure on A with type 100 skips A and loads B. With no match nothing happens.
     */
    public static void loadFallbackAd(int type, String key) {
        Iterator<Map.Entry<String, AdConfig>> it = adConfigs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdConfig> item = it.next();
            AdConfig config = item.getValue();
            if (config != null && config.height == type && !config.adKey.equals(key)) {
                loadAdByKey(item.getKey());
                break;
            }
        }
    }

    /**
     * Registering a key again replaces its `AdConfig` but keeps its existing entry, because
     * `getExpressAd` and `getBannerAd` only create missing ones. The entry is created here even
     * when `load` is false, so it exists with loaded false until something requests it.
     */
    private static void registerAdConfig(String key, int width, int height, int type, boolean load) {
        AdConfig adConfig = new AdConfig();
        adConfig.adKey = key;
        adConfig.width = width;
        adConfig.height = height;
        adConfig.adType = type;
        adConfigs.put(key, adConfig);
        if (type == 2) {
            getExpressAd(key);
        } else {
            getBannerAd(key);
        }
        if (load) {
            loadAdByKey(key);
        }
    }

    /**
     * The key must already be registered; an unknown key gives a null config and reading `adType`
     * throws. Height is passed on as `typeCode`, e.g. a config with `adType` 1, width 600 and
     * height 100 becomes `loadBannerAd(key, 600, 100)`.
     */
    public static void loadAdByKey(String key) {
        AdConfig adConfig = adConfigs.get(key);

        if (adConfig.adType == 0) {
            loadFeedAd(adConfig.adKey, adConfig.width, adConfig.height);
        } else {
            if (adConfig.adType == 1) {
                loadBannerAd(adConfig.adKey, adConfig.width, adConfig.height);
            } else {
                loadExpressAd(adConfig.adKey, adConfig.width, adConfig.height);
            }
        }
    }

    /**
     * Unlike the banner-map loads, the slot sent uses the stage width with 0 as the second float;
     * `width` and `typeCode` only go into the entry. The answer is bound and `c()` called only if
     * the entry is visible by then; otherwise the ad waits in the entry for `showExpressAd`.
     */
    public static void loadExpressAd(final String slotKey, int width, final int typeCode) {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }

        AdEntry item = AdManager.getExpressAd(slotKey);
        item.typeCode = typeCode;
        item.width = width;
        item.loaded = true;
        // Stored because `showExpressAd` finds entries without their key and must take the key for
        // `bindExpressListeners` from here.
        item.slotKey = slotKey;

        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(slotKey);
        adSlot.a(true);
        adSlot.a(1);
        adSlot.a(MainActivity.getInstance().getStageWidth(), 0.0F);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        ttAdNative.c(adSlot.a(), new n.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d("app", "onError: " + message);
                // The fallback uses the captured `typeCode` parameter, so putting the fresh entry
                // first loses nothing.
                AdManager.expressAds.put(slotKey, new AdEntry());
                loadFallbackAd(typeCode, slotKey);
            }

            @Override
            public void a(List<w> list) {
                if (list == null || list.size() == 0) {
                    AdManager.expressAds.put(slotKey, new AdEntry());
                    return;
                }
                w ad = list.get(0);
                AdEntry item = AdManager.getExpressAd(slotKey);
                item.ad = ad;
                // A `hideExpressAds` call before the answer leaves this false, so the ad is kept
                // in the entry but not started.
                if (item.visibility == View.VISIBLE) {
                    bindExpressListeners(ad, item.slotKey, item.jsCallbackId, item.jsCallbackIdAlt, item.width, item.typeCode);
                    ad.c();
                }
            }
        });
    }

    /**
     * Hides the current banner view first. If any entry was already requested with this
     * `typeCode`, it is marked visible and its container shown once a view has rendered; that
     * entry keeps its own callback ids and no JS call is made here. Otherwise `loadFeedAdWithJs`
     * requests `slotKey` with the given ids.
     */
    public static void showBannerAd(final int jsCallbackId, final int jsCallbackIdAlt, String slotKey, int width, int typeCode) {
        if (MainActivity.getInstance().ttAdNative == null) {
            return;
        }
        hideBannerView();
        AdEntry item = AdManager.findBannerByType(typeCode);
        if (item != null) {
            item.visibility = View.VISIBLE;
            // Without a rendered view only the flag changes; a pending entry gets nothing else
            // from this call.
            if (item.view != null && item.container != null) {
                item.container.setVisibility(item.visibility);
            }
        } else {
            loadFeedAdWithJs(jsCallbackId, jsCallbackIdAlt, slotKey, width, typeCode);
        }
    }

    /**
     * Same flow and slot settings as `loadBannerAd`, but the request goes through `ttAdNative.a`,
     * and the answered ad gets the banner listeners instead of the full-screen ones.
     */
    public static void loadFeedAd(final String slotKey, int width, int typeCode) {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }

        AdEntry item = AdManager.getBannerAd(slotKey);
        item.typeCode = typeCode;
        item.width = width;
        item.loaded = true;

        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(slotKey);
        adSlot.a(true);
        adSlot.a(1);
        adSlot.a((float) width, (float) typeCode);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        ttAdNative.a(adSlot.a(), new n.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d("app", "onError: " + message);
                AdEntry item = AdManager.getBannerAd(slotKey);
                AdManager.bannerAds.put(slotKey, new AdEntry());
                loadFallbackAd(item.typeCode, slotKey);
            }

            @Override
            public void a(List<w> list) {
                if (list == null || list.size() == 0) {
                    AdManager.bannerAds.put(slotKey, new AdEntry());
                    return;
                }
                w ad = list.get(0);
                AdEntry item = AdManager.getBannerAd(slotKey);
                item.ad = ad;
                bindBannerListeners(ad, slotKey, item.jsCallbackId, item.jsCallbackIdAlt, item.width, item.typeCode);
                ad.c();
            }
        });
    }

    /**
     * Returns the first match in map order. Because loaded means requested, the match may
     * still be waiting for its ad.
     */
    private static AdEntry findBannerByType(int type) {
        Iterator<Map.Entry<String, AdEntry>> it = bannerAds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdEntry> item = it.next();
            AdEntry ad = item.getValue();
            if (ad != null && ad.typeCode == type && ad.loaded) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Any requested express entry matches, whatever its key, so the first one in map order is
     * returned even if it belongs to another slot.
     */
    private static AdEntry findLoadedExpressAd() {
        Iterator<Map.Entry<String, AdEntry>> it = expressAds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdEntry> item = it.next();
            AdEntry ad = item.getValue();
            if (ad != null && ad.loaded) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Unlike the banner show, the banner view is not hidden here, and `slotKey` matters only when
     * no express entry has been requested yet. The `width` and `typeCode` given here, not the
     * entry's, reach `bindExpressListeners`, where `typeCode` drives the fallback after a failure.
     */
    public static void showExpressAd(final int jsCallbackId, final int jsCallbackIdAlt, final String slotKey, int width, int typeCode) {
        if (MainActivity.getInstance().ttAdNative == null) {
            return;
        }
        AdEntry item = AdManager.findLoadedExpressAd();
        if (item != null) {
            // Set before the ad check so that a load still pending is used by loadExpressAd when
            // it answers. The ids are stored on the entry because the listeners read them from the
            // entry at event time.
            item.visibility = View.VISIBLE;
            item.jsCallbackId = jsCallbackId;
            item.jsCallbackIdAlt = jsCallbackIdAlt;
            if (item.ad != null) {
                bindExpressListeners(item.ad, item.slotKey, jsCallbackId, jsCallbackIdAlt, width, typeCode);
                item.ad.c();
            }
        } else {
            loadExpressAdWithJs(jsCallbackId, jsCallbackIdAlt, slotKey, width, typeCode);
        }
    }
    /**
     * Every handler looks the entry up again by `slotKey`, so after a reset the handlers see the
     * fresh entry and its -1 ids. A render failure reports false, replaces the entry and falls
     * back using the failed entry's `typeCode`; a render success keeps the view on the entry and
     * hands the whole entry to `MainActivity.addExpressView`.
     */
    private static void bindBannerListeners(w ad, final String slotKey, int jsCallbackId, int jsCallbackIdAlt, int width, int typeCode) {
        ad.a(new w.b_2() {

            @Override
            public void onAdClicked(View view, int type) {
                // A click closes the banner view before success is reported.
                AdManager.hideBannerView();

                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, true, "");
            }

            @Override
            public void onAdShow(View view, int type) {
                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, true, "");
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, false, "");
                // `item` was read before this put, so the fallback below searches with the failed
                // entry's `typeCode`, not the fresh entry's 0.
                AdManager.bannerAds.put(slotKey, new AdEntry());
                loadFallbackAd(item.typeCode, slotKey);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdEntry item = AdManager.getBannerAd(slotKey);
                // Stored before `addExpressView` is called, so a later show finds a rendered view
                // on the entry.
                item.view = view;
                MainActivity.getInstance().addExpressView(item);
            }
        });
        // ads with interaction type 4 get a download listener
        if (ad.a() == 4) {
            ad.a(new p() {
                @Override
                public void a(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void a(long totalBytes, String fileName, String appName) {

                }

                @Override
                public void b(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void b(String fileName, String appName) {

                }

                @Override
                public void c(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void l() {

                }

            });
        }
    }

    /**
     * Same handlers as `bindBannerListeners`; `loadBannerAd` and `loadBannerWithJs` attach this
     * one, `loadFeedAd` and `loadFeedAdWithJs` the other.
     */
    private static void bindFullScreenListeners(w ad, final String slotKey, int jsCallbackId, int jsCallbackIdAlt, int width, int typeCode) {
        ad.a(new w.b_2() {

            @Override
            public void onAdClicked(View view, int type) {
                AdManager.hideBannerView();

                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, true, "");
            }

            @Override
            public void onAdShow(View view, int type) {
                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, true, "");
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, false, "");
                AdManager.bannerAds.put(slotKey, new AdEntry());
                loadFallbackAd(item.typeCode, slotKey);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdEntry item = AdManager.getBannerAd(slotKey);
                item.view = view;
                MainActivity.getInstance().addExpressView(item);
            }
        });
        // ads with interaction type 4 get a download listener
        if (ad.a() == 4) {
            ad.a(new p() {
                @Override
                public void a(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void a(long totalBytes, String fileName, String appName) {

                }

                @Override
                public void b(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void b(String fileName, String appName) {

                }

                @Override
                public void c(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void l() {

                }

            });
        }
    }
    /**
     * Unlike the banner listeners, failures fall back with the `typeCode` captured at bind time
     * rather than the entry's, and a successful render passes `MainActivity` to `ad.a` only while
     * the entry is visible. The no-argument `a()` handler also resets the slot and falls back,
     * without a JS call.
     */
    private static void bindExpressListeners(final w ad, final String slotKey, int jsCallbackId, int jsCallbackIdAlt, int width, final int typeCode) {
        ad.a(new w.a_2() {

            @Override
            public void onAdClicked(View view, int type) {
                AdEntry item = AdManager.getExpressAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, true, "");
            }

            @Override
            public void onAdShow(View view, int type) {
                AdEntry item = AdManager.getExpressAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, true, "");
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                AdEntry item = AdManager.getExpressAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, false, "");
                AdManager.expressAds.put(slotKey, new AdEntry());
                loadFallbackAd(typeCode, slotKey);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A `hideExpressAds` call between load and render makes this check fail, so the ad
                // is not passed to the activity.
                if (AdManager.getExpressAd(slotKey).visibility == View.VISIBLE) {
                    ad.a(MainActivity.getInstance());
                }
            }

            @Override
            public void a() {
                AdManager.expressAds.put(slotKey, new AdEntry());
                loadFallbackAd(typeCode, slotKey);
            }
        });
        // ads with interaction type 4 get a download listener
        if (ad.a() == 4) {
            ad.a(new p() {
                @Override
                public void a(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void a(long totalBytes, String fileName, String appName) {

                }

                @Override
                public void b(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void b(String fileName, String appName) {

                }

                @Override
                public void c(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void l() {

                }

            });
        }
    }

    /**
     * Reuse looks only for an entry requested with `typeCode` 500, whatever `typeCode` is passed;
     * a load started here records the passed `typeCode`, so later calls reuse it only if that
     * value was 500.
     */
    public static void showFullScreenAd(final int jsCallbackId, final int jsCallbackIdAlt, String slotKey, int width, int typeCode) {
        if (MainActivity.getInstance().ttAdNative == null) {
            return;
        }
        hideBannerView();
        AdEntry ad = findBannerByType(500);
        if (ad != null) {
            ad.visibility = View.VISIBLE;
            if (ad.view != null && ad.container != null) {
                ad.container.setVisibility(ad.visibility);
            }
        } else {
            loadBannerWithJs(jsCallbackId, jsCallbackIdAlt, slotKey, width, typeCode);
        }
    }

    /**
     * Stores the callback ids on the entry before the request, so the error handler and the
     * listeners bound on success reach them through `getBannerAd`. On error it closes the banner
     * view, reports false to JS, resets the slot and falls back using the old entry's `typeCode`.
     */
    private static void loadBannerWithJs(final int jsCallbackId, final int jsCallbackIdAlt, final String slotKey, int width, int typeCode) {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }

        AdEntry item = AdManager.getBannerAd(slotKey);
        item.typeCode = typeCode;
        item.width = width;
        item.loaded = true;
        item.jsCallbackId = jsCallbackId;
        item.jsCallbackIdAlt = jsCallbackIdAlt;

        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(slotKey);
        adSlot.a(true);
        adSlot.a(1);
        adSlot.a((float) width, (float) typeCode);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        ttAdNative.b(adSlot.a(), new n.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d("app", "onError: " + message);
                AdManager.hideBannerView();
                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, false, "");
                AdManager.bannerAds.put(slotKey, new AdEntry());
                loadFallbackAd(item.typeCode, slotKey);
            }

            @Override
            public void a(List<w> list) {
                if (list == null || list.size() == 0) {
                    AdManager.bannerAds.put(slotKey, new AdEntry());
                    return;
                }
                w ad = list.get(0);
                AdEntry item = AdManager.getBannerAd(slotKey);
                bindFullScreenListeners(ad, slotKey, item.jsCallbackId, item.jsCallbackIdAlt, item.width, item.typeCode);
                ad.c();
            }
        });
    }


    /**
     * Sets VISIBLE together with the request, so the answer is bound and started without the
     * visibility check `loadExpressAd` makes, and `onRenderSuccess` passes the ad to the activity
     * unless `hideExpressAds` runs first.
     */
    private static void loadExpressAdWithJs(final int jsCallbackId, final int jsCallbackIdAlt, final String slotKey, int width, int typeCode) {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }

        AdEntry item = AdManager.getExpressAd(slotKey);
        item.typeCode = typeCode;
        item.width = width;
        item.loaded = true;
        item.jsCallbackId = jsCallbackId;
        item.jsCallbackIdAlt = jsCallbackIdAlt;
        item.slotKey = slotKey;
        item.visibility = View.VISIBLE;

        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(slotKey);
        adSlot.a(true);
        adSlot.a(1);
        adSlot.a(MainActivity.getInstance().getStageWidth(), 0.0F);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        ttAdNative.c(adSlot.a(), new n.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d("app", "onError: " + message);
                AdEntry item = AdManager.getExpressAd(slotKey);
                // JS hears false before the reset, because the put below drops the stored callback
                // ids.
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, false, "");
                AdManager.expressAds.put(slotKey, new AdEntry());
                loadFallbackAd(item.typeCode, slotKey);
            }

            @Override
            public void a(List<w> list) {
                if (list == null || list.size() == 0) {
                    AdManager.expressAds.put(slotKey, new AdEntry());
                    return;
                }
                w ad = list.get(0);
                AdEntry item = AdManager.getExpressAd(slotKey);
                bindExpressListeners(ad, item.slotKey, item.jsCallbackId, item.jsCallbackIdAlt, item.width, item.typeCode);
                ad.c();
            }
        });
    }

    /**
     * The JS variant of `loadFeedAd`: callback ids go on the entry before the request, an error
     * closes the banner view and reports false before the reset and fallback, and success stores
     * the ad and binds the banner listeners.
     */
    private static void loadFeedAdWithJs(final int jsCallbackId, final int jsCallbackIdAlt, final String slotKey, int width, int typeCode) {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }

        AdEntry item = AdManager.getBannerAd(slotKey);
        item.typeCode = typeCode;
        item.width = width;
        item.loaded = true;
        item.jsCallbackId = jsCallbackId;
        item.jsCallbackIdAlt = jsCallbackIdAlt;

        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(slotKey);
        adSlot.a(true);
        adSlot.a(1);
        adSlot.a((float) width, (float) typeCode);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        ttAdNative.a(adSlot.a(), new n.b_2() {
            @Override
            public void a(int code, String message) {
                Log.d("app", "onError: " + message);
                AdManager.hideBannerView();
                AdEntry item = AdManager.getBannerAd(slotKey);
                MainActivity.getInstance().callJsFunc(item.jsCallbackId, item.jsCallbackIdAlt, false, "");
                AdManager.bannerAds.put(slotKey, new AdEntry());
                loadFallbackAd(item.typeCode, slotKey);
            }

            @Override
            public void a(List<w> list) {
                if (list == null || list.size() == 0) {
                    AdManager.bannerAds.put(slotKey, new AdEntry());
                    return;
                }
                w ad = list.get(0);
                AdEntry item = AdManager.getBannerAd(slotKey);
                item.ad = ad;
                bindBannerListeners(ad, slotKey, item.jsCallbackId, item.jsCallbackIdAlt, item.width, item.typeCode);
                ad.c();
            }
        });
    }

    /**
     * Reports `typeCode` through `JsBridge` on every call and clears `rewardVerified` before
     * either path. With no preloaded ad it loads one on demand; otherwise it attaches a listener
     * with the handlers of `RewardInteractionListener`, using the ids and `typeCode` captured
     * here. Example: `typeCode` 7 reports 7 now and 107 on a close after verification.
     */
    public static void showRewardVideo(final int jsCallbackId, final int jsCallbackIdAlt, final int typeCode) {
        if (MainActivity.getInstance().ttAdNative == null) {
            return;
        }
        JsBridge.reportVideoEvent(typeCode);
        AdManager.rewardVerified = false;
        if (AdManager.rewardVideo == null) {
            loadRewardAd(jsCallbackId, jsCallbackIdAlt, typeCode);
        } else {
            // The preloaded ad is taken out of rewardVideo once it plays, so a show before the next
            // preload answers loads a fresh one.
            AdManager.rewardVideo.a(new x.a_2() {
                @Override
                public void a(boolean isVerified, int amount, String name) {
                    Log.d("app", "rewardVideoAd onRewardVerify " + isVerified);
                    // Any verify call marks the reward earned; `isVerified` itself is only logged.
                    AdManager.rewardVerified = true;
                }

                @Override
                public void m() {
                    Log.d("app", "rewardVideoAd complete");
                    AdManager.rewardVerified = true;
                }

                @Override
                public void n() {
                    Log.d("app", "rewardVideoAd bar click");
                }

                @Override
                public void o() {
                    Log.d("app", "rewardVideoAd close");
                    // JS gets the result before the next preload starts, so the reported value is
                    // the one from this show.
                    MainActivity.getInstance().callJsFunc(jsCallbackId, jsCallbackIdAlt, AdManager.rewardVerified, "");

                    // Refills `rewardVideo` so the next `showRewardVideo` can skip the on-demand
                    // load.
                    AdManager.loadRewardVideo();

                    if (AdManager.rewardVerified) {
                        JsBridge.reportVideoEvent(typeCode + 100);
                    }
                }

                @Override
                public void p() {
                    Log.d("app", "rewardVideoAd skip");
                }

                @Override
                public void q() {
                    Log.d("app", "rewardVideoAd show");
                }

                @Override
                public void r() {
                    Log.d("app", "rewardVideoAd error");
                }
            });

            MainActivity.getInstance().playVideoAd(AdManager.rewardVideo);
            AdManager.rewardVideo = null;
        }
    }

    /**
     * Only fills `rewardVideo`; no interaction listener is attached here, because
     * `showRewardVideo` attaches one at play time with that call's ids. An error sets
     * `rewardVideo` to null, sending the next show to `loadRewardAd`.
     */
    static void loadRewardVideo() {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }
        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(AdManager.rewardSlotId);
        adSlot.a(true);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        adSlot.d(AdConstants.userId);
        adSlot.c(1);
        ttAdNative.a(adSlot.a(), new n.c_2() {
            @Override
            public void a() {
                Log.d("app", "rewardVideoAd video cached");
            }

            @Override
            public void a(x ad) {
                AdManager.rewardVideo = ad;
                Log.d("app", "rewardVideoAd loaded");
            }

            @Override
            public void a(int code, String message) {
                Log.d("app", "onError: " + message);

                AdManager.rewardVideo = null;
            }
        });
    }

    /**
     * Uses the same slot settings as `loadRewardVideo`, but the answer goes to a
     * `RewardLoadListener` carrying this call's callback ids and `typeCode`, and that listener
     * keeps the ad to itself instead of storing it in `rewardVideo`.
     */
    private static void loadRewardAd(final int jsCallbackId, final int jsCallbackIdAlt, final int typeCode) {
        n ttAdNative = MainActivity.getInstance().ttAdNative;
        if (ttAdNative == null) {
            return;
        }

        AdManager.rewardVerified = false;
        com.bytedance.sdk.openadsdk.a_2.b_2 adSlot = new com.bytedance.sdk.openadsdk.a_2.b_2();
        adSlot.a(AdManager.rewardSlotId);
        adSlot.a(true);
        adSlot.a(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight());
        adSlot.d(AdConstants.userId);
        adSlot.c(1);
        ttAdNative.a(adSlot.a(), new RewardLoadListener(jsCallbackId, jsCallbackIdAlt, typeCode));
    }

    // SDK init configuration
    private static j createSdkConfig(Context context) {
        // `appId` and `appName` are the only values taken from fields; every other builder
        // argument is fixed.
        j.b_2 builder = new j.b_2();
        builder.a(AdManager.appId);
        builder.c(true);
        builder.b(AdManager.appName);
        builder.a(1);
        builder.a(true);
        builder.b(true);
        builder.a(4, 3, 5);
        return builder.a();
    }

    /**
     * `initSdk` must have run first; until `sdkInitialized` is true this throws instead of
     * returning `o.a()`.
     */
    public static l getAdManager() {
        if (!sdkInitialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return o.a();
    }
}
