/*
 * Sends code content to the code URL for the UUID in ApplicationPreferences and delivers a
 * CodeResponse to the handler. setCodeContent must come before start, since start reads
 * mCodeContent into the "code" parameter.
 */
package hu.fenravo.wugly.asyncs.tasks;

import android.os.Handler;

import hu.fenravo.wugly.asyncs.callables.CodeCallable;
import hu.fenravo.wugly.asyncs.response.CodeResponse;
import hu.fenravo.wugly.net.Urls;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

public class CodeTask extends AbstractTask<CodeResponse> {

	private String mCodeContent;

	public CodeTask(Handler handler, int message) {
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

		// No trailing slash here, unlike the identifier and scan URLs: a UUID of abc gives
		// Urls.CODE + "abc".
		return Urls.CODE + uuid;
	}

	private List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// A null value is sent if setCodeContent was never called.
		params.add(new BasicNameValuePair("code", mCodeContent));

		return params;
	}

	@Override
	protected Callable<CodeResponse> getCallable(Entity entity) {
		return new CodeCallable(entity);
	}

	public void setCodeContent(String codeContent) {
		mCodeContent = codeContent;
	}
}
