/*
 * Sends the held code content as the "code_id" parameter to the scan URL for the UUID in
 * ApplicationPreferences, delivering a ScanResponse to the handler. setCodeContent must precede
 * start, since start reads mCodeContent.
 */
package hu.fenravo.wugly.asyncs.tasks;

import android.os.Handler;

import hu.fenravo.wugly.asyncs.callables.ScanCallable;
import hu.fenravo.wugly.asyncs.response.ScanResponse;
import hu.fenravo.wugly.net.Urls;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

public class ScanTask extends AbstractTask<ScanResponse> {

	private String mCodeContent;

	public ScanTask(Handler handler, int message) {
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

		// Trailing slash: a UUID of abc gives Urls.SCAN + "abc/", whereas SendCodeTask uses the
		// same base without one.
		return Urls.SCAN + uuid + "/";
	}

	private List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// The string is passed as is, so null is sent if setCodeContent was never called.
		params.add(new BasicNameValuePair("code_id",
				mCodeContent));

		return params;
	}

	@Override
	protected Callable<ScanResponse> getCallable(Entity entity) {
		return new ScanCallable(entity);
	}

	public void setCodeContent(String codeContent) {
		mCodeContent = codeContent;
	}
}
