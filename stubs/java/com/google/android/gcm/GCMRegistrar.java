// Stand-in for the GCM client's GCMRegistrar (com.google.android.gcm): makes the registration token locally, no network.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The token is a new random string on each register and is kept in the app's SharedPreferences
 * "com.google.android.gcm" until unregister. The result reaches the app's GCMBaseIntentService as
 * a REGISTRATION intent, like the GCM service would send it.
 */
public final class GCMRegistrar {

	public static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final SecureRandom RANDOM = new SecureRandom();

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent result = new Intent(ACTION_REGISTRATION);
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			result.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		} else {
			String token = newToken();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, token).commit();
			result.putExtra(EXTRA_REGISTRATION_ID, token);
		}
		deliver(context, result);
	}

	public static void unregister(Context context) {
		String old = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, old));
	}

	/** The current token, "" when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void deliver(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	private static String newToken() {
		StringBuilder token = new StringBuilder("APA91b");
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
		for (int i = 0; i < 134; i++) {
			token.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return token.toString();
	}
}
