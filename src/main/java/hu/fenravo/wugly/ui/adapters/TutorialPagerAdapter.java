/*
 * Backs a view pager with a list of tutorials, creating a TutorialItemFragment for each position
 * from the list entry at that index, while getCount reports the list size.
 */
package hu.fenravo.wugly.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import hu.fenravo.wugly.data.entities.Tutorial;
import hu.fenravo.wugly.ui.fragments.TutorialItemFragment;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

	private List<Tutorial> mItems = new Vector<Tutorial>();

	public TutorialPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Fragment getItem(int position) {
		return TutorialItemFragment.newInstance(getTutorialItem(position));
	}
	
	/**
	 * Replaces the list rather than appending to it: old entries are cleared first, so an empty
	 * collection leaves zero pages.
	 */
	public void addItems(Collection<Tutorial> items) {
		mItems.clear();
		mItems.addAll(items);
	}

	public Tutorial getTutorialItem(int position) {
		return mItems.get(position);
	}

}
