/*
 * Builds and shows the routing form: an AlertDialog with start and target fields, stairs and
 * elevator toggles, three toilet shortcuts and two buttons that open room pickers. OK, Cancel,
 * Clear Route, Back and each toilet shortcut all go through a listener that calls notifyAll on the
 * lock passed in and then dismisses the dialog. A thread waiting on that lock can therefore resume
 * once the user has decided. The listeners read this instance's fields and write their results to
 * static MapScrollApplication markers and IndoorNavMap flags.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

public final class RoutingDialog implements Runnable {
	/**
	 * Monitor shared with the creator of this dialog. Every listener that closes the dialog
	 * notifies it.
	 */
	Object lock;
	Handler handler;
	Context context;
	IndoorNavMap indoorNavMap;
	/**
	 * Autocomplete fields for explicit defined start- and end-locations
	 */
	AutoCompleteTextView startField, targetField;
	ToggleButton stairsToggle, elevatorToggle;
	/**
	 * A mode of 1 presets the target field with the general_target label. Any other value leaves
	 * the field empty, which RoutingOkListener turns into "Servicecenter".
	 */
	int mode = -1;
	
	public RoutingDialog(Context context, Object lock, Handler handler, IndoorNavMap indoorNavMap, int mode){
		this.context = context;
		this.handler = handler;
		this.lock = lock;
		this.indoorNavMap = indoorNavMap;
		this.mode = mode;
	}

	@Override
	public final void run() {
		final AlertDialog routingdialog = new AlertDialog.Builder(context).create();
		routingdialog.setTitle(R.string.routing_dialog_title);
		routingdialog.setCanceledOnTouchOutside(false);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View routingForm = inflater.inflate(R.layout.routing, null);
		
		//Building routing dialog
		routingdialog.setView(routingForm);

		
		routingdialog.setOnKeyListener(new RoutingDialogKeyListener(this, routingdialog));
		routingdialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.general_ok),
		        new RoutingOkListener(this,routingdialog));
		routingdialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.general_cancel),
                new RoutingCancelListener(this, routingdialog));
		routingdialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.routing_dialog_clearroute), 
				new ClearRouteListener(this, routingdialog));

		// show() comes before the findViewById calls because the inflated layout is installed in
		// the dialog only when it is created during show(). Looking the views up earlier would
		// return null.
		routingdialog.show();
		
		ImageButton women = (ImageButton) routingdialog.findViewById(R.id.ibSearchToilettWomen);
		women.setOnClickListener(new WomenToiletListener(this, routingdialog));
		ImageButton men = (ImageButton) routingdialog.findViewById(R.id.ibSearchToilettMen);
		men.setOnClickListener(new MenToiletListener(this, routingdialog));
		ImageButton special = (ImageButton) routingdialog.findViewById(R.id.ibSearchToilettSpecial);
		special.setOnClickListener(new SpecialToiletListener(this, routingdialog));
		

		startField = (AutoCompleteTextView) routingdialog.findViewById(R.id.etStart);
		targetField = (AutoCompleteTextView) routingdialog.findViewById(R.id.etTarget);
		// A single adapter over roomMap's node names feeds both fields. With a threshold of 1,
		// suggestions appear after the first typed character.
		ArrayAdapter adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, MapScrollApplication.localization.roomMap.getNodeNames());
		startField.setThreshold(1);
		startField.setAdapter(adapter);
		targetField.setThreshold(1);
		targetField.setAdapter(adapter);

		stairsToggle = (ToggleButton) routingdialog.findViewById(R.id.toggleButtonStairs);
		elevatorToggle = (ToggleButton) routingdialog.findViewById(R.id.toggleButtonElevator);
		
		// RoutingOkListener strips whitespace from this current-position label and compares it
		// with the field. A match makes the start a copy of unknownMarker.
		startField.setText(R.string.routing_dialog_currentposition);

		if(mode == 1)
			targetField.setText(R.string.general_target);
		else{
			targetField.setText("");
			 
		}
		
		//Load settings for stairs and elevator
		stairsToggle.setChecked(IndoorNavMap.allowStairs);
		// The toggles are preset before their listeners are attached, so these setChecked calls do
		// not write back to the static flags.
		elevatorToggle.setChecked(IndoorNavMap.allowElevators);
		stairsToggle.setOnCheckedChangeListener(new StairsToggleListener(this));
		elevatorToggle.setOnCheckedChangeListener(new ElevatorToggleListener(this));
		
		// Add listener to watch the changes in textviews //
		startField.addTextChangedListener(new StartFieldWatcher(this));
		// The text watchers are added after the preset texts are set, so the presets are not
		// recoloured until the user edits a field.
		startField.setOnFocusChangeListener(new StartFieldFocusListener(this));
		targetField.addTextChangedListener(new TargetFieldWatcher(this));
		targetField.setOnFocusChangeListener(new TargetFieldFocusListener(this));

		// Each room button posts a picker to the handler. The picker then fills the matching
		// field.
		Button startRoomButton = (Button) (routingdialog.findViewById(R.id.btnRoutingStart));
		startRoomButton.setOnClickListener(new StartRoomButtonListener(this));
		Button targetRoomButton = (Button) (routingdialog.findViewById(R.id.btnRoutingEnd));
		targetRoomButton.setOnClickListener(new TargetRoomButtonListener(this));
	}
}
