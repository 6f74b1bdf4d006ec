/*
 * Sends a device token to the SPNS API, registering it with PUT or removing it with DELETE at
 * apids/<token>. A registration body lists the saved tags and, when quiet time is on, its interval
 * and the device time zone. Each run ends in one broadcast, with an error extra on failure.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPNSRegisterConnection extends SPNSConnection {
	/**
	 * 24-hour clock in US locale, so five past ten at night is sent as "22:05" whatever the device
	 * language.
	 */
	private final SimpleDateFormat TIMEFORMAT = new SimpleDateFormat("HH:mm", Locale.US);
	private String token;
	private boolean register;

	public SPNSRegisterConnection(Context context, String token, boolean register) {
		super(context);
		this.token = token;
		this.register = register;
	}

	@Override
	public void run() {
		StringBuilder urlBuilder = new StringBuilder(SPNS.API_URL);
		OutputStream os = null;
		JSONObject jso = new JSONObject();

		Intent resultIntent = new Intent(register ? SPNS.ACTION_REGISTRATION_FINISHED : SPNS.ACTION_UNREGISTERED);
		resultIntent.addCategory(context.getPackageName());
		PushPreferences prefs = SPNS.shared().getPreferences();
		// The stored device ID is cleared before the request, whether it then succeeds or not.
		prefs.remove("deviceId");
		try {
			urlBuilder.append("apids/").append(token);
			HttpURLConnection conn = openConnection(new URL(urlBuilder.toString()), register ? "PUT" : "DELETE", prefs.getSPNSSecret());
			// Only a registration carries a body (tags and quiet time)
			if (register) {
				if (prefs.getTags() != null && prefs.getTags().size() > 0) {
					jso.put("tags", new JSONArray(prefs.getTags()));
				}
				if (prefs.getQuietTimeEnabled()) {
					JSONObject qtjso = new JSONObject();
					// Index 0 is the start and index 1 the end; 22:00 to 07:00 gives
					// {"start":"22:00","end":"07:00"}, plus the default zone ID under tz.
					Date[] interval = prefs.getQuietTimeInterval();
					qtjso.put("start", TIMEFORMAT.format(interval[0]));
					qtjso.put("end", TIMEFORMAT.format(interval[1]));
					jso.put("quiettime", qtjso);
					jso.put("tz", TimeZone.getDefault().getID());
				}
				os = conn.getOutputStream();
				os.write(jso.toString().getBytes());
			}
			// Only 200, 201 and 204 count as success; any other code becomes an IOException so it
			// reaches the error path.
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
				throw new IOException("Bad response code: " + responseCode);
			}
		} catch (IOException e) {
			resultIntent.putExtra("error", e.getMessage());
			Log.e(SPNS.class.getSimpleName(), "Error sending deviceToken", e);
		} catch (JSONException e) {
			// JSON errors set the error extra but are not logged.
			resultIntent.putExtra("error", e.getMessage());
		} finally {
			// Sent for success and failure alike; listeners tell them apart by the error extra.
			context.sendBroadcast(resultIntent);
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Reports every message as unhandled.
		return false;
	}
}
