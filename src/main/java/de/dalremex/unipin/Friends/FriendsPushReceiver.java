/*
 * Handles two broadcast actions for FriendsActivity. PushNewFriendshipRequests fetches pending
 * friendships from /usermanager and adds each one whose user id is not yet a friend to both the
 * account's friend list and the activity's rows. It then rebuilds the list adapter and, once,
 * posts a toast through the activity's handler. PushFriendPositionUpdate takes a parcelled
 * FriendPosition list and decrypts each name with the account's private key. It writes the
 * position into the matching friend, recolors that friend's visible row and updates
 * friendPositionNeeded. If that friend is the current route target, it also moves the target and
 * the route ends.
 */
package de.dalremex.unipin.Friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.crypto.RsaCipher;

import java.util.ArrayList;

/**
 * Keeps the activity so it can reach its network client, row list, ListView, handler and log tag.
 */
final class FriendsPushReceiver extends BroadcastReceiver
{
    final FriendsActivity friendsActivity;

    // konstruktor
    //
    public FriendsPushReceiver(FriendsActivity activity)
    {
        friendsActivity = activity;
    }   // FriendsPushReceiver

    // pflicht:    erzwungen durch abstract von broadcastreceiver
    //
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // push update friendshiprequests without polling result
        if (action.equals("de.dalremex.unipin.PushNewFriendshipRequests") && !intent.hasExtra("bHasFriendshipRequests"))
        {
            // Request intents without the bHasFriendshipRequests extra always fetch here; intents
            // that carry the extra go to the next branch, which fetches only when it is true.
            ArrayList<Friend>                   listOldFriends;
            ArrayList<FriendRecord>             listFriendships;
            Friend                              newFriend;
            FriendColorItem                     item;
            FriendRecord                        rahmen;
            boolean                             bFound;
            String                              request;

            // kopie der bisherigen freunde
            //
            listOldFriends = new ArrayList<Friend>(MapScrollApplication.activeAccount.friends);

            // friendships anfordern
            //
            request = XmlRequestBuilder.buildGetFriendshipRequests(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash);
            // The request and the parse both run inside onReceive, so the whole reply is available
            // before the loop starts; the duplicate test compares each user id against Friend.name
            // in the snapshot taken above.
            listFriendships = XmlReader.parseEncryptedFriends(friendsActivity.networkClient.postRequest(request, "/usermanager")).getPendingFriends();

            for (FriendRecord friendship : listFriendships)
            {
                rahmen    = friendship;
                // The Friend is built before the duplicate check and is simply dropped when its id
                // is already known.
                newFriend = new Friend(rahmen.userId, rahmen.displayName, rahmen.authorizationState, false, false, "", rahmen.sharedKey);
                bFound    = false;

                // duplikate / doppelte freunde vermeiden
                //
                for (Friend old : listOldFriends)
                {
                    // The inner loop does not stop at the first match; bFound only ever changes
                    // from false to true.
                    if (old.name.equals(rahmen.userId)) bFound = true;
                }   // for

                if (!bFound)
                {
                    // accountliste aktualisieren
                    //
                    MapScrollApplication.activeAccount.friends.add(newFriend);
                    // New rows start with a fully transparent background color.
                    item = new FriendColorItem(newFriend, Color.argb(0, 0, 0, 0));

                    // friendsactivity-ui aktualisieren
                    //
                    friendsActivity.friendItems.add(item);
                }
            }   // for

            // notify ui
            //
            friendsActivity.adapter = new FriendsListAdapter(context, friendsActivity.friendItems, friendsActivity.activity);
            // A new adapter is built and set even when nothing was added, which rebinds every
            // visible row.
            friendsActivity.listView.setAdapter(friendsActivity.adapter);

            // hinweis nur einmal anzeigen
            if (!MapScrollApplication.friendRequestsSeen) friendsActivity.handler.post(new PushRequestsSeenToast(this, context));
            // The return keeps this intent from also entering the next branch, which tests the
            // same action.
            return;
        }

        // pushupdate friendshiprequests
        if (action.equals("de.dalremex.unipin.PushNewFriendshipRequests"))
        {
            boolean                             bHasFriendshipRequests;
            ArrayList<Friend>                   listOldFriends;
            ArrayList<FriendRecord>             listFriendships;
            Friend                              newFriend;
            FriendColorItem                     item;
            FriendRecord                        rahmen;
            boolean                             bFound;
            String                              request;

            Log.v(friendsActivity.logTag, "Receiving PollingUpdate");

            // kopie der bisherigen freunde
            //
            listOldFriends = new ArrayList<Friend>(MapScrollApplication.activeAccount.friends);

            // neue friendship requests
            //
            bHasFriendshipRequests = intent.getBooleanExtra("bHasFriendshipRequests", false);

            // With the extra false, nothing is fetched and the list and the toast flag are left
            // unchanged.
            if (bHasFriendshipRequests)
            {
                // friendships anfordern
                //
                request = XmlRequestBuilder.buildGetFriendshipRequests(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash);
                listFriendships = XmlReader.parseEncryptedFriends(friendsActivity.networkClient.postRequest(request, "/usermanager")).getPendingFriends();

                for (FriendRecord friendship : listFriendships)
                {
                    rahmen    = friendship;
                    newFriend = new Friend(rahmen.userId, rahmen.displayName, rahmen.authorizationState, false, false, "", rahmen.sharedKey);
                    bFound    = false;

                    // duplikate / doppelte freunde vermeiden
                    //
                    for (Friend old : listOldFriends)
                    {
                        if (old.name.equals(rahmen.userId)) bFound = true;
                    }   // for

                    // wenn no-duplicates
                    if (!bFound)
                    {
                        // accountliste aktualisieren
                        //
                        MapScrollApplication.activeAccount.friends.add(newFriend);
                        item = new FriendColorItem(newFriend, Color.argb(0, 0, 0, 0));

                        // friendsactivity-ui aktualisieren
                        //
                        friendsActivity.friendItems.add(item);
                        // Here the adapter is rebuilt once for each added friend inside the loop,
                        // not once after it.
                        friendsActivity.adapter = new FriendsListAdapter(context, friendsActivity.friendItems, friendsActivity.activity);
                        friendsActivity.listView.setAdapter(friendsActivity.adapter);
                    }
                }   // for

                // hinweis nur einmal anzeigen
                if (!MapScrollApplication.friendRequestsSeen) friendsActivity.handler.post(new PollingRequestsSeenToast(this, context));
            }
        }

        // push_update friendposition
        //
        else if (action.equals("de.dalremex.unipin.PushFriendPositionUpdate"))
        {
            // This else pairs with the second request branch, so it runs only when the action is
            // not PushNewFriendshipRequests.
            ArrayList<FriendPosition>                    listFriendPositions;

            // positionsliste holen und pruefen
            //
            listFriendPositions = intent.getParcelableArrayListExtra("de.dalremex.unipin.ListFriendPositions");

            // A missing extra ends the update before friendPositionNeeded or any friend is
            // touched.
            if (listFriendPositions != null)
            {
                Log.v(friendsActivity.logTag, "listFriendPositions has " + listFriendPositions.size() + " entries");
            }
            else
            {
                Log.v(friendsActivity.logTag, "listFriendPositions is null");
                return;
            }

            // The flag is reset once per batch: after the loop it is true if any friend in it
            // shares a valid position. An empty batch leaves it as it was.
            if (!listFriendPositions.isEmpty()) MapScrollApplication.friendPositionNeeded = false;
            // An entry whose decrypted name matches no friend changes nothing; the inner loop
            // stops at the first friend with that name.
            for (FriendPosition rahmen : listFriendPositions)
            {

                // entschluesseln
                //
                String decryptedFriendname = RsaCipher.decrypt(rahmen.friendName, MapScrollApplication.activeAccount.privateKey);

                Log.v(friendsActivity.logTag, "Searching for friend " + decryptedFriendname);

                // finden
                //
                for (Friend friend : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends)
                {
                    Log.v(friendsActivity.logTag, "Checking friend " + friend.name);

                    // wenn freund einer der neuen positionen gefunden wurde
                    //
                    if (friend.name.equals(decryptedFriendname))
                    {
                        // werte setzen
                        //
                        friend.location.xCoord = rahmen.longitude;
                        friend.location.yCoord  = rahmen.latitude;
                        // A floor of -100 means no floor.
                        friend.floor = rahmen.floor;
                        friend.room = rahmen.room;
                        friend.positionDate  = rahmen.date;

                        // log
                        //
                        Log.v(friendsActivity.logTag, "Found friend. Lon=" + rahmen.longitude + ", Lat=" + rahmen.latitude + ", Floor=" + rahmen.floor + ", Room=" + rahmen.room + ", Date=" + rahmen.date);

                        // listeneintrag mit name des freundes rot faerben, wenn keine valide position vorliegt
                        //
                        // ListView.getChildAt(i) liefert nur die sichtbaren listenelemente
                        //
                        for (int i=0; i < friendsActivity.listView.getChildCount(); i++)
                        {
                            // Rows that are off screen get their color from getView when they are
                            // bound, using the same green or red test.
                            View target = friendsActivity.listView.getChildAt(i);

                            // An exception while reading a child row is logged and that row is
                            // skipped, and the loop continues with the next child.
                            try
                            {
                                TextView nameText = (TextView) target.findViewById(R.id.tvFriendslistItem_Name);

                                Log.v(friendsActivity.logTag, "Checking list entry #" + i + ", Name=" + nameText.getText().toString());

                                // wenn friendname == aktueller listeneintrag
                                //
                                if (nameText.getText().toString().equals(decryptedFriendname))
                                {
                                    // The match is on the row's shown text, which getView sets to
                                    // the alias when one exists and otherwise to the name.
                                    Log.v(friendsActivity.logTag, "Match. Changing color.");

                                    // wenn valide position
                                    //
                                    if (friend.location != null && friend.location.xCoord != -1.0 && friend.location.yCoord != -1.0 && friend.floor != -100)
                                    {
                                        nameText.setTextColor(Color.rgb(50, 170, 50));
                                    }
                                    else
                                    {
                                        nameText.setTextColor(Color.RED);
                                    }

                                    // Stops at the first visible row with matching text.
                                    break;
                                }
                            }
                            catch (Exception e)
                            {
                                Log.v(friendsActivity.logTag, "Exception during color change of friend list");
                            }
                        }

                        // wenn position freigegeben wurde
                        //
                        if (friend.canSeeMe)
                        {
                            // Only a friend with canSeeMe set and a valid position sets
                            // friendPositionNeeded to true; nothing in this loop sets it back to
                            // false.
                            if (friend.location != null && friend.location.xCoord != -1.0 && friend.location.yCoord != -1.0 && friend.floor != -100)
                            {
                                MapScrollApplication.friendPositionNeeded = true;
                                Log.v(friendsActivity.logTag, "Position needed");
                            }
                        }

                        // position im routing verwenden
                        //
                        if (MapScrollApplication.routeTarget != null && MapScrollApplication.routeTarget.name.equals(friend.name))
                        {
                            // The shared routeTarget Marker is updated in place, found by
                            // comparing its name with the friend name stored by
                            // FriendItemDialogClickListener.
                            MapScrollApplication.routeTarget.longitude = friend.location.xCoord;
                            MapScrollApplication.routeTarget.latitude  = friend.location.yCoord;
                            MapScrollApplication.routeTarget.floor     = friend.floor;

                            // route im navigator aktualisieren
                            //
                            // Skipped when there are no route nodes.
                            if (MapScrollApplication.localization != null && MapScrollApplication.localization.roomMap.routeSteps != null && !MapScrollApplication.localization.roomMap.routeSteps.isEmpty())
                            {
                                // The first step's marker is paired with unknownMarker and the
                                // last step's marker with the moved target, so both ends of the
                                // current route are checked.
                                MapScrollApplication.localization.roomMap.rerouteIfMoved(MapScrollApplication.unknownMarker, MapScrollApplication.localization.roomMap.routeSteps.get(0).marker);
                                MapScrollApplication.localization.roomMap.rerouteToIfMoved(MapScrollApplication.routeTarget, MapScrollApplication.localization.roomMap.routeSteps.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1).marker);
                            }
                        }

                        // fertig
                        //
                        break;
                    }
                }
            }
        }
    }
}   // class FriendsPushReceiver
