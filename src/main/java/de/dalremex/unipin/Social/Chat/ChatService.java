/*
 * Runs in the background to send, fetch and store chat messages for the active account. On
 * creation it loads each friend's chat log and unsent chat log from private storage into the
 * account's chatLogs and unsentChatLogs. It then, on a handler thread, sends unsent messages,
 * starts a one-minute resend loop while any remain, and fetches new messages. Sent and received
 * messages are appended to a file named after the friend's hash. Unsent ones go to the same name
 * plus "unread", which sendUnsentMessages rewrites from memory. Static helpers take the service as
 * a parameter and work on the same account lists.
 */
package de.dalremex.unipin.Social.Chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.dalremex.unipin.Friends.Friend;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Social.Account.AccountSession;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.io.File;
import java.security.Key;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

/**
 * Background chat service.
 */
public class ChatService extends Service {

    /**
     * Set in onCreate to MapScrollApplication.activeAccount; all in-memory chat logs and unsent
     * chat logs live on this object.
     */
    AccountSession account;
    static String logTag = "ChatService";

    /**
     * Created in onCreate from the stored server address; every request in this class is posted to
     * its "/usermanager" path.
     */
    private HttpMapClient server;

    private ChatServiceReceiver receiver;
    private IntentFilter intentFilter;
    private NotificationManager notificationManager;
    /**
     * Every chat notification uses this one ID, so each new notification replaces the previous one
     * instead of adding another.
     */
    private int notificationID = 31417;

    /**
     * Runs on handlerThread, so the server work posted from onCreate and from ResendTask runs off
     * the main thread, one task at a time.
     */
    Handler handler;
    private HandlerThread handlerThread;

    /**
     * This Timer schedules the ResendTasks.
     */
    Timer timer;

    // When true, no further resend is scheduled
    boolean timerStopped;


    /**
     * Reads a chat log file from the account's private storage and parses it into messages. It
     * returns null only when the file cannot be read, and onCreate relies on that to tell a
     * missing file from an empty one. Only entries whose second field is the user's hash (SENT) or
     * partnerSHA256 (RECEIVED) are kept, all with status UNKNOWN.
     */
    private ArrayList loadChatLog(String fileName, String partnerSHA256){
        String chatLogContent = null;

        byte[] chatLogRaw = MapScrollApplication.fileStore.readFromPrivateStorage(account.usernameHash, fileName);

        if(chatLogRaw != null){
            try {
                // If decoding fails, the content stays null, split then returns null, and the
                // method returns an empty list.
                chatLogContent = new String(chatLogRaw, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.v(logTag, "Warning: Couldn't access chat log of " + partnerSHA256);
            return null;
        }

        ArrayList<ChatMessage> chatLog = new ArrayList<ChatMessage>();

        // An entry that ends with 0x17 leaves a final empty piece after splitting. That piece
        // splits into a single field, fails the length check below and is skipped.
        String[] messages = split(chatLogContent, (char)0x17);
        if(messages != null){
            for(String message: messages){
                String[] contents = split(message, '\n');

                // The text starts on the fourth line and may itself contain line breaks. For
                // "5\nA\nB\nhi\nyo" the first three fields have lengths 1, 1 and 1, so the text
                // starts at 1+1+1+3 = 6 and is "hi\nyo".
                if(contents != null && contents.length > 3){
                    // the text is the rest of the entry, its line breaks included
                    String text = message.substring(contents[0].length() + contents[1].length() + contents[2].length() + 3);
                    ChatMessage chatMessage = null;
                    // The first field only serves to find where the text begins and is not passed
                    // on. An entry whose second field matches neither hash is dropped.
                    if(account.usernameHash.equals(contents[1])){
                        chatMessage = new ChatMessage(text, contents[1], contents[2], MessageDirection.SENT, MessageStatus.UNKNOWN);

                    } else if(partnerSHA256.equals(contents[1])){
                        chatMessage = new ChatMessage(text, contents[1], contents[2], MessageDirection.RECEIVED, MessageStatus.UNKNOWN);
                    }

                    if(chatMessage != null){
                        chatLog.add(chatMessage);
                    }

                }

            }
        }

        return chatLog;
    }

    /**
     * Creates empty chat log and unsent chat log files for a friend and adds them to the account.
     */
    static void createChatLogs(ChatService service, String friendHash) {
        Log.v(logTag, "Adding new chat logs for friend " + friendHash);
        ChatLog chatLog = new ChatLog(friendHash, new ArrayList<ChatMessage>());
        // Writing with append false empties any existing file for this friend. Existing in-memory
        // logs are not checked, so a second call adds a second entry to each list.
        MapScrollApplication.fileStore.writeFile("".getBytes(), service.account.usernameHash, friendHash, false);
        service.account.chatLogs.add(chatLog);
        ChatLog unsentChatLog = new ChatLog(friendHash, new ArrayList<ChatMessage>());
        MapScrollApplication.fileStore.writeFile("".getBytes(), service.account.usernameHash, friendHash + "unread", false);
        service.account.unsentChatLogs.add(unsentChatLog);
    }

    /**
     * Builds a send request with the public key of the friend whose name hashes to
     * nextMessage.chatPartner, then posts it. It returns true and sets the status to SENT only
     * when a key was found, the server answered, and no returned item has level ERROR. A null
     * message, an unknown partner, or a null or unparsed response gives false.
     */
    final boolean sendToServer(ChatMessage nextMessage) {
        boolean error = true;
        if (nextMessage != null) {

            Key pubKey = null;
            // chatPartner holds a hash, so each friend's name is hashed before comparing, and the
            // first match supplies the key.
            for (Friend chatPartner : (ArrayList<Friend>) account.friends) {
                String friendSHA256 = IndoorNavMap.sha256(chatPartner.name);
                if (nextMessage.chatPartner.equals(friendSHA256)) {
                    pubKey = chatPartner.key;
                    break;
                }
            }

            if (pubKey != null) {
                String xmlRequest = XmlRequestBuilder.buildSendMessageRequest(nextMessage, account.usernameHash,
                        account.passwordHash, nextMessage.chatPartner, pubKey);
                String xmlResponse = server.postRequest(xmlRequest, "/usermanager");

                ItemHolder messages = xmlResponse != null ? XmlReader.parseMetaData(xmlResponse) : null;
                // Reset here so that only a missing parse result or an ERROR item below counts as
                // a failure.
                error = false;

                if (messages != null) {
                    for (Iterator it = messages.getItems().iterator(); it.hasNext(); ) {

                        LabeledValue message = (LabeledValue) it.next();

                        if (message.kind == MessageLevel.ERROR) {
                            error = true;

                        } else if (message.kind == MessageLevel.WARNING || message.kind == MessageLevel.INFO) {
                            // warnings and info are ignored

                        } else if (message.kind == MessageLevel.SUCCESS) {
                            // success needs no further handling
                        }
                    }
                } else {
                    error = true;
                }

                if (!error) {
                    nextMessage.status = MessageStatus.SENT;
                }
            }

            if (!error) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends one entry to fileName in the account's private storage, in the format loadChatLog
     * parses: timestamp, recipientName, chatPartner and text on separate lines, ended by the 0x17
     * character. It returns false for a null message, for a name that isPlainFileName rejects, or
     * when the write fails.
     */
    private boolean writeToChatLog(ChatMessage message, String fileName) {
        if(message == null){
            Log.v(logTag, "writeMessageToChatLog(): Couldn't write, message is null");
            return false;
        }

        if(!isPlainFileName(fileName)){
            Log.v(logTag, "writeMessageToChatLog(): Couldn't write, invalid chat log name " + fileName);
            return false;
        }

        String chatLogEntry =   message.timestamp + "\n" +
                                message.recipientName + "\n" +
                                message.chatPartner + "\n" +
                                message.text + (char)0x17;

        // Passing true appends to the file, unlike the empty writes elsewhere that pass false to
        // clear a file.
        boolean ok = MapScrollApplication.fileStore.writeFile(chatLogEntry.getBytes(), account.usernameHash, fileName, true);
        if(ok){
            Log.v(logTag, "writeMessageToChatLog(): Chat message successfully written to log file");
        } else {
            Log.v(logTag, "writeMessageToChatLog(): Error while writing Chat message to log file");
        }
        return ok;
    }

    /**
     * Sends a message; on success it is stored in the chat log, otherwise in the unsent chat log.
     */
    static boolean sendChatMessage(ChatService service, ChatMessage message) {
        // On success the message goes to the friend's chat log file and in-memory log. On failure
        // it goes to the unsent file and the unsent in-memory log, where sendUnsentMessages
        // retries it. Both paths return true.
        Log.v(logTag, "Sending message");
        if (service.sendToServer(message)) {
            Log.v(logTag, "Sending message succeded, marked as sent");
            message.status = MessageStatus.SENT;
            if (!service.writeToChatLog(message, message.chatPartner)) {
                Log.e(logTag, "Error while accessing the chat log. Message not stored!");
            } else {
                Log.v(logTag, "Message successfully written to chat log.");
            }
            for (ChatLog chatLog : (ArrayList<ChatLog>) service.account.chatLogs) {
                if (chatLog.friendName.equals(message.chatPartner)) {
                    chatLog.messages.add(message);
                    break;
                }
            }
            return true;
        }
        Log.v(logTag, "Sending message failed, marked as unsent");
        message.status = MessageStatus.UNSENT;
        service.writeToChatLog(message, message.chatPartner + "unread");
        // Only the first unsent log with a matching friendName gets the message; when no log
        // matches, the message is kept only in the file.
        for (ChatLog chatLog : (ArrayList<ChatLog>) service.account.unsentChatLogs) {
            if (chatLog.friendName.equals(message.chatPartner)) {
                chatLog.messages.add(message);
                break;
            }
        }
        return true;
    }

    static boolean writeChatLogEntry(ChatService service, ChatMessage message, String fileName) {
        // Gives code outside this class access to the private writeToChatLog, with the same return
        // value.
        return service.writeToChatLog(message, fileName);
    }

    /**
     * Removes both chat logs of a friend from the active account and clears their files.
     */
    static boolean deleteChatLogs(String friendHash) {
        // Works on MapScrollApplication.activeAccount rather than a service's account field.
        // Breaking right after remove stops the for-each before it can throw
        // ConcurrentModificationException on the changed list.
        for (ChatLog chatLog : (ArrayList<ChatLog>) MapScrollApplication.activeAccount.chatLogs) {
            if (chatLog != null && chatLog.friendName.equals(friendHash)) {
                chatLog.messages.clear();
                MapScrollApplication.activeAccount.chatLogs.remove(chatLog);
                break;
            }
        }
        for (ChatLog chatLog : (ArrayList<ChatLog>) MapScrollApplication.activeAccount.unsentChatLogs) {
            if (chatLog != null && chatLog.friendName.equals(friendHash)) {
                chatLog.messages.clear();
                MapScrollApplication.activeAccount.unsentChatLogs.remove(chatLog);
                break;
            }
        }
        // Both files are emptied rather than deleted, and the method returns true only if both
        // writes succeed.
        boolean chatLogCleared = MapScrollApplication.fileStore.writeFile("".getBytes(),
                MapScrollApplication.activeAccount.usernameHash, friendHash, false);
        boolean unsentChatLogCleared = MapScrollApplication.fileStore.writeFile("".getBytes(),
                MapScrollApplication.activeAccount.usernameHash, friendHash + "unread", false);
        return chatLogCleared && unsentChatLogCleared;
    }

    /**
     * Rejects ".", "..", and any name containing a slash, backslash or NUL character. For example,
     * "../x" contains '/' and gives false.
     */
    private static boolean isPlainFileName(String name){
        if(name == null){
            return true;
        }
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Splits at every occurrence of delim and keeps empty pieces, including a trailing one. For
     * example, "a,,b," split on ',' gives "a", "", "b", "", and "" gives a single empty piece. It
     * returns null only for null input.
     */
    private static String[] split(String in, char delim){
        if(in != null){
            ArrayList<String> strings = new ArrayList<String>();
            StringBuilder rawString = new StringBuilder();

            for(int i=0; i<in.length(); i++){
                char c = in.charAt(i);

                if(c == delim){
                    strings.add(rawString.toString());
                    rawString = new StringBuilder();

                } else{
                    rawString.append(c);
                }
            }
            strings.add(rawString.toString());

            return strings.toArray(new String[0]);

        } else{
            return null;
        }
    }

    /**
     * Returns true if no unsent chat log holds a message, false if one does
     * or the unsent chat logs are missing.
     */
    final boolean allMessagesSent() {
        // Missing unsent logs count as not all sent, so callers keep scheduling resends.
        if(account.unsentChatLogs == null){
            return false;
        } else if(account.unsentChatLogs.isEmpty()) {
            return true;
        }

        for (ChatLog chatLog : (ArrayList<ChatLog>) account.unsentChatLogs) {
            // Null or empty logs are skipped, and the first log holding any message makes the
            // answer false.
            if (chatLog == null || chatLog.messages == null || chatLog.messages.isEmpty()) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads new messages, notifies the user and stores them in the chat logs.
     */
     final void fetchNewMessages() {

        // Asks the server for the "unread" messages of MapScrollApplication.activeAccount and
        // parses them with its private key. Each message not meant for the open chat raises a
        // notification. Sound and vibration then play at most once, and finally every message is
        // stored and broadcast.
        Log.v(logTag, "Getting new messages");

        String xmlRequest = XmlRequestBuilder.buildGetNewMessagesRequest(MapScrollApplication.activeAccount.usernameHash,
                MapScrollApplication.activeAccount.passwordHash, "unread");

        String serverResponse = server.postRequest(xmlRequest, "/usermanager");
        ChatMessageBundle messagesResponse = XmlReader.parseChatMessages(serverResponse, MapScrollApplication.activeAccount.usernameHash, MapScrollApplication.activeAccount.privateKey);
        Log.v(logTag, "messagesresponse is " + messagesResponse);
        if(messagesResponse != null){

            if(messagesResponse.messages == null){
                return;
            }

            if(messagesResponse.messages.isEmpty()){
                Log.v(logTag, "messagesresponse.listMessages is empty");
            }
            boolean soundFlag = false;
            boolean vibrateFlag = false;
            for(ChatMessage message : (ArrayList<ChatMessage>) messagesResponse.messages){
                if(message != null){
                    boolean lastChatChanged = false;
                    // When no chat is open, or the open chat's partner differs from the message's
                    // recipientName, the message triggers a notification, sound and vibration.
                    // Messages for the open chat get none of these.
                    if(MapScrollApplication.openChatPartner == null){
                        lastChatChanged = soundFlag = vibrateFlag = true;

                    } else if(!MapScrollApplication.openChatPartner.equals(message.recipientName)){
                        lastChatChanged = soundFlag = vibrateFlag = true;

                    }
                    if(lastChatChanged){
                        Context context = getBaseContext();
                        String title = getString(R.string.chat_newchatmessagenotification);
                        String notificationText = message.senderName + ": " + message.text;
                        String targetUsername = message.senderName;
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.setBigContentTitle(title);
                        bigTextStyle.bigText(notificationText);
                        notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(context);
                        Intent intent = new Intent(this, ChatActivity.class);
                        // The sender's hashed and plain name go to ChatActivity, so tapping the
                        // notification opens the chat with that sender.
                        intent.putExtra("de.dalremex.unipin.Friend.FriendnameSHA256", IndoorNavMap.sha256(message.senderName));
                        intent.putExtra("de.dalremex.unipin.Friend.Friendname", targetUsername);

                        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse
                        // one PendingIntent, whose extras are replaced by those of the latest
                        // sender.
                        PendingIntent pendingInt=PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        // @formatter:off
                        mBuilder
                                .setContentIntent(pendingInt)
                                .setContentTitle(title)
                                .setContentText(notificationText)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setWhen(System.currentTimeMillis())
                                .setTicker("UniPIN: " + title)
                                .setAutoCancel(true)
                                .setStyle(bigTextStyle);
                        // @formatter:on

                        notificationManager.notify(notificationID,mBuilder.build());
                    }
                }

            }
            // Sound and vibration run once per fetch rather than per message, and only when the
            // app's settings allow them.
            if(soundFlag && MapScrollApplication.playSound){
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alert);
                r.play();
            }

            if(vibrateFlag && MapScrollApplication.vibrate){

                Vibrator v = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

                v.vibrate(500);
            }

            // Second pass: every non-null message is stored and broadcast, whether or not it
            // caused a notification.
            for(ChatMessage message : (ArrayList<ChatMessage>) messagesResponse.messages){
                if(message != null){
                    Log.v(logTag, "Writing message \"" + message.text + "\" from " + message.recipientName + " to log");
                    // The file is named by recipientName, and the in-memory log below is matched
                    // by the same value.
                    writeToChatLog(message, message.recipientName);

                    // Either of these checks stops processing of the current message and of all
                    // later ones.
                    if(account == null) {
                        Log.v(logTag, "ERROR: Active Account null");
                        return;
                    }

                    if(account.chatLogs == null){
                        Log.v(logTag, "ERROR: ActiveAccount.listChatLogs null");
                        break;
                    }

                    for(ChatLog chatLog : (ArrayList<ChatLog>) account.chatLogs){
                        if(chatLog != null && chatLog.messages != null){
                            if(chatLog.friendName.equals(message.recipientName)){
                                chatLog.messages.add(message);
                                Log.v(logTag, "Friend chat log found, storing message in chat log.");
                                break;
                            }
                        }
                    }

                    // ChatReceiver handles this action and shows the message if it belongs to the
                    // open chat.
                    Intent i = new Intent("de.dalremex.unipin.Chat.NewChatMessage");
                    i.putExtra("de.dalremex.unipin.ChatMessage", message);
                    sendBroadcast(i);
                }

            }

        }
    }



    /**
     * Tries to send all unsent messages and rewrites the unsent chat logs.
     */
    final synchronized void sendUnsentMessages() {
        // synchronized keeps two runs from working on the unsent lists at the same time. Each
        // message is tried once. A success is appended to the chat log file and the in-memory chat
        // log, then removed from the unsent lists, and afterwards the unsent files are rewritten
        // from what remains.
        Log.v(logTag, "Sending unsent messages");
        // Successes are removed only after the loops finish, because removing from
        // chatLog.messages while iterating over it would throw ConcurrentModificationException.
        ArrayList<ChatMessage> successfullySentMessages = new ArrayList<ChatMessage>();

        if (account.unsentChatLogs != null){
            // These counters start at 1 and are used only in the log output.
            int iChatLog = 1;
            for(ChatLog chatLog : (ArrayList<ChatLog>) account.unsentChatLogs){
                if(chatLog != null && chatLog.messages != null){
                    int iMessage = 1;
                    for(ChatMessage nextMessage : (ArrayList<ChatMessage>) chatLog.messages){
                        Log.v(logTag, "Sending unsent message " + iMessage + "/" + chatLog.messages.size() + " from " + chatLog.friendName
                                + ", ChatLog " + iChatLog + "/" + account.unsentChatLogs.size());
                        iMessage++;

                        boolean error = false;
                        Log.v(logTag, "sendUnsentChatMessage(): Sending unsent message " + nextMessage.text + " to " + nextMessage.chatPartner);
                        error = !sendToServer(nextMessage);

                        if(!error){
                            Log.v(logTag, "sendUnsentChatMessage(): Success");
                            writeToChatLog(nextMessage, nextMessage.chatPartner);
                            for (ChatLog sentLog : (ArrayList<ChatLog>) account.chatLogs) {
                                // Only the first chat log for the partner gets the message.
                                if (sentLog.friendName.equals(nextMessage.chatPartner)) {
                                    sentLog.messages.add(nextMessage);
                                    break;
                                }
                            }

                        } else {
                            Log.v(logTag, "sendUnsentChatMessage(): Failed");
                        }

                        if(!error){
                            Log.v(logTag, "Sending unsent message succeeded, marked as sent");
                            successfullySentMessages.add(nextMessage);
                        } else {
                            Log.v(logTag, "Sending unsent message failed, marked as unsent");
                        }

                    }
                    iChatLog++;

                }
            }

            // remove all successfully send messages from unsent chat log
            for(ChatMessage message : successfullySentMessages) {

                for (ChatLog chatLog : (ArrayList<ChatLog>) account.unsentChatLogs) {
                    if (message != null && chatLog != null && chatLog.messages != null) {
                        // remove works by equals, so only the first equal message in the first log
                        // containing it is removed.
                        if (chatLog.messages.contains(message)) {
                            Log.v(logTag, "Removing message from UnsentMessagesChatLog: " + message.text);
                            chatLog.messages.remove(message);
                            break;
                        }
                    }
                }
            }

            // Rewrite unsent messages log
            writeUnsentMessagesLog();

        }
    }

    /**
     * Clears the unsent chat log files and writes the remaining unsent messages to them.
     */
    private void writeUnsentMessagesLog() {
        // Each unsent file is emptied with append false and then refilled by appending each
        // remaining message, so the file again matches the in-memory list. If the emptying write
        // fails, the messages are still appended after the old content.
        Log.v(logTag, "Writing unsent messages chat log");
        if(account.unsentChatLogs != null){

            for(ChatLog chatLog : (ArrayList<ChatLog>) account.unsentChatLogs) {
                if (chatLog != null && chatLog.messages != null) {
                    // try to clear old chat log

                    boolean ok = MapScrollApplication.fileStore.writeFile("".getBytes(), account.usernameHash, (chatLog.friendName + "unread"), false);
                    if(ok){
                        Log.v(logTag, "writeUnsentMessagesChatLog(): ChatLog from " + chatLog.friendName + " cleared");
                    } else {
                        Log.v(logTag, "writeUnsentMessagesChatLog(): ChatLog from " + chatLog.friendName + " not cleared!");
                    }

                    if(chatLog.messages.isEmpty()){
                        Log.v(logTag, "List is empty, nothing to write");
                    } else {
                        for (ChatMessage message : (ArrayList<ChatMessage>) chatLog.messages) {
                            if(message != null){
                                Log.v(logTag, "Writing unsent message " + message.text + " to " + chatLog.friendName + "unread");
                                writeToChatLog(message, chatLog.friendName + "unread");
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules a ResendTask to run after 60000ms (respecting the timerStopped boolean).
     */
    final void scheduleResend() {
        // Each call schedules one ResendTask 60000 ms (one minute) later. ResendRunnable calls
        // this method again while unsent messages remain, which forms a loop that ends once all
        // messages are sent or timerStopped is true.
        if (!timerStopped) {
            ResendTask resendTask = new ResendTask(this);
            timer.schedule(resendTask, 60000);
        }
    }




    /**
     * Returns null, so the service cannot be bound; other components reach it through the
     * broadcast actions registered in onCreate.
     */
    @Override
    public IBinder onBind(Intent arg0) { return null; }

    /**
     * Initialises the service, registers the broadcast receiver and loads the chat logs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(logTag, "onCreate()");

        // The thread must be started before its looper can be handed to handler.
        handlerThread = new HandlerThread("MessageHandler");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());


        // account must be set before the logs are loaded, because loadChatLog and the file writes
        // use its usernameHash.
        account = MapScrollApplication.activeAccount;

        timer = new Timer();
        intentFilter = new IntentFilter();
        intentFilter.addAction("de.dalremex.unipin.Chat.SendChatMessage");
        intentFilter.addAction("de.dalremex.unipin.Chat.SendUnsentChatMessages");
        intentFilter.addAction("de.dalremex.unipin.Chat.GetNewChatMessages");
        intentFilter.addAction("de.dalremex.unipin.Chat.CreateChatLog");
        intentFilter.addAction("de.dalremex.unipin.Chat.DeleteChatLog");
        receiver = new ChatServiceReceiver(this);
        // From API 33 on, the receiver is registered as not exported, so it gets no broadcasts
        // from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        SharedPreferences prefs = getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
        String serverAdress = prefs.getString("de.dalremex.unipin.HttpServerAddress",
                "https://chat-server.example");

        server = new HttpMapClient(serverAdress);

        // load chat logs from file
        ArrayList<ChatLog> chatLogs = new ArrayList<ChatLog>();
        // A null result from loadChatLog means the file could not be read. If the file exists
        // anyway, that friend gets no ChatLog; otherwise an empty log and an empty file are
        // created.
        for(Friend friend : (ArrayList<Friend>) account.friends){
            String friendhash = IndoorNavMap.sha256(friend.name);
            Log.v(logTag, "onCreate: Getting chatlog of " + friend.name);
            // The friend's hash serves both as the file name and as the partner hash that marks
            // RECEIVED entries.
            ArrayList<ChatMessage> chatLogList = loadChatLog(friendhash, friendhash);
            ChatLog chatLog = null;
            if(chatLogList != null){
                Log.v(logTag, "Chat log successfully loaded");
                chatLog = new ChatLog(friendhash, chatLogList);
            } else {
                File chatLogFile = MapScrollApplication.fileStore.getFileFromPrivateStorage(account.usernameHash, friendhash);
                if(chatLogFile.exists()){
                    // Error: Chat log exists, but couldn't be accessed
                    Log.v(logTag, "Unknown access failure to chat log of " + friendhash);
                } else {

                    Log.v(logTag, "Chat log of " + friendhash + " didn't exist, creating new");
                    chatLogList = new ArrayList<ChatMessage>();
                    chatLog = new ChatLog(friendhash, chatLogList);
                    // Couldn't access file because it doesn't exist yet, so let's create it
                    MapScrollApplication.fileStore.writeFile("".getBytes(), account.usernameHash, friendhash, false);
                }

            }

            if(chatLog != null){
                chatLogs.add(chatLog);
            }

        }
        // Replaces whatever chat logs the account held before.
        account.chatLogs = chatLogs;

        // load unsent chat logs from file
        ArrayList<ChatLog> unsentMessages = new ArrayList<ChatLog>();
        if(account.friends != null){
            for(Friend friend : (ArrayList<Friend>) account.friends){
                String friendhash = IndoorNavMap.sha256(friend.name);
                Log.v(logTag, "onCreate: Getting unsent chatlog of " + friend.name);
                // A friend's unsent messages live in the file named by the friend's hash plus
                // "unread".
                ArrayList<ChatMessage> chatLogList = loadChatLog(friendhash + "unread", friendhash);
                ChatLog chatLog = null;
                if(chatLogList != null){
                    Log.v(logTag, "Unsent chat log successfully loaded");
                    chatLog = new ChatLog(friendhash, chatLogList);

                } else {
                    File chatLogFile = MapScrollApplication.fileStore.getFileFromPrivateStorage(account.usernameHash, friendhash + "unread");
                    if(chatLogFile.exists()){
                        // Error: Chat log exists, but couldn't be accessed
                        Log.v(logTag, "Unknown access failure to unsent chat log of " + friendhash);

                    } else {

                        Log.v(logTag, "Unsent Chat log of " + friendhash + " didn't exist, creating new");
                        chatLogList = new ArrayList<ChatMessage>();
                        chatLog = new ChatLog(friendhash, chatLogList);
                        // Couldn't access file because it doesn't exist yet, so let's create it
                        MapScrollApplication.fileStore.writeFile("".getBytes(), account.usernameHash, friendhash + "unread", false);
                    }
                }
                if(chatLog != null){
                    unsentMessages.add(chatLog);
                }
            }
        }
        account.unsentChatLogs = unsentMessages;

        // The server requests run on the handler thread, as the receiver's tasks do.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unsent messages are sent before new ones are fetched, and the resend loop starts
                // only if some remain after this first attempt.
                sendUnsentMessages();
                if (!allMessagesSent()) {
                    Log.v(logTag, "TimerTask: starting Timer");
                    scheduleResend();
                }
                fetchNewMessages();
            }
        });
    }

    /**
     * Unregisters the Broadcast receiver.
     */
    @Override
    public void onDestroy() {
    	unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(logTag, "onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // passed in is not read.
        return START_STICKY;
    }
}
