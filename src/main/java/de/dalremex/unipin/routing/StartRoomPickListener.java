package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dalremex.unipin.Util.AccessPoint;

final class StartRoomPickListener implements AdapterView.OnItemClickListener {
	final StartRoomPicker owner;
	private final ListView modeList;
	private final AlertDialog startRoomPickerdialog;
	

	StartRoomPickListener(StartRoomPicker owner, ListView modeList, final AlertDialog startRoomPickerdialog) {
		this.owner= owner;
		this.modeList = modeList;
		this.startRoomPickerdialog = startRoomPickerdialog;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Entries must be AccessPoint objects. Setting the text also runs StartFieldWatcher, which
		// recolours the field. The owner chain is picker, button listener, RoutingDialog.
		owner.owner.owner.startField.setText(((AccessPoint) modeList.getItemAtPosition(position)).name);
		startRoomPickerdialog.dismiss();
	}
}
