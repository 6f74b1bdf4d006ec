/*
 * Runs a network call off the calling thread and delivers its result through an Android Handler. A
 * subclass builds an Entity and calls start, which wraps the subclass's Callable in a FutureTask
 * and starts a daemon thread on run. run executes that task on a single-thread executor, waits
 * until it is done, and posts the result as the obj of a Message tagged with the constructor's
 * message code.
 */
package hu.fenravo.wugly.asyncs.tasks;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractTask<E> implements Runnable {

	public static class Entity {
		public String url;
		public List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	}

	protected Handler mHandler;
	protected int mMessage;
	private FutureTask<E> mTask;

	public AbstractTask(Handler handler, int message) {
		mMessage = message;
		mHandler = handler;
	}

	protected void start(Entity entity) {
		Callable<E> callable = getCallable(entity);
		mTask = new FutureTask<E>(callable);

		Thread t = new Thread(this);
		t.setDaemon(true);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	@Override
	public void run() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(mTask);

		while (!mTask.isDone()) {
		}
		executor.shutdown();
		Object result = get(mTask);

		sendMessage(result);
	}

	protected void sendMessage(Object result) {
		mHandler.sendMessage(Message.obtain(mHandler, mMessage, result));
	}

	/**
	 * Returns null when the call was interrupted or threw, so handlers must accept a null obj.
	 */
	protected Object get(FutureTask<E> task) {
		try {
			return task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected abstract Callable<E> getCallable(Entity entity);
}
