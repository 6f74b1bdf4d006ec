package hu.bririlio.spns.android.gcm;

import java.util.Set;

public interface SPNSTagsRetrieverListener {
	/**
	 * The result is null when the server answered with anything but 200, or did not answer.
	 */
	public void tagsRetrieved(Set<String> result);
}
