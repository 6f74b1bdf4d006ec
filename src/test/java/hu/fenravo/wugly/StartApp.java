/*
 * Starts the app from its launch intent under Robolectric and prints the splash's visible texts.
 * It then advances the main looper in small steps, following each activity start, until the
 * tutorial pager has pages or the screen is finishing, for at most 10 s of wall-clock time.
 * Finally it prints the visible texts of the screen it ended on.
 */
package hu.fenravo.wugly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.fenravo.wugly.R;

/**
 * Starts the app as Android would (the manifest's Application and launcher activity), lets the
 * splash pass and the backend answer, and prints what the screen then shows. Run it with the
 * README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = start(launch);
		ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
		System.out.println("Splash: " + screen.getClass().getSimpleName());
		// The splash is taken to be the decor's last child, laid over the content.
		print(decor.getChildAt(decor.getChildCount() - 1));
		// This is a wall-clock deadline, separate from the looper's virtual clock, which idleFor
		// moves on.
		long end = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < end) {
			// Moves the paused main looper's clock on by 100 ms and runs what falls due. Timers
			// such as the splash delay fire here, while backend answers come from other threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity consumes the intent. Each started activity is built and
			// becomes the screen, and the one before is not destroyed.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = start(next);
			}
			ViewPager pager = screen.findViewById(R.id.tutorial_pager);
			// && binds tighter than ||, so the loop stops on a pager with pages or on a finishing
			// screen.
			if (pager != null && pager.getAdapter().getCount() > 0 || screen.isFinishing()) {
				break;
			}
			// Real sleep gives background threads time to deliver before the next idle.
			Thread.sleep(50);
		}
		// Two more virtual seconds let delayed UI work finish before printing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		System.out.println("Screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView());
	}

	private static Activity start(Intent intent) throws Exception {
		// Needs an explicit component in the intent; a class that is not an Activity throws
		// ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		// An unshown view or one with an empty visible rectangle is skipped with its whole
		// subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
