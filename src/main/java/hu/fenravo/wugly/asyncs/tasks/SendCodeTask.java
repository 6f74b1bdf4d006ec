/*
 * Sends a numeric code id to the scan URL for the UUID in ApplicationPreferences through a
 * BasePostCallable, delivering a BaseResponse to the handler. setCodeId must precede start, since
 * start reads mCodeId.
 */
package hu.fenravo.wugly.asyncs.tasks;

import android.os.Handler;

import hu.fenravo.wugly.asyncs.callables.BasePostCallable;
import hu.fenravo.wugly.asyncs.response.BaseResponse;
import hu.fenravo.wugly.net.Urls;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

public class SendCodeTask extends AbstractTask<BaseResponse> {

	private int mCodeId;

	public SendCodeTask(Handler handler, int message) {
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

		// No trailing slash: a UUID of abc gives Urls.SCAN + "abc".
		return Urls.SCAN + uuid;
	}

	private List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// mCodeId defaults to 0, so without setCodeId the parameter is "0"; an id of 42 is sent as
		// "42".
		params.add(new BasicNameValuePair("code_id", String
				.valueOf(mCodeId)));

		return params;
	}

	@Override
	protected Callable<BaseResponse> getCallable(Entity entity) {
		return new BasePostCallable(entity);
	}

	public void setCodeId(int codeId) {
		mCodeId = codeId;
	}

}
