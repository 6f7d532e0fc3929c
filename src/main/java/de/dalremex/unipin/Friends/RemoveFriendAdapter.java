/*
 * List adapter for the remove-friends mode: each row shows a friend's alias or name, the avatar,
 * and a checkbox bound to its SelectableFriendItem, whose checked flag
 * RemoveSelectedFriendsListener later reads. The list passed in is kept as is, and getView casts
 * its elements to SelectableFriendItem. The constructor also builds an HttpMapClient from the
 * server address stored in the "UNIPINprefs" preferences.
 */
package de.dalremex.unipin.Friends;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;

import java.util.ArrayList;

public final class RemoveFriendAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList friends;
	private FriendsActivity activity;
	HttpMapClient serverApi;
	
	public RemoveFriendAdapter(Context context, ArrayList friends, FriendsActivity activity)
	{
		super();
		
		this.context = context;
		this.friends = friends;
		this.activity = activity;
		
		SharedPreferences prefs = context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		// The literal is only the fallback when nothing is stored under this key.
		String value = prefs.getString("de.dalremex.unipin.HttpServerAddress", "https://server.example");
		serverApi = new HttpMapClient(value);
	}
	
	public int getCount()
	{
		return friends.size();
	}
	
	public Object getItem(int position)
	{
		return friends.get(position);
	}
	
	public long getItemId(int position)
	{
		// Ids are plain positions, so they change whenever the list order changes.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// A recycled row is reused as is; a new one is inflated only when none is offered.
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.removefriend_list_item, null);
		}
		
		SelectableFriendItem feItem = (SelectableFriendItem)friends.get(position);
		
		TextView tv = (TextView)view.findViewById(R.id.tvRemoveFriendItem_Name);
		ImageView iv = (ImageView)view.findViewById(R.id.ivRemoveFriendItem_ProfilePicture);
		
		CheckBox cb = (CheckBox)view.findViewById(R.id.cbRemoveFriendItem_Check);
		// The new listener is set before setChecked, so restoring this row's state updates this
		// item; in the other order a recycled row's old listener would write the new value into
		// the previous item.
		cb.setOnCheckedChangeListener(new RemoveFriendCheckListener(this, feItem));
		cb.setChecked(feItem.isChecked());
		
		// An empty alias falls back to the name.
		if(!feItem.getFriend().alias.equals(""))
			tv.setText(feItem.getFriend().alias);
		else
			tv.setText(feItem.getFriend().name);
		Bitmap avatarBMP = feItem.getFriend().avatar;
		// Friends without an avatar show the brokenimage drawable.
		if(avatarBMP != null)
			iv.setImageBitmap(avatarBMP);
		else
			iv.setImageResource(R.drawable.brokenimage);
		
		return view;
	}
}
