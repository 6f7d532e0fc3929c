/*
 * Wakes a thread blocked in wait on the scanner's scanLock whenever a broadcast arrives, so that
 * wait can end before its timeout.
 */
package de.dalremex.unipin.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScanReceiver extends BroadcastReceiver
{
  final WifiScanner scanner;

  ScanReceiver(WifiScanner scanner)
  {
    this.scanner = scanner;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    try
    {
        // The monitor of scanLock must be held here, since calling notify without it throws.
        synchronized (this.scanner.scanLock) {
            this.scanner.scanLock.notify();
        }
    } catch (Exception e) {
    	
    }

  }
}
