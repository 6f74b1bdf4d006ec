/*
 * Shows a single tutorial. newInstance packs the Tutorial into the fragment's argument bundle,
 * onCreate reads it back, and onCreateView fills the image, title and description views from it
 * and then sets their typefaces. Passing the data through arguments rather than a constructor
 * keeps it available when the system recreates the fragment.
 */
package hu.fenravo.wugly.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.fenravo.wugly.Typefaces;
import hu.fenravo.wugly.data.entities.Tutorial;
import hu.fenravo.wugly.utils.ViewUtils;

import nl.fenravo.wugly.R;

/**
 * Displays one tutorial item
 * 
 */
public class TutorialItemFragment extends Fragment {

	private static final String ARG_TUTORIAL_ITEM = "tutorial_item";

	private Tutorial mTutorialItem;

	public static TutorialItemFragment newInstance(Tutorial tutorialItem) {
		Bundle args = new Bundle();
		// The Tutorial must be Serializable to go into the bundle, and onCreate reads it back
		// under this same key.
		args.putSerializable(ARG_TUTORIAL_ITEM, tutorialItem);
		TutorialItemFragment fragment = new TutorialItemFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTutorialItem = (Tutorial) getArguments().getSerializable(
				ARG_TUTORIAL_ITEM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the pager adds the returned view to its container itself.
		View rootView = inflater.inflate(R.layout.tutorial_item, container,
				false);

		ImageView contentView = (ImageView) rootView
				.findViewById(R.id.tutorial_item);
		// The shared ImageLoader sets the image on the view once it is loaded, not during this
		// call.
		ImageLoader.getInstance().displayImage(mTutorialItem.image,
				contentView);

		TextView titleView = (TextView) rootView
				.findViewById(R.id.tutorial_title);
		titleView.setText(mTutorialItem.title);

		TextView descriptionView = (TextView) rootView
				.findViewById(R.id.tutorial_description);
		descriptionView.setText(mTutorialItem.text);
		
		ViewUtils.setTypeface(titleView, Typefaces.RobotoBold);
		ViewUtils.setTypeface(descriptionView, Typefaces.SansNormal);

		return rootView;
	}

}
