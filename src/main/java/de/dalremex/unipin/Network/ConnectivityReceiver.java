/*
 * Starts a reconnect of the push service whenever a broadcast reports a connected network, and
 * does nothing when the network drops.
 */
package de.dalremex.unipin.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {

  final PushService service;

  /**
   * Creates a receiver for the given service.
   */
  ConnectivityReceiver(PushService service) {
    this.service = service;
  }

  /**
   * Called when a network state change event occurs.
   * 
   * This method checks the new network state is connected and in case it is, triggers the connection process.
   */
  @Override
  public final void onReceive(Context context, Intent intent) {
    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
    // A missing "networkInfo" extra counts as disconnected, so such broadcasts never trigger a
    // reconnect.
    boolean isConnected = networkInfo == null ? false : networkInfo.isConnected();
    PushService.log("Connecting changed: connected=" + isConnected);
    if (isConnected) {
      service.reconnect();
    }
  }

}
