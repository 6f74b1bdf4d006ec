/*
 * Takes the next pending push notification. When its target class name ends with BrowserActivity,
 * it also takes that class's data and opens the data's URL fullscreen in that activity. It returns
 * whether an activity was started.
 */
package hu.fenravo.wugly.utils;

import android.app.Activity;
import android.content.Intent;

import hu.fenravo.wugly.net.spns.NotificationManager;

public final class PushUtils {

	private PushUtils() {
	}

	public static boolean handlePushMessage(Activity activity) {
		boolean hasIntent = false;

		NotificationManager.NotificationParent parent = NotificationManager.getInstance()
				.dequeue();
		if (parent != null) {
			Class<?> clazz = parent.clazz;
			// A dequeued notification aimed at any other class starts nothing, and the method
			// returns false.
			if (clazz.getSimpleName().endsWith("BrowserActivity")) {
				NotificationManager.NotificationData data = NotificationManager.getInstance()
						.dequeue(parent.clazz);
				Intent activityIntent = new Intent(activity, clazz);
				activityIntent.putExtra("INTENT_URL", data.url);
				activityIntent.putExtra("INTENT_MODE",
						"fullscreen");
			activity.startActivity(activityIntent);
				hasIntent = true;
			}
		}

		return hasIntent;
	}
}
