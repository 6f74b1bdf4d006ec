/*
 * Static helpers. install posts CONTENT_DOWNLOADED to the given handler from a new background
 * thread, and showHelp finds a stored help entry by its identifier and opens it in
 * BrowserActivity.
 */
package hu.fenravo.wugly.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import hu.fenravo.wugly.data.entities.Help;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;
import hu.fenravo.wugly.ui.activity.BrowserActivity;

import java.util.List;

public class ContentUtils {

	public final static int CONTENT_DOWNLOADED = 0x01;

	public static void install(final String assetFolder, final Handler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The message goes onto the handler's queue, so the receiver runs on the handler's
				// own thread and not on this worker thread.
				handler.sendMessage(Message.obtain(handler, CONTENT_DOWNLOADED));
			}
		});
		thread.start();
	}

	public static void showHelp(Context context, String identifier) {
		List<Help> array = ApplicationPreferences.getInstance()
				.getHelpContent();
		Help item = null;

		int i = 0;
		// A linear scan that stops at the first entry whose identifier matches case-insensitively;
		// later entries with the same identifier are ignored.
		while (item == null && i < array.size()) {
			if (array.get(i).identifier.equalsIgnoreCase(identifier)) {
				item = array.get(i);
			}
			i++;
		}
		// With no match nothing is opened, and the call returns silently.
		if (item != null) {
			Intent intent =  new Intent(context, BrowserActivity.class);
			intent.putExtra("INTENT_MODE", "help");
			intent.putExtra("INTENT_HELP_TITLE", item.title);
			intent.putExtra("INTENT_CONTENT", item.text);
			intent.putExtra("HELP_ID", identifier);
			context.startActivity(intent);
		}
	}

}
