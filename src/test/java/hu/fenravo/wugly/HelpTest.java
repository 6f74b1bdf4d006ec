/*
 * Tests HelpActivity against the stub backend. When offline, it lists the backend's two help items
 * and stays open; clicking an item opens BrowserActivity in help mode, retry shows the backend's
 * error as a toast, and back goes to the home screen. When online, it finishes by itself with
 * RESULT_OK, which is the result BrowserTest feeds back to the browser after going offline.
 */
package hu.fenravo.wugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import hu.fenravo.wugly.ui.activity.BrowserActivity;
import hu.fenravo.wugly.ui.activity.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nl.fenravo.wugly.R;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpListsTheBackendItemsRetriesAndOpensAnItemInTheBrowser() throws Exception {
		// contentsError is stub state shared by all tests; clearing it makes the content request
		// succeed.
		Stubs.up().contentsError = null;
		Network.offline();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final ListView list = help.findViewById(R.id.help_list);
		// The items arrive asynchronously, so the test waits until the adapter holds both of them.
		Stubs.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(!help.isFinishing());
		assertEquals(Typeface.BOLD, ((TextView) help.findViewById(R.id.help_title)).getTypeface().getStyle());

		// Position 1 is expected to be the item with id 6; its title, HTML and id all travel as
		// extras.
		shadowOf(list).performItemClick(1);
		Intent item = shadowOf(help).getNextStartedActivity();
		assertEquals(BrowserActivity.MODE_HELP, item.getStringExtra(BrowserActivity.INTENT_MODE));
		assertEquals("Hoe scan ik?", item.getStringExtra(BrowserActivity.INTENT_HELP_TITLE));
		assertEquals("<p>Houd de code binnen het kader.</p>", item.getStringExtra(BrowserActivity.INTENT_CONTENT));
		assertEquals("6", item.getStringExtra(BrowserActivity.HELP_ID));

		// Setting contentsError makes the next request fail, and its text should appear as a
		// toast. It is cleared again afterwards so later requests succeed.
		Stubs.up().contentsError = "Later opnieuw";
		help.findViewById(R.id.help_retry_button).performClick();
		Stubs.idleUntil(() -> "Later opnieuw".equals(ShadowToast.getTextOfLatestToast()));
		Stubs.up().contentsError = null;

		help.onBackPressed();
		// Back is expected to launch the home category instead of only finishing the activity.
		assertTrue(shadowOf(help).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void helpLoadedOnlineClosesAndReportsOk() throws Exception {
		Stubs.up().contentsError = null;
		final HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Nothing is clicked here: the activity is expected to finish on its own once the content
		// has loaded.
		Stubs.idleUntil(() -> help.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
	}
}
