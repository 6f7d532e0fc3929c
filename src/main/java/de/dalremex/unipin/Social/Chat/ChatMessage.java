/*
 * Holds one chat message: its text, the parties, a timestamp string, and its direction and status.
 * It can be passed through Android Parcels. writeToParcel writes seven strings, and the Parcel
 * constructor reads them back in the same order. Direction and status travel as their string form
 * and are mapped back to constants, with anything unrecognised becoming UNKNOWN.
 */
package de.dalremex.unipin.Social.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Basic class for handling a single ChatMessage.
 */
public class ChatMessage implements android.os.Parcelable{

    /** Timestamp of the ChatMessage. */
    public String          timestamp;
    /** Plain text of this message.*/
    public String          text;
    /** Sender of this message. */
    public String          senderName;
    /** Recipient of this message. */
    public String          recipientName;
    /** Chat partner of this message. */
    public String          chatPartner;
    /** Direction of this message. Indicates if it was sent or received.*/
    public MessageDirection direction;
    /** Status of this message. Indicates if it was sent. */
    public MessageStatus    status;

    /**
     * Creates an empty message stamped with the current local time, with empty strings and both
     * enums UNKNOWN, so no field is null.
     */
    public ChatMessage() {

        // Get current time with format YYYY-MM-DD_HH:MM:SS
        Calendar cal = Calendar.getInstance();
        // A fixed locale keeps the formatted timestamp independent of the device language. The
        // pattern always gives 19 characters, for example four-digit year, two-digit month and
        // day, an underscore, then the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        timestamp = sdf.format(cal.getTime());

        text = "";
        senderName = "";
        recipientName = "";
        chatPartner = "";
        direction = MessageDirection.UNKNOWN;
        status = MessageStatus.UNKNOWN;
    }

    /**
     * This constructor leaves senderName null and stamps the message with the current time.
     */
    public ChatMessage(String message, String recipient, String chatPartner, MessageDirection direction, MessageStatus status) {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        this.timestamp = sdf.format(cal.getTime());

        this.text = message;
        this.senderName = null;
        this.recipientName = recipient;
        this.chatPartner = chatPartner;
        this.direction = direction;
        this.status = status;
    }

    /**
     * Takes the timestamp as given and sets every field from the arguments unchanged.
     */
    public ChatMessage(String text, String senderName, String recipientName, String chatPartner, MessageDirection direction, MessageStatus status, String timestamp) {

        this.timestamp = timestamp;
        this.senderName = senderName;
        this.recipientName = recipientName;
        this.chatPartner = chatPartner;
        this.text = text;
        this.direction = direction;
        this.status = status;
    }

    // Parcelable Constructor
    public ChatMessage(Parcel parcel) {

        this.timestamp = parcel.readString();
        this.senderName = parcel.readString();
        this.recipientName = parcel.readString();
        this.chatPartner = parcel.readString();
        this.text = parcel.readString();

        // Direction and status are read as strings written with String.valueOf, so a null enum
        // arrives as the text "null". It then falls through to UNKNOWN.
        String buffer = parcel.readString();
        if (buffer.equals("RECEIVED")) {
            this.direction = MessageDirection.RECEIVED;
        } else if (buffer.equals("SENT")) {
            this.direction = MessageDirection.SENT;
        } else {
            this.direction = MessageDirection.UNKNOWN;
        }
        buffer = parcel.readString();
        if (buffer.equals("UNSENT")) {
            this.status = MessageStatus.UNSENT;
        } else if (buffer.equals("SENT")) {
            this.status = MessageStatus.SENT;
        } else {
            this.status = MessageStatus.UNKNOWN;
        }
    }

    @Override
    public int describeContents() {

        // Returns 0 because the message holds only strings and enums, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // !!! The order in which the data is written to the parcel matters !!!
        dest.writeString(timestamp);
        dest.writeString(senderName);
        dest.writeString(recipientName);
        dest.writeString(chatPartner);
        dest.writeString(text);
        dest.writeString(String.valueOf(direction));
        dest.writeString(String.valueOf(status));
    }

    /**
     * Android looks up this static CREATOR field to rebuild ChatMessage objects from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ChatMessageCreator();
}
