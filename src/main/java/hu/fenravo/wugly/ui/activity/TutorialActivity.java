/*
 * Shows a paged tutorial with login, register and skip buttons, and sends the user on to
 * BrowserActivity or HelpActivity. On each resume, a logged-in user goes straight to the profile
 * page. Otherwise a ContentTask loads tutorial items, and its result arrives on a Handler that
 * fills the pager adapter. While resumed, MessageFlipPage messages from the app's MessageHandler
 * move the pager forward one page. Page selections are reported to TagManager as page visits, and
 * button taps are tagged as events before the browser opens.
 */
package hu.fenravo.wugly.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.fenravo.wugly.AppData;
import hu.fenravo.wugly.Typefaces;
import hu.fenravo.wugly.asyncs.response.ContentResponse;
import hu.fenravo.wugly.asyncs.tasks.ContentTask;
import hu.fenravo.wugly.data.entities.Tutorial;
import hu.fenravo.wugly.messages.Action;
import hu.fenravo.wugly.messages.MessageFlipPage;
import hu.fenravo.wugly.messages.MessageHandler;
import hu.fenravo.wugly.net.tagging.Tag;
import hu.fenravo.wugly.net.tagging.TagManager;
import hu.fenravo.wugly.net.tagging.Tags;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;
import hu.fenravo.wugly.ui.CirclePageIndicator;
import hu.fenravo.wugly.ui.adapters.TutorialPagerAdapter;
import hu.fenravo.wugly.utils.PushUtils;
import hu.fenravo.wugly.utils.Utils;
import hu.fenravo.wugly.utils.ViewUtils;

import nl.fenravo.wugly.R;

public class TutorialActivity extends SplashActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private TutorialPagerAdapter mSectionsPagerAdapter;

	private TextView mTitleView;
	private TextView mDescriptionView;

	private Button mLoginButton;
	private Button mRegisterButton;
	private Button mSkipButton;

	private ViewPager mViewPager;
	private CirclePageIndicator mPagerIndicator;

	/**
	 * Moves forward one page with a smooth scroll. ViewPager clamps the index, so a flip on the
	 * last page leaves the pager there.
	 */
	private Action mFlipAction = new Action() {
		@Override
		public void onAction(Object param) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		
		// The receiver is registered here and unregistered in onDestroy, so it lives for the whole
		// activity rather than only while it is resumed.
		IntentFilter myIntentFilter = 
			      new IntentFilter("com.valtatec.sdk.event.beaconsupdate");
			    LocalBroadcastManager.getInstance(this)
			      .registerReceiver(mMessageReceiver,myIntentFilter);

		mSectionsPagerAdapter = new TutorialPagerAdapter(getFragmentManager());

		mTitleView = (TextView) findViewById(R.id.tutorial_title);
		mDescriptionView = (TextView) findViewById(R.id.tutorial_description);

		mLoginButton = (Button) findViewById(R.id.tutorial_login_button);
		mRegisterButton = (Button) findViewById(R.id.tutorial_register_button);
		mSkipButton = (Button) findViewById(R.id.tutorial_skip_button);

		mLoginButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mSkipButton.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.tutorial_pager);
		mPagerIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_pager_indicator);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mPagerIndicator.setViewPager(mViewPager, mViewPager.getCurrentItem());
		// The page-change listener is attached to the indicator, which was just bound to the
		// pager, not directly to the pager.
		mPagerIndicator.setOnPageChangeListener(this);
		
		ViewUtils.setTypeface(mRegisterButton, Typefaces.SansLight);
		ViewUtils.setTypeface(mSkipButton, Typefaces.SansLight);
	}

	/**
	 * Only logs the action and extras of each broadcast it receives; it changes no state.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() { 
		  public void onReceive(Context context, Intent intent) {
		    Bundle mybundle = intent.getExtras();
		    Log.e("TEST","Got action=" + intent.getAction() + "; extras=" + mybundle);
		  } 
		};
	
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		MessageHandler messenger = AppData.getMessageHandler();
		// Paired with the unregister in onPause, so flip messages move the pager only while this
		// activity is in the foreground.
		messenger.register(MessageFlipPage.class,this, mFlipAction);
		
		// A logged-in user skips the tutorial. When online, the browser opens and this activity
		// finishes; when offline, the help screen opens on top of it. While logged out, the
		// content task runs again on every resume.
		if(ApplicationPreferences.getInstance().isLoggedIn())
		{
			startBrowser("https://app.scanhub.example/profile/redirect/", "normal");
		}
		else
		{
			startTask();
		}
	}

	@Override
	protected void onPause()
	{
		MessageHandler messenger = AppData.getMessageHandler();
		messenger.unregister(MessageFlipPage.class,this);

		super.onPause();
	}
	
	@Override
	public void onClick(View v) 
	{
		// Buttons are matched by identity against the fields set in onCreate. Each tap is tagged
		// before startBrowser decides between the browser and the help screen.
		if(v == mLoginButton)
		{
			TagManager.tagEvent("Inloggen", "Tap", "login", 0L);

			startBrowser("https://app.scanhub.example/profile/redirect/", "normal");
		}
		else if(v == mRegisterButton)
		{
			TagManager.tagEvent("Aanmelden", "Tap", "signup", 0L);

			startBrowser("https://app.scanhub.example/registreren/", "normal");
		}
		else if(v == mSkipButton)
		{
			TagManager.tagEvent("Overslaan", "Tap", "skip", 0L);

			startBrowser("https://app.scanhub.example/", "normal");
		}
	}

	@Override
	protected void onSplashGone()
	{
		super.onSplashGone();
		
		// If PushUtils handles a pending push message, the tutorial is closed.
		if(PushUtils.handlePushMessage(this))
		{
			finish();
		}
	}
	
	private void startTask()
	{
		// The Handler is created on the thread that calls onResume, so handleMessage runs there
		// and can update the adapter and views.
		new ContentTask(new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				ContentResponse result = (ContentResponse) msg.obj;
				
				// A null result opens the same help screen that startBrowser shows when offline.
				// An error result uses its own error display and adds no items.
				if(result == null) {
					showHelpScreen();
				} else if(result.noError()) {
					mSectionsPagerAdapter.addItems(result.tutorialItems);
					mSectionsPagerAdapter.notifyDataSetChanged();
					// Items are added after the pager was first shown, so the visit for the page
					// already showing is tagged here by calling the listener directly.
					onPageSelected(mViewPager.getCurrentItem());
				} else {
					result.error.displayError();
				}
				return true;
			}
		}), 0).start();
	}

	/**
	 * When online, the browser opens and this activity finishes. When offline, the help screen
	 * opens and the tutorial stays underneath it.
	 */
	private void startBrowser(String url, String mode)
	{
		if(Utils.isOnline())
		{
			showBrowserScreen(url, mode);
		}
		else
		{
			showHelpScreen();
		}
	}
	
	private void showBrowserScreen(String url, String mode)
	{
		final Intent intent = new Intent(this, BrowserActivity.class);
		// BrowserActivity reads these extras under these keys. Every caller in this class passes
		// "normal" as the mode.
		intent.putExtra("INTENT_URL", url);
		intent.putExtra("INTENT_MODE", mode);
		
		startActivity(intent);

		finish();
	}

	private void showHelpScreen()
	{
		final Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
	}

	@Override
	public void onPageSelected(int position) 
	{
		// Builds the page label by appending the item's identifier to the TUTORIAL prefix, so each
		// tutorial item is counted as its own page. The position must be one the adapter holds.
		final Tutorial item = mSectionsPagerAdapter.getTutorialItem(position);
		
		Tag tag = new Tag();
		tag.googleAnalytics = Tags.TUTORIAL.googleAnalytics+item.identifier;
		
		TagManager.tagPageVisit(tag);
	}

}
