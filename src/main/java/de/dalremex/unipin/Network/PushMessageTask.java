/*
 * Handles one push frame on its own worker thread, chosen by message type. Types 3 and 4 poll
 * "/usermanager" through the service's HTTP client and broadcast the parsed result. Type 5 only
 * broadcasts a chat notice, and other types do nothing. Each case catches all exceptions, so a
 * failed poll only logs and the thread ends. The payload is stored but run never reads it.
 */
package de.dalremex.unipin.Network;

import android.content.Intent;
import android.util.Log;

import de.dalremex.unipin.Friends.Friend;
import de.dalremex.unipin.Friends.FriendQueryResult;
import de.dalremex.unipin.Friends.StringPair;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

final class PushMessageTask implements Runnable {

  final PushConnectionThread thread;

  private final int messageType;
  private final String payload;

  PushMessageTask(PushConnectionThread thread, int messageType, String payload) {
    this.thread = thread;
    this.messageType = messageType;
    this.payload = payload;
  }

  /**
   * Handles a push message according to its type.
   */
  @Override
  public final void run() {
    // 3 means friend positions, 4 means friendship requests and 5 means chat; the numbers come
    // from the frame's first four bytes.
    switch(messageType) {
    case 3:
    	//new position message for one of the friends
    	try {
        	Log.v("PushService","Push update: New friend position");
        	
	    	// Without a logged-in account nothing is sent or broadcast.
	    	if(MapScrollApplication.loggedIn == true) {
	    		ArrayList<StringPair> friends = new ArrayList<StringPair>();
	    		ArrayList<Friend> listPointer = MapScrollApplication.activeAccount.friends;
    			for(Friend f : listPointer) {
    				if(f.showOnMap == true) {
    					//add friend to the list to be searched
    					friends.add(new StringPair(IndoorNavMap.sha256(f.name), f.positionDate));
    				}
    			}
    			
    			//create XML request to update friend position
    			String msg = XmlRequestBuilder.buildPollingRequest(MapScrollApplication.activeAccount.usernameHash, MapScrollApplication.activeAccount.passwordHash, friends);
    			//send message to the user manager
    			msg = thread.service.httpClient.postRequest(msg, "/usermanager");
    			
    			//parse the polling response
    			FriendQueryResult result = XmlReader.parseFriendPositions(msg);
        		
        		// Positions are broadcast only when parsing produced a result with entries.
        		if(result != null && result.entries != null) {
        			//broadcast the friend positions
    	    		Intent i = new Intent("de.dalremex.unipin.PushFriendPositionUpdate");
    	    		// setPackage limits delivery of the broadcast to receivers in this app's own
    	    		// package.
    	    		i.setPackage(thread.service.getPackageName());
    	    		i.putParcelableArrayListExtra("de.dalremex.unipin.ListFriendPositions", result.entries);
    	    		thread.service.sendBroadcast(i);
        		} else {
        			Log.v("PushService","Error while receiving friend position push update.\n");
        		}
	    	}
        	
		} catch(Exception ex) {
			Log.v("PushService","Push update: Caught unhandeld exception");
		}
    	break;
    case 4:
    	//friendship request message
    	try {
        	Log.v("PushService","Push update: New friendship request");
        	
	    	if(MapScrollApplication.loggedIn == true) {
	    		//create XML via request builder
				String msg = XmlRequestBuilder.buildPollingRequest(MapScrollApplication.activeAccount.usernameHash, MapScrollApplication.activeAccount.passwordHash, null);
				//send message to the user manager
				msg = thread.service.httpClient.postRequest(msg, "/usermanager");
				
				Log.v("PushService",msg);
				
				FriendQueryResult result = XmlReader.parseFriendPositions(msg);
	    		
	    		if(result != null) {
		    		Intent i = new Intent("de.dalremex.unipin.PushNewFriendshipRequests");
		    		i.setPackage(thread.service.getPackageName());
		    		// Only the boolean flag is broadcast; receivers must fetch the requests
		    		// themselves.
		    		i.putExtra("bHasFriendshipRequests", result.hasFriendshipRequests);
		    		thread.service.sendBroadcast(i);
	    		} else {
	    			Log.v("PushService", "Error: PollingResponse is null");
	    		}
	    	}
	    	
    	} catch(Exception ex) {
    		Log.v("PushService","Push update: Caught unhandeld exception");
    	}
    	
    	break;
    	
    case 5:
    	//chat message
    	try {
        	Log.v("PushService","Push update: New chat message");
        	
        	// This intent carries no extras and no package restriction; receivers fetch the new
        	// messages themselves.
        	Intent i = new Intent("de.dalremex.unipin.Chat.GetNewChatMessages");
        	thread.service.sendBroadcast(i);
	    	
    	} catch(Exception ex) {
    		Log.v("PushService","Push update: Caught unhandeld exception");
    	}
    	
    	break;
    // Unknown message types are ignored.
    default:
    	return;
    }
  }
}
