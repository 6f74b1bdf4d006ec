/*
 * Keeps the proximity triggers in memory, matches beacon and radar detections against them, and
 * runs each match either as an app event or as a local notification. Triggers are read from local
 * storage under the key "triggers" by initTriggers, and registerTriggersFromServer can replace
 * them later. execTrigger hands each match to execOne, which can report the match to the server
 * and calls localNotify either at once or only when the server answers with fire. localNotify
 * records when each tid last ran, so repeats within its block time are muted. execPage handles the
 * user opening a notification. initTriggers is expected to run first, since both lists start as
 * null.
 */
package com.valtatec.sdk;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Triggers {
    private static final String TAG = "Triggers";

    /**
     * Trigger definitions currently in effect; each one carries a tid, a proxspec and the notify,
     * action and page objects read below.
     */
    private static JSONArray inbTriggers = null;
    /**
     * Holds objects of the form {tid, time}, with at most one per tid and time in unix seconds of
     * the last run; it lives only in memory and initTriggers empties it.
     */
    private static JSONArray triggerHistory = null;
    static boolean NotificationSend=false;

     public static void initTriggers() {
        inbTriggers = Cos.readJsonArray("triggers");
        triggerHistory = new JSONArray();
    }

    /**
     * Only a non-empty array replaces the stored and in-memory lists; a null or empty array is
     * logged and the previous triggers stay in use.
     */
    static public void registerTriggersFromServer(JSONArray triggers) {
        if (triggers != null && triggers instanceof JSONArray && triggers.length() > 0) {
            Cos.writeJsonArray("triggers", triggers);
            inbTriggers = triggers;
        }
        else
            Cos.log(TAG,"registerTriggersFromServer: Invalid triggers received:"+triggers);
    }

    /**
     * Returns whether the trigger was carried out: false when it is muted by its block time, of
     * type none, or failed.
     */
    static private boolean localNotify(final JSONObject trigger) {
        try {
            final JSONObject action = trigger.getJSONObject("action");
            String tid = trigger.getString("tid");

            if (!action.getString("type").equals("none")) {     // Do not execute if trigger is type NONE
                // blocktime is a string in minutes and is turned into seconds plus a 2 second
                // margin. For example, a last run at 1000 with blocktime "5" stays muted while now
                // is below 1000 + 300 + 2 = 1302.
                JSONObject lastExec = Cos.findObjectInJsonArray(triggerHistory, "tid", tid);
                // Find if trigger has recently been activated. If this is the case and we are still within blocktime, then this trigger is muted.
                if (lastExec != null && lastExec.getLong("time") + Long.valueOf(trigger.getString("blocktime")) * 60 + 2 > Cos.unixtime()) { // (2sec) extra configurable?
                    Cos.log(TAG, "Trigger execution blocked due to prev execution at " + lastExec.getLong("time") + " now=" + Cos.unixtime() + " for " + trigger);
                } else {
                    // If its not yet on triggers list, then implement block-time rule. Exec trigger and put it in execution list.

                    if (action.getString("type").equals("appaction")) {
                        Cos.log(TAG, "Trigger callback appaction for " + trigger);
                        Cos.sendEventNotification("appaction", action);
                    } else {
                        Cos.log(TAG, "Localnotification of " + trigger);
                        Cos.showNotification(tid, action);
                    }

                    // Add to list of executed triggers. Make sure only one trigger in array (remove old one).
                    triggerHistory = Cos.removeObjectFromJsonArray(triggerHistory, "tid", tid);
                    // The time is taken after the app event or notification has been sent, so the
                    // next block window starts from that point.
                    JSONObject hist = new JSONObject();
                    hist.put("tid", tid);
                    hist.put("time", Cos.unixtime());
                    triggerHistory.put(hist);
                    // This is the only true result. A missing action, tid or type, or a
                    // non-numeric blocktime, throws into the catch and yields false.
                    return true;
                }
            } else
                Cos.log(TAG, "Trigger type NONE not executed" + trigger);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds the tid to the device info and lets Cos.buildUrl attach it to the url. If put fails,
     * the url is still built, only without the tid.
     */
    public static String buildTriggerUrl(String url, String tid) {
        JSONObject extra = Cos.getDeviceInfo(false);
        try {
            extra.put("tid", tid);
        } catch (Exception e) {
        }// Surpress any
        return Cos.buildUrl(url, extra);
    }

    /**
     * Returns the trigger only when notify.page is true and the page type is not appevent. It
     * returns null when the tid is not found, when the page flag is false or absent, after an
     * appevent has been dispatched, or on any exception, and valtatecNotification treats null as a
     * reason to close.
     */
    public static JSONObject execPage(String tid) {
        try {
            JSONObject trigger = Cos.findObjectInJsonArray(inbTriggers, "tid", tid);
            if (trigger != null) {
                Cos.log(TAG, "User opened notification for " + trigger);
                JSONObject notify = trigger.getJSONObject("notify");
                if (notify.has("page") && notify.getBoolean("page")) {
                    JSONObject trigaction =new JSONObject();
                    trigaction.put("tid", trigger.get("tid"));
                    trigaction.put("event","page");
                    // The page event is reported without waiting for the answer, and a failure is
                    // only logged, so the report never changes what this method returns.
                    ApiClient.post("trigger/action", null, trigaction, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Cos.log(TAG,"Error calling trigger/action valtaTec API: " + Integer.toString(statusCode));
                        }
                    });
                    JSONObject page = trigger.getJSONObject("page");
                    if (page.getString("type").equals("appevent")) {
                        Cos.log(TAG, "Trigger pagetyp appevent for " + trigger);
                        Cos.sendEventNotification("appevent", page);
                        return null; // Done: Trigger is handled in App. Return as if we are OK.
                    } else //Return trigger if nothing is goindg to happn.
                        return trigger;
                }
            } else
                Cos.log(TAG, "openedNotification panic: cant find trigger tid=" + tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * notificationsend is a final holder so that the anonymous handler can write the send flag.
     * The result is the localNotify result, and it stays false when a delayed trigger gets no fire
     * answer or the call fails.
     */
    static private boolean execOne(final JSONObject trigger) {
        Cos.log(TAG, "Exec Trigger " + trigger);
        try {
            final JSONObject notificationsend =new JSONObject();
            notificationsend.put("send",false);
            JSONObject notify = trigger.getJSONObject("notify");
            final boolean actiondelay = notify.getBoolean("actiondelay");
            boolean action = notify.getBoolean("action");
            // Either flag reports the trigger event to the server, but only actiondelay makes the
            // local run wait for the server's fire decision.
            if (actiondelay || action) {
                JSONObject trigaction =new JSONObject();
                trigaction.put("tid", trigger.get("tid"));
                trigaction.put("event","trigger");
                // With actiondelay set, the value returned below reflects the server's decision
                // only if this handler has already run by then.
                ApiClient.postsync("trigger/action", null, trigaction, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if(actiondelay) {
                                if (response.getBoolean("fire")){
                                    notificationsend.put("send",localNotify(trigger));
                                }
                                else
                                    Cos.log("trigger NOT fired!! response="+response);
                            }
                        } catch (Exception e)
                        {}
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Cos.log(TAG,"Error calling trigger/action valtaTec API: " + Integer.toString(statusCode));
                    }
                });
            }
            // Without a delay the trigger runs locally right away, whatever the server call
            // returns.
            if(!actiondelay) {
                notificationsend.put("send",localNotify(trigger));
            }
            return notificationsend.getBoolean("send");
        }catch (Exception e) {e.printStackTrace();}
        return  false;
    }

    /**
     * The search stops at the first trigger whose execOne returns true, so a muted or failed match
     * lets later matches be tried. An exception in one entry skips only that entry.
     */
    public static void execTrigger(String typ, JSONObject id) {
        Cos.log(TAG, "Find Trigger " + typ + " for " + id);

        for (int i=0; i < inbTriggers.length();i++) {
            try {
                JSONObject trigger = inbTriggers.getJSONObject(i);
                if (trigger.getString("proxspec").equals(typ)) // IBEACON or R
                {
                    // proxspec has to equal typ exactly, but the radar branch accepts typ in
                    // either case.
                    if (typ.toLowerCase().equals("r")) {            // Radar
                        if (trigger.get("rid").equals(id.getString("rid")))
                            if(execOne(trigger)) return;
                    }
                    else {
                        // uuid is compared without regard to case, while major and minor are
                        // compared as integers, so "007" matches "7".
                        if (trigger.getString("uuid").equalsIgnoreCase(id.getString("uuid"))
                                && Integer.valueOf(trigger.getString("major")).equals(Integer.valueOf(id.getString("major")))
                                && Integer.valueOf(trigger.getString("minor")).equals(Integer.valueOf(id.getString("minor"))))
                            if (execOne(trigger)) return;
                    }
                }
            } catch (Exception e) {}

        }
    }
}
