/*
 * Base broadcast receiver that gives subclasses a logging helper, tagging output with the
 * subclass's getTag value.
 */
package hu.fenravo.wugly.net.spns;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class AbstractBroadcastReceiver extends BroadcastReceiver
{
	protected abstract String getTag();

	/**
	 * Logs the action, then one key=value line per extra in a single entry, or NONE when the
	 * intent has no extras bundle; everything is logged at error level.
	 */
	protected void printExtras(Intent intent)
	{
		final String TAG = getTag();
		final String ACTION = intent.getAction();
		Log.e(TAG, "Action: " + ACTION);
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			StringBuilder bld = new StringBuilder(ACTION).append('\n');
			for (String key : extras.keySet())
				bld.append(key).append('=').append(extras.get(key)).append('\n');
			Log.e(TAG, "Extras got: " + bld.toString());
		}
		else
			Log.e(TAG, "Extras got: NONE");
	}
}
