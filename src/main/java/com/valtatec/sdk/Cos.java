package com.valtatec.sdk;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cos: A place for all the general helper functions. Basic / niche functionality that is hard to separate
 *      into context.
 *
 */

public class Cos {

    private static final String TAG = "ValtatecCos";

    private static String deviceId = null;

    /**
     * buildUrl create a GET url from an url and JSONObject with parameters
     *
     * @param url       Api endpoint to request, like '/v1/config'
     * @param params    JSONObject with parameters to send to the api endpoint
     *
     * @return String with the completely formed api url
     *
     */
    public static String buildUrl(String url, JSONObject params) {
        String qs = "";
        try {
            Iterator<String> ikey = params.keys();
            while (ikey.hasNext()) {
                String key = ikey.next();
                String val = params.get(key).toString();
                // Pairs follow the JSONObject's key iteration order. Both key and value are
                // URL-encoded, and URLEncoder turns spaces into '+'.
                qs += (qs.length() == 0 ? "" : "&") + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(val, "UTF-8");
            }
        } catch(Exception e) {
            // If a value fails, the pairs collected before it are still appended.
            e.printStackTrace();
        }
        if (qs.length() > 0) {
            // Uses '&' when the URL already has a query. For example, "/v1/config" with {device:
            // "AN1"} becomes "/v1/config?device=AN1".
            url += ((url.indexOf("?") >= 0) ? "&" : "?") + qs;
        }
        return url;
    }

    /**
     * Write a JSONArray to the cache dir as inb_[key].json
     *
     * @param key
     * @param json
     */
    public static void writeJsonArray(String key, JSONArray json) {
        Context appContext = ValtatecManager.getAppContext();
        File cacheDir = appContext.getCacheDir();

        try {
            // The file name is derived from the key, so "beacons" becomes inb_beacons.json. It
            // lives in the cache dir, which the system may clear at any time.
            File fn = new File(cacheDir, "inb_" + key + ".json");
            FileOutputStream fos = new FileOutputStream(fn);
            try {
                // Replaces the whole file. The default charset used here matches the one
                // readJsonArray decodes with.
                fos.write(json.toString().getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read a JSONArray from the cache dir, empty array when missing or unreadable
     *
     * @param key
     * @return
     */
    public static JSONArray readJsonArray(String key) {
        Context appContext = ValtatecManager.getAppContext();
        File cacheDir = appContext.getCacheDir();
        JSONArray rv = null;

        try {
            // Starts as an empty array so that a missing or unparsable file still returns [].
            rv = new JSONArray("[]");
        } catch (Exception e) {}

        try {
            File fn = new File(cacheDir, "inb_" + key + ".json");
            FileInputStream fis = new FileInputStream(fn);
            try {
                FileChannel fc = fis.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String jsonString = Charset.defaultCharset().decode(bb).toString();
                rv = new JSONArray(jsonString);
            } finally {
                fis.close();
            }
        } catch( Exception e) {}
        return rv;
    }

    /**
     * Find the first object in the array whose string property key equals value
     *
     * @param array
     * @param key
     * @param value
     * @return
     */
    public static JSONObject findObjectInJsonArray(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                Object val = jsonObject.get(key);
                // Only string properties match, so a stored number 5 never equals "5". Entries
                // that are not objects, or that lack the key, are skipped.
                if ((val instanceof String) && (((String) val).equals(value))) {
                    return jsonObject;
                }
            } catch(Exception e) {}

        }
        return null;
    }

    /**
     * Overwrite values of a JsonObject with a second JsonObject
     *
     * @param source
     * @param add
     */
    public static JSONObject addJsonObjects(JSONObject source, JSONObject add) {
        Iterator<String> ikey = add.keys();
        while (ikey.hasNext()) {
            String key = ikey.next();
            try {
                    // Mutates source in place. On duplicate keys the value from add wins.
                    source.put(key, add.get(key));
            } catch(Exception e) {}
        }
        return source;
    }

    /**
     * Find JSONObject in JSONArray
     *
     * @param array     Array with objects to search
     * @param search    what to search for.
     * @return JSONObject    Reference to input array. Mind you: it is a reference, so don't modify unless you know what you're doing!
     */

    public static JSONObject findJsonObjectInJsonArray(JSONArray array, JSONObject search) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                Boolean isEqual = true;
                Iterator<String> ikey = search.keys();
                while (ikey.hasNext()) {
                    String key = ikey.next();
                    Object val1 = search.get(key);
                    Object val2 = jsonObject.get(key);
                    // Every key of search must exist in the candidate and be equal to it. A
                    // missing key throws, and that candidate is skipped. An empty search matches
                    // the first object.
                    if (!val1.equals(val2)) {
                        isEqual = false;
                        break;
                    }
                }
                if (isEqual) {
                    return jsonObject;
                }
            } catch(Exception e) {}
        }
        return null;
    }

    /**
     * Return a new array without the objects whose string property key equals value
     *
     * @param array
     * @param key
     * @param value
     * @return
     */
    public static JSONArray removeObjectFromJsonArray(JSONArray array, String key, String value) {
        JSONArray output = new JSONArray();
        int len = array.length();
        for(int i = 0; i < len; i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                Object val = obj.get(key);
                // Objects without the key, and entries that are not objects, throw before put and
                // are therefore left out of the output as well.
                if (!((val!=null) && (val instanceof String) && (((String) val).equals(value)))) {
                    output.put(obj);
                }
            } catch (Exception e) {}
        }
        return output;
    }

    /**
     * remove JSONObject from JSONArray
     *
     * @param array     Array to process
     * @param search    what to search for
     * @return JSONArray    New JSONArray, with leaving all matching objects out.
     */

    public static JSONArray removeJsonObjectFromJsonArray(JSONArray array, JSONObject search) {
        JSONArray output = new JSONArray();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                Boolean isEqual = true;
                Iterator<String> ikey = search.keys();
                while (ikey.hasNext()) {
                    String key = ikey.next();
                    Object val1 = search.get(key);
                    Object val2 = obj.get(key);
                    // Objects lacking any search key are also dropped rather than kept. An empty
                    // search matches everything, so the result is an empty array.
                    if (!val1.equals(val2)) {
                        isEqual = false;
                        break;
                    }
                }
                if (!isEqual) {
                    output.put(obj);
                }
            } catch (Exception e) {}
        }
        return output;
    }

    /**
     * log logger. Just a wrapper
     *
     * @param log   What to log
     */
    public static void log(String log) {
        Log.i(TAG, log);
    }

    /**
     * log logger. Just a wrapper
     *
     * @param tag   Log tag
     * @param log   What to log
     */
    public static void log(String tag, String log) {
        Log.i(tag, log);
    }


    /**
     * calculate internal beaconprox string.
     *
     * @param beacon
     * @return
     */
    public static String getBeaconProx(Beacon beacon) {
        String beaconProx = "U";
        double dist = beacon.getDistance();
        // Bands are: below 0 is U, [0, 0.3) is I, [0.3, 2.5) is N, [2.5, 200) is F, and 200 or
        // more is U. For example, 1.0 gives "N".
        if (dist < 0.0) {
            beaconProx = "U";
        } else if (dist < 0.3) {
            beaconProx = "I";
        } else if (dist < 2.5) {
            beaconProx = "N";
        } else if (dist < 200.0) {
            beaconProx = "F";
        } else {
            beaconProx = "U";
        }
        return beaconProx;
    }

    /**
     * calculate user facing distance text
     *
     * @param beacon
     * @return
     */
    public static String getBeaconProximity(Beacon beacon) {
        String proximity;
        // Only the first letter of getBeaconProx is used. Anything besides I, N or F maps to
        // "unknown".
        switch (getBeaconProx(beacon).charAt(0)) {
            case 'I':   proximity = "immediate"; break;
            case 'N':   proximity = "near"; break;
            case 'F':   proximity = "far"; break;
            default:    proximity = "unknown"; break;
        }
        return proximity;
    }


    /**
     * unique device identifier for app installs
     *
     * @return unique string for install and device combination
     *
     */
    public static String getDeviceUUID() {
        if (deviceId == null) {
            Context context = ValtatecManager.getAppContext();
            // Computed once and then cached for the process. Because of string concatenation, a
            // null ANDROID_ID yields "ANnull".
            deviceId = "AN" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            log("Device uuid=" + deviceId);
        }
        return deviceId;
    }

    public static String getDeviceModel() {
        return (Build.MANUFACTURER + "." + Build.MODEL + " " + Build.BRAND);
    }

    public static Point getDeviceWxH() {
        Point size = new Point();

        try {
            WindowManager wm = (WindowManager) ValtatecManager.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // If the display lookup fails, the Point stays 0x0.
            display.getSize(size);
        } catch (Exception e) {
        }

        return size;
    }

    public static String getDeviceLocale() {
        String language = Locale.getDefault().getLanguage();
        return language;
    }

    public static String getDeviceOs() {
        return "Android " + Build.VERSION.RELEASE + " (api:" + Build.VERSION.SDK_INT + ")";
    }

    /*
     *  Returns a JSON object with Valtatec compatible app / device information.
     *
     */
    public static JSONObject getDeviceInfo(boolean withcuruser) {
        JSONObject rv = new JSONObject();
        Point WxH = Cos.getDeviceWxH();
        try {
            rv.put("device", Cos.getDeviceUUID());
            rv.put("hw", Cos.getDeviceModel());
            rv.put("clientid", ApiClient.ClientID);
            rv.put("w", WxH.x);
            rv.put("h", WxH.y);
            rv.put("locale", Cos.getDeviceLocale());
            rv.put("os", Cos.getDeviceOs());
            rv.put("sdk", "AN/v1.0.1");
            if (withcuruser) {
                // "user" is included only when withcuruser is set and a current user exists.
                JSONObject curuser = ValtatecManager.getCurUser();
                if (curuser != null) {
                    rv.put("user", curuser);
                }
            }
        } catch (Exception e) {}

        return rv;
    }

    public static JSONObject getDeviceInfo() {
        return getDeviceInfo(true);
    }

    public static long unixtime() {
        // Whole seconds, truncated. For example, 1500 ms gives 1.
        long unixTime = System.currentTimeMillis() / 1000L;
        return unixTime;
    }

    /*
     * Play the default notification sound
     */

    public static void playSound() {
            Context context = ValtatecManager.getAppContext();
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
                // Blocks the calling thread for 100 ms after playback starts.
                Thread.sleep(100);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    /*
     * Create simple alert-view window
     */

    public static void showAlert(Context context, String title, String body) {
        // Showing a dialog needs a context that can host a window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    public static void showNotification(String notifyId, JSONObject notify) {
        try {
            // pushbody and pushaction are required. If either is missing, the exception is caught
            // and no notification is shown.
            String message = notify.getString("pushbody");

            String alert = notify.getString("pushaction");

            String title;
            if (notify.has("pushtitle")) {      // title falls back to the action text
                title = notify.getString("pushtitle");
            } else {
                title = alert;
            }

            Context context = ValtatecManager.getAppContext();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.proximity)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setTicker(alert)
                            .setSound(soundUri);

            Intent resultIntent = new Intent(context, valtatecNotification.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resultIntent.putExtra("cosnot.id", notifyId);

            // notifyId must parse as an int, otherwise the exception is caught and nothing is
            // shown. The same number serves as request code and notification id, so repeating an
            // id replaces that notification and its extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    Integer.valueOf(notifyId),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            builder.setAutoCancel(true);

            notificationManager.notify(Integer.valueOf(notifyId), builder.build());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a local broadcast to interested listeners.
     *
     * @param event Event entitity. This is the string used in the Intent Action com.valtatec.sdk.event."event" and should be uniformish, e.g. "enter"
     * @param data Values that are put as string extras on the Intent for further processing by the receiver (e.g. status codes)
     *
     */

    public static void sendEventNotification(String event, JSONObject data) {
        log(TAG,"Broadcasting message");
        // The action is the prefix plus the event, so "enter" becomes
        // "com.valtatec.sdk.event.enter". Local broadcasts reach only receivers inside this app.
        Intent intent = new Intent("com.valtatec.sdk.event." + event);
        if (data != null) {
            Iterator<String> ikey = data.keys();
            while (ikey.hasNext()) {
                String key = ikey.next();
                try {
                    // Every value arrives as a string extra. Numbers and nested JSON are passed in
                    // their string form.
                    intent.putExtra(key, data.getString(key));
                } catch(Exception e) {}
            }
        }
        LocalBroadcastManager.getInstance(ValtatecManager.getAppContext()).sendBroadcast(intent);
    }

}
