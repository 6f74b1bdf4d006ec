/*
 * Process-wide singleton that holds pending push-notification targets and their payloads, plus
 * helpers over the default shared preferences. queue records a parent in one FIFO queue and its
 * data in a separate FIFO queue kept per target class. dequeue() and dequeue(Class) take from
 * these queues independently, so a consumer pairs them by taking the next parent and then the next
 * data for that parent's class. The preference helpers read and write boolean flags, and
 * hasAllowedPush checks the flags whose keys start with PREFERENCE.
 */
package hu.fenravo.wugly.net.spns;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class NotificationManager {

    public static final String PREFERENCE = "PUSH_PREFERENCE";

    public static class NotificationData implements Serializable {
        private static final long serialVersionUID = 4551821082610641274L;

        public static final String EXTRA_URL = "NotificationData::Url";

        public String url;

        /**
         * Matches another NotificationData by url, ignoring case; any other object falls back to
         * identity equality.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof NotificationData) {
                return url.equalsIgnoreCase(((NotificationData) o).url);
            } else {
                return super.equals(o);
            }
        }
    }

    public static class NotificationParent implements Serializable {
        private static final long serialVersionUID = -8707763698301102758L;

        public static final String EXTRA_CLASS = "NotificationData::Class";
        public static final String EXTRA_TAG = "NotificationData::Tag";

        public Class<?> clazz;
        public String tag;

        @Override
        public boolean equals(Object o) {
            // Compares only clazz, so two parents with different tags are still equal.
            if (o instanceof NotificationParent) {
                return clazz.equals(((NotificationParent) o).clazz);
            } else {
                return super.equals(o);
            }
        }
    }

    private Queue<NotificationParent> mNotificationParents;
    private HashMap<Class<?>, Queue<NotificationData>> mNotificationData;

    private static NotificationManager instance;

    public static NotificationManager getInstance() {
        if (instance == null)
            instance = new NotificationManager();
        return instance;
    }

    private NotificationManager() {
        mNotificationParents = new LinkedList<NotificationManager.NotificationParent>();
        mNotificationData = new HashMap<Class<?>, Queue<NotificationData>>();
    }

    /**
     * Example: queuing (BrowserActivity, url a) and then (BrowserActivity, url b) gives parents
     * [P1, P2] and BrowserActivity data [a, b]; dequeue() then returns P1, and
     * dequeue(BrowserActivity.class) returns a.
     */
    public void queue(NotificationParent parent, NotificationData data) {
        mNotificationParents.add(parent);
        if (!mNotificationData.containsKey(parent.clazz))
            mNotificationData.put(parent.clazz, new LinkedList<NotificationData>());
        mNotificationData.get(parent.clazz).add(data);
    }

    /**
     * Returns null when no parent is queued.
     */
    public NotificationParent dequeue() {
        return mNotificationParents.poll();
    }

    /**
     * Returns null both for a class never queued and for one whose queue has been drained.
     */
    public NotificationData dequeue(Class<?> clazz) {
        return mNotificationData.containsKey(clazz) ? mNotificationData.get(clazz).poll() : null;
    }

    public boolean isChecked(Context context, String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defValue);
    }

    public void setSelection(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, and its success flag is discarded.
        editor.commit();
    }

    /**
     * ORs every boolean stored under a key that starts with PREFERENCE: matching values false and
     * true give true, and no matching key gives false.
     */
    public boolean hasAllowedPush(Context context) {
        boolean result = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> map = prefs.getAll();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            if (key.startsWith(PREFERENCE))
                result |= prefs.getBoolean(key, false);
        }
        return result;
    }
}
