/*
 * Runs a learning group search by name when OK is pressed. It reads the name field, posts a search
 * request with the hashed username and stored password hash to the user manager path, and turns
 * each returned group into a list item. Found items go to LearningGroupsListActivity through an
 * Intent, while a null reply is only logged. Either way it then resets the pending action, clears
 * the activity's busy flag and closes the dialog.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

/**
 * Listener for clicks on the "OK" button of the search dialog.
 * 
 */
final class SearchDialogOkListener implements View.OnClickListener {
	final SearchDialogShowListener outer;

	private final AlertDialog dialog;

	/**
	 * Listener for clicks on the "OK" button of the learning group dialog.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param dialog
	 *            The dialog to operate on
	 */
	SearchDialogOkListener(final SearchDialogShowListener outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View v) {
		// The views are looked up in the dialog at click time and stored on the runnable that
		// built it.
		this.outer.outer.infoView = (TextView) dialog
				.findViewById(R.id.tvSearchLearningGroupDialog_Info);
		this.outer.outer.nameEdit = (EditText) dialog
				.findViewById(R.id.etSearchLearningGroupDialog_Name);
		final String request = XmlRequestBuilder.buildSearchLearningGroupRequest(
				IndoorNavMap.sha256(MapScrollApplication.activeAccount.username),
				MapScrollApplication.activeAccount.passwordHash, this.outer.outer.nameEdit
						.getText().toString());
		SearchResponse response = XmlReader.parseGroupData(this.outer.outer.activity.network
				.postRequest(request, "/usermanager"));
		if (response != null) {
			ArrayList items = new ArrayList();
			// Each group becomes one row: ttl turned into text, colour fully transparent with
			// alpha 0, and the location's x and y coordinates plus the floor carried along.
			for (LearningGroupEntry group : (ArrayList<LearningGroupEntry>) response.getResults())
				items.add(new LearningGroupsListItem(group.name,
						group.room, String.valueOf(group.ttl), Color.argb(
								0, 0, 0, 0), group.location.xCoord, group.location.yCoord,
						group.floor));

			final Intent i = new Intent(this.outer.outer.context,
					LearningGroupsListActivity.class);
			// put the found groups (of type ArrayList<LearningGroupsListItem>)
			// into the intent
			i.putParcelableArrayListExtra("de.dalremex.unipin.LearningGroupsActivity.List", items);
			// The extra keys are plain strings, so the receiving activity must read them with
			// exactly the same spelling.
			i.putExtra("de.dalremex.unipin.Username",
					MapScrollApplication.activeAccount.username);
			i.putExtra("de.dalremex.unipin.LearningGroupsActivity.Label", this.outer.outer.context
					.getString(R.string.learninggroups_found));
			i.putExtra("de.dalremex.unipin.LearningGroupsActivity.Type", 2);
			this.outer.outer.context.startActivity(i);
		} else
			Log.v("LearningGroups", "Error: searchLearningGroups response is null");
		// These three steps run after success and after a null reply alike, so the busy flag is
		// cleared even when the search yields nothing.
		LearningGroupsActivity.resetAction();
		outer.outer.activity.busy = false;
		dialog.dismiss();
	}
}
