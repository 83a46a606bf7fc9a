// Stand-in for the ad network SDK (not the real SDK): an ad slot and its builder; slot id and sizes are kept.
package com.bytedance.sdk.openadsdk;

public class a_2 {
    String slotId = "";
    float expressWidth;
    float expressHeight;

    public static class b_2 {
        private final a_2 slot = new a_2();

        public void a(String slotId) { slot.slotId = slotId; }
        public void a(boolean flag) { }
        public void a(int count) { }
        public void a(float width, float height) { slot.expressWidth = width; slot.expressHeight = height; }
        public void a(int width, int height) { }
        public void c(int orientation) { }
        public void d(String userId) { }
        public a_2 a() { return slot; }
    }
}
