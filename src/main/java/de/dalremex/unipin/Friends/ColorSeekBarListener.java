/*
 * Maps the color slider's progress onto a path from red to green to blue and back to red, previews
 * the result on the settings text and stores both the color and the raw progress on the friend.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dalremex.unipin.R;

final class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    private final AlertDialog colorDialog;
    final FriendSettingsDialogShowListener outer;
    private final FriendColorItem friendItem;

    double sliderValue;
    
    ColorSeekBarListener(FriendSettingsDialogShowListener dialogShowListener, AlertDialog owner, FriendColorItem item)
    {
    	this.outer = dialogShowListener;
        this.colorDialog = owner;
        this.friendItem = item;
        
        sliderValue = 0;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	sliderValue = progress;
    	
    	double r0, g0, b0, r1, g1, b1, factor;
    	
    	// Three linear segments: 0–28 go from red (255,0,0) to green (0,128,0), 29–72 from green
    	// to blue, 73 upward from blue back to red. For example, progress 14 gives factor 0.5, so
    	// red 127.5 becomes 127, green is 64 and blue 0.
    	if(sliderValue < 29)
    	{
    		r0 = 255;
    		g0 = 0;
    		b0 = 0;
    		r1 = 0;
    		g1 = 128;
    		b1 = 0;
    		factor = sliderValue / 28;
    	}
    	else if(sliderValue < 73)
    	{
    		r0 = 0;
    		g0 = 128;
    		b0 = 0;
    		r1 = 0;
    		g1 = 0;
    		b1 = 255;
    		// At 72 the factor is 43/44 ≈ 0.977, so this segment stops just short of pure blue,
    		// while progress 101 gives factor (101-73)/28 = 1, pure red again.
    		factor = (sliderValue-29) / 44;
    	}
    	else
    	{
    		r0 = 0;
    		g0 = 0;
    		b0 = 255;
    		r1 = 255;
    		g1 = 0;
    		b1 = 0;
    		factor = (sliderValue-73) / 28;
    	}
    	
    	// The int casts truncate toward zero, and alpha is fixed at 255, so the color is opaque.
    	int sliderColor = Color.argb(255, (int)(r0 + ((r1-r0) * factor)), (int)(g0 + ((g1-g0) * factor)), (int)(b0 + ((b1-b0) * factor)));
    	TextView t = ((TextView) colorDialog.findViewById(R.id.tvFriendSettingsColor));
    	t.setTextColor(sliderColor);
    	
    	// Both values are stored: the derived colour and the raw progress.
    	this.friendItem.getFriend().colorValue = sliderColor;
    	this.friendItem.getFriend().colorProgress = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    	//intentionally left empty
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    	//intentionally left empty
    }
}
