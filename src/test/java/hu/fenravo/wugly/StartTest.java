/*
 * Robolectric tests that run with the stub backend stopped. One launches the tutorial, checks the
 * splash and expects Help to open with no backend. The other checks that a screen visit and an
 * event reach the analytics Tracker stub's "GAv4" log.
 */
package hu.fenravo.wugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import hu.fenravo.wugly.net.tagging.TagManager;
import hu.fenravo.wugly.ui.activity.HelpActivity;
import hu.fenravo.wugly.ui.activity.TutorialActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import nl.fenravo.wugly.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenOpensHelpWhenNoBackendAnswers() throws Exception {
		// Stops the stub server, so no backend answers the app.
		Stubs.down();
		assertTrue(RuntimeEnvironment.getApplication() instanceof StaticContextApplication);
		ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
		final TutorialActivity activity = controller.get();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Held so that after the transition the test can check that this view was taken out of the
		// hierarchy.
		View splash = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(activity.isSplashShown());

		// peek does not consume the start, so the next line can still take it.
		Stubs.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());

		// Two virtual seconds for the splash to leave before its detachment is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(splash.getParent());
	}

	@Test
	public void aScreenVisitReachesTheTrackerWithThePrefixAndAnEventWithItsValue() throws Exception {
		Stubs.down();
		ShadowLog.clear();
		Robolectric.buildActivity(HelpActivity.class).setup();
		// The screen name is "Android/" plus the first entry of the NONET string array.
		String expected = "&cd=Android/" + RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.NONET)[0];
		// contains is used because the line also carries tid and &t before &cd.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains(expected)));

		TagManager.tagEvent("Video", "Play", "intro", 12);
		// endsWith requires these four pairs last and in this order, so the hit must not get &cd
		// appended: the Tracker stub adds &cd at the end when a screen name is set and the hit
		// lacks one.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.endsWith("&ec=Video &ea=Play &el=intro &ev=12")));
	}
}
