/*
 * Fetches the device's tag list from the SPNS API with GET and hands it to a listener through a
 * Handler. The network work happens in run, while the listener is called from handleMessage on the
 * thread whose Looper the Handler is bound to. A 200 reply delivers the parsed set; 404, other
 * codes and I/O failures deliver null.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPNSTagsRetrieverConnection extends SPNSConnection implements Handler.Callback {
	private SPNSTagsRetrieverListener listener;
	private Handler handler;

	public SPNSTagsRetrieverConnection(Context context, SPNSTagsRetrieverListener listener) {
		super(context);
		this.listener = listener;
		// Handler(this) binds to the constructing thread's Looper, so the object must be created
		// on a thread that has one.
		handler = new Handler(this);
	}

	@Override
	public void run() {
		StringBuilder urlBuilder = new StringBuilder(SPNS.API_URL);
		PushPreferences prefs = SPNS.shared().getPreferences();
		try {
			urlBuilder.append("apids/").append(prefs.getDeviceId()).append("/tags");
			HttpURLConnection conn = openConnection(new URL(urlBuilder.toString()), "GET", prefs.getSPNSSecret());
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String result = SPNSUtils.convertStreamToString(conn.getInputStream());
				HashSet<String> tags = new HashSet<String>();
				try {
					// Expects an object such as {"tags":["a","b"]}, giving the set {a, b}; a
					// missing tags key throws and is only logged, so the listener is not called.
					JSONArray jstags = new JSONObject(result).getJSONArray("tags");

					// An empty array still delivers an empty set, not null.
					if (jstags != null && jstags.length() > 0) {
						for (int i = 0; i < jstags.length(); i++) {
							tags.add(jstags.getString(i));
						}
					} else {
						Log.i(SPNS.class.getSimpleName(), "Tags json array is empty.");
					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = tags;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "Error parsing tags", e);
				}
			} else {
				// The listener gets a null result for every non-200 reply: here for 404, in the
				// catch below for the others and for a failed connection.
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					handler.sendEmptyMessage(0);
					Log.w(SPNS.class.getSimpleName(), "Device not yet registered.");
				} else {
					throw new IOException("Bad response code: " + responseCode);
				}
			}
		} catch (IOException e) {
			handler.sendEmptyMessage(0);
			Log.e(SPNS.class.getSimpleName(), "Error retrieving tags", e);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (listener != null) {
			// The what code is not checked: empty messages carry a null obj, which reaches the
			// listener as null.
			listener.tagsRetrieved((Set<String>) msg.obj);
		}
		return true;
	}
}
