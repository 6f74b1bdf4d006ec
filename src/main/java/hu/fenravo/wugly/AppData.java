/*
 * Holds app-wide shared state: a MessageHandler created on the first request through
 * double-checked locking on a volatile field, and a debug flag read once from the manifest when
 * the class loads.
 */
package hu.fenravo.wugly;

import hu.fenravo.wugly.messages.MessageHandler;
import hu.fenravo.wugly.utils.Utils;

/**
 * Central data store of app, with lazy init.
 */
public final class AppData {

    //lazy data -------------------
    private static volatile MessageHandler mMessageHandler;

    //const -----------------------
    private static final Object LOCK_OBJ = new Object();
    private static final boolean DEBUG = Utils.isDebugByManifestFile();

    private AppData() {
        //static util class
    }

    /**
     * The read outside the lock skips synchronization once the handler exists. The second check
     * inside the lock stops two threads that both saw null from creating two handlers.
     */
    public static MessageHandler getMessageHandler() {
        if (mMessageHandler == null) {
            synchronized (LOCK_OBJ) {
                if (mMessageHandler == null) {
                    mMessageHandler = new MessageHandler();
                }
            }
        }
        return mMessageHandler;
    }
    public static boolean isDebug() {
        return DEBUG;
    }
}
