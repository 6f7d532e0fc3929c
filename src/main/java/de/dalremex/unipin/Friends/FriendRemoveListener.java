/*
 * Ends a friendship when the remove control is tapped: it posts a request to the server's
 * /usermanager endpoint and, unless the reply carries an error, drops the friend from both the
 * adapter's list and the active account's friend list. The local user name and email are encrypted
 * with the friend's key, while both user names pass through IndoorNavMap.sha256 and go out with
 * the stored password hash. The adapter supplies the server client, the context for the toast and
 * the list being shown.
 */
package de.dalremex.unipin.Friends;

import android.view.View;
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

final class FriendRemoveListener implements View.OnClickListener {
	private final FriendColorItem item ;
	final FriendsListAdapter adapter ;
	
	// constructor
	FriendRemoveListener(FriendsListAdapter adapter, FriendColorItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		String encLocalName = RsaCipher.encrypt(MapScrollApplication.activeAccount.username , item.getFriend().key);
		String encryptedEmail = RsaCipher.encrypt(MapScrollApplication.activeAccount.email, item.getFriend().key);
		String destUserName =  item.getFriend().name;
		String xmlToServer = XmlRequestBuilder.buildFriendshipAuthorizationRequest(
				IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash,
				IndoorNavMap.sha256(destUserName), encLocalName, encryptedEmail, 0);
		
		// The raw reply goes to parseMetaData, which turns it into labeled messages; a null holder
		// skips every change below, so the friend stays listed.
		String xmlFromServer = adapter.serverClient.postRequest(xmlToServer,"/usermanager");
		ItemHolder itemHolder = XmlReader.parseMetaData(xmlFromServer);
		if (itemHolder != null) {
			for (LabeledValue value : (ArrayList<LabeledValue>) itemHolder.getItems()) {
				// A single ERROR entry anywhere in the reply aborts the removal before any list is
				// touched; WARNING, INFO and SUCCESS entries let it go ahead.
				if (value.kind == MessageLevel.ERROR) {
					Toast.makeText(adapter.context,
							"Server not available. Please check your network connection", Toast.LENGTH_SHORT)
					.show();
					return;
				} 
				else if (value.kind == MessageLevel.WARNING) {}// can continue
				else if (value.kind == MessageLevel.INFO) {}// can continue
				else if (value.kind == MessageLevel.SUCCESS) {}// can continue
				}
			adapter.items.remove(item);
			// Matches on name rather than object identity and removes only the first match; the
			// break right after remove() leaves the loop before the iterator advances again, which
			// could otherwise throw ConcurrentModificationException.
			for(Friend friend  : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends){
				if (friend.name.equals(item.getFriend().name)) {
					MapScrollApplication.activeAccount.friends.remove(friend);
					break;
				}
			}
			// The shown list is refreshed only after both removals, so the view and the account
			// agree.
			adapter.notifyDataSetChanged();
		}
		return;
	}
}
