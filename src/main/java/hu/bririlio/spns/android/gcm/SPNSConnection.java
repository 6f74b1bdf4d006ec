package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class SPNSConnection implements Runnable, Handler.Callback {
	private static final int TIMEOUT = 30000;

	protected Context context;

	public SPNSConnection(Context context) {
		this.context = context;
	}

	/**
	 * Opens a JSON request to the push server carrying the app secret; PUT and POST get a body.
	 */
	protected HttpURLConnection openConnection(URL url, String method, String secret) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("X-SPNS-Secret", secret);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		conn.setDoOutput("PUT".equals(method) || "POST".equals(method));
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
