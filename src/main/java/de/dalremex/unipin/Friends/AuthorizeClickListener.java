/*
 * Handles the accept button on a friend row whose request is pending. It builds a
 * friendship-authorization request from the account's hashed username, its password hash, the
 * friend's hashed name and two values passed through RsaCipher.encrypt with the friend's key, then
 * posts it to /usermanager through the adapter's server client. The reply goes to
 * XmlReader.parseMetaData; a null result or any ERROR-level entry ends in a toast and changes
 * nothing. Otherwise the matching friend in the active account is marked AUTHORIZED, the row's
 * views switch to the authorized layout in place, and a CreateChatLog broadcast carrying the
 * friend's hashed name is sent.
 */
package de.dalremex.unipin.Friends;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.crypto.RsaCipher;

import java.util.ArrayList;

/**
 * FriendsListAdapter.getView makes one instance per bind and hands it that row's views, so onClick
 * can change their visibility without rebinding the list.
 */
final class AuthorizeClickListener implements View.OnClickListener
{
    final FriendsListAdapter adapter;
    private final FriendColorItem friendItem;
    private final ImageButton chatButton, settingsButton, authorizeButton, denyButton;
    private final TextView infoText, authorizeText;

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // constructor
    //
    AuthorizeClickListener(FriendsListAdapter adapter, FriendColorItem friendItem, ImageButton chatButton, ImageButton settingsButton, ImageButton authorizeButton, ImageButton denyButton, TextView infoText, TextView authorizeText)
    {
        this.adapter = adapter;
        this.friendItem = friendItem;
        this.chatButton = chatButton;
        this.settingsButton = settingsButton;
        this.authorizeButton = authorizeButton;
        this.denyButton = denyButton;
        this.infoText = infoText;
        this.authorizeText = authorizeText;
    }

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // pflicht
    //
    @Override
    public final void onClick(View v)
    {
        // validierungswerte mit dem schluessel des freundes verschluesseln
        //
        String encryptedUserID          = RsaCipher.encrypt(MapScrollApplication.activeAccount.username, friendItem.getFriend().key);
        String encryptedEmail           = RsaCipher.encrypt(MapScrollApplication.activeAccount.email, friendItem.getFriend().key);
        // The friend's name is only passed through sha256, both in the request and in the
        // chat-log broadcast.
        String friendsUserID            = friendItem.getFriend().name;

        // update auf server schicken
        //
        String request = XmlRequestBuilder.buildFriendshipAuthorizationRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, IndoorNavMap.sha256(friendsUserID), encryptedUserID, encryptedEmail, 1);
        // postRequest returns the reply text, so onClick waits for the server before it touches
        // any local state or view.
        String answer  = adapter.serverClient.postRequest(request, "/usermanager");

        ItemHolder holder = XmlReader.parseMetaData(answer);

        // die anfrage enthaelt das passwort und wird daher nicht geloggt
        Log.v("UNIPIN", answer);

        // A null holder is handled like an ERROR entry: the same toast, and no account or view
        // changes.
        if (holder != null)
        {
            // ueberpruefe auf fehler
            //
            for (LabeledValue labeled : (ArrayList<LabeledValue>) holder.getItems())
            {
                // The first ERROR entry returns before the account list or the views are touched,
                // so local state only changes after a reply without errors.
                if (labeled.kind == MessageLevel.ERROR)
                {
                    Toast.makeText(adapter.context, "Server not available. Please check your network connection", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // update friend status in accountlokale
            //
            for (Friend friend : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends)
            {
                // The status is set on the first account friend whose name equals the row's friend
                // name; if none matches, only the views below change.
                if (friend.name.equals(friendItem.getFriend().name))
                {
                    friend.status = FriendshipStatus.AUTHORIZED;
                    break;
                }
            }

            // sichtbarkeiten neu setzen
            //
            chatButton.setVisibility(View.VISIBLE);
            // This is the same layout as the AUTHORIZED branch in FriendsListAdapter.getView, so
            // the row looks the same as it will after a later rebind.
            settingsButton.setVisibility(View.VISIBLE);
            authorizeButton.setVisibility(View.GONE);
            denyButton.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            authorizeText.setVisibility(View.GONE);

            // chatlog fuer den freund anlegen lassen
            //
            Intent intent = new Intent("de.dalremex.unipin.Chat.CreateChatLog");
            // The action string and extra key must match what the chat-log receiver listens for;
            // it is given only the hashed name, never the plain one.
            intent.putExtra("de.dalremex.unipin.Friend.FriendnameSHA256", IndoorNavMap.sha256(friendsUserID));
            adapter.activity.sendBroadcast(intent);
        }
        else
        {
            // fehlermeldung
            //
            Toast.makeText(adapter.context, "Server not available. Please check your network connection", Toast.LENGTH_SHORT).show();
        }
    }   // onClick
}   // class AuthorizeClickListener
