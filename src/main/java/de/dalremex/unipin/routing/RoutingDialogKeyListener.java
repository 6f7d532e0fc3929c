/*
 * Treats Back like Cancel: on a key release that was not cancelled, it wakes threads waiting on
 * the lock and dismisses the dialog. Returning true stops the default Back handling. All other
 * keys pass through.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;


final class RoutingDialogKeyListener implements DialogInterface.OnKeyListener {
	private final AlertDialog routingdialog;
	final RoutingDialog owner;

	RoutingDialogKeyListener(RoutingDialog owner, final AlertDialog routingdialog) {
		this.owner=owner;
		this.routingdialog = routingdialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP && !event.isCanceled()) {
			synchronized (owner.lock) {
				owner.lock.notifyAll();
			}
			Log.v("UNIPIN", "OnKey dismiss");
			routingdialog.dismiss();
			return true;
		}
		return false;
	}
}
