/*
 * Fills a list view with account settings rows. Each element of the supplied list is read as an
 * AccountSettingsItem, and its title, description, icon resource and background colour fill one
 * inflated row. The list is held by reference, so its order fixes the positions that item clicks
 * report.
 */
package de.dalremex.unipin.Social.Account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dalremex.unipin.R;

import java.util.ArrayList;

public final class AccountSettingsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Raw list shared with the caller. Every element must be an AccountSettingsItem, or getView
	 * fails with a ClassCastException.
	 */
	private ArrayList mItems;

	public AccountSettingsAdapter(final Context context, final ArrayList items) {
		this.mContext = context;
		this.mItems = items;
	}

	public final int getCount() {
		return mItems.size();
	}

	public final Object getItem(final int pos) {
		return mItems.get(pos);
	}

	public final long getItemId(final int pos) {
		// The position doubles as the id, so ids follow the list order.
		return pos;
	}

	// create a new View for each item referenced in the Adapter
	public final View getView(final int pos, final View convertView, final ViewGroup parent) {
		// A recycled row is reused when the list view supplies one, and a new row is inflated only
		// when convertView is null. All four views are rewritten below, so values from a recycled
		// row never carry over.
		View tempView = convertView;

		if (tempView == null) {
			final LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tempView = li.inflate(R.layout.accountsettings_list_item, null);
		}

		final TextView tvTitle = (TextView) tempView.findViewById(R.id.tvAccountSettingsItem_Title);
		final TextView tvDesc = (TextView) tempView
				.findViewById(R.id.tvAccountSettingsItem_Description);
		final ImageView ivIcon = (ImageView) tempView.findViewById(R.id.ivAccountSettingsItem_Icon);
		final RelativeLayout rlAccSettingsItemLayout = (RelativeLayout) tempView.findViewById(R.id.accountsettingsitem_layout);
		tvTitle.setText(((AccountSettingsItem) mItems.get(pos)).getTitle());
		tvDesc.setText(((AccountSettingsItem) mItems.get(pos)).getDescription());
		ivIcon.setImageResource(((AccountSettingsItem) mItems.get(pos)).getIconResource());
		rlAccSettingsItemLayout.setBackgroundColor(((AccountSettingsItem) mItems.get(pos)).getBackgroundColor());

		return tempView;
	}
}
