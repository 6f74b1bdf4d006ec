/*
 * Error screen that BrowserActivity opens when scanned text contains "VCARD". It sets the fonts on
 * its three text views and records a page visit on each resume. Its retry button records a tap
 * event and finishes, which returns to the screen that opened it.
 */
package hu.fenravo.wugly.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.fenravo.wugly.Typefaces;
import hu.fenravo.wugly.net.tagging.TagManager;
import hu.fenravo.wugly.net.tagging.Tags;
import hu.fenravo.wugly.utils.ViewUtils;

import nl.fenravo.wugly.R;

public class ScanFailureActivity extends AppHockeyActivity {

  private TextView mPageTitleView;
  private TextView mTitleView;
  private TextView mDescriptionView;
  private Button mRetryButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scan_failure);

    mPageTitleView = (TextView) findViewById(R.id.scan_failure_page);
    mTitleView = (TextView) findViewById(R.id.scan_failure_title);
    mDescriptionView = (TextView) findViewById(R.id.scan_failure_description);
    mRetryButton = (Button) findViewById(R.id.scan_failure_retry_button);

    mRetryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TagManager.tagEvent("OopsTryagain", "tap", "OopsTryagain", 0);
        finish();
      }
    });

    ViewUtils.setTypeface(mPageTitleView, Typefaces.RobotoBold);
    ViewUtils.setTypeface(mTitleView, Typefaces.RobotoBold);
    ViewUtils.setTypeface(mDescriptionView, Typefaces.SansNormal);

  }

  @Override
  public void onResume() {
    super.onResume();
    TagManager.tagPageVisit(Tags.SCANNER_NOT_FOUND);
  }
}
