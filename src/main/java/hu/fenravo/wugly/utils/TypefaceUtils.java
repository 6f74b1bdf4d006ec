/*
 * Caches typefaces by asset path, so each font file is created once per process.
 */
package hu.fenravo.wugly.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceUtils {

	private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

	private TypefaceUtils() {
	}

	public static Typeface get(AssetManager manager, String assetPath) {
		// Locking the map makes the check and create one step; the manager is used only on a
		// path's first request.
		synchronized (CACHE) {
			if (!CACHE.containsKey(assetPath)) {
				Typeface t = Typeface.createFromAsset(manager, assetPath);
				CACHE.put(assetPath, t);
			}
			return CACHE.get(assetPath);
		}
	}

}
