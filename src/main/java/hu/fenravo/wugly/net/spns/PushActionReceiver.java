/*
 * Handles a push notification being opened. It reads the url extra and queues a BrowserActivity
 * target with that url on the NotificationManager singleton. It then either launches
 * TutorialActivity as the app's main entry in a new task, when no activity is current, or passes
 * the current activity to PushUtils.handlePushMessage. Intents with any other action are only
 * logged.
 */
package hu.fenravo.wugly.net.spns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import hu.fenravo.wugly.StaticContextApplication;
import hu.fenravo.wugly.ui.activity.BrowserActivity;
import hu.fenravo.wugly.ui.activity.TutorialActivity;
import hu.fenravo.wugly.utils.PushUtils;
import hu.bririlio.spns.android.gcm.SPNS;

public class PushActionReceiver extends AbstractBroadcastReceiver
{
	private static final String	TAG										= "PushActionReceiver";	
	private static final String EXTRA_URL				= "url";

	@Override
	protected String getTag() { return TAG; }

	@Override
    public void onReceive(Context context, Intent intent) {
		printExtras(intent);
		final String ACTION = intent.getAction();
		if (SPNS.ACTION_NOTIFICATION_OPENED.equals(ACTION)) {
            NotificationManager.NotificationData notifData = new NotificationManager.NotificationData();
            notifData.url = intent.getStringExtra(EXTRA_URL);
            NotificationManager.NotificationParent notifParent = new NotificationManager.NotificationParent();
            notifParent.clazz = BrowserActivity.class;
            notifParent.tag = BrowserActivity.class.getName() + "://" + notifData.url;
            // Queued before the branch below, so the entry already exists whichever path then
            // runs.
            NotificationManager.getInstance().queue(notifParent, notifData);

            // check if there're any activities in the activity stack
            Activity currentActivity = StaticContextApplication.getCurrentActivity();
            if (currentActivity == null) {
                // no activity in the stack, start default activity of the app
                Intent startIntent = new Intent(context, TutorialActivity.class);
                // Needed when starting an activity from a receiver's context, which is not an
                // activity.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startIntent.setAction(Intent.ACTION_MAIN);
                context.startActivity(startIntent);
            } else {
                PushUtils.handlePushMessage(currentActivity);
            }

        }
    }
}
