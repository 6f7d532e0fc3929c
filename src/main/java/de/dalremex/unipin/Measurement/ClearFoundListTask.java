package de.dalremex.unipin.Measurement;

/**
 * Resets the header and the text of the list holding 
 * found WLANs' names and strengths on the assembler 
 * activity of the WLAN Data Assembler.
 * 
 * @see WLANDataAssemblerActivity#handler
 * @see WLANDataAssemblerActivity#foundHeaderView
 * @see WLANDataAssemblerActivity#foundListView
 */
final class ClearFoundListTask implements Runnable
{
	final WLANDataAssemblerActivity activity;
	
	ClearFoundListTask(WLANDataAssemblerActivity _activity)
	{
			activity = _activity;
	}

	@Override
	public final void run()
	{
			// Same header text that onCreate sets. Posted when the scan count is not a number.
			activity.foundHeaderView.setText("Found - WLANs, listing below:");
			activity.foundListView.setText("");

	}

}
