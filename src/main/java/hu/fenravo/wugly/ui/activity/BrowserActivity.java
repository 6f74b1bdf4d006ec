package hu.fenravo.wugly.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.fenravo.wugly.Typefaces;
import hu.fenravo.wugly.asyncs.response.BaseResponse;
import hu.fenravo.wugly.asyncs.response.CodeResponse;
import hu.fenravo.wugly.asyncs.response.ScanResponse;
import hu.fenravo.wugly.asyncs.tasks.AttachUserTask;
import hu.fenravo.wugly.asyncs.tasks.CodeTask;
import hu.fenravo.wugly.asyncs.tasks.ScanTask;
import hu.fenravo.wugly.data.entities.Code;
import hu.fenravo.wugly.net.tagging.Tag;
import hu.fenravo.wugly.net.tagging.TagManager;
import hu.fenravo.wugly.net.tagging.Tags;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;
import hu.fenravo.wugly.utils.ContentUtils;
import hu.fenravo.wugly.utils.Utils;
import hu.fenravo.wugly.utils.ViewUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import nl.fenravo.wugly.R;

public class BrowserActivity extends AppHockeyActivity {
  public static final String SCHEME = "wugly://";
  public static final String USERID = "userid";

  public static final String INTENT_URL = "INTENT_URL";
  public static final String INTENT_MODE = "INTENT_MODE";
  public static final String INTENT_CONTENT = "INTENT_CONTENT";
  public static final String INTENT_IS_BARCODE = "INTENT_IS_BARCODE";
  public static final String INTENT_HELP_TITLE = "INTENT_HELP_TITLE";

  public static final String MODE_NORMAL = "normal";
  public static final String MODE_FULLSCREEN = "fullscreen";
  public static final String MODE_OVERLAY = "overlay";
  public static final String MODE_HELP = "help";

  public static final String HELP_ID = "HELP_ID";

  /**
   * Filled once in the static block and passed to every loadUrl call this class makes, both the
   * first load and each link the client reloads itself.
   */
  private static final Map<String, String> ADDITIONAL_HEADERS;

  /** The app's own sites: only their pages may log a user in with the userid command. */
  private static final String[] OWN_SITES = { "https://www.site.example/", "https://app.scanhub.example/" };

  static {
    ADDITIONAL_HEADERS = new HashMap<String, String>();
    ADDITIONAL_HEADERS.put("X-Wugly-App","app");
  }

  private WebView mWebView;

  private RelativeLayout mOverlayLayout;
  private TextView mTitle;
  private ImageButton mOverlayBack;
  private ImageButton mFullscreenClose;

  /**
   * Holds one of the MODE_ constants and defaults to MODE_NORMAL. A value that matches none of
   * them leaves both the overlay bar and the close button as the layout defines them.
   */
  private String mMode;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browser);

    // Overlay
    mOverlayLayout = (RelativeLayout) findViewById(R.id.overlay_layout);
    mTitle = (TextView) findViewById(R.id.overlay_title);
    mOverlayBack = (ImageButton) findViewById(R.id.overlay_back);
    mFullscreenClose = (ImageButton) findViewById(R.id.fullscreen_close);
    ViewUtils.setTypeface(mTitle, Typefaces.RobotoBold);

    // Both buttons only record a tap event and then finish, which returns to whatever started this
    // instance.
    mFullscreenClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TagManager.tagEvent("closeFullscreen", "Tap", "closeFullscreen", 0);
        finish();
      }
    });

    mOverlayBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TagManager.tagEvent("CloseActionIcon", "Tap", "closeactionspanel", 0);
        finish();
      }
    });

    // WebView
    mWebView = (WebView) findViewById(R.id.webview);
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setAppCacheEnabled(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setSaveFormData(true);
    webSettings.setSupportZoom(false);
    webSettings.setGeolocationEnabled(true);

    // Each link the page follows passes through here. Apart from an empty URL, the method returns
    // true, so the WebView never loads the link itself.
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean consumed = true;
        Log.d("CALLBACK", url);
        // The online check comes before everything else, so while offline even app commands are
        // not run; the help screen is shown instead.
        if (!Utils.isOnline()) {
          Utils.showHelpScreen(BrowserActivity.this);
          consumed = true;
        }else if (TextUtils.isEmpty(url)) {
          consumed = false;
        }else if (url.startsWith("http://www.googleadservices.com/pagead/aclk")){
          overlay(url);
        }else if (url != null && url.startsWith(SCHEME)) {
          String command = url.substring(SCHEME.length(), url.length());
          if (command.equals("scanqr")) {
            scanqr();
          }
          else if (command.equals("tutorial")) {
            tutorial();
          }
          else if (command.startsWith("help")) {
            // Everything after the first '#' is the help index: "help#3" gives "3". Without a '#',
            // indexOf returns -1, so start is 0 and the whole command "help" is passed on.
            int start = command.indexOf("#") + 1;
            help(command.substring(start, command.length()));
          }
          else if (command.equals("message")) {
            message();
          }
          else if (command.startsWith(MODE_FULLSCREEN)) {
            fullscreen(command.substring(MODE_FULLSCREEN.length() + 1, command.length()));
          }
          else if (command.startsWith(MODE_OVERLAY)) {
            overlay(command.substring(MODE_OVERLAY.length() + 1, command.length()));
          }
          else if (command.startsWith(MODE_NORMAL)) {
            normal(command.substring(MODE_NORMAL.length() + 1, command.length()));
          }
          else if (command.startsWith(USERID) && isOwnSite(view.getUrl())) {
            sendUserid(command.substring(USERID.length() + 1, command.length()));
          }
        }
        else {
          // Other links are reloaded here so the extra header goes with them. Returning true then
          // stops the WebView from loading the same URL a second time.
          view.loadUrl(url, ADDITIONAL_HEADERS);
        }
        return consumed;
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        Log.d("onLoadResource", url);
        // The online check runs for every resource the page requests, not only for navigations.
        if (!Utils.isOnline()) {
          Utils.showHelpScreen(BrowserActivity.this);
        }
        else {
          // User logged out on the site
          if (url.equals("https://www.site.example/uitloggen/")) {
            // Seeing the site's logout page load is what clears the app's logged-in flag.
            ApplicationPreferences.getInstance().userLoggedIn(false);
          }
          super.onLoadResource(view, url);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // Only set the title when scanned from a barcode
        if (getIntent().getBooleanExtra(INTENT_IS_BARCODE, false)){
          mTitle.setText(view.getTitle());
        }
      }
    });

    mWebView.setWebChromeClient(new GeoWebChromeClient());


    //debug
    mWebView.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {

        WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
        if (hr != null) {
          ((WebView)v).getUrl();

          Log.i("url", String.valueOf(((WebView)v).getUrl()));
          Log.i("", "getExtra = "+ hr.getExtra()
                        + "\t\t Type=" + hr.getType());
        }

        return false;
      }
    });

    // Load in Browser
    final Intent intent = getIntent();
    mMode = intent.getStringExtra(INTENT_MODE);
    if (TextUtils.isEmpty(mMode)) {
      mMode = MODE_NORMAL;
    }

    // Runs before the page load starts, so the bar and close button are in their final state while
    // the page loads.
    setUpDesignByMode();

    // A URL takes priority. Without one, INTENT_CONTENT is loaded as HTML, as the help mode does,
    // with the site as base URL so relative links in it resolve against that site.
    if (intent.hasExtra(INTENT_URL)) {
      final String url = intent.getStringExtra(INTENT_URL);
      Log.d("URL for load", url);

      mWebView.loadUrl(url, ADDITIONAL_HEADERS);
    }
    else {
      final String content = intent.getStringExtra(INTENT_CONTENT);
      mWebView.loadDataWithBaseURL("https://www.site.example", content, "text/html", "UTF-8", null);
    }

  }
  private void setUpDesignByMode()
  {
    if (mMode.equals(MODE_NORMAL)) {
      mOverlayLayout.setVisibility(View.GONE);
      mFullscreenClose.setVisibility(View.GONE);
    }
    else if (mMode.equals(MODE_OVERLAY)) {
      TagManager.tagPageVisit(Tags.OVERLAY);
      mOverlayLayout.setVisibility(View.VISIBLE);
      try{
        String url = getIntent().getStringExtra(INTENT_URL);
        mTitle.setText(new URL(url).getHost());
      }
      catch(MalformedURLException e) {
        mTitle.setText("");
      }
      mFullscreenClose.setVisibility(View.GONE);
    }
    else if (mMode.equals(MODE_FULLSCREEN)) {
      TagManager.tagPageVisit(Tags.FULLSCREEN);
      mOverlayLayout.setVisibility(View.GONE);
      mFullscreenClose.setVisibility(View.VISIBLE);
    }
    else if (mMode.equals(MODE_HELP)) {

      Tag helpTag = new Tag();
      // The help page tag is the HELP tag's name followed by the HELP_ID extra, so each help item
      // is counted separately.
      helpTag.googleAnalytics = Tags.HELP.googleAnalytics + getIntent().getStringExtra(HELP_ID);
      TagManager.tagPageVisit(helpTag);

      mOverlayLayout.setVisibility(View.VISIBLE);
      mTitle.setText(getIntent().getStringExtra(INTENT_HELP_TITLE));
      mFullscreenClose.setVisibility(View.GONE);
    }
  }

  /**
   * Replaces JavaScript alerts with a native dialog and asks the user before a page may use the
   * location.
   */
  private class GeoWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      // Returning true tells the WebView the alert is handled. The page then waits until the
      // dialog's buttons call confirm or cancel on result.
      showDialog(message, result);
      return true;
    }

    /** The user is asked each time; the answer is not remembered. */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
      builder.setCancelable(false);
      builder.setTitle(origin);
      builder.setMessage(R.string.geolocation_prompt);
      builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // The last argument, false, means the answer is not retained for later prompts.
          callback.invoke(origin, true, false);
        }
      });
      builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          callback.invoke(origin, false, false);
        }
      });
      mAlertDialog = builder.show();
    }
  }

  /**
   * Request code for the scanner. It must differ from HelpActivity.REQUEST_HELP (1001), because
   * both results arrive in onActivityResult.
   */
  public final static int QR_REQUEST = 1;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A null data means the scanner returned no result, so no lookup is made.
      if (data != null && requestCode == QR_REQUEST) {
        CodeTask sendCodeTask = new CodeTask(new Handler(new Handler.Callback() {
          @Override
            public boolean handleMessage(Message msg) {
              CodeResponse response = (CodeResponse) msg.obj;
              Code code = response.code;
              // A null identifier means the lookup did not know the code, so the raw scanned text
              // decides: an http or https link opens in overlay mode as a barcode; text containing
              // "VCARD" shows the failure screen; anything else is shown as plain text.
              if (code.identifier == null) {
                final String _code = data.getStringExtra("result");
                if (_code.startsWith("http://") || _code.startsWith("https://")) {
                  barcode(_code, MODE_OVERLAY);
                }
                else if (_code.contains("VCARD")) {
                  final Intent failureIntent =  new Intent(getApplicationContext(), ScanFailureActivity.class);
                  startActivity(failureIntent);
                }
                else {
                  final Intent contentIntent = new Intent(getApplicationContext(), ScanTextActivity.class);
                  contentIntent.putExtra(ScanTextActivity.EXTRA_CONTENT, _code);
                  startActivity(contentIntent);
                }
              }
              else {
                // For a known code, ScanTask records the scan by its identifier. Its response is
                // only checked for errors, and showing the content below does not wait for it.
                ScanTask task = new ScanTask(new Handler(new Handler.Callback() {
                  @Override
                  public boolean handleMessage(Message msg) {
                    ScanResponse response = (ScanResponse) msg.obj;
                    if (response.hasError()) {
                      response.error.displayError();
                    }
                    return true;
                  }
                }), 0);
                task.setCodeContent(code.identifier);
                task.start();

                // A "message" code is shown in a dialog. Any other type is passed as the browser
                // mode, with the content as the URL.
                if (code.type.equals("message")) {
                  showDialog(code.title, code.content);
                }
                else {
                  barcode(code.content, code.type);
                }

              }
              return true;
            }
        }), 0);
        sendCodeTask.setCodeContent(data.getStringExtra("result"));
        sendCodeTask.start();
      }

      // When the help screen ends with RESULT_OK, which HelpActivity sets once content loads while
      // online, the page is reloaded and any open alert is closed.
      if (requestCode == HelpActivity.REQUEST_HELP && resultCode == RESULT_OK) {
        mWebView.reload();
        hideAlert();
      }
  }

  /**
   * Informational dialog; the OK button has no listener, so it only dismisses the dialog. Like the
   * other dialogs it is stored in mAlertDialog.
   */
  protected void showDialog(String title, String content) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(content);
    builder.setPositiveButton(android.R.string.ok, null);
    mAlertDialog = builder.show();
  }

  private void scanqr() {
    final Intent intent = new Intent(this, ZBarActivity.class);
    startActivityForResult(intent, QR_REQUEST);
  }

  private void tutorial() {
    final Intent intent = new Intent(this, TutorialActivity.class);
    // CLEAR_TOP reuses a TutorialActivity already in the back stack and closes the activities
    // above it, instead of stacking a new copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  private void help(String index) {
    Log.d("INDEX", index);
    ContentUtils.showHelp(this, index);
  }

  private void message() {

  }

  private void normal(String url) {
    startActivity(createBrowserIntent(url, MODE_NORMAL));
  }

  private void overlay(String url) {
    startActivity(createBrowserIntent(url, MODE_OVERLAY));
  }

  private void fullscreen(String url) {
    startActivity(createBrowserIntent(url, MODE_FULLSCREEN));
  }

  /**
   * The INTENT_IS_BARCODE flag makes the new instance set its overlay title from the loaded page's
   * title in onPageFinished.
   */
  private void barcode(String url, String mode) {
    final Intent intent = createBrowserIntent(url, mode);
    intent.putExtra(INTENT_IS_BARCODE, true);
    startActivity(intent);
  }

  /**
   * Each mode change starts a new instance of this activity; the current one stays in the back
   * stack.
   */
  private Intent createBrowserIntent(String url, String mode) {
    final Intent intent = new Intent(this, BrowserActivity.class);
    intent.putExtra(INTENT_URL, url);
    intent.putExtra(INTENT_MODE, mode);
    return intent;
  }

  private static boolean isOwnSite(String url) {
    for (String site : OWN_SITES) {
      if (url != null && url.startsWith(site)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The user is marked logged in straight away. Only a successful attach sets the attached flag,
   * so after a failure the next userid command tries again.
   */
  private void sendUserid(String userid) {
    if (!ApplicationPreferences.getInstance().isLoggedIn()) {
        ApplicationPreferences.getInstance().userLoggedIn(true);
    }

    // Attach if not
    if (!ApplicationPreferences.getInstance().isUserAttached()) {
      AttachUserTask attachUserTask = new AttachUserTask(new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
          BaseResponse response = (BaseResponse) msg.obj;
          if (response.noError()) {
            ApplicationPreferences.getInstance().userAttached();
          }
          else {
            response.error.displayError();
          }
          return true;
        }
      }), 0);
      attachUserTask.setUserId(userid);
      attachUserTask.start();
    }
  }

  /**
   * The dialog cannot be cancelled, so exactly one of the two buttons always resolves the page's
   * pending JsResult. Which showDialog overload runs depends on the type of the second argument.
   */
  public void showDialog(String message,final JsResult result) {
    AlertDialog.Builder alertBldr = new AlertDialog.Builder(this);

    alertBldr.setCancelable(false);
    alertBldr.setMessage(message);
    alertBldr.setTitle("Alert");
    alertBldr.setPositiveButton(android.R.string.yes,
        new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
             }
        });
    alertBldr.setNegativeButton(android.R.string.no,
        new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
          result.cancel();
       }
    });

    mAlertDialog = alertBldr.show();
  }

}
