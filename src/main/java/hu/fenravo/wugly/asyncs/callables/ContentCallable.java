package hu.fenravo.wugly.asyncs.callables;

import hu.fenravo.wugly.asyncs.response.ContentResponse;
import hu.fenravo.wugly.asyncs.tasks.AbstractTask;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;

import org.apache.http.client.methods.HttpGet;

/**
 * GETs the tutorial and help content and stores it, for the screens that read it later.
 */
public class ContentCallable extends BasePostCallable<ContentResponse> {

	public ContentCallable(AbstractTask.Entity entity) {
		super(entity, ContentResponse.class);
	}

	@Override
	public ContentResponse call() throws Exception {
		ContentResponse response = execute(new HttpGet(mEntity.url));
		if (response.noError()) {
			ApplicationPreferences prefs = ApplicationPreferences.getInstance();
			prefs.setTutorialContent(response.tutorialItems);
			prefs.setHelpContent(response.helpItems);
		}
		return response;
	}
}
