/*
 * Reads the active network on each connectivity broadcast and writes one of three ConnectionType
 * values into the shared static field.
 */
package de.dalremex.unipin.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * Keeps MapScrollApplication.connectionType up to date on every connectivity change, so the
 * tile loader knows whether it may download over the current connection.
 */
public final class ConnectionMonitor extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		ConnectivityManager manager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		// A null NetworkInfo means there is no active network at all; one that exists but is not
		// connected also counts as NONE.
		if (info == null || !info.isConnected())
		{
			MapScrollApplication.connectionType = ConnectionType.NONE;
		}
		else if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			MapScrollApplication.connectionType = ConnectionType.WIFI;
		}
		else
		{
			// Every connected network that is not Wi-Fi, not only cellular, is reported as MOBILE.
			MapScrollApplication.connectionType = ConnectionType.MOBILE;
		}
	}
}
