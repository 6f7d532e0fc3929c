package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

/**
 * This class is an implementation of the View.OnClickListener interface.
 * It handles events from the "OK" button.
 */
final class CreateDialogOkListener implements View.OnClickListener
{
	private final AlertDialog dialog;
	final CreateDialogShowListener owner;

	CreateDialogOkListener(CreateDialogShowListener owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View arg0)
	{
		// Parse ttl value or set it to zero if the input is invalid
		int ttl;
		try
		{		
			// Empty or non-numeric input such as "abc" gives a TTL of 0.
			ttl = Integer.parseInt(owner.owner.ttlInput.getText().toString());
		}
		catch (NumberFormatException ex)
		{
			ttl = 0;
		}
		DoublePoint geoPoint = null;
		
	    // Calculate geo coordinates for touched point
		
		int x = (int)owner.owner.touchEvent.getX();
		int y = (int)owner.owner.touchEvent.getY();
		
		// Must match the correction in CreateLearningGroupDialog.run(), since both derive the geo
		// point from the same touch event.
		if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled)
		{
			// calculate the vector to the touched point (and scale the y value that the y-axis is directed upwards)
			double vecX = x - owner.owner.mapWidth/2;
			double vecY = -(y - owner.owner.mapHeight/2);
			// calculate length of vector and its angle to the x-axis
			double length = Math.sqrt( Math.pow(vecX, 2) + Math.pow(vecY, 2) );
			double angle = 0;
			if (length != 0) {
				angle = (y <= owner.owner.mapHeight/2) ? Math.acos(-vecX/length) : Math.acos(vecX/length);
			}
			// correct the angle and convert from radians to degrees
			angle = (angle * 180 / Math.PI) - owner.owner.rotation;
			// adjust angle to the given two maps
			angle += (y <= owner.owner.mapHeight/2) ? 180 : 0;
			angle = angle * Math.PI / 180; // redo conversion from degrees to radians
			
			
			// get the the updated x and y coordinates by making use of the rotated angle and previous vector length
			double newX = Math.cos(angle) * length;
			double newY = Math.sin(angle) * length;
			
			x = (int)newX + owner.owner.mapWidth/2;
			y = (int)newY + owner.owner.mapHeight/2;
			
		}
		
		// only send the request if a marker with a valid floor level exists
		if ((MapScrollApplication.unknownMarker != null) && (MapScrollApplication.unknownMarker.floor != -100))
		{
			// The map pixel is rebuilt from the view centre as it is now, not as it was when the
			// dialog opened.
			IntPair touchedPoint = new IntPair(x+(MapScrollApplication.cellOffsetX-(owner.owner.mapWidth/2)),y+(MapScrollApplication.cellOffsetY-(owner.owner.mapHeight/2)));
		    geoPoint = owner.owner.indoorMap.pixelToGeo(touchedPoint);

		    // The user name is sent as its SHA-256 hash, together with the password hash.
		    String messageCreate = XmlRequestBuilder.buildGenerateLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), 
		    MapScrollApplication.activeAccount.passwordHash, geoPoint.xCoord, geoPoint.yCoord, MapScrollApplication.currentLevel.offset, 
		    owner.owner.roomInput.getText().toString(), ttl, owner.owner.nameInput.getText().toString());
		    
		    String createResult = owner.owner.indoorMap.serverClient.postRequest(messageCreate, "/usermanager");
		    // No reply: the dialog stays open with the message, as for an ERROR.
		    if (createResult == null)
		    {
		    	owner.owner.infoView.setText("\nServer not available!\n");
		    	owner.owner.infoView.setVisibility(View.VISIBLE);
		    	dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    	return;
		    }
		    
		    Log.v("LearningGroup",createResult);
		    
		    // The first ERROR item shows its label and returns, leaving the dialog open for
		    // correction; other levels are ignored.
		    for(LabeledValue message : (ArrayList<LabeledValue>) XmlReader.parseMetaData(createResult).getItems())
		    {
		    	if( message.kind == MessageLevel.ERROR)
		    	{
			    	if (owner.owner.infoView != null)
			    	{
			    		owner.owner.infoView.setText("\n" + message.label + "\n");
			    		owner.owner.infoView.setVisibility(View.VISIBLE);
			    		// Resizes the window so the info text, newly made visible, fits.
			    		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    	}
		    		return;
		    	}
		    }
		}
	    
    	
		// Reached when no ERROR came back or when the marker check skipped the request.
		dialog.dismiss();
		// Without a valid marker no request was sent, so no group was added.
		if (geoPoint == null)
			return;
		
		//learning group was added
		LearningGroupEntry lge = new LearningGroupEntry(owner.owner.nameInput.getText().toString(),
				geoPoint.xCoord, 
				geoPoint.yCoord, 
				MapScrollApplication.currentLevel.offset, 
				owner.owner.roomInput.getText().toString(),
				ttl);
		
		// The group is added to the local list only after the dialog has been dismissed.
		MapScrollApplication.learningGroups.add(lge);

	}
}
