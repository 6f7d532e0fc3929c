/*
 * Sends the report when Report is clicked: builds an XML request from the marker and the typed
 * description, posts it to the map's server client at "/infoserver" and shows the outcome.
 * Logged-in users are identified by IndoorNavMap.sha256 of their account username, others by the
 * fixed name "Student".
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.util.ArrayList;

final class ReportSubmitListener implements OnClickListener
{

	final ReportDialogShowListener owner;
	private final AlertDialog dialog;

	ReportSubmitListener(ReportDialogShowListener owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		
		String result;
		// Report map error
		if (MapScrollApplication.loggedIn)
		{
			// Fill data
			String xmlString = XmlRequestBuilder
					.buildReportMapErrorRequest(
							IndoorNavMap.sha256(MapScrollApplication.activeAccount.username),
							owner.owner.marker,
							owner.owner.descriptionField.getText().toString());
			// The reply is used right away, so the click handler waits for postRequest to return.
			result = owner.owner.map.serverClient.postRequest(xmlString, "/infoserver");
		}
		else
		{
			// Fill data
			String xmlString = XmlRequestBuilder
					.buildReportMapErrorRequest("Student", owner.owner.marker,
							owner.owner.descriptionField.getText().toString());
			result = owner.owner.map.serverClient.postRequest(xmlString, "/infoserver");
		}

		// A null reply counts as no connection; the dialog stays open and shows the info line.
		if (result != null)
		{
			// A reply that does not parse, or has no ERROR item, counts as success.
			ItemHolder parseResult = XmlReader.parseMetaData(result);
			if (parseResult != null)
			{
				for (LabeledValue lv : (ArrayList<LabeledValue>) parseResult.getItems())
				{
					// only errors abort the report
					if (lv.kind == MessageLevel.ERROR)
					{
						// Shows the no-connection text followed by the label of the first ERROR
						// item found.
						owner.owner.infoView.setText("\n"
								+ owner.owner.context.getString(R.string.reportmaperror_noconnection) + "\n\n"
								+ lv.label + "\n");
						owner.owner.infoView.setVisibility(View.VISIBLE);
						return;
					}
				}
			}
			Toast toast = Toast
					.makeText(owner.owner.context,
							R.string.reportmaperror_success, Toast.LENGTH_SHORT);
			toast.show();
			// Dismissed only on success, so a failed report keeps the typed description for
			// another try.
			dialog.dismiss();
			return;
		}
		else
		{
			// Error
			owner.owner.infoView.setText("\n"
					+ owner.owner.context.getString(R.string.reportmaperror_noconnection) + "\n");
			owner.owner.infoView.setVisibility(View.VISIBLE);
			return;
		}

	}
	
}
