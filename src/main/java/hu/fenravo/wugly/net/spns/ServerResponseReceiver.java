/*
 * Reacts to a finished push registration by initialising SpnsManager on alternate broadcasts,
 * tracked with a static flag.
 */
package hu.fenravo.wugly.net.spns;

import android.content.Context;
import android.content.Intent;

import hu.bririlio.spns.android.gcm.SPNS;

public class ServerResponseReceiver extends AbstractBroadcastReceiver
{
	private static final String TAG = "ServerResponseReceiver";
	private static boolean ONLY_TAG_UPDATE = false;

	@Override
	protected String getTag() { return TAG; }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		printExtras(intent);
		final String ACTION = intent.getAction();
		if (SPNS.ACTION_REGISTRATION_FINISHED.equals(ACTION))
		{
			// The flag alternates: the first finish sets it and calls init, the next only clears
			// it, and the third calls init again.
			if (ONLY_TAG_UPDATE)
				ONLY_TAG_UPDATE = false;
			else
			{
				ONLY_TAG_UPDATE = true;
				SpnsManager.init(context);
			}
		}
	}
}
