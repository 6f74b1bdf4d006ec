/*
 * Implementations make the notification and the notification id for each push message; being
 * Parcelable lets PushPreferences store one and read it back.
 */
package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Parcelable;

import java.util.Map;

public interface PushNotificationBuilder extends Parcelable {
	public Notification buildNotification(Context context, String alert, Map<String, String> extras);

	public int getNextId(String alert, Map<String, String> extras);
}
