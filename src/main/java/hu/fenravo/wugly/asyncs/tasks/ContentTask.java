/*
 * Requests content from the fixed Urls.CONTENT address with no parameters, delivering a
 * ContentResponse to the handler.
 */
package hu.fenravo.wugly.asyncs.tasks;

import android.os.Handler;

import hu.fenravo.wugly.asyncs.callables.ContentCallable;
import hu.fenravo.wugly.asyncs.response.ContentResponse;
import hu.fenravo.wugly.net.Urls;

import java.util.concurrent.Callable;

public class ContentTask extends AbstractTask<ContentResponse> {

	public ContentTask(Handler handler, int message) {
		super(handler, message);
	}

	public void start() {
		Entity entity = new Entity();
		// Entity.params stays the empty list created by Entity, so no parameters are sent.
		entity.url = Urls.CONTENT;
		super.start(entity);
	}

	@Override
	protected Callable<ContentResponse> getCallable(Entity entity) {
		return new ContentCallable(entity);
	}
}
