// Replacement for the outside app-info helper: the versionCode from the PackageManager.
package common.app.info.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoProvider {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
