package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.util.ArrayList;

/**
 * Runnable to display the available room list.
 * 
 */
final class RoomDialogRunnable implements Runnable {
	final RoomClickListener outer;

	/**
	 * Runnable to display the available room list.
	 * 
	 * @param outer
	 *            Enclosing class context
	 */
	RoomDialogRunnable(final RoomClickListener outer) {
		super();
		this.outer = outer;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		final AlertDialog dialog = new AlertDialog.Builder(
				this.outer.outer.context).create();
		dialog.setTitle(R.string.learninggroups_selectroom);
		dialog.setCanceledOnTouchOutside(false);

		final ListView listV = new ListView(this.outer.outer.context);
		listV.setOnItemClickListener(new RoomItemClickListener(this, listV,
				dialog));

		if (MapScrollApplication.rooms != null) {
			// Rows show each room's toString text. The click handler casts the selected element to
			// AccessPoint, so the rooms list must hold AccessPoint objects.
			listV.setAdapter(new ArrayAdapter(
					this.outer.outer.context,
					android.R.layout.simple_list_item_1,
					MapScrollApplication.rooms));
			dialog.setView(listV);
			// show the dialog
			dialog.show();
		} else {
			// With no rooms loaded the dialog still opens, showing an empty list. It has no
			// buttons and ignores touches outside.
			listV.setAdapter(new ArrayAdapter(
					this.outer.outer.context,
					android.R.layout.simple_list_item_1, new ArrayList()));
			dialog.setView(listV);
			// show the dialog
			dialog.show();
		}
	}
}
