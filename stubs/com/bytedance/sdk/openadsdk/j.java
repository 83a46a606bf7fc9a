// Stand-in for the ad network SDK (not the real SDK): its init config and builder; only app id and name are kept.
package com.bytedance.sdk.openadsdk;

public class j {
    String appId;
    String appName;

    public static class b_2 {
        private final j config = new j();

        public void a(String appId) { config.appId = appId; }
        public void b(String appName) { config.appName = appName; }
        public void c(boolean flag) { }
        public void a(boolean flag) { }
        public void b(boolean flag) { }
        public void a(int value) { }
        public void a(int... networkTypes) { }
        public j a() { return config; }
    }
}
