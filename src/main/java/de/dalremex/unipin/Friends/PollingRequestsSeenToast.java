/*
 * A Runnable posted to the activity handler after a polling update that reported new requests. On
 * the handler's thread it sets friendRequestsSeen and shows the requests-seen toast;
 * FriendsPushReceiver posts it only while that flag is false.
 */
package de.dalremex.unipin.Friends;

import android.content.Context;
import android.widget.Toast;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

final class PollingRequestsSeenToast implements Runnable
{
    final FriendsPushReceiver broadcastReceiver;
    private final Context context;

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // constructor
    //
    PollingRequestsSeenToast(FriendsPushReceiver broadcastReceiver, Context context)
    {
        this.broadcastReceiver = broadcastReceiver;
        this.context = context;
    }

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // pflicht: interface runnable
    //
    @Override
    public final void run()
    {
        MapScrollApplication.friendRequestsSeen = true;
        // The text comes from the activity's resources, while the toast uses the receiver's
        // context.
        Toast.makeText(context, broadcastReceiver.friendsActivity.getString(R.string.friends_friendshiprequestsseen), Toast.LENGTH_SHORT).show();
    }   // run
}   // class PollingRequestsSeenToast
