package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * 
 * Die Klasse ListItemClickListener reagiert auf die Auswahl eines Eintrags der Lerngruppenliste
 * 
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
	
	final LearningGroupsListActivity activity;
	
	/**
	 * Konstruktor: Konstruiert einen neuen ListItemClickListener mit den gegebenen Parametern.
	 * 
	 * @param activity
	 * 			Die LearningGroupsListActivity, in der der Listener verwendet wird
	 */
	ListItemClickListener(LearningGroupsListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Wird ausgefuehrt, wenn ein Eintrag in der Lerngruppenliste angeklickt wird.
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * 			Listenposition des ausgewählten Items
	 * @param id
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Taps are ignored while not logged in. busy blocks a second action until a dialog or
		// onResume clears it.
		if (MapScrollApplication.loggedIn) {
			
			if(!activity.busy){
				activity.busy = true;
				// The item is looked up by row id, not position, so the adapter's item ids must
				// equal the indices in items.
				LearningGroupsListItem item = (LearningGroupsListItem) activity.items.get((int)id);
				
				 // The type comes from the starting intent: 0 edit, 1 delete, 2 search results.
				 switch(activity.type) {
				 	case 0: // Bearbeiten
						EditLearningGroupDialog editDialog = new EditLearningGroupDialog(activity.context, activity.handler, activity.activity, item);
						editDialog.run();
						LearningGroupsListActivity.reset();
						
					    break;
					case 1: // Löschen
						DeleteLearningGroupDialog deleteDialog = new DeleteLearningGroupDialog(activity.context, activity.handler, activity.activity, item);
						deleteDialog.run();
						LearningGroupsListActivity.reset();

					    break;
					case 2: // Suche
						AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
						// The order here defines the which values in ItemActionDialogListener: 0
						// map, 1 route, 2 cancel.
						CharSequence[] items = {activity.context.getString(R.string.general_showonmap), activity.context.getString(R.string.general_calculateroute), activity.context.getString(R.string.general_cancel)};
						builder.setItems(items, new ItemActionDialogListener(activity, item));
						AlertDialog alertDialog = builder.create();
						alertDialog.setCanceledOnTouchOutside(false);
						// Outside touches are disabled, so cancelling goes through the key
						// listener or the Cancel entry.
						alertDialog.setOnKeyListener(new CancelKeyListener(activity, alertDialog));
						alertDialog.show();
					    break;
					default: break;
			
				 }
			}
		}
	}
}
