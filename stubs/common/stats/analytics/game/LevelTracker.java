// Stand-in for the outside analytics service's level tracking: logs each call under the tag "Analytics".
package common.stats.analytics.game;

import android.util.Log;

public class LevelTracker {
    public static void setLevel(int level) { Log.i("Analytics", "setLevel " + level); }
    public static void startLevel(String levelId) { Log.i("Analytics", "startLevel " + levelId); }
    public static void finishLevel(String levelId) { Log.i("Analytics", "finishLevel " + levelId); }
    public static void failLevel(String levelId) { Log.i("Analytics", "failLevel " + levelId); }
}
