// Stand-in for the outside analytics service: logs each call under the tag "Analytics".
package common.stats.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
    public static void onSignIn(String userId) {
        Log.i("Analytics", "signIn " + userId);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("Analytics", "event " + eventId);
    }
}
