// Stand-in for WeChat sign-in and share (its app is not on these machines): sign-in answers a fresh
// code at once; a share logs the message under the tag "WeChat" and says it was sent.
package wechat;

import android.util.Log;

import java.util.UUID;

public class WeChat {
    public static String signIn() {
        return UUID.randomUUID().toString();
    }

    public static boolean shareMiniProgram(String title, String imageUrl, String path, String gameId, String envVersion) {
        Log.i("WeChat", "sent mini program title=" + title + " image=" + imageUrl + " path=" + path + " id=" + gameId + " env=" + envVersion);
        return true;
    }

    public static boolean shareWebPage(String webpageUrl, String title, String description) {
        Log.i("WeChat", "sent web page url=" + webpageUrl + " title=" + title + " description=" + description);
        return true;
    }
}
