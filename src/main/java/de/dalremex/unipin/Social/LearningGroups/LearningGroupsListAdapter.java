/*
 * Backs the list of learning groups. getCount, getItem and getItemId answer from the items list by
 * position. getView reuses or inflates the row layout and copies one LearningGroupsListItem into
 * its title, room, duration, icon and background. Every element must be a LearningGroupsListItem,
 * since getView casts each one it draws.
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

import java.util.ArrayList;

/*
 * Adapter for the learning groups list view.
 *
 */
public final class LearningGroupsListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    private LearningGroupsListActivity activity;

    /**
     * The list is kept as given, not copied, so later changes by the caller change what the
     * adapter reports.
     */
    public LearningGroupsListAdapter(final Context context, final ArrayList items, final LearningGroupsListActivity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public final int getCount() {
        return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public final Object getItem(final int position) {
        return items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public final long getItemId(final int position) {
        // The position doubles as the row id.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        // Only when no recycled row is passed in is a fresh one inflated from the list item
        // layout.
        if (null == v) {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.learninggroupslist_list_item, null);
        }

        this.items.get(position);

        TextView title, room, duration;
        ImageView icon;
        RelativeLayout itemLayout;

        title = (TextView) v.findViewById(R.id.tvLearningGroupsListItem_Title);
        room = (TextView) v.findViewById(R.id.tvLearningGroupsListItem_Room);
        duration = (TextView) v.findViewById(R.id.tvLearningGroupsListItem_Duration);
        icon = (ImageView) v.findViewById(R.id.ivLearningGroupsListItem_Icon);
        itemLayout = (RelativeLayout) v.findViewById(R.id.learninggroupsitem_layout);

        // Each row field is rewritten on every call, so a recycled row shows only the current
        // item's values.
        title.setText(((LearningGroupsListItem) this.items.get(position)).getName());
        // Room and duration rows get a localized label prefix and ": ". For example, label L and
        // room D display as "L: D".
        room.setText(this.context.getString(R.string.general_room) + ": " + ((LearningGroupsListItem) this.items.get(position)).getRoom());
        // Duration shows getTtl unchanged after the same label-and-colon prefix as the room line.
        duration.setText(this.context.getString(R.string.general_duration) + ": " + ((LearningGroupsListItem) this.items.get(position)).getTtl());
        // The value from getIndex is used as the icon's drawable resource id.
        icon.setImageResource(((LearningGroupsListItem) this.items.get(position)).getIndex());
        // getColor is applied as the whole row's background colour.
        itemLayout.setBackgroundColor(((LearningGroupsListItem) this.items.get(position)).getColor());

        return v;
    }
}
