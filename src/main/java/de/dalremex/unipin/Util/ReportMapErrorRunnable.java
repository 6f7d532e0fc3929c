/*
 * Builds and shows the map error report dialog with Report and Cancel buttons and a custom layout
 * holding an info line, a description field and read-only longitude, latitude and floor fields
 * filled from the marker. On show, ReportDialogShowListener attaches the button handlers, and
 * ReportSubmitListener later reads the marker, description, map, context and info view from this
 * object's package-private fields.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.R;

public final class ReportMapErrorRunnable implements Runnable
{
	Context context;
	Handler handler;
	IndoorNavMap map;
	MotionEvent event;
	Marker marker;
	TextView infoView;
	/**
	 * These field references stay null until run() has shown the dialog and looked them up.
	 */
	EditText lonField = null;
	EditText latField = null;
	EditText floorField = null;
	EditText descriptionField = null;

	int screenX = -1;
	int screenY = -1;

	public ReportMapErrorRunnable(Context context, Handler handler, IndoorNavMap map,
			MotionEvent event, int x, int y, Marker m)
	{
		this.context = context;
		this.handler = handler;
		this.map = map;
		this.event = event;
		this.marker = m;
		this.screenX = x;
		this.screenY = y;
	}

	@Override
	public final void run()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// Null listeners only make the buttons exist; their real handlers are set in onShow.
		alertDialogBuilder.setPositiveButton("Report", null);
		alertDialogBuilder.setNegativeButton("Cancel", null);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle("Report map error");
		alertDialog.setCanceledOnTouchOutside(false);

		// Set content view
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the layout root's layout parameters are not applied.
		alertDialog.setView(inflater
				.inflate(R.layout.reportmaperror_dialog, null));

		alertDialog.setOnShowListener(new ReportDialogShowListener(this, alertDialog));
		alertDialog.show();
		
		// findViewById finds the views only after show(), once the content view is installed.
		infoView = (TextView) alertDialog.findViewById(R.id.tvReportMapErrorDialog_Info);
		descriptionField = (EditText) alertDialog
				.findViewById(R.id.etReportMapErrorDialog_DescriptionValue);
		lonField = (EditText) alertDialog.findViewById(R.id.etReportMapErrorDialog_Lon);
		latField = (EditText) alertDialog.findViewById(R.id.etReportMapErrorDialog_Lat);
		floorField = (EditText) alertDialog.findViewById(R.id.etReportMapErrorDialog_Floor);
		// Position and floor come from the marker and cannot be edited; only the description is
		// user input.
		lonField.setEnabled(false);
		latField.setEnabled(false);
		floorField.setEnabled(false);

		lonField.setText(String.valueOf(marker.longitude));
		latField.setText(String.valueOf(marker.latitude));
		floorField.setText(String.valueOf(marker.floor));
	}
}
