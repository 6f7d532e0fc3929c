package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * 
 * Die Klasse NewLearningGroupDialog ist ein Runnable, das einen Dialog zum Anlegen 
 * neuer Lerngruppen enthält
 * 
 */
public final class NewLearningGroupDialog implements Runnable {

	/*
	 * Enthält den Kontext der UI
	 */
	Context context;

	/*
	 * Enthält den Handler
	 */
	Handler handler;
	
	/*
	 * Enthäl eine Referenz auf den Aufruf
	 */
	LearningGroupsActivity activity;
	
	/*
	 * Enthält das Layout
	 */
	View dialogView;
	
	/*
	 * Enthält das Anzeigefeld
	 */
	TextView labelView;
	
	/*
	 * Erlaubt die Bearbeitung der Dauer (TTL) der Lerngruppe
	 */
	EditText ttlEdit;
	
	/*
	 * Erlaubt die Bearbeitung des Raumes 
	 */
	AutoCompleteTextView roomField;
	
	/*
	 * Erlaubt die Bearbeitung des Namens der Lerngruppe
	 */
	EditText nameEdit;
	
	/*
	 * Enthält den Button zum Bestaetigen
	 */
	Button createButton;

	/**
	 * Konstruktor
	 * 
	 * @param context
	 * 			  den Kontext der UI
	 * @param handler
	 *            der Handle
	 */
	public NewLearningGroupDialog(Context context, Handler handler, LearningGroupsActivity activity) {
		this.context = context;
		this.handler = handler;
		this.activity = activity;

	}

	/**
	 * Erzeugt den Dialog zum Erzeugen von neuen Lerngruppen
	 * 
	 * wird von MenuItemClickLister in LearningGroupsActivtiy aufgerufen
	 * wird zum Erzeugen einer neuen Lerngruppe benutzt
	 * 
	 */

	@Override
	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Both buttons have no listener here, so pressing one simply closes the dialog. The show
		// listener can attach other behavior.
		builder.setPositiveButton(context.getString(R.string.general_ok), null);
		builder.setNegativeButton(context.getString(R.string.general_cancel),
				null);
		final AlertDialog newGroupDialog = builder.create();

		newGroupDialog.setTitle(R.string.learninggroups_new);
		// The dialog can only be left through its buttons, not by touching outside it.
		newGroupDialog.setCanceledOnTouchOutside(false);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated with no parent because the dialog takes it as its view.
		dialogView = inflater.inflate(R.layout.newlearninggroup_dialog, null);
		
		roomField = (AutoCompleteTextView) dialogView.findViewById(R.id.etNewLearningGroupDialog_Room);
	    // Room suggestions come from the localization room names. Threshold 1 shows them after the
	    // first typed character.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, MapScrollApplication.localization.roomMap.getNodeNames());
	    roomField.setThreshold(1);
	    roomField.setAdapter(adapter);

	    // The watcher and focus listener get this dialog so they can reach its fields.
	    roomField.addTextChangedListener(new RoomCodeWatcher(this));
	    roomField.setOnFocusChangeListener(new RoomCodeFocusListener(this));
		
		createButton = (Button) dialogView.findViewById(R.id.btnLearningGroupsRoom);
		createButton.setOnClickListener(new RoomClickListener(this));
		
		
		newGroupDialog.setView(dialogView);

		// The show listener is registered before show() so it fires for this showing.
		newGroupDialog.setOnShowListener(new NewGroupDialogShowListener(this, newGroupDialog));
	
		newGroupDialog.show();

	}

}
