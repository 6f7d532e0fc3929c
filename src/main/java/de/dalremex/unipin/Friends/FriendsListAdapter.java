/*
 * Backs the friends ListView with a list of FriendColorItem rows. getView fills each row from its
 * Friend: the alias or name, the avatar, a green or red name depending on whether a usable
 * position is known, the row background color, and which buttons are shown for the friendship
 * status. It attaches new listeners on each bind: a name tap for map and route, accept and deny
 * for pending requests, and chat and settings. Each listener gets this adapter, which gives it the
 * context, the owning FriendsActivity and the HTTP client created in the constructor from a saved
 * server address.
 */
package de.dalremex.unipin.Friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;

import java.util.ArrayList;

public final class FriendsListAdapter extends BaseAdapter
{
    Context context;
    /**
     * Elements are cast to FriendColorItem in getView; FriendsPushReceiver passes
     * FriendsActivity.friendItems here, so this is the activity's own list object.
     */
    public ArrayList items;
    FriendsActivity activity;
    /**
     * Created once per adapter; FriendsPushReceiver builds a new adapter on each request update,
     * and with it a new client.
     */
    HttpMapClient serverClient;

    int selectedIndex;
    String selectedName;
    Button actionButton;
    EditText firstEditText, secondEditText;
    boolean firstChecked, secondChecked;
    CheckBox firstCheckBox, secondCheckBox;
    SeekBar seekBar;

    // /////// // /////// // /////// // /////// // /////// // 

    // CONSTRUCTOR
    //
    public FriendsListAdapter(Context context, ArrayList items, FriendsActivity activity)
    {
        this.context = context;
        this.items = items;
        this.activity = activity;

        // serveradresse
        //
        String serverAddress = this.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).getString("de.dalremex.unipin.HttpServerAddress", "https://server.example");
        serverClient = new HttpMapClient(serverAddress);
    }   // FriendsListAdapter

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // PFLICHT
    //
    // liefert anzahl an zeilen in listview
    //
    @Override
    public final int getCount()
    {
        return items.size();
    }   // getCount

    // PFLICHT
    //
    // liefert element an bestimmter stelle
    //
    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }   // getItem

    // PFLICHT
    //
    @Override
    public final long getItemId(int position)
    {
        // The id is just the position, so ids stay stable only while the list order does not
        // change.
        return position;
    }   // getItemId

    // PFLICHT
    //
    // layout-grundeinstellungen und inhalte : wichtigste methode!
    //
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // layout inflaten
        //
        if (convertView == null)
        {
            // A row is inflated only when there is no view to reuse. A recycled view keeps the
            // colors and visibilities of its previous friend, so the code below sets the name
            // color, the background and all six status-dependent views on every bind.
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.friendslist_list_item, null);
        }

        // views-definieren:
        // name, avatar (squareimage), chatbutton, settingsbutton
        //
        FriendColorItem         item;
        TextView                nameText;
        ImageView               avatarSquareImage;
        ImageButton             chatButton, settingsButton, authorizePositive, authorizeNegative;
        LinearLayout            entryLayout;
        TextView                infoText, authorizeText;

        // sourcen fuer layout belegen
        //
        item                = (FriendColorItem)items.get(position);
        nameText            = (TextView)            convertView.findViewById(R.id.tvFriendslistItem_Name);
        avatarSquareImage   = (ImageView)           convertView.findViewById(R.id.ivFriendlistItem_ProfilePicture);
        chatButton          = (ImageButton)         convertView.findViewById(R.id.ibFriendslistItem_Chat);
        settingsButton      = (ImageButton)         convertView.findViewById(R.id.ibFriendslistItem_Settings);
        authorizePositive   = (ImageButton)         convertView.findViewById(R.id.ibFriendslistItem_AuthorizePositive);
        authorizeNegative   = (ImageButton)         convertView.findViewById(R.id.ibFriendslistItem_AuthorizeNegative);
        entryLayout         = (LinearLayout)        convertView.findViewById(R.id.friendslistitem_layout);
        infoText            = (TextView)            convertView.findViewById(R.id.tvFriendlistItem_Info);
        authorizeText       = (TextView)            convertView.findViewById(R.id.tvFriendlistItem_Authorize);


        // bei klick auf den namen dialog fuer karte / route anzeigen
        //
        AuthorizeClickListener authorizePositiveClicked;
        FriendRemoveListener authorizeNegativeClicked;
        final TextView finalNameText = nameText;
        final FriendColorItem finalItem = item;

        nameText.setClickable(true);
        // A new listener replaces the old one on each bind, so a recycled row never acts on the
        // friend it showed before.
        nameText.setOnClickListener(new FriendItemClickListener(this, finalNameText, finalItem));

        // faerbe namen gruen, wenn valide position
        //
        Log.v("FriendListItem", "Checking for position of friend");
        Log.v("FriendListItem", "Friend Position=" + item.getFriend().location + ", Lon=" + item.getFriend().location.xCoord + ", Lat=" + item.getFriend().location.yCoord + ", Floor=" + item.getFriend().floor);

        // pruefe positionsbuffer
        //
        if (item.getFriend().location != null && item.getFriend().location.xCoord != -1.0 && item.getFriend().location.yCoord != -1.0 && item.getFriend().floor != -100)
        {
            // This is the same validity test used by the map and route dialog actions and by the
            // push receiver, so a green name means those actions will find a position.
            Log.v("FriendListItem", "Valid position. Changing color to green");
            nameText.setTextColor(Color.rgb(50, 170, 50));
        }
        else
        {
            Log.v("FriendListItem", "Invalid position. Changing color to red");
            nameText.setTextColor(Color.RED);
        }

        // authorize friend
        // call listener
        //
        authorizePositive.setColorFilter(Color.rgb(50, 170, 50));
        // The accept listener gets this row's own views, so it can switch them to the authorized
        // layout directly after a successful server reply.
        authorizePositiveClicked = new AuthorizeClickListener(this, finalItem, chatButton, settingsButton, authorizePositive, authorizeNegative, infoText, authorizeText);
        authorizePositive.setOnClickListener(authorizePositiveClicked);

        // DENY friendship
        //
        authorizeNegative.setColorFilter(Color.rgb(255, 0, 0));
        authorizeNegativeClicked = new FriendRemoveListener(this, finalItem);
        authorizeNegative.setOnClickListener(authorizeNegativeClicked);

        // name belegen
        //
        // alias darf nicht notwendigerweise gesetzt sein
        if (!item.getFriend().alias.equals(""))
             nameText.setText(item.getFriend().alias);
        else nameText.setText(item.getFriend().name);

        // avatar belegen
        //
        Bitmap round = item.getFriend().avatar;

        // Without a stored bitmap the placeholder drawable is set, so a recycled row never keeps
        // another friend's avatar.
        if (round != null)
             avatarSquareImage.setImageBitmap(round);
        else avatarSquareImage.setImageResource(R.drawable.unknownuser);

        // clicklistener fuer chat und settings
        //
        chatButton.setOnClickListener(new FriendChatClickListener(this, item));
        settingsButton.setOnClickListener(new FriendSettingsClickListener(this, item));

        // setze sichtbarkeit buttons je nach freundschaftsstatus
        //
        switch (item.getFriend().status)
        {
            // nutzer hat anfrage erhalten und kann nun bestaetigen
            //
            case RECEIVING:
            {
                // An incoming request is pending: only accept, deny and their label are shown.
                chatButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                authorizePositive.setVisibility(View.VISIBLE);
                authorizeNegative.setVisibility(View.VISIBLE);
                authorizeText.setVisibility(View.VISIBLE);
                break;
            }

            // nutzer hat anfrage geschickt, ohne bisher eine antwort zu erhalten
            //
            case SENDING:
            {
                // An outgoing request has no answer yet: only the info text is shown, with the
                // not-authorized message.
                chatButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                authorizePositive.setVisibility(View.GONE);
                authorizeNegative.setVisibility(View.GONE);
                authorizeText.setVisibility(View.GONE);
                infoText.setText(R.string.friends_notauthorized);
                infoText.setVisibility(View.VISIBLE);
                break;
            }

            // Authorized: only chat and settings are shown, the same views that
            // AuthorizeClickListener sets after a successful accept.
            case AUTHORIZED:
            {
                chatButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
                authorizePositive.setVisibility(View.GONE);
                authorizeNegative.setVisibility(View.GONE);
                authorizeText.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                break;
            }

            // UNKNOWN  =>  generic errorcall

            default:
            {
                // Covers UNKNOWN and every other status value with the unknown-error text.
                chatButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                authorizePositive.setVisibility(View.GONE);
                authorizeNegative.setVisibility(View.GONE);
                authorizeText.setVisibility(View.GONE);
                infoText.setText(R.string.general_unknownerror);
                infoText.setVisibility(View.VISIBLE);
                break;
            }
        }

        // gesamte zeile faerben
        //
        entryLayout.setBackgroundColor(((FriendColorItem) items.get(position)).getColor());

        // ergebnis
        //
        return convertView;

    }   // getView

}   // class FriendsListAdapter()
