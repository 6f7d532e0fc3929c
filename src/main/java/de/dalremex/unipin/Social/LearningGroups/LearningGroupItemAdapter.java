/*
 * Feeds a ListView with rows built from the items list. getCount and getItem read that list
 * directly and getItemId returns the position. getView reuses or inflates a row layout and fills
 * its title, description, icon and background from the element at that position. The list is
 * stored as given, not copied, so the caller's later changes to it are seen on the next getCount
 * or getView call.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dalremex.unipin.R;
import de.dalremex.unipin.Social.Account.AccountSettingsItem;

import java.util.ArrayList;

/**
 * List adapter for the learning group items.
 * 
 */
public final class LearningGroupItemAdapter extends BaseAdapter {
	/**
	 * Element type is unchecked. getView casts every element to AccountSettingsItem, so any other
	 * type throws ClassCastException when its row is drawn.
	 */
	private Context context;
	private ArrayList items;

	public LearningGroupItemAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Row ids are just positions, so an id names a row only as long as the list keeps its
		// order.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row arrives as convertView with its children already inflated; a new row is
		// inflated only when none is passed in.
		if (null == v) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.learninggroups_list_item, null);
		}

		TextView title, description;
		ImageView icon;
		RelativeLayout itemLayout;

		title = (TextView) v.findViewById(R.id.tvLearningGroupsItem_Title);
		description = (TextView) v
				.findViewById(R.id.tvLearningGroupsItem_Description);
		icon = (ImageView) v.findViewById(R.id.ivLearningGroupsItem_Icon);
		itemLayout = (RelativeLayout) v
				.findViewById(R.id.learninggroupsitem_layout);

		// Every widget is set on each call, background colour included, so a reused row never
		// keeps values from the element it showed before.
		title.setText(((AccountSettingsItem) this.items.get(position)).getTitle());
		description.setText(((AccountSettingsItem) this.items.get(position)).getDescription());
		icon.setImageResource(((AccountSettingsItem) this.items.get(position))
				.getIconResource());
		itemLayout
				.setBackgroundColor(((AccountSettingsItem) this.items
						.get(position)).getBackgroundColor());

		return v;
	}

}
