package hu.fenravo.wugly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import hu.fenravo.wugly.asyncs.tasks.ContentTask;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/**
 * The stub server of stubs/server at the address the build gives the app (wugly.backend), and
 * waiting for the app's background work.
 */
public final class Stubs {

	private static StubServer sServer;

	private Stubs() {
	}

	public static StubServer up() throws Exception {
		if (sServer == null) {
			int port = URI.create(System.getProperty("wugly.backend")).getPort();
			sServer = new StubServer(port, new File(System.getProperty("stub.data")));
			sServer.start();
		}
		return sServer;
	}

	public static void down() {
		if (sServer != null) {
			sServer.stop();
			sServer = null;
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}

	/** Fetches the content from the stub backend through ContentTask, which stores it. */
	public static void loadContent() throws Exception {
		final AtomicBoolean loaded = new AtomicBoolean();
		up().contentsError = null;
		new ContentTask(new Handler(Looper.getMainLooper(), msg -> loaded.getAndSet(true)), 0).start();
		idleUntil(loaded::get);
	}
}
