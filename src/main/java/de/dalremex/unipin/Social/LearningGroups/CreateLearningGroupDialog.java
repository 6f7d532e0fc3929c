package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

/**
 * This class is an implementation of the runnable interface. 
 * It builds and displays a dialog to create a learning group.
 */
public final class CreateLearningGroupDialog implements Runnable 
{
	/**
	 * Kept so the OK and Cancel handlers can reach the map through owner.owner.indoorMap.
	 */
	Context context;
	Handler handler;
	IndoorNavMap indoorMap;
	
	EditText ttlInput = null;
	EditText nameInput = null;
	EditText roomInput = null;
	Button roomButton = null;
	TextView infoView;
	
	/**
	 * remember the touched point for later use
	 */
	MotionEvent touchEvent;
	/**
	 * map dimension at touch/creation
	 */
	int mapWidth = -1;
	/**
	 * Both stay -1 only until the constructor sets them, and the rotation correction halves them
	 * to find the view centre.
	 */
	int mapHeight = -1;
	
	float rotation;
	
	 /**
	  * Constructor.
	  * 
	  * @param context Given application context.
	  * @param handler Given UI handler.
	  * @param map Reference to the currently displayed map.
	  * @param touchEvent MotionEvent as given by the UI for further map coordinate calculations.
	  * @param width The width of the currently displayed map part.
	  * @param height The height of the currently displayed map part.
	  */
	public CreateLearningGroupDialog(Context context,Handler handler, IndoorNavMap map, MotionEvent touchEvent, int width, int height,  float rotation)
	{
		this.context = context;
		this.handler = handler;
		this.indoorMap = map;
		this.touchEvent = touchEvent;
		mapWidth = width;
		mapHeight = height;
		this.rotation = rotation;
	}
	
	 /* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
	    AlertDialog.Builder okCancelBuilder = new AlertDialog.Builder(context);
	    // The null listeners are replaced in CreateDialogShowListener after show(). A button
	    // listener set that way does not dismiss the dialog by itself, so OK can keep it open to
	    // show a server error.
	    okCancelBuilder.setPositiveButton(context.getString(R.string.general_ok),null);
	    okCancelBuilder.setNegativeButton(context.getString(R.string.general_cancel),null);
	    final AlertDialog dialog = okCancelBuilder.create();
	    dialog.setTitle(R.string.learninggroups_new);
	    dialog.setCanceledOnTouchOutside(false);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.newlearninggroup_dialog, null);
	    dialog.setView(view);
	    dialog.setOnShowListener(new CreateDialogShowListener(this,dialog));
	    // The views are looked up only after show(), because an AlertDialog installs its content
	    // view when it is shown.
	    dialog.show();
	    
	    infoView = (TextView) dialog.findViewById(R.id.tvNewLearningGroupDialog_Info);
	    
	    ttlInput = (EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_TTL);
	    nameInput = (EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_Name);
	    roomInput = (EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_Room);
	    // The room field and room button stay disabled; the room is filled from the server reply
	    // below.
	    roomInput.setEnabled(false);
	    
	    roomButton = (Button) view.findViewById(R.id.btnLearningGroupsRoom);
	    roomButton.setEnabled(false);
	    
	    //////
	    // Calculate geo coordinates for touched point
	    
		int x = (int)touchEvent.getX();
		int y = (int)touchEvent.getY();
		
		// The touch point is corrected only when compass or gyro may have rotated the map;
		// otherwise the raw view pixel is used.
		if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled)
		{
			// calculate the vector to the touched point (and scale the y value that the y-axis is directed upwards)
			double vecX = x - mapWidth/2;
			// y is negated so the axis points up. Example: width 400, height 600, touch (300,100)
			// gives vecX 100, vecY 200. The halves use integer division.
			double vecY = -(y - mapHeight/2);
			// calculate length of vector and its angle to the x-axis
			double length = Math.sqrt( Math.pow(vecX, 2) + Math.pow(vecY, 2) );
			double angle = 0;
			if (length != 0) {
				angle = (y <= mapHeight/2) ? Math.acos(-vecX/length) : Math.acos(vecX/length);
			}
			// correct the angle and convert from radians to degrees
			angle = (angle * 180 / Math.PI) - rotation;
			// adjust angle to the given two maps
			angle += (y <= mapHeight/2) ? 180 : 0;
			angle = angle * Math.PI / 180; // redo conversion from degrees to radians
			
			
			// get the the updated x and y coordinates by making use of the rotated angle and previous vector length
			double newX = Math.cos(angle) * length;
			double newY = Math.sin(angle) * length;
			
			// Shift back from centre-relative to view pixels. CreateDialogOkListener repeats this
			// step, and both must stay identical so the room lookup and the created group use the
			// same point.
			x = (int)newX + mapWidth/2;
			y = (int)newY + mapHeight/2;
			
		}
		
		// Moves the point from view pixels into full map pixels. Example: viewCenterX 1000 and
		// width 400 add 800 to x.
		IntPair touchedPoint = new IntPair(x+(MapScrollApplication.cellOffsetX-(mapWidth/2)),y+(MapScrollApplication.cellOffsetY-(mapHeight/2)));
	    final DoublePoint geoPoint = indoorMap.pixelToGeo(touchedPoint);

	    //////
	    // Get room information from the server
	    
	    // Create the message
	    String message = XmlRequestBuilder.buildFindNodeRequest(new Marker(geoPoint.xCoord,geoPoint.yCoord,MapScrollApplication.currentLevel.offset,""));
	    // The reply is awaited here, so run() blocks the handler thread until the server answers.
	    Log.v("UniPIN",message);
	    
	    // Send the message
	    String result = indoorMap.serverClient.postRequest(message,"/infoserver");
	    
	    // Check the result
	    if (result != null)
	    {
	    	Log.v("UniPIN",result);
	    	LearningGroupInfo learningGroup = XmlReader.parseClosestNode(result);
	    	// An unparsable reply leaves the room field empty but keeps the dialog open.
	    	if ((learningGroup != null) && (roomInput != null))
	    	{
	    		roomInput.setText(learningGroup.title);
	    	}
	    }
	    else
	    {
	    	// Display error and cancel operation on error
	    	dialog.dismiss();
	    	MapScrollApplication.messenger.showMessage("Error","Couldn't create learning group. Servers room info response is null.");
	    }
	}
}
