// Stand-in for the ad network SDK (not the real SDK): its entry point. init keeps the config; a() hands out the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class o {
    public static void b(Context context, j config) {
        Log.i("AdSdkStandIn", "init " + config.appId + " " + config.appName);
    }

    public static l a() {
        return new l();
    }
}
