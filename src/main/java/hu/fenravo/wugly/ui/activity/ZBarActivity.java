/*
 * Scans barcodes from the live camera preview with the ZBar library and returns the first decoded
 * text to the caller. onResume opens the camera and installs a fresh CameraPreview surface; the
 * surface callbacks rotate the picture to portrait, size the view and restart previewing. Each
 * preview frame is cropped to the on-screen frame view and scanned. On a hit, the activity stops
 * previewing, sets RESULT_OK with a "result" extra and finishes. While previewing, autofocus runs
 * again one second after each focus completes. onPause removes the preview and releases the
 * camera.
 */
package hu.fenravo.wugly.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hu.fenravo.wugly.Typefaces;
import hu.fenravo.wugly.net.tagging.TagManager;
import hu.fenravo.wugly.net.tagging.Tags;
import hu.fenravo.wugly.ui.Compatibility;
import hu.fenravo.wugly.utils.ContentUtils;
import hu.fenravo.wugly.utils.Utils;
import hu.fenravo.wugly.utils.ViewUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import nl.fenravo.wugly.R;

public class ZBarActivity extends AppHockeyActivity {

	static {
		// Loaded once when the class initializes, before any ImageScanner is created in onCreate.
		System.loadLibrary("iconv");
	}

	private static final String TAG = Utils.makeTag(ZBarActivity.class);

	/**
	 * Bundle key under which mState is saved and restored across recreation.
	 */
	private final String SAVED_INSTANCE_KEY_MEMORY = "ZBarActivity";
	
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	private TextView mPageTitleView;
	private TextView scanTitle;
	private TextView scanText;
	private ImageButton mBack;
	private ImageButton mHelp;
	private ImageButton mEnableFlash;
	private ImageView mFrameView;

	private boolean flashEnabled = false;

	private ImageScanner scanner;

	/**
	 * Shared with the preview callbacks and the autofocus loop. It is replaced by the saved copy
	 * when the activity is recreated.
	 */
	private ZBarActivityState mState = new ZBarActivityState();

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// Y800 reads only the luminance plane. With the NV21 format set in surfaceChanged,
			// that plane is the first width*height bytes of each frame, so the data can be passed
			// in directly.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// The preview is rotated by 90 degrees, so the frame's coordinates are swapped
			int left = mFrameView.getTop();
			// Example: a frame view at top 200 and right 600 inside a preview whose right edge is
			// 720 gives a crop origin of (200, 120).
			int top = mPreview.getRight() - mFrameView.getRight();

			// Width and height are swapped for the same rotation, so a 300x400 frame view becomes
			// a 400-wide, 300-high crop.
			int width = mFrameView.getMeasuredHeight();
			int height = mFrameView.getMeasuredWidth();

			barcode.setCrop(left, top, width, height);

			int result = scanner.scanImage(barcode);

			// A non-zero return means at least one symbol was decoded; only the first symbol in
			// the set is used.
			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				if (syms.size() > 0) {
					mState.barcodeScanned = true;

					// Stopping first removes this callback, so no later frame is scanned while the
					// activity finishes.
					stopPreviewing();

					Symbol sym = (Symbol) syms.toArray()[0];

					Intent intent = new Intent();
					intent.putExtra("result", sym.getData());
					setResult(RESULT_OK, intent);

					finish();
				}
			}

		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Chains focus cycles one second apart. The chain ends once doAutoFocus finds
			// previewing false.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (mState.previewing) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (bundle != null) {
			// Restores the flags saved by onSaveInstanceState, replacing the fresh instance
			// created by the field initializer.
			mState = (ZBarActivityState) bundle
					.getSerializable(SAVED_INSTANCE_KEY_MEMORY);
		}

		setContentView(R.layout.zbar);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();

		scanner = new ImageScanner();
		// Sets the scan line spacing to 3 in both directions for every symbol type (type 0).
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		int[] disabledSymbols = new int[] { Symbol.DATABAR_EXP, Symbol.ISBN10,
				Symbol.ISBN13, Symbol.NONE, Symbol.PARTIAL, Symbol.PDF417 };

		int[] symbols = new int[] { Symbol.CODABAR, Symbol.CODE128,
				Symbol.CODE39, Symbol.CODE93, Symbol.DATABAR, Symbol.EAN8,
				Symbol.EAN13, Symbol.I25, Symbol.QRCODE, Symbol.UPCA,
				Symbol.UPCE };

		// The disable loop runs before the enable loop, so any type in both lists ends up enabled.
		for (int symbol : disabledSymbols) {
			scanner.setConfig(symbol, Config.ENABLE, 0);
		}

		for (int symbol : symbols) {
			scanner.setConfig(symbol, Config.ENABLE, 1);
		}

		mFrameView = (ImageView) findViewById(R.id.qrframe);

		mPageTitleView = (TextView) findViewById(R.id.title);
		scanTitle = (TextView) findViewById(R.id.scanTitle);
		scanText = (TextView) findViewById(R.id.scanText);

		mBack = (ImageButton) findViewById(R.id.back);
		mHelp = (ImageButton) findViewById(R.id.help);
		mEnableFlash = (ImageButton) findViewById(R.id.enableFlash);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagManager.tagEvent("help", "tap", "scanner", 0L);
				ContentUtils.showHelp(ZBarActivity.this, "6");
			}
		});

		mEnableFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only when the device reports a flash and a camera was opened.
				// flashEnabled tracks the torch state, and the preview is restarted after the
				// parameters change.
				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)
						&& mCamera != null) {
					Camera.Parameters p = mCamera.getParameters();
					if (!flashEnabled)
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					else
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashEnabled = !flashEnabled;
					mCamera.setParameters(p);
					mCamera.startPreview();
				}
			}
		});

		ViewUtils.setTypeface(mPageTitleView, Typefaces.RobotoBold);
		ViewUtils.setTypeface(scanTitle, Typefaces.RobotoBold);
		ViewUtils.setTypeface(scanText, Typefaces.SansNormal);
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putSerializable(SAVED_INSTANCE_KEY_MEMORY, mState);
	}

	@Override
	public void onResume() {
		super.onResume();

		TagManager.tagPageVisit(Tags.SCANNER);
		// Create an instance of Camera
		mCamera = getCameraInstance();

		// Create our Preview view and set it as the content of our activity.
		mPreview = new CameraPreview(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM); 
		mPreview.setLayoutParams(lp);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Clears any preview left from an earlier resume so only the new surface is attached.
		preview.removeAllViews();
		preview.addView(mPreview);

		// Starts frames before the surface exists. The surface callbacks then stop previewing and
		// restart it with the display attached and the parameters set.
		startPreviewing();
	}

	@Override
	protected void onPause() {

		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// The preview view is detached before the camera is released.
		preview.removeAllViews();

		releaseCamera(); // release the camera immediately on pause event
		super.onPause();
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception ex) {
			Log.e(TAG, "getCameraInstance", ex);
			// Camera is not available (in use or does not exist)

		}
		return c; // returns null if camera is unavailable
	}

	/** A basic Camera preview class */
	public class CameraPreview extends SurfaceView implements
			SurfaceHolder.Callback {
		private SurfaceHolder mHolder;

		public CameraPreview(Context context) {
			super(context);

			mHolder = getHolder();
			mHolder.addCallback(this);
			// Push-buffer surfaces are needed for camera preview on older Android versions; newer
			// versions set this type automatically.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			if (mCamera == null) {
				// No camera could be opened
				return;
			}

			// The preview is stopped so the display and parameters can change; surfaceChanged
			// starts it again.
			stopPreviewing();

			try {
				mCamera.setPreviewDisplay(holder);
				Camera.Parameters params = mCamera.getParameters();
				// Orientation is requested through raw parameter keys and through setRotation, as
				// well as through setDisplayOrientation below.
				params.set("orientation", "portrait");
				params.set("rotation", 90);
				params.setRotation(90);
				mCamera.setParameters(params);
				try {
					// setDisplayOrientation is looked up by reflection, failures are ignored
					Method setDisplayOrientation;
					setDisplayOrientation = mCamera.getClass().getMethod(
							"setDisplayOrientation", new Class[] { int.class });
					if (setDisplayOrientation != null)
						setDisplayOrientation.invoke(mCamera, new Object[] { 90 });
				} catch (Exception e) {
				}

				// previewing is set without restarting the preview; startPreviewing in
				// surfaceChanged restarts the preview and the autofocus loop.
				mState.previewing = true;

			} catch (IOException ex) {
				Log.e(TAG, "Error setting camera preview: " + ex.getMessage());
				// If the display cannot be attached, the camera is released here instead of
				// waiting for onPause.
				releaseCamera();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// empty. The camera is released in onPause.
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			// Make sure to stop the preview before resizing or reformatting it.

			if (mHolder.getSurface() == null) {
				// preview surface does not exist
				return;
			}

			stopPreviewing();

			try {

				Camera.Parameters parameters = mCamera.getParameters();
				Compatibility.setSupportedSizes(parameters,
						Compatibility.DEFAULT_HEIGHT,
						Compatibility.DEFAULT_WIDTH);

				ViewGroup.LayoutParams lp = getLayoutParams();
				// The view takes the preview size with its sides swapped to match the 90-degree
				// rotation, so a 640x480 preview gives a view 480 wide and 640 high.
				lp.width = parameters.getPreviewSize().height;
				lp.height = parameters.getPreviewSize().width;
				setLayoutParams(lp);

				List<Integer> previewFrameRates = parameters
						.getSupportedPreviewFrameRates();
				// Uses the last rate in the supported list. A camera that reports none keeps its
				// rate, and one without auto focus keeps its focus mode.
				if (previewFrameRates != null && !previewFrameRates.isEmpty())
					parameters.setPreviewFrameRate(previewFrameRates
							.get(previewFrameRates.size() - 1));
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				// NV21 keeps the luminance plane first, which is the layout the Y800 image in
				// previewCb expects.
				parameters.setPreviewFormat(ImageFormat.NV21);

				mCamera.setParameters(parameters);

				mCamera.setPreviewDisplay(mHolder);

				startPreviewing();
			} catch (Exception e) {
				// On any failure the preview stays stopped until the surface changes again or the
				// activity resumes.
				Log.e(TAG, "Error starting camera preview: " + e.getMessage());
			}
		}
	}

	private void stopPreviewing() {
		if (mCamera != null) {
			// Cleared before cancelling so a pending doAutoFocus does not start a new focus cycle.
			mState.previewing = false;

			try {
				mCamera.cancelAutoFocus();
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			} catch (Exception ex) {
				Log.e(TAG, "Error when trying to stop camera", ex);
			}
		}
	}

	private void startPreviewing() {
		// Without a camera (getCameraInstance returned null) there is nothing to preview.
		if (mCamera != null) {
			// The callback is installed before the preview starts, so frames are scanned from the
			// first one delivered.
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			// Set so that doAutoFocus keeps refocusing.
			mState.previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	private void releaseCamera() {
		// Stops the preview and autofocus before releasing the camera; stopPreviewing does nothing
		// when mCamera is null.
		stopPreviewing();
		if (mCamera != null) {
			try {
				mCamera.release(); // release the camera for other applications
			} catch (Exception ex) {
				Log.e(TAG, "Error when trying to release camera", ex);
			}
		}
	}

}
