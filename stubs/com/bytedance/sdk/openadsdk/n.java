// Stand-in for the ad network SDK (not the real SDK): the loader. Answers on the main looper: an empty
// slot id fails, any other slot gets one ad. Feed, banner and express ads differ only in colour.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class n {
    public interface b_2 {
        void a(int code, String message);
        void a(List<w> ads);
    }

    public interface c_2 {
        void a(int code, String message);
        void a();
        void a(x ad);
    }

    private static final int EMPTY_SLOT = 40006;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    n(Context context) {
        this.context = context;
    }

    public void a(a_2 slot, b_2 listener) { load(slot, listener, Color.rgb(0x15, 0x65, 0xc0)); }
    public void b(a_2 slot, b_2 listener) { load(slot, listener, Color.rgb(0xef, 0x6c, 0x00)); }
    public void c(a_2 slot, b_2 listener) { load(slot, listener, Color.rgb(0x6a, 0x1b, 0x9a)); }

    public void a(a_2 slot, c_2 listener) {
        answer(slot, () -> listener.a(EMPTY_SLOT, "empty slot id"), () -> {
            listener.a(new x());
            listener.a();
        });
    }

    private void load(a_2 slot, b_2 listener, int colour) {
        answer(slot, () -> listener.a(EMPTY_SLOT, "empty slot id"),
                () -> listener.a(Collections.singletonList(new w(context, slot, colour))));
    }

    /** On the main looper: failure for an empty slot id, else the ad. */
    private void answer(a_2 slot, Runnable failure, Runnable ad) {
        main.post(slot.slotId.isEmpty() ? failure : ad);
    }
}
