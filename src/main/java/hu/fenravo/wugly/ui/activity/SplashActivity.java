/*
 * Covers the window's decor view with a splash layout for DELAY_SPLASH ms the first time the
 * activity resumes, then removes it through a delayed Handler message. The splash is inflated only
 * when there is no saved state, so a recreated activity shows none.
 */
package hu.fenravo.wugly.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import nl.fenravo.wugly.R;

public class SplashActivity extends AppHockeyActivity implements Handler.Callback {

  private static final int MSG_SPLASH = 0;
  private static final int DELAY_SPLASH = 2000;

  private View mSplashView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      FrameLayout decorview = getDecorView();
      mSplashView = getLayoutInflater().inflate(R.layout.splashscreen, decorview, false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isSplashShown()) {
      FrameLayout decor = getDecorView();
      decor.addView(mSplashView, new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
      new Handler(this).sendEmptyMessageDelayed(MSG_SPLASH, DELAY_SPLASH);
    }
  }

  private FrameLayout getDecorView() {
    Window window = getWindow();
    FrameLayout decor = (FrameLayout) window.getDecorView();
    return decor;
  }

  /**
   * True when the view is null (never inflated, or already removed) or still attached. The view is
   * therefore added only once: on the first resume after onCreate.
   */
  public boolean isSplashShown() {
    return (mSplashView == null || mSplashView.getParent() != null);
  }

  @Override
  public boolean handleMessage(Message msg) {
    boolean handled = false;
    switch (msg.what) {
      case MSG_SPLASH: {
        Window window = getWindow();
        FrameLayout decor = (FrameLayout) window.getDecorView();
        decor.removeView(mSplashView);
        // Subclasses that override onSplashGone should call super. If mSplashView stayed set,
        // isSplashShown would be false again and the next resume would add the splash a second
        // time.
        onSplashGone();
        handled = true;
      }
    }
    return handled;
  }

  protected void onSplashGone() {
    mSplashView = null;
  }
}
