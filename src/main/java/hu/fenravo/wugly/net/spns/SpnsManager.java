/*
 * Configures the push library once per process, giving its notification builder the app name and
 * launcher icon with sound, vibration and lights on. The other methods forward enable, disable and
 * status queries to the library's static methods.
 */
package hu.fenravo.wugly.net.spns;

import android.content.Context;

import hu.bririlio.spns.android.gcm.BasicPushNotificationBuilder;
import hu.bririlio.spns.android.gcm.PushPreferences;
import hu.bririlio.spns.android.gcm.SPNS;

import nl.fenravo.wugly.R;

public class SpnsManager {
    private static boolean inited = false;

    public static void init(Context context) {
        if (!inited) {
            // Set before the library calls, so any later init call is a no-op even if this setup
            // did not finish.
            inited = true;
            SPNS.init(context);

            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder();
            builder.appName = context.getString(R.string.app_name);
            builder.iconDrawableId = R.drawable.ic_launcher;
            SPNS.shared().setNotificationBuilder(builder);

            PushPreferences prefs = SPNS.shared().getPreferences();
            prefs.setSoundEnabled(true);
            prefs.setVibrateEnabled(true);
            prefs.setLightsEnabled(true);
        }
    }

    public static void enablePush() {
        SPNS.enablePush();
    }

    public static void disablePush() {
        SPNS.disablePush();
    }

    public static boolean isPushEnabled() {
        return SPNS.isPushEnabled();
    }
}
