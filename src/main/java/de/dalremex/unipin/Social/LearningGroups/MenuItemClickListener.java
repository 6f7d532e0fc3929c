/*
 * Reacts to taps on the learning-group menu only while the user is logged in and the activity is
 * not busy. Positions 0 and 2 run the new-group and search dialogs directly. Positions 1 and 3
 * start LearningGroupsListActivity in edit mode (type 0) or delete mode (type 1), passing the
 * username and a title label. The busy flag set here blocks further taps until it is cleared, for
 * example by onResume.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * 
 * Die Klasse MenuItemClickListener definiert das Verhalten beim Anklicken eines Elements im Menue
 * 
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	
	final LearningGroupsActivity activity;

	private final String username;

	MenuItemClickListener(LearningGroupsActivity activity, String username) {
		this.activity = activity;
		this.username = username;
	}
	
	/**
	 * Definiert das Verhalten bei Auswahl eines Elements im Menue
	 * 
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
		
		if (MapScrollApplication.loggedIn) {
			
			if(!activity.busy){
				// busy is set before the switch, so a position outside 0 to 3 leaves it true until
				// the next onResume.
				activity.busy = true;
				Intent intent;
				
				switch(pos)
				{
				case 0: // Neue Lerngruppe
					NewLearningGroupDialog groupDialog = new NewLearningGroupDialog(activity.context, activity.handler, activity.activity);
					// run is called directly on the current thread rather than posted to the
					// handler, so the dialog is built and shown right here.
					groupDialog.run();
					LearningGroupsActivity.resetAction();
					
					break;
				case 1: // Lerngruppe bearbeiten - LIST
					// Liste zum Auswaehlen der zu bearbeitenden Lerngruppe
					intent = new Intent(activity.context,LearningGroupsListActivity.class);
					intent.putExtra("de.dalremex.unipin.Username", username);
					intent.putExtra("de.dalremex.unipin.LearningGroupsActivity.Label", activity.context.getString(R.string.learninggroups_selecttoedit));
					// Type 0 makes ListItemClickListener open the edit dialog. Type 2 is used for
					// search results, which arrive as a parcelled list instead of through a server
					// request.
					intent.putExtra("de.dalremex.unipin.LearningGroupsActivity.Type", 0);
					activity.startActivity(intent);

					break;
				case 2: // nach Lerngruppe suchen 
					SearchDialogRunnable searchDialog = new SearchDialogRunnable(activity.context, activity.handler, activity.activity);
					searchDialog.run();
					LearningGroupsActivity.resetAction();
						
					break;
				case 3: // Lerngruppe loeschen - LIST
					intent = new Intent(activity.context,LearningGroupsListActivity.class);
					intent.putExtra("de.dalremex.unipin.Username", username);
					intent.putExtra("de.dalremex.unipin.LearningGroupsActivity.Label", activity.context.getString(R.string.learninggroups_selecttodelete));
					// Type 1 makes ListItemClickListener open the delete dialog.
					intent.putExtra("de.dalremex.unipin.LearningGroupsActivity.Type", 1);
					activity.startActivity(intent);

					break;
				}
			}
		}
	}
}
