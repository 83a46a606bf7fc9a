/*
 * Handles events of a reward video loaded on demand, taking the JS callback ids and `typeCode`
 * from the `RewardLoadListener` that created it. The verify and complete handlers set
 * `AdManager.rewardVerified`; `o()` reports that flag to JS, starts `AdManager.loadRewardVideo`
 * for the next show and, when verified, reports `typeCode + 100` through `JsBridge`.
 */
package com.evredex.shootgameredbag.ads;

import android.util.Log;

import com.bytedance.sdk.openadsdk.x;
import com.evredex.shootgameredbag.JsBridge;
import com.evredex.shootgameredbag.MainActivity;

class RewardInteractionListener implements x.a_2 {
    final RewardLoadListener loadListener;

    RewardInteractionListener(RewardLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void a(boolean isVerified, int amount, String name) {
        Log.d("app", "rewardVideoAd onRewardVerify " + isVerified);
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
        MainActivity.getInstance().callJsFunc(loadListener.jsCallbackId, loadListener.jsCallbackIdAlt, AdManager.rewardVerified, "");
        // This preload is what lets the next `showRewardVideo` play a stored ad instead of loading
        // on demand.
        AdManager.loadRewardVideo();
        if (AdManager.rewardVerified) {
            JsBridge.reportVideoEvent(loadListener.typeCode + 100);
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
}
