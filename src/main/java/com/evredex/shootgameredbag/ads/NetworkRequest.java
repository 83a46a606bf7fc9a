/*
 * Fetches a URL on a new thread for each call and hands the body to the caller's Handler, so the
 * result is handled on that handler's thread. Failures are only logged, so the caller gets no
 * message at all on error.
 */
package com.evredex.shootgameredbag.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET off the main thread. The answer reaches the handler as a Message whose what is reqId and
 * whose Bundle holds result (the body), eventId and cbId. A failed request sends nothing.
 */
public class NetworkRequest {
    public static void request(final Handler handler, final String url, final int reqId, final int eventId, final int cbId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each timeout is 10 seconds. A slow server ends in the catch block and
                    // therefore sends no message.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // HttpURLConnection's getInputStream throws for HTTP error statuses such as
                    // 404, so those are also treated as failures.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // read returns -1 at the end of the stream and, with a non-empty buffer,
                        // never 0, so the loop stops only at the end.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    Bundle data = new Bundle();
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    data.putString("result", body.toString("UTF-8"));
                    data.putInt("eventId", eventId);
                    data.putInt("cbId", cbId);
                    // obtainMessage sets what to reqId and targets handler, so one handler can
                    // tell its requests apart.
                    Message msg = handler.obtainMessage(reqId);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    Log.e("NetworkRequest", "request failed: " + url, ex);
                }
            }
        }).start();
    }
}
