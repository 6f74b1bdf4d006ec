/*
 * Backs a list of help entries: addItems replaces the stored items and getView shows each one's
 * title in a platform one-line row.
 */
package hu.fenravo.wugly.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.fenravo.wugly.data.entities.Help;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Help items, one title a row.
 */
public class HelpListAdapter extends BaseAdapter {

	private List<Help> mItems = new Vector<Help>();

	/**
	 * Replaces the items, as TutorialPagerAdapter does.
	 */
	public void addItems(Collection<Help> items) {
		mItems.clear();
		// Observers are not notified here, so the list shows the new items only after the caller
		// calls notifyDataSetChanged.
		mItems.addAll(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflates only when no recycled row is given.
			view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(mItems.get(position).title);
		return view;
	}
}
