package hu.fenravo.wugly.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Base of the app's screens; keeps the alert dialog the screen shows.
 */
public class AppHockeyActivity extends Activity {

	protected AlertDialog mAlertDialog;

	/**
	 * Dismisses the alert dialog this screen shows, if any.
	 */
	public void hideAlert() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
	}
}
