package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.util.ArrayList;

/**
 * Works like StartRoomPicker, but fills the target field.
 */
final class TargetRoomPicker implements Runnable {

	final TargetRoomButtonListener owner;

	TargetRoomPicker(TargetRoomButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		final AlertDialog endRoomPickerdialog = new AlertDialog.Builder(owner.owner.context).create();
		endRoomPickerdialog.setTitle(R.string.routing_dialog_selectroom);
		endRoomPickerdialog.setCanceledOnTouchOutside(false);

		//Get user selection
		ListView modeList = new ListView(owner.owner.context);
		modeList.setOnItemClickListener(new TargetRoomPickListener(this, modeList, endRoomPickerdialog));

		//Array list adapter
		if(MapScrollApplication.rooms != null) {
			ArrayAdapter arrayAdapter = 
					new ArrayAdapter(
							owner.owner.context,
							android.R.layout.simple_list_item_1,
							MapScrollApplication.rooms);
			modeList.setAdapter(arrayAdapter);

			//Building End Room Picker dialog
			endRoomPickerdialog.setView(modeList);
			endRoomPickerdialog.show();
		} else {
			modeList.setAdapter(new ArrayAdapter(owner.owner.context, android.R.layout.simple_list_item_1, new ArrayList()));
			endRoomPickerdialog.setView(modeList);
			endRoomPickerdialog.show();
		}
		
	}
}
