/*
 * Adds or removes one tag for the device on the SPNS API, using the HTTP method given by the
 * caller, and mirrors a successful change in the locally stored tag set. A tags-updated broadcast
 * follows every attempt, carrying an error extra on failure.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class SPNSTagsEditConnection extends SPNSConnection {
	private String tag;
	private String method;

	public SPNSTagsEditConnection(Context context, String tag, String method) {
		super(context);
		this.tag = tag;
		this.method = method;
	}

	@Override
	public void run() {
		StringBuilder urlBuilder = new StringBuilder(SPNS.API_URL);
		PushPreferences prefs = SPNS.shared().getPreferences();
		Intent resultIntent = new Intent(SPNS.SPNS_ACTION_SERVER_TAGSUPDATED);
		resultIntent.addCategory(context.getPackageName());
		try {
			// Device abc and tag news give apids/abc/tags/news after the base URL.
			urlBuilder.append("apids/").append(prefs.getDeviceId()).append("/tags/").append(tag);
			HttpURLConnection conn = openConnection(new URL(urlBuilder.toString()), method, prefs.getSPNSSecret());
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				Set<String> tags = prefs.getTags();
				if (tags == null) {
					tags = new HashSet<String>();
				}
				if ("PUT".equals(method)) {
					tags.add(tag);
				} else {
					tags.remove(tag);
				}
				prefs.setTags(tags);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				Log.w(SPNS.class.getSimpleName(), "Device not yet registered.");
			} else {
				throw new IOException("Bad response code: " + responseCode);
			}
		} catch (IOException e) {
			resultIntent.putExtra("error", e.getMessage());
			Log.e(SPNS.class.getSimpleName(), "Error updating tag " + tag, e);
		} finally {
			context.sendBroadcast(resultIntent);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
