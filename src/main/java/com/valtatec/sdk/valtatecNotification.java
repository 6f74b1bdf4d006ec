package com.valtatec.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * This is used to display the page of a triggered notification.
 * This can be a web page or an HTML page.
 */

public class valtatecNotification extends Activity  {
    private static final String TAG = "valtatecNotification";
    /**
     * The trigger is kept between intents. An intent without extras leaves the earlier value in
     * place.
     */
    JSONObject trigger = null;

    /**
     * During the onCreate the activity shows the page of the trigger
     * from the intent, or closes again if there is nothing to show.
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        // Let the activity pop up.
        final Intent myIntent = getIntent();

        // Closes at once when the trigger was handled by the app or could not be loaded.
        if (!startTrigger(myIntent))
            finish();

    }

    /**
     * This can be called when the activity is already running.
     * When the user presses the notification the intent is returned to an existing activity instead of creating a new activity.
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        Cos.log("Got NEW intent!! ");
        // The return value is ignored here, so an existing activity stays open even when nothing
        // new is shown.
        startTrigger(intent);
    }

    protected boolean startTrigger(Intent myIntent) {
        try {
            String tid=null;
            /* Kijken wat binnenkomt */
            final Bundle extras = myIntent.getExtras();
            if (extras != null) {
                tid = extras.getString("cosnot.id");
                trigger= Triggers.execPage(tid);    // returnd trigger. NULL if AppPage is executed, or trigger instread
            }
            if(trigger==null) {         // Close down?
                Cos.log(TAG,"ExecPage handled trigger. Closing activity now Tid="+tid);
                return false;
            }
            else {
                final JSONObject page = trigger.getJSONObject("page");

                final JSONObject action = trigger.getJSONObject("action");

                JSONObject closebar = page.getJSONObject("options").getJSONObject("closebar");
                // The title comes from the close bar title first, then the page title, then the
                // push body.
                if (closebar.has("title"))
                    setTitle(closebar.getString("title"));
                else if (page.has("title"))
                    setTitle(page.getString("title"));
                else
                    setTitle(action.getString("pushbody"));

                // Setup webview
                final WebView web = (WebView) findViewById(R.id.webView);
                web.getSettings().setJavaScriptEnabled(true);
                final Activity notification = this;
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Load errors show as a short toast, and the activity stays open.
                        Toast.makeText(notification, description, Toast.LENGTH_SHORT).show();
                    }
                });
                // Toon de resultaten van de url of de html
                String pageType = page.getString("type");
                if (pageType.equals("url")) {
                    // The tid and device info are added to the URL as parameters.
                    web.loadUrl(Triggers.buildTriggerUrl(page.getString("url"), tid));           // Pass on context information to the URL
                }
                else if (pageType.equals("html"))
                    web.loadData(page.getString("body"), "text/html", "UTF-8");
                // Other page types load nothing, yet the method still returns true.
                web.requestFocus();

                Log.i(TAG, "Activity valtatecNotification CREATE");
               return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Activity valtatecNotification DESTROY");
    }

}
