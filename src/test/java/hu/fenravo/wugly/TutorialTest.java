/*
 * Robolectric tests of the tutorial screen against the stub backend. They cover the pages and
 * indicator, a backend error toast, the login and register buttons online and offline, forwarding
 * a logged-in user, page flips by message, and beacon broadcasts. A plain MessageHandler test is
 * also included. setUp leaves the server running with content enabled and the user logged out, and
 * startWithPages builds the activity and waits until the backend's pages are in the pager.
 */
package hu.fenravo.wugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import hu.fenravo.wugly.messages.Action;
import hu.fenravo.wugly.messages.GenericMessage;
import hu.fenravo.wugly.messages.MessageFlipPage;
import hu.fenravo.wugly.messages.MessageHandler;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;
import hu.fenravo.wugly.ui.CirclePageIndicator;
import hu.fenravo.wugly.ui.activity.BrowserActivity;
import hu.fenravo.wugly.ui.activity.HelpActivity;
import hu.fenravo.wugly.ui.activity.TutorialActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import nl.fenravo.wugly.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/**
	 * Set by startWithPages; a second call replaces both fields.
	 */
	private ActivityController<TutorialActivity> mController;
	private ViewPager mPager;

	@Before
	public void setUp() throws Exception {
		// up starts the static server only once, so a previous test's contentsError must be
		// cleared here.
		Stubs.up().contentsError = null;
		// A logged-in user would be sent to the browser on resume, see
		// aLoggedInUserIsSentToTheBrowserOnResume.
		ApplicationPreferences.getInstance().userLoggedIn(false);
	}

	private TutorialActivity startWithPages() throws Exception {
		mController = Robolectric.buildActivity(TutorialActivity.class).setup();
		mPager = mController.get().findViewById(R.id.tutorial_pager);
		// Fails after 10 s if the pages never arrive from the backend.
		Stubs.idleUntil(() -> mPager.getAdapter().getCount() > 0);
		return mController.get();
	}

	@Test
	public void pagesFromTheBackendAreShownWithOneCirclePerPageAndTheShownPageIsTagged() throws Exception {
		ShadowLog.clear();
		TutorialActivity activity = startWithPages();
		// The stub backend's data holds three pages.
		assertEquals(3, mPager.getAdapter().getCount());
		// Page views are added by the pager only after its pages exist, so this waits again.
		Stubs.idleUntil(() -> mPager.getChildCount() > 0);
		TextView title = mPager.getChildAt(0).findViewById(R.id.tutorial_title);
		assertEquals("Scan een code", title.getText().toString());

		CirclePageIndicator indicator = activity.findViewById(R.id.tutorial_pager_indicator);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
		// Robolectric's canvas shadow records each drawCircle, so the 3 below is one circle per
		// page.
		indicator.draw(canvas);
		assertEquals(3, shadowOf(canvas).getCirclePaintHistoryCount());

		// Once the first page is shown, a hit with screen name Android/Tutorial/1 is logged.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("&cd=Android/Tutorial/1")));
	}

	@Test
	public void aBackendErrorIsShownAsAToast() throws Exception {
		// With contentsError set the stub answers with an error, which the activity shows as a
		// toast; idleUntil fails after 10 s without it.
		Stubs.up().contentsError = "Onderhoud";
		Robolectric.buildActivity(TutorialActivity.class).setup();
		Stubs.idleUntil(() -> "Onderhoud".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginOpensTheBrowserOnlineAndHelpOffline() throws Exception {
		TutorialActivity activity = startWithPages();
		activity.findViewById(R.id.tutorial_login_button).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://app.scanhub.example/profile/redirect/", browser.getStringExtra(BrowserActivity.INTENT_URL));
		assertEquals(BrowserActivity.MODE_NORMAL, browser.getStringExtra(BrowserActivity.INTENT_MODE));
		// An online login both starts the browser and finishes the tutorial.
		assertTrue(activity.isFinishing());

		// A second tutorial, built while the first one lingers; the pager and controller fields
		// now point to it.
		TutorialActivity offline = startWithPages();
		Network.offline();
		offline.findViewById(R.id.tutorial_register_button).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
		// Offline, Help opens and the tutorial stays open.
		assertTrue(!offline.isFinishing());
	}

	@Test
	public void aLoggedInUserIsSentToTheBrowserOnResume() throws Exception {
		// Set before setup, so the forward happens during the resume inside setup.
		ApplicationPreferences.getInstance().userLoggedIn(true);
		// No page wait here: the assertions need only the start and the finishing flag.
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFlipMessageTurnsThePageOnlyWhileTheTutorialIsInFront() throws Exception {
		startWithPages();
		MessageHandler messages = AppData.getMessageHandler();
		messages.sendMessage(new MessageFlipPage());
		// Asserted right after sendMessage, so the flip must happen inside that call: page 0
		// becomes 1.
		assertEquals(1, mPager.getCurrentItem());

		mController.pause();
		messages.sendMessage(new MessageFlipPage());
		// Paused, the second flip is ignored and the page stays at 1.
		assertEquals(1, mPager.getCurrentItem());
	}

	@Test
	public void theTutorialLogsBeaconUpdatesUntilItIsDestroyed() throws Exception {
		Intent update = new Intent("com.valtatec.sdk.event.beaconsupdate");
		startWithPages();
		ShadowLog.clear();
		// sendBroadcastSync delivers on this thread before returning, so the "TEST" lines can be
		// counted at once.
		LocalBroadcastManager.getInstance(mController.get()).sendBroadcastSync(update);
		int listening = ShadowLog.getLogsForTag("TEST").size();
		assertTrue(listening > 0);

		mController.pause().stop().destroy();
		ShadowLog.clear();
		LocalBroadcastManager.getInstance(mController.get()).sendBroadcastSync(update);
		// After destroy exactly one line fewer appears: the tutorial's receiver gave one line, and
		// whatever else logs under "TEST" still does.
		assertEquals(listening - 1, ShadowLog.getLogsForTag("TEST").size());
	}

	/**
	 * A minimal message type; the handler registers actions per message class.
	 */
	static class Note extends GenericMessage<String> {
		Note(String content) {
			super(content);
		}
	}

	@Test
	public void aGenericMessageHandsItsContentToTheRegisteredActionsUntilUnregistered() {
		// A fresh handler, separate from the one AppData gives.
		final MessageHandler messages = new MessageHandler();
		final List<Object> got = new ArrayList<Object>();
		final Object recipient = new Object();
		// The action unregisters while the message is dispatched.
		messages.register(Note.class, recipient, new Action() {
			@Override
			public void onAction(Object data) {
				got.add(data);
				messages.unregister(Note.class, recipient);
			}
		});
		// Delivered: the action gets the content "een" and unregisters.
		messages.sendMessage(new Note("een"));
		// No action is registered any more, so "twee" is dropped and got keeps one element.
		messages.sendMessage(new Note("twee"));
		assertEquals(1, got.size());
		assertEquals("een", got.get(0));
	}
}
