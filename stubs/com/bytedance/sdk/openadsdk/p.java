// Stand-in for the ad network SDK (not the real SDK): the app-download listener of an ad; the stand-in never downloads.
package com.bytedance.sdk.openadsdk;

public interface p {
    void a(long totalBytes, long currBytes, String fileName, String appName);
    void a(long totalBytes, String fileName, String appName);
    void b(long totalBytes, long currBytes, String fileName, String appName);
    void b(String fileName, String appName);
    void c(long totalBytes, long currBytes, String fileName, String appName);
    void l();
}
