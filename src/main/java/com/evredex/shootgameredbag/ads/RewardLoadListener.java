/*
 * Receives the answer to one on-demand reward load made by `AdManager.loadRewardAd`, keeping that
 * call's JS callback ids and `typeCode` for the `RewardInteractionListener` it creates. On error
 * it reports false to JS and clears `AdManager.rewardVideo`. On success it attaches the
 * interaction listener and an empty `p` listener, then passes `MainActivity` to the ad.
 */
package com.evredex.shootgameredbag.ads;

import android.util.Log;

import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.p;
import com.bytedance.sdk.openadsdk.x;
import com.evredex.shootgameredbag.MainActivity;

final class RewardLoadListener implements n.c_2 {
    final int jsCallbackId;
    final int jsCallbackIdAlt;
    final int typeCode;

    RewardLoadListener(int jsCallbackId, int jsCallbackIdAlt, int typeCode) {
        this.jsCallbackId = jsCallbackId;
        this.jsCallbackIdAlt = jsCallbackIdAlt;
        this.typeCode = typeCode;
    }

    @Override
    public void a(int code, String message) {
        Log.d("app", "onError: " + message);
        MainActivity.getInstance().callJsFunc(jsCallbackId, jsCallbackIdAlt, false, "");
        AdManager.rewardVideo = null;
    }

    @Override
    public void a() {
        Log.d("app", "rewardVideoAd video cached");
    }

    @Override
    public void a(x ad) {
        Log.d("app", "rewardVideoAd loaded");
        // The interaction listener keeps a reference to this object and reads its final fields
        // when events fire.
        ad.a(new RewardInteractionListener(this));
        ad.a(new p() {
            @Override
            public void a(long totalBytes, long currBytes, String fileName, String appName) { }
            @Override
            public void a(long totalBytes, String fileName, String appName) { }
            @Override
            public void b(long totalBytes, long currBytes, String fileName, String appName) { }
            @Override
            public void b(String fileName, String appName) { }
            @Override
            public void c(long totalBytes, long currBytes, String fileName, String appName) { }
            @Override
            public void l() { }
        });
        // The ad is never put into `rewardVideo`, so the preload field is left as it was.
        ad.a(MainActivity.getInstance());
    }
}
