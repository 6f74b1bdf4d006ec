/*
 * Keeps the push library's settings in one app-private SharedPreferences file: the sender id and
 * secret that SPNS copies from manifest meta-data, tags, on/off flags, quiet-time bounds and any
 * Parcelable, such as the notification builder, stored as a Base64 string. Each setter commits at
 * once, and each getter supplies a default for a missing key. getDeviceId falls back to
 * GCMRegistrar when no id was stored.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PushPreferences {
	private static final String PREFS_NAME = "hu.bririlio.spns.android.gcm.PushPreferences";

	private static final String KEY_GCM_SENDER = "gcmSender";
	private static final String KEY_SPNS_SECRET = "spnsSecret";
	private static final String KEY_TAGS = "tags";
	private static final String KEY_QUIET_TIME_ENABLED = "quietTimeEnabled";
	private static final String KEY_QUIET_TIME_START = "quietTimeStart";
	private static final String KEY_QUIET_TIME_END = "quietTimeEnd";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_PUSH_ENABLED = "pushEnabled";
	private static final String KEY_SOUND_ENABLED = "soundEnabled";
	private static final String KEY_VIBRATE_ENABLED = "vibrateEnabled";
	private static final String KEY_LIGHTS_ENABLED = "lightsEnabled";

	private Context context;
	private SharedPreferences prefs;

	public PushPreferences(Context context) {
		this.context = context;
		// MODE_PRIVATE keeps the file readable by this app only; instances opened with this name
		// read the same stored values.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getGCMSender() {
		return prefs.getString(KEY_GCM_SENDER, null);
	}

	public void setGCMSender(String sender) {
		// commit writes before returning, so the value is stored even if the process ends right
		// after.
		prefs.edit().putString(KEY_GCM_SENDER, sender).commit();
	}

	public String getSPNSSecret() {
		return prefs.getString(KEY_SPNS_SECRET, null);
	}

	public void setSPNSSecret(String secret) {
		prefs.edit().putString(KEY_SPNS_SECRET, secret).commit();
	}

	/**
	 * A copy of the stored tags, null when they were never set.
	 */
	public Set<String> getTags() {
		Set<String> tags = prefs.getStringSet(KEY_TAGS, null);
		// Copied because the set that getStringSet returns must not be modified.
		return tags == null ? null : new HashSet<String>(tags);
	}

	public void setTags(Set<String> tags) {
		// Copying stores a snapshot, so later changes to the caller's set are not saved; a null
		// set throws from the HashSet constructor.
		prefs.edit().putStringSet(KEY_TAGS, new HashSet<String>(tags)).commit();
	}

	public boolean getQuietTimeEnabled() {
		return prefs.getBoolean(KEY_QUIET_TIME_ENABLED, false);
	}

	/**
	 * Start and end of the quiet time.
	 */
	public Date[] getQuietTimeInterval() {
		// Missing bounds default to 0, the epoch, so an unset interval reads as two equal dates.
		return new Date[] { new Date(prefs.getLong(KEY_QUIET_TIME_START, 0)), new Date(prefs.getLong(KEY_QUIET_TIME_END, 0)) };
	}

	/**
	 * The id the device registered under: the stored device id if there is one, else the GCM
	 * registration id.
	 */
	public String getDeviceId() {
		String deviceId = prefs.getString(KEY_DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = GCMRegistrar.getRegistrationId(context);
		}
		return deviceId;
	}

	public void remove(String key) {
		// Takes any key, so it also deletes a stored Parcelable such as the notification builder.
		prefs.edit().remove(key).commit();
	}

	/**
	 * Stores the object as its marshalled Parcel, Base64-encoded.
	 */
	public void putParcelable(String key, Parcelable value) {
		Parcel parcel = Parcel.obtain();
		try {
			// writeParcelable records the object's class name before its fields, which lets
			// getParcelable rebuild it without knowing the type.
			parcel.writeParcelable(value, 0);
			prefs.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).commit();
		} finally {
			// recycle in finally returns the parcel to the pool even when writing fails.
			parcel.recycle();
		}
	}

	/**
	 * The object stored under the key, null when there is none.
	 */
	public Parcelable getParcelable(String key) {
		String encoded = prefs.getString(key, null);
		if (encoded == null) {
			return null;
		}
		byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the position at the end of the data, so it is reset before
			// reading.
			parcel.setDataPosition(0);
			// This class loader finds the stored class and its CREATOR, for example
			// BasicPushNotificationBuilder.
			return parcel.readParcelable(PushPreferences.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	public boolean isPushEnabled() {
		// Push, sound, vibration and lights all default to off until a setter stores true.
		return prefs.getBoolean(KEY_PUSH_ENABLED, false);
	}

	public void setPushEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_PUSH_ENABLED, enabled).commit();
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean(KEY_SOUND_ENABLED, false);
	}

	public void setSoundEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_SOUND_ENABLED, enabled).commit();
	}

	public boolean isVibrateEnabled() {
		return prefs.getBoolean(KEY_VIBRATE_ENABLED, false);
	}

	public void setVibrateEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_VIBRATE_ENABLED, enabled).commit();
	}

	public boolean isLightsEnabled() {
		return prefs.getBoolean(KEY_LIGHTS_ENABLED, false);
	}

	public void setLightsEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_LIGHTS_ENABLED, enabled).commit();
	}
}
