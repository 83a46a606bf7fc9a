// Stand-in for the ad network SDK (not the real SDK): a reward video. Showing it runs show, complete,
// verify and close in turn on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class x {
    public interface a_2 {
        void a(boolean verified, int amount, String name);
        void m();
        void n();
        void o();
        void p();
        void q();
        void r();
    }

    private a_2 listener;

    public void a(a_2 listener) { this.listener = listener; }
    public void a(p downloadListener) { }

    public void a(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.q();
            listener.m();
            listener.a(true, 1, "reward");
            listener.o();
        });
    }
}
