package de.dalremex.unipin.Social.Chat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Friends.Friend;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.Util.DialogPresenter;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.util.ArrayList;

/**
 * This Activity provides the view of chat messages that were exchanged
 * with a named friend and functionality to send new messages.
 *
 */
public class ChatActivity extends Activity {

    String                     logTag = "ChatActivity";
    /** Handler to present dialogs to the user. */
    Handler                    handler;
    /** Context of this activity. */
    Context                    context;
    /** This activity. */
    ChatActivity                activity;
    /** Connection to the HTTP server. */
    HttpMapClient              serverConnection;
    /** User name of the active account, which is getting the messages. */
    String                     userName;
    /** Password hash of the active account, which is getting the messages. */
    String                     passwordHash;
    /** Full name of the friend as shown to the user. */
    String                     friendName;
    /** SHA256 hash of the friend's name. */
    String                     friendNameHash;
    /** Key of the friend. */
    Key                        friendKey;
    /** Broadcast receiver for new incoming messages. */
    ChatReceiver messageReceiver;
    /** IntentFilter for new incoming messages. */
    IntentFilter               newMessageFilter;
    /** List of messages exchanged with one friend. */
    ArrayList                  messages;
    /** Adapter for transforming the list of chat messages into views. */
    ChatMessageAdapter          adapter;
    /** A chat message can be written in this field. */
    EditText                   inputField;
    /** A ChatMessage can be sent by pressing this button. */
    Button                     sendButton;
    /** Textview showing the currently selected friend name. */
    TextView                   friendNameView;
    /** Imageview for showing the picture of the currently selected friend. */
    ImageView                  friendPictureView;
    /** The view that displays the chat message. */
    ListView                   listView;

    /**
     * Finds a chat log for the user with a given (hashed) friendname
     * from the chat logs in the users account and returns an ArrayList
     * of the chat messages in it, if any are there.
     *
     * @return An ArrayList of the chat messages with the given friend, null if none were found
     */
    @SuppressWarnings({ "rawtypes" })
    private ArrayList findChatLogMessages(String friendNameHash, ArrayList listChatLogs) {

        // The result is null when no log matches, or an empty list when the matching log has no
        // messages.
        ArrayList listMessages = null;

        if (listChatLogs != null) {
            if (!listChatLogs.isEmpty()) {
                for (Object chatLogObject : listChatLogs) {
                    ChatLog chatLog = (ChatLog) chatLogObject;
                    // Find the chat log with the friend "friendNameHash" and return its list of messages, if any.
                    if (chatLog != null && chatLog.messages != null) {
                        // ChatLog.friendName holds the hashed name and must not be null. A log
                        // with null messages is skipped even if its name would match.
                        if (chatLog.friendName.equals(friendNameHash)) {
                            listMessages = chatLog.messages;
                            if (listMessages.isEmpty()) {
                                Log.v(logTag, "getChatLogMessages(): List of messages from " + friendNameHash + " is empty");
                            } else {
                                Log.v(logTag, "getChatLogMessages(): Success, returning list of messages from " + friendNameHash);
                            }
                            // This returns the account's own list, so changes to these messages
                            // change the stored log.
                            return listMessages;
                        } else {
                            Log.v(logTag, "getChatLogMessages(): Wrong chat log, checking next...");
                            listMessages = null;
                        }
                    } else {
                        Log.v(logTag, "getChatLogMessages(): chatLog or chatLog.listMessages from " + friendNameHash + " is null");
                        listMessages = null;
                    }
                }
            } else {
                Log.v(logTag, "getChatLogMessages(): listChatLogs is empty");
                listMessages = null;
            }
        } else {
            Log.v(logTag, "getChatLogMessages(): listChatLogs is null");
            listMessages = null;
        }
        return listMessages;
    }

    /** Adds a message to the shown list and scrolls to the last message. */
    void addMessage(ChatMessage message) {
        // Only valid after onResume, which creates messages, adapter and listView.
        messages.add(message);
        adapter.notifyDataSetChanged();
        // Count minus one is the newest message, so the list scrolls to the bottom.
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Hide the title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chat);
        context = this;

        // If the user is not logged in, the IndoorNavMap is started and this activity finishes.
        if (!MapScrollApplication.loggedIn) {
            Toast.makeText(this.getApplicationContext(), "You need to be logged in to view your messages.", Toast.LENGTH_SHORT).show();

            Intent startLogin = new Intent(context, IndoorNavMap.class);
            // The IndoorNavMap is started with a delay of 1/2 of a second, so that the user has
            // time to read the Toast.
            final int requestCode = 31415;
            // FLAG_CANCEL_CURRENT drops an earlier pending intent with this request code before
            // making the new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, startLogin,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int delay = 500;
            // Example: now plus 500 ms. RTC does not wake the device, so a sleeping device starts
            // the map when it wakes.
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);

            // finish() only schedules closing. The rest of onCreate still runs.
            finish();
        }

        // Create a handler and the dialog presenter, if there is none yet.
        handler = new Handler();
        if (MapScrollApplication.messenger == null) {
            // The presenter is shared app-wide. It keeps the handler and activity of whichever
            // activity created it first.
            MapScrollApplication.messenger = new DialogPresenter(handler, this);
        }
        activity = this;

        // Get the name and SHA256 hash of friend that is to be chatted with.
        friendName = getIntent().getStringExtra("de.dalremex.unipin.Friend.Friendname");
        // The hash extra must be set: it is dereferenced in the key lookup below.
        friendNameHash = getIntent().getStringExtra("de.dalremex.unipin.Friend.FriendnameSHA256");

        // Get the user name and password hash.
        userName = IndoorNavMap.sha256(MapScrollApplication.activeAccount.username);
        passwordHash = MapScrollApplication.activeAccount.passwordHash;

        // Get ChatView and GUI elements.
        friendNameView = (TextView) findViewById(R.id.chatlist_friendname);
        friendPictureView = (ImageView) findViewById(R.id.chatlist_friendpicture);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] decodedAvatarArray = null;
        // The labeled break leaves the search at the first name match, even when that friend has
        // no avatar.
        search:
        {
            // Only the first friend with a matching name is considered.
            for (Friend friend : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {
                if (friendNameHash.equals(IndoorNavMap.sha256(friend.name))) {
                    if (friend.avatar != null){
                        // The avatar goes through PNG bytes and is decoded again, so the view
                        // shows a new bitmap. PNG is lossless and ignores the quality value.
                        friend.avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        decodedAvatarArray =  stream.toByteArray();
                    }
                    break search;
                }
            }
        }
        if(decodedAvatarArray != null) {
            friendPictureView.setImageBitmap(BitmapFactory.decodeByteArray(decodedAvatarArray, 0,decodedAvatarArray.length));
        }

        inputField = (EditText) findViewById(R.id.chatlist_input_field);
        sendButton = (Button) findViewById(R.id.chatlist_send);

        // Find the key of the friend that has the given SHA256 hash.
        for (Friend friend : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {
            if (friendNameHash.equals(IndoorNavMap.sha256(friend.name))) {
                friendKey = friend.key;
                break;
            }
        }

        // Connect to the configured HTTP server.
        SharedPreferences settings = getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
        // The default address is used when no server address has been saved.
        String address = settings.getString("de.dalremex.unipin.HttpServerAddress", "https://chat-server.example");
        serverConnection = new HttpMapClient(address);

        // Register a listener for the sendButton click.
        sendButton.setOnClickListener(new ChatSendListener(this));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Must pair with the register in onResume. Each resume creates a new receiver, so this
        // instance has to be released before the next one.
        unregisterReceiver(messageReceiver);
        // The Chat Activity is not in the foreground anymore.
        MapScrollApplication.openChatPartner = null;
        super.onPause();
    }

    @Override
    public void onRestart() {

        super.onRestart();
    }

    @Override
    public void onResume() {

        // Set a broadcast receiver for incoming messages.
        messageReceiver = new ChatReceiver(this);
        newMessageFilter = new IntentFilter();
        newMessageFilter.addAction("de.dalremex.unipin.Chat.NewChatMessage");
        // From API 33 a flag is passed. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out
        // of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, newMessageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, newMessageFilter);
        }

        // Load the active accounts chat and unsent chat log.
        Log.v(logTag, "onResume(): Reading chat log of " + friendName);
        // Sent messages are added first and unsent ones after them, so unsent messages always
        // appear last whatever their timestamps.
        ArrayList listChatLogMessages = findChatLogMessages(friendNameHash, MapScrollApplication.activeAccount.chatLogs);
        // Set the messages for this chat view, so they can be shown.
        messages = new ArrayList();
        if (listChatLogMessages != null) {
            for(Object messageObject : listChatLogMessages) {
                ChatMessage message = (ChatMessage) messageObject;
                if (message != null) {
                    // This overwrites the status on the account's stored message objects, not on
                    // copies.
                    message.status = MessageStatus.SENT;
                    messages.add(message);
                    Log.v(logTag, "onResume(): Adding message \"" + message.text + "\" from date " + message.timestamp + " with status " + message.status);
                }
            }
        } else {
            Log.e(logTag, "onResume(): Couldn't load chat log from " + friendName + ".\n" +
                          "Active account has no chat log!");
        }
        Log.v(logTag, "-----------------------------------------------------------------");
        Log.v(logTag, "onResume(): Reading unsent chatlog of " + friendName);
        ArrayList listUnsentChatLogMessages = findChatLogMessages(friendNameHash, MapScrollApplication.activeAccount.unsentChatLogs);
        if (listUnsentChatLogMessages != null) {
            for (Object messageObject : listUnsentChatLogMessages) {
                ChatMessage message = (ChatMessage) messageObject;
                if (message != null) {
                    message.status = MessageStatus.UNSENT;
                    messages.add(message);
                    Log.v(logTag, "onResume(): Adding message \"" + message.text + "\" from date " + message.timestamp + " with status " + message.status);
                }
            }
        } else {
            Log.e(logTag, "onResume(): Couldn't load unsent chat log from " + friendName + ".\n" +
                          "Active account has no chat log!");
        }
        Log.v(logTag, "-----------------------------------------------------------------");
        // Display friendname in chatwindow
        friendNameView.setText(friendName);
        // Assign the listview to the list adapter
        listView = (ListView) findViewById(R.id.chatlist_listview);
        adapter = new ChatMessageAdapter(context, messages);
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount() - 1);
        // The Chat Activity is in the foreground now.
        MapScrollApplication.openChatPartner = friendNameHash;

        // Resend messages that couldn't be sent once.
        sendBroadcast(new Intent("de.dalremex.unipin.Chat.SendUnsentChatMessages"));

        super.onResume();
    }

    @Override
    public void onStart() {

        // Request new chat messages.
        sendBroadcast(new Intent("de.dalremex.unipin.Chat.GetNewChatMessages"));
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }
}
