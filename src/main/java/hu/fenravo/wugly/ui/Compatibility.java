/*
 * Chooses camera preview and picture sizes for a target width and height, and reads the display
 * rotation. The static block records the screen's pixel size as a fallback and looks up the camera
 * and display methods by reflection once. setSupportedSizes then fetches each supported-size list
 * through those methods, picks one size with getSize and applies it to the given
 * Camera.Parameters. When no size can be chosen, the screen size is used instead.
 */
package hu.fenravo.wugly.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import hu.fenravo.wugly.StaticContextApplication;
import hu.fenravo.wugly.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class Compatibility
{
	private static final String TAG = Utils.makeTag(Compatibility.class);

	private static Method mParameters_getSupportedPreviewSizes;

	private static Method mDefaultDisplay_getRotation;

	private static Method mParameters_getSupportedPictureSizes;
	
	
	/**
	 * Screen pixel size read at class load; getSize falls back to it when no supported size fits.
	 */
	public static final int DEFAULT_WIDTH;

	public static final int DEFAULT_HEIGHT;

	static
	{
		Resources resources = StaticContextApplication.getStaticResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		DEFAULT_WIDTH = metrics.widthPixels;
		DEFAULT_HEIGHT = metrics.heightPixels;
		initSupportedPreviewSizes();
		initSupportedPictureSizes();
	}

	private static void initSupportedPreviewSizes()
	{
		try
		{
			mParameters_getSupportedPreviewSizes = Camera.Parameters.class
					.getMethod("getSupportedPreviewSizes");
			// Both lookups share one try block, so if getSupportedPreviewSizes is missing,
			// getRotation is never looked up and stays null too.
			mDefaultDisplay_getRotation = Display.class.getMethod("getRotation");
		}
		catch (NoSuchMethodException nsme)
		{
			// Ignore: the method references stay null
		}
	}

	private static void initSupportedPictureSizes()
	{
		try
		{
			mParameters_getSupportedPictureSizes = Camera.Parameters.class
					.getMethod("getSupportedPictureSizes");
		}
		catch (NoSuchMethodException noSuchMethodException)
		{
			// Ignore: the method reference stays null
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Camera.Size> getSupportedSizesFrom(Camera.Parameters parameters,
			Method method)
	{
		List<Camera.Size> retList = null;
		try
		{
			// If the invoked method throws, its own unchecked exception is rethrown, and a checked
			// cause is wrapped in a RuntimeException. An access failure or a null result leaves
			// retList null, which getSize treats as having no list.
			Object retObj = method.invoke(parameters);
			if (retObj != null)
			{
				retList = (List<Camera.Size>) retObj;
			}
		}
		catch (InvocationTargetException ite)
		{
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException) cause;
			}
			else if (cause instanceof Error)
			{
				throw (Error) cause;
			}
			else
			{
				throw new RuntimeException(ite);
			}
		}
		catch (IllegalAccessException ignored)
		{
		}

		return retList;
	}

	/**
	 * Returns Surface.ROTATION_90 when the reflective lookup failed or anything throws.
	 */
	public static int getRotation(Activity activity)
	{
		int result = Surface.ROTATION_90;
		try
		{
			WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			Object retObj = mDefaultDisplay_getRotation.invoke(display);
			if (retObj != null)
			{
				// The reflected call returns a boxed Integer, which is unboxed into result.
				result = (Integer) retObj;
			}
		}
		catch (Exception ignored)
		{
		}
		return result;
	}

	private static CameraSize getSize(int w, int h,
			List<Camera.Size> supportedSizes)
	{
		if (supportedSizes != null)
		{

			float ff = (float) w / h;
			Log.e(TAG, "Screen res: w:" + w + " h:" + h + " aspect ratio:" + ff);
			float bff = 0;
			int bestw = 0;
			int besth = 0;
			Iterator<Camera.Size> itr = supportedSizes.iterator();

			// pick the widest size that fits the screen width without lowering the aspect ratio
			while (itr.hasNext())
			{
				Camera.Size element = itr.next();
				float cff = (float) element.width / element.height;
				Log.e(TAG, "Candidate camera element: w:" + element.width + " h:" + element.height + " aspect ratio:" + cff);
				// This accepts any candidate whose ratio is at least the best ratio so far,
				// including ratios wider than the screen's. The scan is greedy, so the result
				// depends on list order. Example with w=1280, h=720 and the list [1280x960,
				// 1920x1080, 1280x720]: 1280x960 is taken first (ratio 1.33). 1920x1080 is too
				// wide. 1280x720 then wins with ratio 1.78. If the list were [640x360, 1280x960],
				// 640x360 would be kept, because 1.33 < 1.78.
				if ((ff - cff) <= (ff - bff))
				{
					if (element.width <= w)
					{
						if (element.width >= bestw)
						{
							bff = cff;
							bestw = element.width;
							besth = element.height;
						}
					}
				}
			}

			Log.e(TAG, "Chosen camera element: w:" + bestw + " h:" + besth + " aspect ratio:" + bff);
			// Both values stay 0 when the list is empty or every candidate is wider than w; the
			// screen size is then used.
			if (bestw == 0 || besth == 0)
			{
				Log.e(TAG, "Using default camera parameters!");
				bestw = DEFAULT_WIDTH;
				besth = DEFAULT_HEIGHT;
			}
			return new CameraSize(bestw, besth);
		}
		else
		{
			return new CameraSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		}
	}

	private static void setSupportedPreviewSize(Camera.Parameters parameters, int w, int h)
	{
		List<Camera.Size> previewSizes = getSupportedSizesFrom(parameters,
				mParameters_getSupportedPreviewSizes);
		CameraSize previewSize = getSize(w, h, previewSizes);
		// getSize returns zero or less only through the screen-size fallback, so this guard skips
		// setPreviewSize just in that case.
		if (previewSize.width > 0 && previewSize.height > 0)
		{
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
	}

	private static void setSupportedPictureSize(Camera.Parameters parameters, int w, int h)
	{
		List<Camera.Size> pictureSizes = getSupportedSizesFrom(parameters,
				mParameters_getSupportedPictureSizes);
		CameraSize pictureSize = getSize(w, h, pictureSizes);
		// getSize returns zero or less only through the screen-size fallback, so this guard skips
		// setPictureSize just in that case.
		if (pictureSize.width > 0 && pictureSize.height > 0)
		{
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
		}
	}

	public static void setSupportedSizes(Camera.Parameters parameters, int w, int h)
	{
		// Preview and picture sizes are chosen separately from the same target, so they may
		// differ.
		setSupportedPreviewSize(parameters, w, h);
		setSupportedPictureSize(parameters, w, h);
	}

	/**
	 * Plain width and height pair; the setters above read its package-private fields directly.
	 */
	public static class CameraSize
	{
		int width;

		int height;

		public CameraSize(int width, int height)
		{
			this.width = width;
			this.height = height;
		}

	}
}
