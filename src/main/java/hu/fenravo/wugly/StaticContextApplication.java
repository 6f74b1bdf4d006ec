/*
 * Sets up process-wide state when the app starts and serves it through static getters: the
 * application instance for context and resources, and the activity last resumed, tracked through
 * its own lifecycle callbacks. onCreate stores the instance first, then runs the parent setup,
 * registers the callbacks, fills the shared typefaces, and starts the image loader, push and the
 * SDK.
 */
package hu.fenravo.wugly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valtatec.sdk.valtatecApplication;

import hu.fenravo.wugly.net.spns.SpnsManager;

import nl.fenravo.wugly.R;

/**
 * The app's Application: serves the application context and resources statically, knows the
 * resumed activity, sets the screens' typefaces, and starts the image loader, push and the valtaTec SDK.
 */
public class StaticContextApplication extends valtatecApplication implements Application.ActivityLifecycleCallbacks {

	private static StaticContextApplication sInstance;

	private static Activity sCurrentActivity;

	@Override
	public void onCreate() {
		// Stored before super.onCreate, so the static getters already work during the parent's
		// setup.
		sInstance = this;
		super.onCreate();
		registerActivityLifecycleCallbacks(this);

		Typefaces.SansNormal = Typeface.create("sans-serif", Typeface.NORMAL);
		Typefaces.SansLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		Typefaces.RobotoBold = Typeface.create("sans-serif", Typeface.BOLD);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		SpnsManager.init(this);
		SpnsManager.enablePush();

		// The credentials are set before the refresh that uses them.
		valtaTecSetClientAndSecret(getString(R.string.valtatec_client_id), getString(R.string.valtatec_client_secret));
		valtaTecRefresh();
	}

	public static Context getAppContext() {
		// Null before onCreate runs; the other static getters then throw NullPointerException.
		return sInstance;
	}

	public static Resources getStaticResources() {
		return sInstance.getResources();
	}

	public static String getStaticString(int resId) {
		return sInstance.getString(resId);
	}

	public static String[] getStaticArray(int resId) {
		return sInstance.getResources().getStringArray(resId);
	}

	public static boolean getStaticBoolean(int resId) {
		return sInstance.getResources().getBoolean(resId);
	}

	/**
	 * The activity in front, or null when none is resumed.
	 */
	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The newest resumed activity replaces any earlier one.
		sCurrentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Clears only if the paused activity is still the one recorded, so a later resume is not
		// undone.
		if (sCurrentActivity == activity) {
			sCurrentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
