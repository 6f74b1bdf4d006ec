/*
 * Robolectric tests that drive BrowserActivity through the intent it starts with and through the
 * WebViewClient and WebChromeClient it puts on its WebView. Each test then checks what the shadows
 * recorded: loaded URLs and headers, started activities, dialogs and preference changes. The
 * static helpers browser and webView are also used by ScannerTest and PushTest. Tests that need
 * backend data call Stubs.loadContent or Stubs.up first, and they wait for background work with
 * Stubs.idleUntil. ApplicationPreferences is a singleton that outlives one test, so the login test
 * resets it before it asserts anything.
 */
package hu.fenravo.wugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import hu.fenravo.wugly.sharedpref.ApplicationPreferences;
import hu.fenravo.wugly.ui.activity.BrowserActivity;
import hu.fenravo.wugly.ui.activity.HelpActivity;
import hu.fenravo.wugly.ui.activity.TutorialActivity;
import hu.fenravo.wugly.ui.activity.ZBarActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.fenravo.wugly.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Runs the activity through setup (create, start, resume), so the WebView has already been
	 * given its URL or data when the caller looks. INTENT_CONTENT is always put, even when it is
	 * null. The help title is always "Uitleg".
	 */
	static BrowserActivity browser(String mode, String url, String content) {
		Intent intent = new Intent().putExtra(BrowserActivity.INTENT_MODE, mode);
		// A null url leaves INTENT_URL out of the intent instead of storing a null extra.
		if (url != null) {
			intent.putExtra(BrowserActivity.INTENT_URL, url);
		}
		intent.putExtra(BrowserActivity.INTENT_CONTENT, content).putExtra(BrowserActivity.INTENT_HELP_TITLE, "Uitleg");
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	static WebView webView(Activity activity) {
		return activity.findViewById(R.id.webview);
	}

	@Test
	public void eachModeShowsItsBarsAndLoadsTheUrlWithTheAppHeaderOrTheHtml() {
		// Normal mode is expected to hide the overlay bar and the fullscreen close button. It
		// loads the URL unchanged and sends the extra header X-Wugly-App with the value app.
		BrowserActivity normal = browser(BrowserActivity.MODE_NORMAL, "http://voorbeeld.example/start", null);
		assertEquals(View.GONE, normal.findViewById(R.id.overlay_layout).getVisibility());
		assertEquals(View.GONE, normal.findViewById(R.id.fullscreen_close).getVisibility());
		assertEquals("http://voorbeeld.example/start", shadowOf(webView(normal)).getLastLoadedUrl());
		assertEquals("app", shadowOf(webView(normal)).getLastAdditionalHttpHeaders().get("X-Wugly-App"));

		BrowserActivity overlay = browser(BrowserActivity.MODE_OVERLAY, "http://voorbeeld.example/actie", null);
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.overlay_layout).getVisibility());
		assertEquals("voorbeeld.example", ((TextView) overlay.findViewById(R.id.overlay_title)).getText().toString());

		BrowserActivity fullscreen = browser(BrowserActivity.MODE_FULLSCREEN, "http://voorbeeld.example/video", null);
		assertEquals(View.GONE, fullscreen.findViewById(R.id.overlay_layout).getVisibility());
		// In fullscreen mode the close button is the way out, and clicking it finishes the
		// activity.
		fullscreen.findViewById(R.id.fullscreen_close).performClick();
		assertTrue(fullscreen.isFinishing());

		// Help mode gets no URL. Its title comes from INTENT_HELP_TITLE, and the HTML goes through
		// loadDataWithBaseURL instead of being loaded as a URL.
		BrowserActivity help = browser(BrowserActivity.MODE_HELP, null, "<p>Hulptekst</p>");
		assertEquals("Uitleg", ((TextView) help.findViewById(R.id.overlay_title)).getText().toString());
		assertEquals("<p>Hulptekst</p>", shadowOf(webView(help)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aJavaScriptAlertIsADialogAndGeolocationIsAllowedWhenTheUserSaysSo() {
		BrowserActivity activity = browser(BrowserActivity.MODE_NORMAL, "http://voorbeeld.example/", null);
		// The AtomicBoolean here and the one-element array below let the anonymous callbacks write
		// a value the test can read back, because captured locals must be effectively final.
		final AtomicBoolean confirmed = new AtomicBoolean();
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
				confirmed.set(r.getResult());
			}
		});
		// Returning true tells the WebView that the app handles the alert itself. The alert text
		// becomes the dialog's message.
		assertTrue(shadowOf(webView(activity)).getWebChromeClient().onJsAlert(webView(activity), "", "Hallo", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hallo", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Button clicks post their work to the main looper, so the looper is idled before the
		// result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed.get());

		final boolean[] allowed = new boolean[1];
		shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://voorbeeld.example",
				new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String origin, boolean allow, boolean retain) {
						allowed[0] = allow;
					}
				});
		// The permission callback must not run before the user answers. The prompt dialog's title
		// is the origin that asked.
		assertFalse(allowed[0]);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://voorbeeld.example", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(allowed[0]);
	}

	@Test
	public void wuglyCommandsOpenTheirScreens() throws Exception {
		// Loads help content so that help#6 can resolve to the title "Hoe scan ik?".
		Stubs.loadContent();

		BrowserActivity activity = browser(BrowserActivity.MODE_NORMAL, "http://voorbeeld.example/", null);
		WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
		ShadowActivity shadow = shadowOf(activity);

		// The scan is started for result with QR_REQUEST, so the scanned text comes back to this
		// browser's onActivityResult.
		assertTrue(client.shouldOverrideUrlLoading(webView(activity), "wugly://scanqr"));
		ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
		assertEquals(ZBarActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(BrowserActivity.QR_REQUEST, scan.requestCode);

		client.shouldOverrideUrlLoading(webView(activity), "wugly://tutorial");
		Intent tutorial = shadow.getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// Masking the flags checks only FLAG_ACTIVITY_CLEAR_TOP; other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tutorial.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		client.shouldOverrideUrlLoading(webView(activity), "wugly://help#6");
		Intent help = shadow.getNextStartedActivity();
		assertEquals(BrowserActivity.MODE_HELP, help.getStringExtra(BrowserActivity.INTENT_MODE));
		assertEquals("Hoe scan ik?", help.getStringExtra(BrowserActivity.INTENT_HELP_TITLE));

		String[][] modes = { { "fullscreen", BrowserActivity.MODE_FULLSCREEN }, { "overlay", BrowserActivity.MODE_OVERLAY },
				{ "normal", BrowserActivity.MODE_NORMAL } };
		for (String[] mode : modes) {
			client.shouldOverrideUrlLoading(webView(activity), "wugly://" + mode[0] + ":http://voorbeeld.example/" + mode[0]);
			Intent opened = shadow.getNextStartedActivity();
			assertEquals(mode[1], opened.getStringExtra(BrowserActivity.INTENT_MODE));
			assertEquals("http://voorbeeld.example/" + mode[0], opened.getStringExtra(BrowserActivity.INTENT_URL));
		}

		// An ad-click URL on googleadservices.com is expected to open a new overlay browser
		// instead of loading in place.
		client.shouldOverrideUrlLoading(webView(activity), "http://www.googleadservices.com/pagead/aclk?id=1");
		assertEquals(BrowserActivity.MODE_OVERLAY, shadow.getNextStartedActivity().getStringExtra(BrowserActivity.INTENT_MODE));

		// An ordinary URL stays in this WebView and becomes its last loaded URL.
		client.shouldOverrideUrlLoading(webView(activity), "http://voorbeeld.example/verder");
		assertEquals("http://voorbeeld.example/verder", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void userIdFromTheSiteLogsInAndAttachesTheUserOnceAndTheLogoutUrlLogsOut() throws Exception {
		// Logs out and removes this device from the stub backend's users map, so state from
		// earlier tests cannot satisfy the assertions.
		final ApplicationPreferences prefs = ApplicationPreferences.getInstance();
		prefs.userLoggedIn(false);
		final String device = prefs.getUUID();
		Stubs.up().users.remove(device);
		BrowserActivity activity = browser(BrowserActivity.MODE_NORMAL, "http://voorbeeld.example/", null);
		WebViewClient client = shadowOf(webView(activity)).getWebViewClient();

		// Another site's page can't log a user in.
		client.shouldOverrideUrlLoading(webView(activity), "wugly://userid:666");
		assertFalse(prefs.isLoggedIn());

		client.shouldOverrideUrlLoading(webView(activity), "https://www.site.example/profiel/");
		client.shouldOverrideUrlLoading(webView(activity), "wugly://userid:4711");
		assertTrue(prefs.isLoggedIn());
		// Attaching the user to the device runs in the background, so the test waits for
		// isUserAttached before reading the backend.
		Stubs.idleUntil(prefs::isUserAttached);
		assertEquals("4711", Stubs.up().users.get(device));

		// A second userid must not attach again. The sleep gives any background call time to run,
		// and the backend must still map the device to 4711.
		client.shouldOverrideUrlLoading(webView(activity), "wugly://userid:4712");
		Thread.sleep(200);
		assertEquals("4711", Stubs.up().users.get(device));

		// Logout is expected to be detected from a resource load of the logout path, not only from
		// a navigation.
		client.onLoadResource(webView(activity), "https://www.site.example/uitloggen/");
		assertFalse(prefs.isLoggedIn());
	}

	@Test
	public void offlineOpensHelpForResultAndThePageReloadsWhenHelpReportsOk() {
		// isShowing is static and an earlier test may have left it true, so it is reset here so
		// that the browser opens help.
		HelpActivity.isShowing = false;
		BrowserActivity activity = browser(BrowserActivity.MODE_NORMAL, "http://voorbeeld.example/", null);
		Network.offline();
		// While offline, navigation is intercepted (the method returns true) and HelpActivity is
		// started for result instead.
		assertTrue(shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), "http://voorbeeld.example/a"));
		ShadowActivity.IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(help);
		assertEquals(HelpActivity.class.getName(), help.intent.getComponent().getClassName());

		// A RESULT_OK from help makes the browser reload its WebView exactly once.
		shadowOf(activity).receiveResult(help.intent, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
	}
}
