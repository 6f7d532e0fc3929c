package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

/**
 * This class is an implementation of the DialogInterface.OnClickListener interface.
 * It handles events from the "OK" button.
 */
final class DeleteDialogOkListener implements DialogInterface.OnClickListener
{
	private final AlertDialog dialog;
	final DeleteLearningGroupDialog owner;

	DeleteDialogOkListener(DeleteLearningGroupDialog owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
	    //send delete request with userName, passwordHash and LearningGroups NAME(!!)
	    String messageDelete = XmlRequestBuilder.buildDeleteLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), 
	    MapScrollApplication.activeAccount.passwordHash, owner.item.getName());
	    
	    // The request is identified by the group's name, not an id, and the reply is awaited
	    // before continuing.
	    String deleteResult = owner.listActivity.network.postRequest(messageDelete, "/usermanager");
	    
	    ItemHolder reply = XmlReader.parseMetaData(deleteResult);
	    // An ERROR reply, or none, keeps the group here and shows why.
	    String error = reply == null ? "Server not available!" : null;
	    ArrayList<LabeledValue> messages = reply == null ? new ArrayList<LabeledValue>() : (ArrayList<LabeledValue>) reply.getItems();
	    for(LabeledValue message : messages)
	    {
	    	if (message.kind == MessageLevel.ERROR)
	    		error = message.label;
	    }
	    owner.listActivity.release();
	    owner.listActivity.busy = false;
		dialog.dismiss();
		if (error != null)
		{
			MapScrollApplication.messenger.showMessage("Error", error);
			return;
		}
		
		//check if learninggroups is still in the array, and remove it there, then go back to the list
		int size = MapScrollApplication.learningGroups.size();
		// Walks backwards so that remove(i) does not shift entries not yet visited. Every entry
		// with a matching name is removed, duplicates included.
		for(int i = size-1; i >= 0; --i)
		{
			if(((LearningGroupEntry) MapScrollApplication.learningGroups.get(i)).name.equals(owner.item.getName()))
			{
				MapScrollApplication.learningGroups.remove(i);
			}
		}
		
	    // Closes the list activity after the local list has been updated.
	    owner.listActivity.finish();
	}
}
