/*
 * Shows the raw text of a scanned code that was neither known nor a link, read from the
 * EXTRA_CONTENT extra, in bold titles and a normal-weight body.
 */
package hu.fenravo.wugly.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import hu.fenravo.wugly.Typefaces;
import hu.fenravo.wugly.utils.ViewUtils;

import nl.fenravo.wugly.R;

public class ScanTextActivity extends AppHockeyActivity {

  /**
   * Prefixes keys with the class name so they cannot clash with other extras; EXTRA_CONTENT
   * becomes "hu.fenravo.wugly.ui.activity.ScanTextActivity::Content".
   */
  private static final String EXTRA_BASE = ScanTextActivity.class.getName() + "::";
  public static final String EXTRA_CONTENT = EXTRA_BASE + "Content";

  private TextView mPageTitleView;
  private TextView mTitleView;
  private TextView mContentView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scan_text);

    mPageTitleView = (TextView) findViewById(R.id.scan_text_page);
    mTitleView = (TextView) findViewById(R.id.scan_text_title);
    mContentView = (TextView) findViewById(R.id.scan_text_content);

    final Intent intent = getIntent();

    // A missing extra gives null, which shows as empty text.
    String content = intent.getStringExtra(EXTRA_CONTENT);
    mContentView.setText(content);


    ViewUtils.setTypeface(mPageTitleView, Typefaces.RobotoBold);
    ViewUtils.setTypeface(mTitleView, Typefaces.RobotoBold);
    ViewUtils.setTypeface(mContentView, Typefaces.SansNormal);

  }
}
