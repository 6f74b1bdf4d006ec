/*
 * Receives push events from the GCM client library and turns them into local notifications and
 * in-app broadcasts. Message extras are URL-decoded, rendered by a notification builder stored in
 * PushPreferences or a basic default, then rebroadcast to this app's receivers. Registration
 * callbacks hand the ID to SPNS, which runs an SPNSRegisterConnection to PUT or DELETE it on the
 * server.
 */
package hu.bririlio.spns.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

public class SPNSIntentService extends GCMBaseIntentService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected String[] getSenderIds(Context context) {
		// Exactly one sender ID is returned, read from PushPreferences each time GCM asks.
		return new String[] { new PushPreferences(this).getGCMSender() };
	}

	@Override
	protected void onError(Context context, String error) {
		Log.e(getClass().getSimpleName(), "Error: " + error);
		// Listeners match the error broadcast by action plus the app's package name as a category.
		Intent broadcastIntent = new Intent(SPNS.ACTION_ERROR);
		broadcastIntent.putExtra(SPNS.INTENT_EXTRA_ERROR, error);
		broadcastIntent.addCategory(context.getPackageName());
		context.sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(getClass().getSimpleName(), "Message: " + intent.getStringExtra("alert"));
		// Every extra is URL-decoded as UTF-8. A key that fails is left out, and the other keys
		// are still decoded and broadcast.
		HashMap<String, String> extras = new HashMap<String, String>(intent.getExtras().size());
		Set<String> keys = intent.getExtras().keySet();
		for (String key : keys) {
			try {
				extras.put(key, URLDecoder.decode(intent.getStringExtra(key), "UTF-8"));
			} catch (Exception e) {
				Log.w(getClass().getSimpleName(), "Cannot decode extra " + key, e);
			}
		}
		NotificationManager notifManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		PushPreferences prefs = new PushPreferences(context);
		// A builder saved in preferences takes precedence; when none is stored, a
		// BasicPushNotificationBuilder is used.
		PushNotificationBuilder builder = (PushNotificationBuilder) prefs.getParcelable(SPNS.NOTIFICATION_BUILDER_KEY);
		if (builder == null) {
			builder = new BasicPushNotificationBuilder();
		}
		// A missing or undecodable alert, or a builder failure, only skips the notification; the
		// broadcast below is still sent.
		try {
			String alert = URLDecoder.decode(intent.getStringExtra(SPNS.EXTRA_ALERT), "UTF-8");
			Notification note = builder.buildNotification(context, alert, extras);
			// A builder may return null to post no notification while the broadcast still goes
			// out.
			if (note != null) {
				// Start from no defaults, then enable those the user has switched on
				note.defaults = 0;
				if (prefs.isSoundEnabled()) {
					note.defaults |= Notification.DEFAULT_SOUND;
				}
				if (prefs.isVibrateEnabled()) {
					note.defaults |= Notification.DEFAULT_VIBRATE;
				}
				if (prefs.isLightsEnabled()) {
					note.defaults |= Notification.DEFAULT_LIGHTS;
				}
				// The id comes from the builder; posting with an id already shown replaces that
				// notification instead of adding one.
				notifManager.notify(builder.getNextId(alert, extras), note);
			}
		} catch (Exception e) {
			Log.w(getClass().getSimpleName(), "Error building notification", e);
		}

		// Listeners get the decoded extras, not the raw ones from the incoming message. Only this
		// app's receivers get them.
		Intent broadcastIntent = new Intent(SPNS.ACTION_PUSHRECEIVED, intent.getData());
		broadcastIntent.setType(intent.getType());
		broadcastIntent.addCategory(context.getPackageName());
		broadcastIntent.setPackage(context.getPackageName());
		for (String key : extras.keySet()) {
			broadcastIntent.putExtra(key, extras.get(key));
		}
		context.sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(getClass().getSimpleName(), "Reg: " + registrationId);
		// SPNS is initialised with this context before the shared instance is used; the true flag
		// makes the connection PUT the ID.
		SPNS.init(context);
		SPNS.shared().executeConnection(new SPNSRegisterConnection(context, registrationId, true));
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(getClass().getSimpleName(), "Unreg: " + registrationId);
		// A null or empty ID skips the server call, so nothing is deleted and no unregistered
		// broadcast is sent.
		if (registrationId != null && registrationId.length() > 0) {
			SPNS.init(context);
			SPNS.shared().executeConnection(new SPNSRegisterConnection(context, registrationId, false));
		}
	}
}
