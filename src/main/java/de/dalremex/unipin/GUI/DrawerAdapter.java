/*
 * Backs a list of drawer entries: each row shows one DrawerItem's icon, title and background
 * colour, inflated from drawer_list_item and reused through convertView.
 */
package de.dalremex.unipin.GUI;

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

public final class DrawerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list; every element must be a DrawerItem, or getView throws ClassCastException when it
     * casts the element.
     */
    private ArrayList items;

    public DrawerAdapter(Context context, ArrayList items) {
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
        // The position doubles as the id, so an item's id changes whenever the list's order
        // changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the three child views, so inflation happens only when no
        // row is offered; the views are then rebound to the item at this position.
        if (convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_item, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        RelativeLayout drawerLayout = (RelativeLayout) convertView.findViewById(R.id.drawer_list_item);
        icon.setImageResource(((DrawerItem) items.get(position)).iconResource);
        title.setText(((DrawerItem) items.get(position)).title);
        drawerLayout.setBackgroundColor(((DrawerItem) items.get(position)).backgroundColor);
        return convertView;
    }
}
