/*
 * Does the same job as PollingRequestsSeenToast for the push path that carries no polling result:
 * run on the activity handler, it marks friend requests as seen and shows the requests-seen toast.
 */
package de.dalremex.unipin.Friends;

import android.content.Context;
import android.widget.Toast;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

final class PushRequestsSeenToast implements Runnable
{
    final FriendsPushReceiver broadcastReceiver;

    private final Context context;

    // constructor
    //
    PushRequestsSeenToast(FriendsPushReceiver broadcastReceiver, Context context)
    {
        this.broadcastReceiver = broadcastReceiver;
        this.context           = context;

    }   // PushRequestsSeenToast


    // pflicht: interface runnable
    //
    @Override
    public final void run()
    {
        // Once this flag is true, FriendsPushReceiver stops posting either toast Runnable.
        MapScrollApplication.friendRequestsSeen = true;
        Toast.makeText(context, broadcastReceiver.friendsActivity.getString(R.string.friends_friendshiprequestsseen), Toast.LENGTH_SHORT).show();
    }   // run

}   // class PushRequestsSeenToast
