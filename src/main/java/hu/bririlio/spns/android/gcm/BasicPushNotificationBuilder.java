package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.util.Map;

public class BasicPushNotificationBuilder implements PushNotificationBuilder {
	/**
	 * Shared by all builders of the process; a builder is read back from the preferences for
	 * every message, so the count cannot live in the instance.
	 */
	private static int lastId = (int) (System.currentTimeMillis() / 1000);

	public String appName;
	public int iconDrawableId;

	public BasicPushNotificationBuilder() {
	}

	private BasicPushNotificationBuilder(Parcel in) {
		appName = in.readString();
		iconDrawableId = in.readInt();
	}

	private static synchronized int newId() {
		return ++lastId;
	}

	/**
	 * Opening the notification broadcasts ACTION_NOTIFICATION_OPENED with the message's extras to
	 * this app only.
	 */
	@Override
	public Notification buildNotification(Context context, String alert, Map<String, String> extras) {
		Intent openIntent = new Intent(SPNS.ACTION_NOTIFICATION_OPENED);
		openIntent.addCategory(context.getPackageName());
		openIntent.setPackage(context.getPackageName());
		for (Map.Entry<String, String> extra : extras.entrySet()) {
			openIntent.putExtra(extra.getKey(), extra.getValue());
		}
		// Extras do not tell pending intents apart, so each message gets its own request code.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, newId(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.Builder(context)
				.setSmallIcon(iconDrawableId)
				.setContentTitle(appName)
				.setContentText(alert)
				.setTicker(alert)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();
	}

	@Override
	public int getNextId(String alert, Map<String, String> extras) {
		return newId();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeInt(iconDrawableId);
	}

	public static final Parcelable.Creator<BasicPushNotificationBuilder> CREATOR = new Parcelable.Creator<BasicPushNotificationBuilder>() {
		@Override
		public BasicPushNotificationBuilder createFromParcel(Parcel in) {
			return new BasicPushNotificationBuilder(in);
		}

		@Override
		public BasicPushNotificationBuilder[] newArray(int size) {
			return new BasicPushNotificationBuilder[size];
		}
	};
}
