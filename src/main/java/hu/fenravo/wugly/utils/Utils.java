package hu.fenravo.wugly.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import hu.fenravo.wugly.StaticContextApplication;
import hu.fenravo.wugly.ui.activity.HelpActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class helping to speed up programming common tasks
 * 
 * 
 */
public class Utils {

	/**
	 * Buffer size to copy
	 */
	private static final int BUFFER_SIZE = 32 * 1024;

	/**
	 * Prefix tag for every log tag
	 */
	private static final String PRETAG = "Wugly-";

	/**
	 * Log tag
	 */
	private static final String TAG = makeTag(Utils.class);

	/**
	 * PREF: Whether the app is started for the first time
	 */
	public static final String PREFS_FIRST_START = "Preferences::FirstStart";

	/**
	 * String representation of the NULL
	 */
	public static final String NULL = "null";

	/**
	 * Creating a tag for the logger
	 * 
	 * @param clazz
	 *            The referred class
	 * @return The generated tag
	 */
	public static String makeTag(Class<?> clazz) {
		// Example: Utils gives "Wugly-Utils".
		return PRETAG + clazz.getSimpleName();
	}

	/**
	 * Copies the input stream to the output stream
	 * 
	 * @param is
	 *            Input stream
	 * @param os
	 *            Output
	 */
	public static void copyStream(InputStream is, OutputStream os) {
		// Errors are logged, not thrown, and neither stream is closed here.
		try {
			byte[] bytes = new byte[BUFFER_SIZE];

			int count = is.read(bytes, 0, BUFFER_SIZE);
			// read returns -1 at end of stream; a count of 0 writes nothing and reads again.
			while (count > -1) {
				os.write(bytes, 0, count);
				count = is.read(bytes, 0, BUFFER_SIZE);
			}

			os.flush();

		} catch (Exception ex) {
			Log.e(TAG, "Can not read/write the streams", ex);
		}
	}

	/**
	 * Returns with the online status: TRUE on online otherwise FALSE
	 * @return
	 */
	public static boolean isOnline() {
		// Online means Wi-Fi or mobile is connected; no other network type is checked.
		ConnectivityManager cm = (ConnectivityManager) StaticContextApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni_w = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ni_m = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (ni_w != null && ni_w.isConnected()) || (ni_m != null && ni_m.isConnected());
	}

	/**
	 * Returns with true when the app started first time
	 * @return
	 */
	public static boolean isFirstStart() {
		Context context = StaticContextApplication.getAppContext();
		// Defaults to true, so a missing key counts as a first start until defuseFirstStart saves
		// false.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFS_FIRST_START, true);
	}

	/**
	 * Clears the first start flag; returns true when the change was saved
	 * @return
	 */
	public static boolean defuseFirstStart() {
		Context context = StaticContextApplication.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously and returns whether the write succeeded.
		return prefs.edit().putBoolean(PREFS_FIRST_START, false)
				.commit();
	}

	/**
	 * Transform the DP to PX base on the DENSITY
	 * 
	 * @param value
	 *            DP
	 * @return PX
	 */
	public static int getDip(int value) {
		Context context = StaticContextApplication.getAppContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The cast truncates: at density 1.5, 3 dp is 4.5 px and becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, dm);
	}
	
	/**
	 * Transform the DP to PX base on the DENSITY
	 * 
	 * @param value
	 *            DP
	 * @return PX
	 */
	public static float getDip(float value) {
		Context context = StaticContextApplication.getAppContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, dm);
	}

	/**
	 * Returns with the name of the version
	 * 
	 * @return Name of the version on success otherwise null
	 */
	public static String getVersionName() {
		// Stays null if the package lookup fails.
		String versionName = null;
		try {
			Context context = StaticContextApplication.getAppContext();
			PackageManager manager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, "Can not find the specified package", ex);
		}

		return versionName;
	}

	/**
	 * Safe closes the stream
	 * 
	 * @param stream
	 * @param errorMessage
	 */
	public static void closeInputStream(InputStream stream, String errorMessage) {
		// Null is accepted and ignored; close failures are logged with errorMessage instead of
		// thrown.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {
				Log.e(TAG, errorMessage, ex);
			}
		}
	}

	/**
	 * Safe closes the stream
	 * 
	 * @param stream
	 * @param errorMessage
	 */
	public static void closeOutputStream(OutputStream stream, String errorMessage) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {
				Log.e(TAG, errorMessage, ex);
			}
		}
	}

	/**
	 * Returns with TRUE when the app is in debug mode
	 * @return
	 */
	public static boolean isDebugByManifestFile() {
		boolean debugMode = false;

		try {
			Context context = StaticContextApplication.getAppContext();
	        PackageInfo packageInfo = 
	            context.getPackageManager().getPackageInfo(
	            		context.getPackageName(), 0);
	        // Debuggable builds count as debug. Otherwise a version name containing "debug" in any
	        // case also counts, e.g. "1.0-DEBUG".
	        debugMode = (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	        if (!debugMode) {
	            debugMode = packageInfo.versionName.toLowerCase().contains("debug");
	        }
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, "Can not find this name", ex);
		}
        
		return debugMode;
	}
	
	/**
	 * Skipped while HelpActivity reports it is already showing; the result comes back with request
	 * code HelpActivity.REQUEST_HELP.
	 */
	public static void showHelpScreen(Activity context) {
		if(!HelpActivity.isShowing){
			Intent intent = new Intent(context, HelpActivity.class);
			context.startActivityForResult(intent, HelpActivity.REQUEST_HELP);
		}
	}
}
