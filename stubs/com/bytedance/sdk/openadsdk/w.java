// Stand-in for the ad network SDK (not the real SDK): one feed, banner or express ad. Rendering gives a
// plain solid-coloured View; showing puts it in a dialog and reports the show; closing the dialog
// reports the dismissal to an express listener.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class w {
    public interface b_2 {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface a_2 extends b_2 {
        void a();
    }

    private static final int INTERACTION_BROWSER = 2;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final com.bytedance.sdk.openadsdk.a_2 slot;
    private final int colour;
    private b_2 listener;
    private View view;

    w(Context context, com.bytedance.sdk.openadsdk.a_2 slot, int colour) {
        this.context = context;
        this.slot = slot;
        this.colour = colour;
    }

    public void a(b_2 listener) { this.listener = listener; }
    public void a(p downloadListener) { }
    public int a() { return INTERACTION_BROWSER; }

    public void c() {
        main.post(() -> {
            view = new View(context);
            view.setBackgroundColor(colour);
            view.setMinimumHeight(Math.max(100, (int) slot.expressHeight));
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    public void a(Activity activity) {
        main.post(() -> {
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(view);
            if (listener instanceof a_2) {
                dialog.setOnDismissListener(d -> ((a_2) listener).a());
            }
            dialog.show();
            listener.onAdShow(view, INTERACTION_BROWSER);
        });
    }
}
