/*
 * Runs one HTTP request built from a task entity and turns the JSON reply into the response class
 * the subclass gives; call builds a form POST and execute does the send and parse, so subclasses
 * can send other requests through execute.
 */
package hu.fenravo.wugly.asyncs.callables;

import com.google.gson.Gson;

import hu.fenravo.wugly.asyncs.response.BaseResponse;
import hu.fenravo.wugly.asyncs.tasks.AbstractTask;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * POSTs the entity's parameters as a form to its URL and parses the JSON reply. Without an
 * answer it throws, so the task delivers null.
 */
public class BasePostCallable<R extends BaseResponse> implements Callable<R> {

	protected final AbstractTask.Entity mEntity;
	private final Class<R> mResponseClass;

	@SuppressWarnings("unchecked")
	public BasePostCallable(AbstractTask.Entity entity) {
		// The unchecked cast holds only when R is BaseResponse itself.
		this(entity, (Class<R>) BaseResponse.class);
	}

	protected BasePostCallable(AbstractTask.Entity entity, Class<R> responseClass) {
		mEntity = entity;
		mResponseClass = responseClass;
	}

	@Override
	public R call() throws Exception {
		HttpPost post = new HttpPost(mEntity.url);
		post.setEntity(new UrlEncodedFormEntity(mEntity.params, "UTF-8"));
		return execute(post);
	}

	protected R execute(HttpUriRequest request) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		// A body that does not fit the class makes Gson throw, and the exception leaves call.
		return new Gson().fromJson(body, mResponseClass);
	}
}
