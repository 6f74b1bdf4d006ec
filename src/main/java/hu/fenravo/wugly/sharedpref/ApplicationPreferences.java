/*
 * Application-wide settings kept in one SharedPreferences file named after this class and reached
 * through a lazily created singleton. It stores a device identifier, tutorial and help content,
 * and two boolean flags. Tutorial and help content are written with Gson as JSON arrays and read
 * back one element at a time by parseJsonString. Most keys start with the class-name prefix; the
 * logged-in flag uses the bare key "loggedin".
 */
package hu.fenravo.wugly.sharedpref;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import hu.fenravo.wugly.StaticContextApplication;
import hu.fenravo.wugly.data.entities.Help;
import hu.fenravo.wugly.data.entities.Tutorial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApplicationPreferences extends BaseSharedPref
{
	private static final Object LOCK_OBJ = new Object();

	private static ApplicationPreferences sInstance;

	private static final String PREFERENCE_NAME = ApplicationPreferences.class.getName();

	private static final String BASE = PREFERENCE_NAME + "::";

	private static final String KEY_UUID = BASE + "UUID";

	private static final String KEY_TUTORIAL_CONTENT = BASE + "TutorialContent";

	private static final String KEY_HELP_CONTENT = BASE + "HelpContent";

	private static final String KEY_USER_ATTACHED = BASE + "KEY_USER_ATTACHED";

	private static final String KEY_LOGGED_IN = "loggedin";

	public static ApplicationPreferences getInstance()
	{
		if (sInstance == null)
		{
			// The second null check, made inside the lock, stops two threads that both saw null
			// from each building an instance.
			synchronized (LOCK_OBJ)
			{
				if (sInstance == null)
				{
					sInstance = new ApplicationPreferences();
				}
			}
		}
		return sInstance;
	}

	public ApplicationPreferences()
	{
		super(PREFERENCE_NAME);
	}

	public String getUUID()
	{
		String ret = getString(KEY_UUID);
		// The identifier is built only when none is stored, then saved, so later calls return the
		// same text: "AN" followed by ANDROID_ID. A null ANDROID_ID would be concatenated as
		// "ANnull".
		if (TextUtils.isEmpty(ret))
		{
			Context context = StaticContextApplication.getAppContext();
			ret = "AN"
					+ Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
			set(KEY_UUID, ret);
		}
		return ret;
	}

	public <L extends List<Tutorial>> List<Tutorial> getTutorialContent()
	{
		final String tutorialContent = getString(KEY_TUTORIAL_CONTENT);
		return parseJsonString(tutorialContent, Tutorial.class);
	}

	public void setTutorialContent( Collection<? extends Tutorial> tutorialContent)
	{
		Gson gson = new Gson();
		// The whole collection is serialised as one JSON array string, replacing any earlier
		// content.
		final String tutorialContentstr = gson.toJson(tutorialContent);
		set(KEY_TUTORIAL_CONTENT, tutorialContentstr);
	}

	public <L extends List<Help>> List<Help> getHelpContent()
	{
		final String helpContentStr = getString(KEY_HELP_CONTENT);
		return parseJsonString(helpContentStr, Help.class);
	}

	public void setHelpContent( Collection<? extends Help> helpContent)
	{
		Gson gson = new Gson();
		// The whole collection is serialised as one JSON array string, replacing any earlier
		// content.
		final String helpContentsstr = gson.toJson(helpContent);
		set(KEY_HELP_CONTENT, helpContentsstr);
	}

	public boolean isUserAttached()
	{
		// Reads false until userAttached has been called; there is no way here to set it back.
		return getBoolean(KEY_USER_ATTACHED, false);
	}

	public void userAttached()
	{
		set(KEY_USER_ATTACHED, true);
	}

	public boolean isLoggedIn()
	{
		return getBoolean(KEY_LOGGED_IN, false);
	}

	public void userLoggedIn( boolean loggedin)
	{
		set(KEY_LOGGED_IN, loggedin);
	}

	private <E> List<E> parseJsonString(String jsonString, Class<? extends E> classToDeserialize)
	{
		JsonParser parser = new JsonParser();
		// The stored text must be a JSON array, because getAsJsonArray throws for any other JSON
		// value. Each element is then deserialised separately into the given class and appended,
		// so the returned ArrayList keeps the stored order.
		JsonArray jsonArray = parser.parse(jsonString).getAsJsonArray();
		Gson gson = new Gson();
		List<E> items = new ArrayList<E>();
		final int loopCount = (jsonArray == null) ? 0 : jsonArray.size();
		for (int i = 0; i < loopCount; i++)
		{
			E item = gson.fromJson(jsonArray.get(i), classToDeserialize);
			items.add(item);
		}
		return items;
	}
}
