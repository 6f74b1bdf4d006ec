/*
 * Tests ZBarActivity on Robolectric's shadow camera, and BrowserActivity's handling of what a scan
 * returns. frame draws a real QR code into a synthetic NV21 preview frame, so the scanner's
 * decoder reads it through the preview callback. camera reads the activity's private mCamera
 * field. Two nested shadows, switched on per test with @Config, give the preview a surface or make
 * opening the camera fail. answer replays the browser's scan request and result and returns what
 * the browser starts next, with Stubs.up supplying the backend that resolves scans.
 */
package hu.fenravo.wugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import hu.fenravo.wugly.sharedpref.ApplicationPreferences;
import hu.fenravo.wugly.ui.activity.BrowserActivity;
import hu.fenravo.wugly.ui.activity.ScanFailureActivity;
import hu.fenravo.wugly.ui.activity.ScanTextActivity;
import hu.fenravo.wugly.ui.activity.ZBarActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import nl.fenravo.wugly.R;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	/** A 640x480 NV21 preview frame, white, with a QR code of text whose top left is at x, y. */
	static byte[] frame(String text, int x, int y) throws Exception {
		// NV21 holds 640*480 = 307200 luma bytes followed by half as many interleaved chroma
		// bytes, 460800 bytes in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Luma 255 is white. The chroma bytes after offset 307200 are then set to the neutral
		// value 128.
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		// The result is a 200x200 matrix that already includes QRCodeWriter's quiet margin.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		for (int row = 0; row < 200; row++) {
			for (int column = 0; column < 200; column++) {
				if (code.get(column, row)) {
					// Only the luma plane is written, in row-major order with a stride of 640. x +
					// 200 must stay within 640 and y + 200 within 480, or the code wraps into the
					// next row or goes past the luma plane; e.g. x = 420 fills columns 420 to 619.
					nv21[(y + row) * 640 + x + column] = 0;
				}
			}
		}
		return nv21;
	}

	static Camera camera(ZBarActivity scanner) {
		// Reflection on the private field; the value is null when opening the camera failed.
		return ReflectionHelpers.getField(scanner, "mCamera");
	}

	@Test
	public void aQrCodeInsideTheFrameIsReadAndItsAnswerOpensTheBrowserItNames() throws Exception {
		Stubs.up();
		BrowserActivity browser = BrowserTest.browser(BrowserActivity.MODE_NORMAL, "https://voorbeeld.example/", null);
		WebView webView = BrowserTest.webView(browser);
		// The scan is started from the browser, so the result returns to it with QR_REQUEST.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "wugly://scanqr");
		ShadowActivity.IntentForResult scan = shadowOf(browser).getNextStartedActivityForResult();
		// The browser also starts an ordinary activity here. It is taken off the queue so that the
		// wait below sees only what the result opens.
		shadowOf(browser).getNextStartedActivity();
		ZBarActivity scanner = Robolectric.buildActivity(ZBarActivity.class, scan.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Drawn at x = 420 the code spans columns 420 to 619, and at x = 135 it spans 135 to 334.
		// Only the second frame is expected to be accepted and to finish the scanner with the text
		// as "result".
		shadowOf(camera(scanner)).invokePreviewCallback(frame("https://voorbeeld.example/qr/actie", 420, 60));
		assertFalse(scanner.isFinishing());
		shadowOf(camera(scanner)).invokePreviewCallback(frame("https://voorbeeld.example/qr/actie", 135, 60));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent result = shadowOf(scanner).getResultIntent();
		assertEquals("https://voorbeeld.example/qr/actie", result.getStringExtra("result"));

		shadowOf(browser).receiveResult(scan.intent, Activity.RESULT_OK, result);
		Stubs.idleUntil(() -> shadowOf(browser).peekNextStartedActivity() != null);
		Intent opened = shadowOf(browser).getNextStartedActivity();
		assertEquals(BrowserActivity.MODE_OVERLAY, opened.getStringExtra(BrowserActivity.INTENT_MODE));
		assertEquals("https://voorbeeld.example/actie", opened.getStringExtra(BrowserActivity.INTENT_URL));
		assertTrue(opened.getBooleanExtra(BrowserActivity.INTENT_IS_BARCODE, false));
		String device = ApplicationPreferences.getInstance().getUUID();
		Stubs.idleUntil(() -> Stubs.up().scans.containsKey(device) && Stubs.up().scans.get(device).contains("102"));
	}

	@Test
	public void scannerButtonsToggleTheTorchOpenHelpSixAndGoBack() throws Exception {
		Stubs.loadContent();
		// The flash feature is declared, and the torch button is expected to switch between torch
		// and off on each click.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ZBarActivity scanner = Robolectric.buildActivity(ZBarActivity.class).setup().get();

		scanner.findViewById(R.id.enableFlash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scanner).getParameters().getFlashMode());
		scanner.findViewById(R.id.enableFlash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scanner).getParameters().getFlashMode());

		// The scanner's help button is expected to open help item 6 directly.
		scanner.findViewById(R.id.help).performClick();
		Intent help = shadowOf(scanner).getNextStartedActivity();
		assertEquals("6", help.getStringExtra(BrowserActivity.HELP_ID));
		assertEquals("Hoe scan ik?", help.getStringExtra(BrowserActivity.INTENT_HELP_TITLE));

		scanner.findViewById(R.id.back).performClick();
		assertTrue(scanner.isFinishing());
	}

	/** A preview whose holder has a surface, as on a device. */
	@Implements(SurfaceView.class)
	public static class SurfaceWithSurface extends ShadowSurfaceView {
		/**
		 * getSurface returns a Surface backed by a new SurfaceTexture on every call, so the
		 * scanner sees a holder that has a surface.
		 */
		private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface(new SurfaceTexture(0));
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return mHolder;
		}
	}

	@Test
	@Config(shadows = SurfaceWithSurface.class)
	public void aSurfaceChangeRestartsThePreviewOnACameraWithoutFrameRatesAndFocusKeepsRepeating() {
		ZBarActivity scanner = Robolectric.buildActivity(ZBarActivity.class).setup().get();
		Camera camera = camera(scanner);
		Camera.Parameters parameters = camera.getParameters();
		// Removing preview-frame-rate-values gives a camera that reports no frame rates; the
		// surface change must still start the preview.
		parameters.remove("preview-frame-rate-values");
		camera.setParameters(parameters);
		SurfaceView preview = ReflectionHelpers.getField(scanner, "mPreview");
		((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(ImageFormat.NV21, 480, 640);
		assertTrue(shadowOf(camera).isPreviewing());

		// A successful focus callback is expected to schedule another autofocus within one second.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	/** A camera that another app holds: opening it fails. */
	@Implements(Camera.class)
	public static class CameraInUse extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Every call to open throws; the scanner is expected to stay open with mCamera null.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = CameraInUse.class)
	public void aCameraInUseLeavesTheScannerOpenWithoutPreview() {
		ZBarActivity scanner = Robolectric.buildActivity(ZBarActivity.class).setup().get();
		assertNull(camera(scanner));
		assertFalse(scanner.isFinishing());
	}

	/** Scans from the browser as wugly://scanqr does, with the scanner answering scanned. */
	private static Intent answer(BrowserActivity browser, String scanned) throws Exception {
		WebView webView = BrowserTest.webView(browser);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "wugly://scanqr");
		// Same two steps as in the first test: take the for-result scan intent, then drop the
		// extra started activity.
		Intent scan = shadowOf(browser).getNextStartedActivityForResult().intent;
		shadowOf(browser).getNextStartedActivity();
		shadowOf(browser).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", scanned));
		// A message result shows a dialog instead of starting anything, so the wait accepts either
		// outcome, and null is returned in the dialog case.
		Stubs.idleUntil(() -> shadowOf(browser).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(browser).getNextStartedActivity();
	}

	@Test
	public void eachKindOfScanResultEndsInItsScreen() throws Exception {
		Stubs.up();
		BrowserActivity browser = BrowserTest.browser(BrowserActivity.MODE_NORMAL, "https://voorbeeld.example/", null);

		// The message dialog takes its title and text from the backend. The reset below clears the
		// latest dialog so the next answer's wait is not satisfied at once by this one.
		assertEquals(null, answer(browser, "WUGLY-MSG"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welkom", shadowOf(dialog).getTitle().toString());
		assertEquals("Bedankt voor het scannen.", shadowOf(dialog).getMessage().toString());
		ShadowAlertDialog.reset();

		Intent fullscreen = answer(browser, "WUGLY-FULL");
		assertEquals(BrowserActivity.MODE_FULLSCREEN, fullscreen.getStringExtra(BrowserActivity.INTENT_MODE));
		assertEquals("https://voorbeeld.example/video", fullscreen.getStringExtra(BrowserActivity.INTENT_URL));

		// A URL the backend does not know opens unchanged in an overlay browser.
		Intent unknownUrl = answer(browser, "https://elders.example/pagina");
		assertEquals(BrowserActivity.MODE_OVERLAY, unknownUrl.getStringExtra(BrowserActivity.INTENT_MODE));
		assertEquals("https://elders.example/pagina", unknownUrl.getStringExtra(BrowserActivity.INTENT_URL));

		// A vCard ends in ScanFailureActivity, and its retry button finishes that screen.
		Intent vcard = answer(browser, "BEGIN:VCARD\nFN:Jan\nEND:VCARD");
		assertEquals(ScanFailureActivity.class.getName(), vcard.getComponent().getClassName());
		ScanFailureActivity failure = Robolectric.buildActivity(ScanFailureActivity.class, vcard).setup().get();
		failure.findViewById(R.id.scan_failure_retry_button).performClick();
		assertTrue(failure.isFinishing());

		// Plain text goes to ScanTextActivity, which shows the scanned text as it is.
		Intent text = answer(browser, "Gewoon wat tekst");
		ScanTextActivity shown = Robolectric.buildActivity(ScanTextActivity.class, text).setup().get();
		assertEquals("Gewoon wat tekst", ((TextView) shown.findViewById(R.id.scan_text_content)).getText().toString());
	}
}
