/*
 * Validates the add-friend dialog's name and alias, then posts two requests to "/usermanager": one
 * to fetch the target user's public key, then a friendship request whose fields are encrypted with
 * that key or with the own account's public key. When a SUCCESS item comes back, a Friend with
 * SENDING status is added to the active account and the visible list, and a broadcast asks for a
 * chat log for that friend. Validation failures, an unknown user and server errors are written to
 * the dialog's info text, leaving the dialog open. The network calls run synchronously inside the
 * click handler.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.dalremex.unipin.crypto.RsaCipher;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Social.Account.KeyedAccountGroup;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

final class AddFriendOkListener implements View.OnClickListener
{
    final AddFriendDialogShowListener outer;
	private final AlertDialog dialog;

    AddFriendOkListener(AddFriendDialogShowListener showListener, AlertDialog dialog)
    {
    	this.outer = showListener;
    	this.dialog = dialog;
    }

    public void onClick(View v)
    {
    	// success first records whether validation passed and is later reused for the server
    	// outcome.
    	boolean success = true;
    	TextView info = (TextView)dialog.findViewById(R.id.tvAddFriendDialog_Info);
    	
    	// check user name
    	String localAlias = outer.outer.owner.activity.aliasInput.getText().toString();
        
        // Checks run in order and only the first failure is shown: an empty name gets its own
        // message, a 5-character name hits the minimum of 6, a 17-character name the maximum of
        // 16, and only names of 6 to 16 characters reach the alias check.
        if(outer.outer.owner.activity.nameInput.getText().toString().equals(""))
        {
        	info.setText("\nUsername can't be empty!\nPlease enter a valid username.\n");
    		info.setVisibility(View.VISIBLE);
    		// Re-applying WRAP_CONTENT lets the window resize to fit the info text that just
    		// became visible.
    		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        	success = false;
        }
        else if(outer.outer.owner.activity.nameInput.getText().toString().length() < 6)
        {
        	info.setText("\nUsername needs to be\nat least 6 characters long.\n");
    		info.setVisibility(View.VISIBLE);
    		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        	success = false;
        }
        else if(outer.outer.owner.activity.nameInput.getText().toString().length() > 16)
        {
        	info.setText("\nUsername can only be 16 characters long.\n");
    		info.setVisibility(View.VISIBLE);
    		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        	success = false;
        }
        else if(localAlias.length() > 16)
        {
        	info.setText("\nAlias can only be 16 characters long.\n");
    		info.setVisibility(View.VISIBLE);
    		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        	success = false;
        }
        
        // create a request to server
        if(success)
        {
        	// An empty alias falls back to the username, so the friend is stored and encrypted
        	// with its name as alias.
        	if(localAlias.isEmpty())
        		localAlias = outer.outer.owner.activity.nameInput.getText().toString();
        	
        	// Both user names pass through IndoorNavMap.sha256 before sending, while the own
        	// passwordHash is sent as stored.
        	String publicKeyRequest = XmlRequestBuilder.buildGetPublicKeyOfUserRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, IndoorNavMap.sha256(outer.outer.owner.activity.nameInput.getText().toString()));
        	String xmlResp = outer.outer.owner.activity.networkClient.postRequest(publicKeyRequest, "/usermanager");
        	KeyedAccountGroup kag = XmlReader.parsePublicKeyResponse(xmlResp);

        	// A null parse result is reported as nobody found under that name.
        	if(kag != null)
        	{        		
            	String user_name = outer.outer.owner.activity.nameInput.getText().toString();
            	// helloName and encryptedEmail use the target's key from the response, while the
            	// partner name and alias use the own account's public key.
            	String helloName = RsaCipher.encrypt(MapScrollApplication.activeAccount.username, kag.getKey());
            	String parnerName = RsaCipher.encrypt(outer.outer.owner.activity.nameInput.getText().toString(), MapScrollApplication.activeAccount.publicKey);
            	String parnerAlias = RsaCipher.encrypt(localAlias, MapScrollApplication.activeAccount.publicKey);
            	String encryptedEmail = RsaCipher.encrypt(MapScrollApplication.activeAccount.email, kag.getKey());
            	String friendshipRequest = XmlRequestBuilder.buildFriendshipRequestRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, IndoorNavMap.sha256(user_name), helloName, parnerName, parnerAlias, encryptedEmail);
            	
	        	xmlResp = outer.outer.owner.activity.networkClient.postRequest(friendshipRequest, "/usermanager");
	        	ItemHolder response = XmlReader.parseMetaData(xmlResp);

			    if(response != null)
				{
					// success is reset here and set back only by a SUCCESS item: ERROR shows its
					// label and keeps the dialog open, WARNING shows its label and dismisses, INFO
					// just dismisses. Items are handled in turn, so the info text ends with the
					// last ERROR or WARNING label.
					success = false;
					for(LabeledValue lv: (ArrayList<LabeledValue>)response.getItems())
					{
						if(lv.kind == MessageLevel.ERROR)
						{
							info.setText("\n" + lv.label + "\n");
							info.setVisibility(View.VISIBLE);
							dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
							continue;
						}
						else if(lv.kind == MessageLevel.WARNING)
						{
							info.setText("\n" + lv.label + "\n");
							info.setVisibility(View.VISIBLE);
							dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
							outer.outer.owner.activity.releaseStatics();
							dialog.dismiss();
							continue;
						}
						else if(lv.kind == MessageLevel.INFO)
						{
							outer.outer.owner.activity.releaseStatics();
							dialog.dismiss();
							continue;
						}
						else if(lv.kind == MessageLevel.SUCCESS)
						{
							success = true;
							outer.outer.owner.activity.releaseStatics();
							dialog.dismiss();
							
							continue;
						}
					}
				}
				else
				{
					// A null metadata result is shown as the server being unavailable.
					info.setText("\nServer not available!\n");
					info.setVisibility(View.VISIBLE);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					success = false;
				}
				
				if(success)
				{
					// The new friend starts hidden from the map, unable to see the user, with an
					// empty email and no key; the list item gets a fully transparent color.
					Friend newFriend = new Friend(outer.outer.owner.activity.nameInput.getText().toString(), localAlias, FriendshipStatus.SENDING, false, false, "", null);
					MapScrollApplication.activeAccount.friends.add(newFriend);
					outer.outer.owner.activity.friendItems.add(new FriendColorItem(newFriend, Color.argb(0, 0, 0, 0)));
					outer.outer.owner.activity.adapter.notifyDataSetChanged();

					Intent i = new Intent("de.dalremex.unipin.Chat.CreateChatLog");
			    	// The friend is named to the broadcast's receiver by the same hash of the name
			    	// used in the requests.
			    	i.putExtra("de.dalremex.unipin.Friend.FriendnameSHA256", IndoorNavMap.sha256(outer.outer.owner.activity.nameInput.getText().toString()));
			    	outer.outer.owner.activity.sendBroadcast(i);
				}
        	}
        	else
        	{
				info.setText("\nCan't find anyone under that name.\n");
				info.setVisibility(View.VISIBLE);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        	}
        }
    	
        // Runs on every click, whatever the outcome, so on the dismissing paths releaseStatics is
        // called a second time.
        outer.outer.owner.activity.releaseStatics();
    }
}
