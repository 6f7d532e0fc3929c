package de.dalremex.unipin.Friends;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.Constants;
import de.dalremex.unipin.Util.DialogPresenter;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.crypto.RsaCipher;

import java.util.ArrayList;

/**
 * Lists the active account's friends. onCreate posts its server requests one after another and
 * uses each answer directly, so the list is built from their combined results.
 */
public class FriendsActivity extends Activity {

    // Context
    Context context;

    // Handler
    Handler handler;

    // Activity
    FriendsActivity activity;


    // Client
    HttpMapClient networkClient;

    // Broadcast receiver to handle push notifications
    FriendsPushReceiver pushReceiver;
    IntentFilter intentFilter;

    // List and adapter
    FriendsListAdapter adapter;
    ArrayList friendItems;

    ListView listView;
    RemoveFriendAdapter friendSettings;

    // Others
    ArrayList pendingFriends;

    // Edit fields
    EditText nameInput;
    EditText aliasInput;

    // Buttons
    ImageButton addButton;
    ImageButton removeButton;
    Button cancelButton;
    Button deleteButton;

    // Log tag
    String logTag = "FriendsActivity";

    // Settings changed flag
    boolean settingsChanged = false;


    // On back pressed override -> commit changes to user
    @Override
    public void onBackPressed() {

        // SaveSettingsClickListener sets settingsChanged only when a visibility checkbox changes.
        // Only then is the access change request sent.
        if (settingsChanged) {

            // Declarations
            String stringXml;
            String serverAnswer;
            ArrayList<NameIndexPair> listLocationFlags = new ArrayList<NameIndexPair>();

            // Loop through local friendship data
            for (Friend f : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {

                // Create required name-flag pairs

                // Create flags list and determine index of current friend's active flags
                int active = -1;
                // canSeeMe is the high bit and showOnMap the low bit. For example, canSeeMe true
                // and showOnMap false give 2. All four combinations are covered, so active never
                // stays -1.
                if (!f.canSeeMe && !f.showOnMap) {
                    active = 0;
                }
                else if (!f.canSeeMe && f.showOnMap) {
                    active = 1;
                }
                else if (f.canSeeMe && !f.showOnMap) {
                    active = 2;
                }
                else if (f.canSeeMe && f.showOnMap) {
                    active = 3;
                }

                // Add
                listLocationFlags.add(new NameIndexPair(IndoorNavMap.sha256(f.name), active));

            }

            // Send XML location access change request
            stringXml = XmlRequestBuilder.buildChangeLocationAccessRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, listLocationFlags);
            // The request is posted and its answer parsed before super.onBackPressed, so leaving
            // the screen waits for the server answer.
            serverAnswer = networkClient.postRequest(stringXml, "/usermanager");
            Log.v(logTag, serverAnswer);

            // Handle errors
            for (LabeledValue labeledValue : (ArrayList<LabeledValue>) XmlReader.parseMetaData(serverAnswer).getItems()) {
                // Only ERROR messages keep the flag set; WARNING, INFO or SUCCESS clear it. If the
                // answer carries no messages, the flag stays set.
                if (labeledValue.kind == MessageLevel.ERROR) {
                    // Errors keep the changed flag set
                }
                else if (labeledValue.kind == MessageLevel.WARNING) {
                    settingsChanged = false;
                }
                else if (labeledValue.kind == MessageLevel.INFO) {
                    settingsChanged = false;
                }
                else if (labeledValue.kind == MessageLevel.SUCCESS) {
                    settingsChanged = false;
                }
            }
        }

        // Call parent
        super.onBackPressed();

    }


    // On create method
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Verify that the user is logged in
        if (!MapScrollApplication.loggedIn) {
            // finish() does not return from onCreate, so onCreate returns here itself.
            Toast.makeText(getApplicationContext(), "You need to be logged in to view your friends.", Toast.LENGTH_SHORT).show();

            // Stop this activity and start main activity
            Intent nextActivity = new Intent(this, IndoorNavMap.class);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code
            // 31415.
            PendingIntent alarmIntent = PendingIntent.getActivity(this, 31415, nextActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake the device. The main activity starts
            // about 500 ms from now.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, alarmIntent);
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Call parent
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.friendslist);

        // Save context
        context = this;

        // Create handler
        handler = new Handler();

        // Save activity
        activity = this;

        // Reset "login failed" flag
        MapScrollApplication.loginFailed = false;

        // Create messenger object if necessary
        if (MapScrollApplication.messenger == null) {
            // The messenger is shared application-wide and created only once, bound to the handler
            // of the activity that first got here.
            MapScrollApplication.messenger = new DialogPresenter(handler, this);
        }

        // Get HTTP server address
        SharedPreferences prefs = getSharedPreferences("UNIPINprefs", Activity.MODE_PRIVATE);
        // Falls back to the default address when no server address is stored.
        String httpServerAddress = prefs.getString("de.dalremex.unipin.HttpServerAddress", "https://map-server.example");

        // Set up server client
        networkClient = new HttpMapClient(httpServerAddress);

        // Initialize friendship list
        listView = (ListView) findViewById(R.id.friendslist_listview);
        // Filled at the end of onCreate from the final friends list, which by then includes
        // pending requests.
        friendItems = new ArrayList();

        // Download the new friend list
        MapScrollApplication.activeAccount.friends.clear();

        // Declarations
        String stringXml = XmlRequestBuilder.buildGetFriendsRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash);
        // The friends list was just cleared. If parsing returns null, it stays empty and only
        // pending requests are added below.
        String serverAnswer = networkClient.postRequest(stringXml, "/usermanager");

        // Parse XML
        FriendListResult friendListResult = XmlReader.parseFriendList(serverAnswer, MapScrollApplication.activeAccount.privateKey);
        if (friendListResult != null) {

            // Messages are currently not evaluated
            for (LabeledValue labeledValue : (ArrayList<LabeledValue>) friendListResult.getItems()) {
                if (labeledValue.kind == MessageLevel.ERROR) {
                } else if (labeledValue.kind == MessageLevel.WARNING) {
                } else if (labeledValue.kind == MessageLevel.INFO) {
                } else if (labeledValue.kind == MessageLevel.SUCCESS) {
                }
            }

            // Set friend list to return value
            MapScrollApplication.activeAccount.friends = friendListResult.getFriends();

            // Create useful constants
            byte[] byteArrayAvatar;
            Bitmap bitmapAvatar;

            // Create required friend -> string pairs
            ArrayList<StringPair> listFriendshipKeys = new ArrayList<StringPair>();

            // Loop through active account's friend pairs
            for (Friend f : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {

                // Try this
                try {
                    // Check for e-mail address to get gravatar
                    if (!f.email.equals("")) {
                        // Skipped for an empty email. If fetching or decoding throws,
                        // including on a null byte array, the catch leaves the avatar null.
                        byteArrayAvatar = networkClient.fetchAvatar(IndoorNavMap.md5(f.email));
                        bitmapAvatar = BitmapFactory.decodeByteArray(byteArrayAvatar, 0, byteArrayAvatar.length);
                        f.avatar = bitmapAvatar;
                    }
                }
                catch (Exception ex) {
                    Log.v(logTag, "Gravatar failed - prevent UniPin crash");
                    f.avatar = null;
                }

                // Get friend color
                f.colorValue = getSharedPreferences("UNIPIN_accounts-" + MapScrollApplication.activeAccount.usernameHash, Activity.MODE_PRIVATE).getInt("de.dalremex.unipin.FriendColor_" + IndoorNavMap.sha256(f.name), Constants.RED);

                // Get friend slider position
                f.colorProgress = getSharedPreferences("UNIPIN_accounts-" + MapScrollApplication.activeAccount.usernameHash, Activity.MODE_PRIVATE).getInt("de.dalremex.unipin.FriendColorSlider_" + IndoorNavMap.sha256(f.name), 0);

                // Check if friend can see me
                if (f.canSeeMe) {
                    // Set to true if any friend can see me. The position loops below clear it
                    // again.
                    MapScrollApplication.friendPositionNeeded = true;
                    Log.v(logTag, "Position needed");
                }

                // Request positions of friends shown on map
                if (f.showOnMap) {
                    // Add friend name pair with empty key
                    listFriendshipKeys.add(new StringPair(IndoorNavMap.sha256(f.name), ""));
                }

            }

            // Create generic XML
            stringXml = XmlRequestBuilder.buildPollingRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, listFriendshipKeys);

            // Post request
            serverAnswer = networkClient.postRequest(stringXml, "/usermanager");

            // Parse XML file
            FriendQueryResult queryResult = XmlReader.parseFriendPositions(serverAnswer);

            // Check if friend position is available
            if (queryResult == null || queryResult.entries == null) {
                Log.v(logTag, "Error while receiving friend position push update.\nResponse is " + serverAnswer);
            }
            else {

                // Reset position needed flag once if positions arrived; any friend below may set it
                if (!queryResult.entries.isEmpty()) {
                    MapScrollApplication.friendPositionNeeded = false;
                }

                // Apply received positions
                for (FriendPosition fp : queryResult.entries) {

                    // Check if friend exists in list
                    String activeFriendName = RsaCipher.decrypt(fp.friendName, MapScrollApplication.activeAccount.privateKey);
                    Log.v(logTag, "Searching for friend " + activeFriendName);
                    // fp.friendName arrives encrypted and is decrypted with the account's private
                    // key. It is then compared with the plain f.name.
                    for (Friend f : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {

                        Log.v(logTag, "Checking friend " + f.name);

                        // Check if names match
                        if (f.name.equals(activeFriendName)) {

                            // Refresh friend entries
                            f.location.xCoord = fp.longitude;
                            f.location.yCoord = fp.latitude;
                            f.floor = fp.floor;
                            f.room = fp.room;
                            f.positionDate = fp.date;

                            // Debug
                            Log.v(logTag, "Found friend. Lon=" + fp.longitude + ", Lat=" + fp.latitude + ", Floor=" + fp.floor + ", Room=" + fp.room + ", Date=" + fp.date);

                            // Repaint list
                            for (int i = 0; i < listView.getChildCount(); i++) {

                                // Get current view
                                View currentItem = listView.getChildAt(i);

                                // Careful
                                try {

                                    // Find name field in view
                                    TextView name = (TextView) currentItem.findViewById(R.id.tvFriendslistItem_Name);

                                    // Debug
                                    Log.v(logTag, "Checking list entry #" + i + ", Name=" + name.getText().toString());

                                    // Compare to friend name
                                    if (name.getText().toString().equals(activeFriendName)) {

                                        // Match, change color
                                        Log.v(logTag, "Match. Changing color.");
                                        // Red means no usable position: a longitude or latitude of
                                        // -1, or floor -100. Any other position shows green,
                                        // rgb(50, 170, 50).
                                        if (f.location == null || f.location.xCoord == -1 || f.location.yCoord == -1 || f.floor == -100) {
                                            name.setTextColor(Color.RED);
                                        } else {
                                            name.setTextColor(Color.rgb(50, 170, 50));
                                        }

                                        // Leave loop
                                        break;
                                    }

                                } catch (Exception ex) {
                                    // Print error
                                    Log.v(logTag, "Exception during color change of friend list");
                                }

                            }

                            // Uses the same validity test as the color above, and additionally
                            // requires that the friend can see me.
                            if (f.canSeeMe && f.location != null && f.location.xCoord != -1 && f.location.yCoord != -1 && f.floor != -100) {
                                // Set flag to "true" because a position is needed
                                MapScrollApplication.friendPositionNeeded = true;

                                // Debug
                                Log.v(logTag, "Position needed");
                            }

                            // Check if currently active friend is in routing mode
                            if (MapScrollApplication.routeTarget != null && MapScrollApplication.routeTarget.name.equals(f.name)) {
                                // Set new geoposition of route to friend
                                MapScrollApplication.routeTarget.longitude = f.location.xCoord;
                                // rerouteIfMoved and rerouteToIfMoved get the first and last route nodes,
                                // so they are skipped when the route holds no node.
                                MapScrollApplication.routeTarget.latitude = f.location.yCoord;
                                MapScrollApplication.routeTarget.floor = f.floor;
                                if (MapScrollApplication.localization != null && MapScrollApplication.localization.roomMap.routeSteps != null && !MapScrollApplication.localization.roomMap.routeSteps.isEmpty()) {
                                    MapScrollApplication.localization.roomMap.rerouteIfMoved(MapScrollApplication.unknownMarker, MapScrollApplication.localization.roomMap.routeSteps.get(0).marker);
                                    MapScrollApplication.localization.roomMap.rerouteToIfMoved(MapScrollApplication.routeTarget, MapScrollApplication.localization.roomMap.routeSteps.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1).marker);
                                }
                            }

                            // Leave loop
                            break;
                        }
                    }
                }
            }
        }

        // Get pending friendship entries
        stringXml = XmlRequestBuilder.buildGetFriendshipRequests(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash);
        // Pending requests are appended to the same friends list. They therefore appear in the
        // list view and in the flag request sent on back.
        serverAnswer = networkClient.postRequest(stringXml, "/usermanager");
        PendingFriendListResult pendingFriendListResult = XmlReader.parseEncryptedFriends(serverAnswer);

        // Check if friendship requests were found
        if (pendingFriendListResult != null) {

            // Add pending friends to active account's friend list
            for (FriendRecord record : pendingFriendListResult.getPendingFriends()) {
                Friend pendingFriend = new Friend(record.userId, record.displayName, record.authorizationState, false, false, record.email, record.sharedKey);
                MapScrollApplication.activeAccount.friends.add(pendingFriend);
            }

        } else {

            // Show warning
            MapScrollApplication.messenger.showMessage("Warning", "Couldn't load active friendship requests.");
        }

        // Download all friend positions

        // Create required name-key pairs
        ArrayList<StringPair> listFriendNamesAndKeys = new ArrayList<StringPair>();
        // Positions are polled a second time here, after the pending entries were appended.
        for (Friend f : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {
            if (f.showOnMap) {
                listFriendNamesAndKeys.add(new StringPair(IndoorNavMap.sha256(f.name), ""));
            }
        }

        // Create generic XML
        stringXml = XmlRequestBuilder.buildPollingRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, listFriendNamesAndKeys);

        // Post request
        serverAnswer = networkClient.postRequest(stringXml, "/usermanager");

        // Parse XML file
        FriendQueryResult queryResult = XmlReader.parseFriendPositions(serverAnswer);

        // Declarations
        ArrayList<FriendPosition> listFriendPositions = null;

        // A null result leaves listFriendPositions null, and the else branch only logs it.
        if (queryResult != null) {
            listFriendPositions = queryResult.entries;
        }

        // Check if friend position is available
        if (listFriendPositions != null) {

            // Apply received positions
            Log.v(logTag, "listFriendPositions has " + listFriendPositions.size() + " entries");
            // Reset position needed flag once if positions arrived; any friend below may set it
            if (!listFriendPositions.isEmpty()) {
                MapScrollApplication.friendPositionNeeded = false;
            }
            for (FriendPosition fp : listFriendPositions) {

                // Check if friend exists in list
                String activeFriendName = RsaCipher.decrypt(fp.friendName, MapScrollApplication.activeAccount.privateKey);
                Log.v(logTag, "Searching for friend " + activeFriendName);
                for (Friend f : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {

                    Log.v(logTag, "Checking friend " + f.name);

                    // Check if names match
                    if (f.name.equals(activeFriendName)) {

                        // Refresh friend entries
                        f.location.xCoord = fp.longitude;
                        // Writing into f.location requires a matched friend to have a non-null
                        // location.
                        f.location.yCoord = fp.latitude;
                        f.floor = fp.floor;
                        f.room = fp.room;
                        f.positionDate = fp.date;

                        // Debug
                        Log.v(logTag, "Found friend. Lon=" + fp.longitude + ", Lat=" + fp.latitude + ", Floor=" + fp.floor + ", Room=" + fp.room + ", Date=" + fp.date);

                        // Repaint list
                        for (int i = 0; i < listView.getChildCount(); i++) {

                            // Get current view
                            View currentItem = listView.getChildAt(i);

                            // Careful
                            try {

                                // Find name field in view
                                TextView name = (TextView) currentItem.findViewById(R.id.tvFriendslistItem_Name);

                                // Debug
                                Log.v(logTag, "Checking list entry #" + i + ", Name=" + name.getText().toString());

                                // Compare to friend name
                                if (name.getText().toString().equals(activeFriendName)) {

                                    // Match, change color
                                    Log.v(logTag, "Match. Changing color.");
                                    if (f.location == null || f.location.xCoord == -1 || f.location.yCoord == -1 || f.floor == -100) {
                                        name.setTextColor(Color.RED);
                                    } else {
                                        name.setTextColor(Color.rgb(50, 170, 50));
                                    }

                                    // Leave loop
                                    break;
                                }

                            } catch (Exception ex) {
                                // Print error
                                Log.v(logTag, "Exception during color change of friend list");
                            }

                        }

                        if (f.canSeeMe && f.location != null && f.location.xCoord != -1 && f.location.yCoord != -1 && f.floor != -100) {
                            // Set flag to "true" because a position is needed
                            MapScrollApplication.friendPositionNeeded = true;

                            // Debug
                            Log.v(logTag, "Position needed");
                        }

                        // Check if currently active friend is in routing mode
                        if (MapScrollApplication.routeTarget != null && MapScrollApplication.routeTarget.name.equals(f.name)) {
                            // Set new geoposition of route to friend
                            MapScrollApplication.routeTarget.longitude = f.location.xCoord;
                            MapScrollApplication.routeTarget.latitude = f.location.yCoord;
                            MapScrollApplication.routeTarget.floor = f.floor;
                            // Skipped when the route holds no node.
                            if (MapScrollApplication.localization != null && MapScrollApplication.localization.roomMap.routeSteps != null && !MapScrollApplication.localization.roomMap.routeSteps.isEmpty()) {
                                MapScrollApplication.localization.roomMap.rerouteIfMoved(MapScrollApplication.unknownMarker, MapScrollApplication.localization.roomMap.routeSteps.get(0).marker);
                                MapScrollApplication.localization.roomMap.rerouteToIfMoved(MapScrollApplication.routeTarget, MapScrollApplication.localization.roomMap.routeSteps.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1).marker);
                            }
                        }

                        // Leave loop
                        break;
                    }
                }
            }
        } else {
            Log.v(logTag, "listFriendPositions is null");
        }

        // Update list view
        for (Friend f : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {
            // Alpha 0 gives every item a transparent color. Item order follows the friends list.
            friendItems.add(new FriendColorItem(f, Color.argb(0, 0, 0, 0)));
        }

        // Create adapter, providing context, item list and "this pointer"
        adapter = new FriendsListAdapter(context, friendItems, activity);

        // Set adapter
        listView.setAdapter(adapter);

        // Find remove dialog buttons
        cancelButton = (Button) findViewById(R.id.btnRemoveFriend_Cancel);

        deleteButton = (Button) findViewById(R.id.btnRemoveFriend_Delete);

        // Set add button click handler
        addButton = (ImageButton) findViewById(R.id.ibFriendslist_Add);
        addButton.setOnClickListener(new AddFriendClickListener(this));

        // Set remove button click handler
        removeButton = (ImageButton) findViewById(R.id.ibFriendslist_Remove);
        removeButton.setOnClickListener(new ShowRemoveFriendsListener(this));

    }


    // On destroy method
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // On pause method
    @Override
    public void onPause() {

        // Call parent
        super.onPause();

    }


    // On restart method
    @Override
    public void onRestart() {

        // Call parent
        super.onRestart();

    }


    // On resume method
    @Override
    public void onResume() {

        // Call parent
        super.onResume();

    }


    // On start method
    @Override
    public void onStart() {

        // Registered in onStart and unregistered in onStop, so pushes arrive only while the
        // activity is visible. Keep the pair together: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        super.onStart();

        // Create new push receiver
        pushReceiver = new FriendsPushReceiver(this);

        // Create new intent filter
        intentFilter = new IntentFilter();

        // Push action 1: New friendship requests
        intentFilter.addAction("de.dalremex.unipin.PushNewFriendshipRequests");

        // Push action 2: Update friend position
        intentFilter.addAction("de.dalremex.unipin.PushFriendPositionUpdate");

        // Register push receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, intentFilter);
        }

    }


    // On stop method
    @Override
    public void onStop() {

        super.onStop();

        // Unregister push receiver
        unregisterReceiver(pushReceiver);

    }


    public static void prepareStatics() {}


    public static void releaseStatics() {}

}
