/*
 * Sends a user id to the identifier URL built from the UUID in ApplicationPreferences and delivers
 * the BaseResponse through the handler. setUserId must be called before start, because start reads
 * mUserId when building the parameters.
 */
package hu.fenravo.wugly.asyncs.tasks;

import android.os.Handler;

import hu.fenravo.wugly.asyncs.callables.AttachUserCallable;
import hu.fenravo.wugly.asyncs.response.BaseResponse;
import hu.fenravo.wugly.net.Urls;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

public class AttachUserTask extends AbstractTask<BaseResponse> {

	private String mUserId;

	public AttachUserTask(Handler handler, int message) {
		super(handler, message);
	}

	public void start() {
		Entity entity = new Entity();
		entity.url = getUrl();
		entity.params = getParameters();
		super.start(entity);
	}

	private String getUrl() {
		ApplicationPreferences prefs = ApplicationPreferences.getInstance();
		String uuid = prefs.getUUID();

		// Example: a UUID of abc gives Urls.IDENTIFIER + "abc/", with a trailing slash.
		return Urls.IDENTIFIER + uuid + "/";
	}

	private List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// If setUserId was never called, the pair carries a null value.
		params.add(new BasicNameValuePair("user_id", mUserId));

		return params;
	}

	@Override
	protected Callable<BaseResponse> getCallable(Entity entity) {
		return new AttachUserCallable(entity);
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}
}
