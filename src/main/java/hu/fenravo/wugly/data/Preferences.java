/*
 * Constant keys naming stored preferences; each string joins a class name and the key with "::".
 */
package hu.fenravo.wugly.data;

public class Preferences {
	public static final String PREFERENCE_LIST_TYPE = "Preferences::PREFERENCE_LIST_TYPE";
	public static final String PREFERENCE_DAY = "PersonalDetailsActivity::PREFERENCE_DAY";
	public static final String PREFERENCE_MONTH = "PersonalDetailsActivity::PREFERENCE_MONTH";
}
