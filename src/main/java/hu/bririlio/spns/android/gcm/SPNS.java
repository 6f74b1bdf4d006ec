package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class SPNS {
	/**
	 * Base URL of the push server; the connections append "apids/...". A system property can
	 * point it elsewhere, it is read once when this class loads.
	 */
	public static final String API_URL = System.getProperty("spns.api", "https://push-api.example/api/");

	private static final String ACTION_PREFIX = "hu.bririlio.spns.android.gcm.";
	public static final String ACTION_ERROR = ACTION_PREFIX + "ERROR";
	public static final String ACTION_PUSHRECEIVED = ACTION_PREFIX + "PUSHRECEIVED";
	public static final String ACTION_REGISTRATION_FINISHED = ACTION_PREFIX + "REGISTRATION_FINISHED";
	public static final String ACTION_UNREGISTERED = ACTION_PREFIX + "UNREGISTERED";
	public static final String ACTION_NOTIFICATION_OPENED = ACTION_PREFIX + "NOTIFICATION_OPENED";
	public static final String SPNS_ACTION_SERVER_TAGSUPDATED = ACTION_PREFIX + "SERVER_TAGSUPDATED";

	public static final String INTENT_EXTRA_ERROR = "error";
	public static final String EXTRA_ALERT = "alert";
	public static final String NOTIFICATION_BUILDER_KEY = "notificationBuilder";

	private static final String META_GCM_SENDER = "hu.bririlio.spns.GCM_SENDER";
	private static final String META_SECRET = "hu.bririlio.spns.SECRET";

	private static SPNS instance;

	private Context context;
	private PushPreferences preferences;

	/**
	 * Creates the shared instance on the first call; later calls do nothing.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new SPNS(context.getApplicationContext());
		}
	}

	public static SPNS shared() {
		return instance;
	}

	private SPNS(Context context) {
		this.context = context;
		preferences = new PushPreferences(context);
		// The sender id and the secret come from the application's manifest meta-data.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				// A numeric sender id may come back as a number, so it is read as an object.
				Object sender = metaData.get(META_GCM_SENDER);
				if (sender != null) {
					preferences.setGCMSender(sender.toString());
				}
				Object secret = metaData.get(META_SECRET);
				if (secret != null) {
					preferences.setSPNSSecret(secret.toString());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(SPNS.class.getSimpleName(), "Cannot read meta-data", e);
		}
	}

	public static void enablePush() {
		SPNS spns = shared();
		spns.preferences.setPushEnabled(true);
		GCMRegistrar.register(spns.context, spns.preferences.getGCMSender());
	}

	public static void disablePush() {
		SPNS spns = shared();
		spns.preferences.setPushEnabled(false);
		GCMRegistrar.unregister(spns.context);
	}

	public static boolean isPushEnabled() {
		return shared().preferences.isPushEnabled();
	}

	/**
	 * Runs the connection on a new background thread.
	 */
	public void executeConnection(SPNSConnection connection) {
		new Thread(connection).start();
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Stores the builder, so SPNSIntentService uses it for the notifications of later messages.
	 */
	public void setNotificationBuilder(PushNotificationBuilder builder) {
		preferences.putParcelable(NOTIFICATION_BUILDER_KEY, builder);
	}
}
