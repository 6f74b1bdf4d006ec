/*
 * Lists help items fetched by ContentTask. Each time the screen resumes it fetches again, and when
 * a fetch succeeds while the device is online it sets RESULT_OK and closes. Tapping an item opens
 * BrowserActivity in help mode with the item's HTML, title and identifier. Back sends the user to
 * the home screen.
 */
package hu.fenravo.wugly.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.fenravo.wugly.Typefaces;
import hu.fenravo.wugly.asyncs.response.ContentResponse;
import hu.fenravo.wugly.asyncs.tasks.ContentTask;
import hu.fenravo.wugly.data.entities.Help;
import hu.fenravo.wugly.net.tagging.TagManager;
import hu.fenravo.wugly.net.tagging.Tags;
import hu.fenravo.wugly.ui.adapters.HelpListAdapter;
import hu.fenravo.wugly.utils.Utils;
import hu.fenravo.wugly.utils.ViewUtils;

import nl.fenravo.wugly.R;

public class HelpActivity extends AppHockeyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Result code that BrowserActivity checks, together with RESULT_OK, before it reloads its page.
   */
  public static final int REQUEST_HELP = 1001;
  /**
   * Static, so it is shared by all instances. It is true only between onResume and onPause.
   */
  public static boolean isShowing = false;

  public static final String INTENT_HELP_INDEX = "INTENT_HELP_INDEX";

  private TextView mTitleView;
  private TextView mDescriptionView;
  private ListView mHelpList;
  private Button mRetryButton;
  private HelpListAdapter mListAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help);

    mTitleView = (TextView) findViewById(R.id.help_title);
    mDescriptionView = (TextView) findViewById(R.id.help_description);
    mListAdapter = new HelpListAdapter();
    mHelpList = (ListView) findViewById(R.id.help_list);
    mHelpList.setAdapter(mListAdapter);
    mHelpList.setOnItemClickListener(this);

    mRetryButton = (Button) findViewById(R.id.help_retry_button);
    mRetryButton.setOnClickListener(this);

    ViewUtils.setTypeface(mTitleView, Typefaces.RobotoBold);
    ViewUtils.setTypeface(mDescriptionView, Typefaces.SansNormal);

  }

  @Override
  public void onResume() {
    super.onResume();
    TagManager.tagPageVisit(Tags.NONET);
    // Fetching on every resume also retries after the user comes back from a help page.
    startTask();
    isShowing = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isShowing = false;
  }

  @Override
  public void onClick(View v) {
    if (v == mRetryButton) {
      TagManager.tagEvent("OpnieuwProberen", "Tap", "tryagain", 0);
      startTask();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The extras use the BrowserActivity keys that its help mode reads: the title for the bar, the
    // text as the page's HTML, and the identifier for the page tag.
    Help helpItem = (Help) mListAdapter.getItem(position);
    TagManager.tagEvent(helpItem.identifier, "Tap", helpItem.identifier, 0);

    Intent intent = new Intent(this, BrowserActivity.class);
    intent.putExtra(BrowserActivity.INTENT_MODE, BrowserActivity.MODE_HELP);
    intent.putExtra(BrowserActivity.INTENT_HELP_TITLE, helpItem.title);
    intent.putExtra(BrowserActivity.INTENT_CONTENT, helpItem.text);
    intent.putExtra(BrowserActivity.HELP_ID, helpItem.identifier);
    startActivity(intent);
  }

  private void startTask() {
    ContentTask task = new ContentTask(new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        ContentResponse response = (ContentResponse) msg.obj;
        // A null response is ignored without any message.
        if (response != null) {
          if (response.noError()) {
            mListAdapter.addItems(response.helpItems);
            mListAdapter.notifyDataSetChanged();

            // The screen closes only when the fetch worked and the device is online. Otherwise it
            // stays open with the list filled in.
            if(Utils.isOnline()){
              setResult(RESULT_OK);
              finish();
            }
          }
          else {
            response.error.displayError();
          }
        }
        return true;
      }
    }), 0);
    task.start();
  }

  @Override
  public void onBackPressed() {
    // Back opens the home screen in a new task and does not finish this activity, so the help
    // screen stays beneath it.
    final Intent backIntent = new Intent(Intent.ACTION_MAIN);
    backIntent.addCategory(Intent.CATEGORY_HOME);
    backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(backIntent);
  }

}
