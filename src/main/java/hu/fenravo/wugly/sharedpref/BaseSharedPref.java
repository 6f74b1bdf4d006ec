/*
 * Typed wrapper around one private SharedPreferences file, opened by name through the application
 * context in the constructor. When a key is absent, reads fall back to 0, null or a caller-given
 * default. Each set call opens an editor, writes one value and commits synchronously, so the value
 * has been written when set returns.
 */
package hu.fenravo.wugly.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import hu.fenravo.wugly.StaticContextApplication;

public class BaseSharedPref
{
	private final SharedPreferences sharedPreferences;

	public BaseSharedPref(String name)
	{
		final Context applicationContext = StaticContextApplication.getAppContext();
		sharedPreferences = applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected int getInt(String key)
	{
		// An absent key reads as 0, which cannot be told apart from a stored 0.
		return sharedPreferences.getInt(key, 0);
	}

	protected String getString(String key)
	{
		return sharedPreferences.getString(key, null);
	}

	protected boolean getBoolean(String key, boolean def)
	{
		return sharedPreferences.getBoolean(key, def);
	}

	protected long getLong(String key, long def)
	{
		return sharedPreferences.getLong(key, def);
	}

	protected void set(String key, int value)
	{
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	protected void set(String key, boolean value)
	{
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected void set(String key, String value)
	{
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	protected void set(String key, long value)
	{
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
