/*
 * Small view helpers: setting a background through the method that the API level offers, applying
 * a typeface with subpixel rendering, appending styled text to a SpannableStringBuilder, and
 * showing toasts over the current activity.
 */
package hu.fenravo.wugly.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import hu.fenravo.wugly.StaticContextApplication;

public class ViewUtils {

	private final static int JELLY_BEAN = 16;
	
	private ViewUtils() {
	}

	public static void setBackground(View view, Drawable background) {
		// Below API 16 the deprecated setBackgroundDrawable is used, and from 16 on setBackground;
		// each call sits in its own nested class.
		if (android.os.Build.VERSION.SDK_INT < JELLY_BEAN) {
			SDK1.setBackground(view, background);
		} else {
			SDK16.setBackground(view, background);
		}
	}
	
	public static void setTypeface(TextView textview, Typeface typeface) {
		// The subpixel flag is OR-ed in, so paint flags that are already set are kept.
		textview.setPaintFlags(textview.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		textview.setTypeface(typeface);
	}
	
	public static void appendSpan(SpannableStringBuilder ssb, Object span, String data) {
		int length = ssb.length();
		ssb.append(data);
		// The span covers only the appended text: if ssb holds "ab" and data is "cde", it runs
		// from 2 to 5.
		ssb.setSpan(span, length, ssb.length(), 0);
	}

	public static void showToast(int resId, int duration) {
		Activity activity = StaticContextApplication.getCurrentActivity();
		// Without a current activity the toast is dropped.
		if (activity != null) {
			Toast.makeText(activity, resId, duration).show();
		}
	}
	public static void showToast(CharSequence text, int duration) {
		Activity activity = StaticContextApplication.getCurrentActivity();
		if (activity != null) {
			Toast.makeText(activity, text, duration).show();
		}
	}
	@TargetApi(1)
	private static class SDK1 {
		@SuppressWarnings("deprecation")
		public static void setBackground(View view, Drawable background) {
			view.setBackgroundDrawable(background);
		}
	}

	@TargetApi(JELLY_BEAN)
	private static class SDK16 {
		public static void setBackground(View view, Drawable background) {
			view.setBackground(background);
		}
	}
}
