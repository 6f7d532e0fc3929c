/*
 * On click, empties the cache through SettingsActivity.clearCache and then shows the remaining
 * size.
 */
package de.dalremex.unipin.Util;

import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

/**
 * Clears the cache directory and updates the displayed cache size.
 */
final class CacheSizeListener implements OnClickListener
{

	final SettingsActivity activity;
	
	CacheSizeListener(SettingsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		
		SettingsActivity.clearCache(activity.context);
		long size = 0;
		File cacheDirectory = activity.getCacheDir();
		File[] files = cacheDirectory.listFiles();
		for (File f : files)
		{
			// Only the cache directory's direct entries are summed, by their length() values.
			size += f.length();
		}
		// Integer division rounds down, e.g. 3000 bytes shows as "2 KB".
		activity.cacheUsageView.setText(String.valueOf(size / 1024) + " KB");
		
	}

}
