// Stand-in for the ad network SDK (not the real SDK): the ad manager that makes the loader n.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class l {
    public n a(Context context) {
        return new n(context);
    }
}
