package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.routing.RouteAlias;

import java.util.ArrayList;

/**
 * Listener for clicks on the "OK" button of the learning group dialog.
 * 
 */
final class NewGroupDialogOkListener implements View.OnClickListener {
	final NewGroupDialogShowListener outer;

	/** The dialog to operate on. */
	private final AlertDialog dialog;

	/**
	 * Listener for clicks on the "OK" button of the learning group dialog.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param dialog
	 *            The dialog to operate on
	 */
	NewGroupDialogOkListener(final NewGroupDialogShowListener outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View v) {
		this.outer.outer.labelView = (TextView) dialog
				.findViewById(R.id.tvNewLearningGroupDialog_Info);
		this.outer.outer.ttlEdit = (EditText) dialog
				.findViewById(R.id.etNewLearningGroupDialog_TTL);
		this.outer.outer.nameEdit = (EditText) dialog
				.findViewById(R.id.etNewLearningGroupDialog_Name);
		int duration;
		// Empty, non-numeric or out-of-int-range input sets the duration to 0 instead of aborting.
		try {
			duration = Integer.parseInt(this.outer.outer.ttlEdit.getText()
					.toString());
		} catch (NumberFormatException e) {
			duration = 0;
		}
		String room = this.outer.outer.roomField.getText().toString();
		// If the room text equals an alias name, that alias's room becomes the lookup key. With
		// several matches the last one wins; with no match the typed text is used.
		for (int i = 0; i < MapScrollApplication.localization.roomMap.getAliases().size(); i++)
			if (((RouteAlias) MapScrollApplication.localization.roomMap.getAliases().get(i)).name
					.equals(this.outer.outer.roomField.getText().toString()))
				room = ((RouteAlias) MapScrollApplication.localization.roomMap.getAliases().get(i)).room;
		String request = XmlRequestBuilder
				.buildFindRoomPositionRequest(room);
		// The room position is looked up on /infoserver first. The group is created on
		// /usermanager only after this returns data without an error.
		LocationResponse response = XmlReader.parsePosition(this.outer.outer.activity.network
				.postRequest(request, "/infoserver"));
		if (response != null) {
			// The first ERROR label is shown in the info view and ends the click with the dialog
			// still open. Warnings and infos are skipped.
			for (LabeledValue label : (ArrayList<LabeledValue>) response.getItems())
				if (label.kind == MessageLevel.ERROR) {
					if (this.outer.outer.labelView != null) {
						// write result to the given TextView and make it
						// visible
						this.outer.outer.labelView.setText("\n" + label.label + "\n");
						this.outer.outer.labelView.setVisibility(View.VISIBLE);
						// Resizes the window to wrap content so the now-visible message fits.
						dialog.getWindow().setLayout(
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
					}
					return;
				} else if (label.kind == MessageLevel.WARNING) {
					// warnings are ignored
				} else if (label.kind == MessageLevel.INFO) {
					// infos are ignored
				}
			// Uses the latitude, longitude and floor from the lookup, but sends the room as typed,
			// not the alias-resolved key.
			request = XmlRequestBuilder.buildGenerateLearningGroupRequest(
					IndoorNavMap.sha256(MapScrollApplication.activeAccount.username),
					MapScrollApplication.activeAccount.passwordHash, response.latitude,
					response.longitude, response.floor, this.outer.outer.roomField.getText()
							.toString(), duration, this.outer.outer.nameEdit
							.getText().toString());
			ItemHolder mdResponse = XmlReader.parseMetaData(this.outer.outer.activity.network
					.postRequest(request, "/usermanager"));
			if (mdResponse != null) {
				for (LabeledValue label : (ArrayList<LabeledValue>) mdResponse.getItems())
					if (label.kind == MessageLevel.ERROR) {
						if (this.outer.outer.labelView != null) {
							// write result to the given TextView and make
							// it
							// visible
							this.outer.outer.labelView.setText("\n" + label.label + "\n");
							this.outer.outer.labelView.setVisibility(View.VISIBLE);
							dialog.getWindow().setLayout(
									WindowManager.LayoutParams.WRAP_CONTENT,
									WindowManager.LayoutParams.WRAP_CONTENT);
						}
						return;
					} else if (label.kind == MessageLevel.WARNING) {
						// warnings are ignored
					} else if (label.kind == MessageLevel.INFO) {
						// infos are ignored
					}
			} else {
				this.outer.outer.labelView.setText("\nServer not available!\n");
				this.outer.outer.labelView.setVisibility(View.VISIBLE);
				dialog.getWindow().setLayout(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				return;
			}
			// Reached when the creation reply holds no ERROR label. Closes the dialog
			// and clears busy before recording the group locally.
			LearningGroupsActivity.resetAction();
			outer.outer.activity.busy = false;
			dialog.dismiss();
			// The entry is appended to the shared list after dismissal. It uses the Name field
			// text, the lookup position and the typed room.
			MapScrollApplication.learningGroups
					.add(new LearningGroupEntry(this.outer.outer.nameEdit
							.getText().toString(), response.latitude, response.longitude,
							response.floor, this.outer.outer.roomField.getText()
									.toString(), duration));
		} else {
			// When the lookup returns null, the dialog stays open and busy stays set, so the user
			// can retry or cancel.
			this.outer.outer.labelView.setText("\nGetting room information failed: "
					+ "Server not available!\n");
			this.outer.outer.labelView.setVisibility(View.VISIBLE);
			dialog.getWindow().setLayout(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}
