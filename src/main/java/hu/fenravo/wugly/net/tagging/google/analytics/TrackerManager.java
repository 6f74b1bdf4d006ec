/*
 * Creates one Google Analytics instance and one Tracker per TRACKER_TYPE on demand, and caches the
 * trackers in an EnumMap. Callers get the singleton through getInstance and then send screen views
 * or events. Both send methods hold LOCK_OBJ, the same lock that guards singleton creation. As a
 * result, the tracker map and each tracker's screen-name field are used by one thread at a time.
 */
package hu.fenravo.wugly.net.tagging.google.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import hu.fenravo.wugly.StaticContextApplication;

import java.util.EnumMap;
import java.util.Map;

import nl.fenravo.wugly.R;

public class TrackerManager
{
	private com.google.android.gms.analytics.GoogleAnalytics
			mAnalytics;
	
	private Map<TRACKER_TYPE, Tracker> mTrackerMap;
	
	private static final Object LOCK_OBJ = new Object();
	
	private static TrackerManager sInstance;
	

	public enum TRACKER_TYPE
	{
		TRACKER_1;

		/**
		 * Maps each constant to its string resource id; a constant not listed in the switch yields
		 * 0.
		 */
		private int getTrackerIdRes()
		{
			int ret = 0;
			switch (this)
			{
				case TRACKER_1:
					ret = R.string.GA_trackerid;
					break;
			}
			return ret;
		}

		public String getTrackerId()
		{
			final int trackerResId = getTrackerIdRes();
			return StaticContextApplication.getStaticString(trackerResId);
		}
	}

	
	public static final String PREFIX = StaticContextApplication.getStaticString(R.string.prefix);

	/**
	 * When the GA_debug resource is true, setDryRun stops hits from being delivered to the
	 * analytics service.
	 */
	public static final boolean DRY_RUN = StaticContextApplication.getStaticBoolean(R.bool.GA_debug);
	
	private TrackerManager()
	{
		Context context = StaticContextApplication.getAppContext();
		// Get the GoogleAnalytics singleton.
		mAnalytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
		mAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		mAnalytics.setDryRun(DRY_RUN);
		mTrackerMap = new EnumMap<TRACKER_TYPE, Tracker>(
				TRACKER_TYPE.class);
	}

	private Tracker getTracker(TRACKER_TYPE id)
	{
		Tracker t;
		// Callers hold LOCK_OBJ. The first request for a type builds its tracker from the resource
		// id, and later requests reuse the cached tracker.
		if (!mTrackerMap.containsKey(id))
		{
			t = mAnalytics.newTracker(id.getTrackerId());
			mTrackerMap.put(id, t);
		}
		else
		{
			t = mTrackerMap.get(id);
		}
		return t;
	}

	public static TrackerManager getInstance()
	{
		if (sInstance == null)
		{
			synchronized (LOCK_OBJ)
			{
				// The second null check, made inside the lock, stops two threads that both saw
				// null from each building an instance.
				if (sInstance == null)
				{
					sInstance = new TrackerManager();
				}
			}
		}
		return sInstance;
	}

	void send(TRACKER_TYPE id, String scrname)
	{
		synchronized (LOCK_OBJ)
		{
			Tracker t = getTracker(id);
			// The screen name is set only for this hit and cleared afterwards, so later event hits
			// on the same tracker do not carry it. For example, with PREFIX "app_" and name
			// "HELP", the screen sent is "app_HELP".
			t.setScreenName(PREFIX + scrname);
			t.send(new HitBuilders.AppViewBuilder().build());
			t.setScreenName(null);
		}
	}

	void send(TRACKER_TYPE id, String category, String action, String label, long value)
	{
		synchronized (LOCK_OBJ)
		{
			Tracker t = getTracker(id);
			t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
					.setLabel(label).setValue(value).build());
		}
	}
}
