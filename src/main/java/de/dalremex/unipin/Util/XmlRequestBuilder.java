package de.dalremex.unipin.Util;

import android.util.Xml;

import de.dalremex.unipin.Bluetooth.Beacon;
import de.dalremex.unipin.Friends.NameIndexPair;
import de.dalremex.unipin.Friends.StringPair;
import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Social.Chat.ChatMessage;
import de.dalremex.unipin.crypto.RsaCipher;
import de.dalremex.unipin.routing.RouteNode;

import java.io.StringWriter;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Provides static functions to build XML strings, which can then be sent to the Sopra-Server.
 *
 */
public abstract class XmlRequestBuilder {
    /**
     * All builders share this one serializer, writer and buffer, so calls must not overlap. Each
     * call clears the writer and buffer before it starts writing.
     */
    private static XmlSerializer serializer = Xml.newSerializer();
    private static StringWriter writer = new StringWriter();
    private static StringBuilder buffer = new StringBuilder();
    /**
     * Holds the most recent request that was built completely, with the delimiter included. A call
     * that fails leaves it at its previous value.
     */
    private static String lastXml;

    /**
     * Builds an XML string, needed to get information about the Sopra server files.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildFileCheckRequest() {
        // The StringWriter keeps everything ever written to it. Without this reset, the previous
        // request would end up in front of the new one.
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            // Binding the shared writer again begins a new document on the reused serializer.
            serializer.setOutput(writer);
            // A null encoding leaves the encoding out of the XML declaration, and true marks the
            // document as standalone.
            serializer.startDocument(null, true);
            // This enables indented output, so a request spans several lines. The delimiter, not a
            // line end, marks where a request ends.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "FileCheckRequest");
            serializer.endTag(null, "FileCheckRequest");

            // endDocument closes any tags still open and flushes the serializer, so it must come
            // before the writer is read.
            serializer.endDocument();
            buffer.append(writer.toString());
            // The trailing delimiter marks where the request ends. It is appended after
            // endDocument, so it lies outside the XML document.
            buffer.append('\u0017');
            lastXml = buffer.toString();
            // buffer.toString() creates a new String on each call. The returned value and lastXml
            // are equal but separate, and later resets of the buffer do not change either of them.
            return buffer.toString();
        } catch (Exception e) {
            // Any exception thrown inside the try block becomes a null result. This includes a
            // NullPointerException from dereferencing a null argument. lastXml is not updated in
            // that case.
            return null;
        }
    }

    /**
     * Builds an XML string, needed to look up the node at a given position.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @param marker The position for which the node should be looked up
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildFindNodeRequest(Marker marker) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "InfoRequest");
            serializer.startTag(null, "FindNode");
            // A null marker throws here, and the method returns null.
            serializer.attribute(null, "Floor", String.valueOf(marker.floor));
            serializer.attribute(null, "X", String.valueOf(marker.longitude));
            serializer.attribute(null, "Y", String.valueOf(marker.latitude));
            serializer.endTag(null, "FindNode");
            serializer.endTag(null, "InfoRequest");

            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();

            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string, needed to send a message to the Sopra pin server.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @param msg The message to send
     * @param sender The name of the sender of the message
     * @param receiver The name of the receiver of the message
     * @param recvPuKeyRSA The (RSA) public key of the message receiver, used to encrypt the message.
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildSendMessageRequest(ChatMessage msg, String sender, String password, String receiver, Key recvPuKeyRSA) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        // The encryption runs outside the try block, so an exception from it, or a null msg,
        // reaches the caller instead of producing null. Only the text is encrypted; the names and
        // the timestamp below are sent as given.
        String encryptedMessage = RsaCipher.encrypt(msg.text, recvPuKeyRSA);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "sendMessage");

            serializer.startTag(null, "login");
            serializer.attribute(null, "username", sender);
            serializer.attribute(null, "password", password);
            serializer.endTag(null, "login");

            serializer.startTag(null, "friend");
            serializer.attribute(null, "friendname", receiver);
            serializer.attribute(null, "message", encryptedMessage);
            // This uses the message's own timestamp, not the current time that the other builders
            // format.
            serializer.attribute(null, "date", msg.timestamp);
            serializer.endTag(null, "friend");

            serializer.endTag(null, "sendMessage");

            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string, needed to query the Sopra server for the position of a certain room.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @param room_no The room identifier for which the position should be queried
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildFindRoomPositionRequest(String room_no) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "InfoRequest");
            serializer.startTag(null, "FindRoomPosition");
            serializer.attribute(null, "RoomNumber", room_no);
            serializer.endTag(null, "FindRoomPosition");
            serializer.endTag(null, "InfoRequest");

            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();

            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string, which can be sent to the Sopra pin server, to report
     * a position in a wrong map section together with a description of the error.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @param username The name of the client
     * @param pos The position, where the error occurred
     * @param description The error message
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildReportMapErrorRequest(String username, Marker pos, String description) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        // The pattern gives a four-digit year, dashes, an underscore and a 24-hour clock in the
        // device's default time zone. The fixed locale keeps the text independent of the device
        // language. The other builders use the same pattern for their date attribute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "InfoRequest");
            serializer.startTag(null, "ReportMapError");
            serializer.attribute(null, "date", formattedDate);

            serializer.startTag(null, "User");
            serializer.attribute(null, "Username", username);
            serializer.endTag(null, "User");

            serializer.startTag(null, "Position");
            // The floor index is shifted by two to form the layer name. For example, floor 0
            // becomes "layer2" and floor -1 becomes "layer1".
            serializer.attribute(null, "Layer", "layer" + String.valueOf(pos.floor + 2));
            // x is sent as Lon and y as Lat.
            serializer.attribute(null, "Lon", String.valueOf(pos.longitude));
            serializer.attribute(null, "Lat", String.valueOf(pos.latitude));
            serializer.attribute(null, "Room", pos.name);
            serializer.endTag(null, "Position");

            serializer.startTag(null, "Description");
            serializer.attribute(null, "Value", description);
            serializer.endTag(null, "Description");

            serializer.endTag(null, "ReportMapError");
            serializer.endTag(null, "InfoRequest");

            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();

            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string, which can be sent to the pin server to request a list of friendship requests the account
     * received.
     * @param username The name of the client
     * @param password The password of the client
     * @return A string which should be sent to the server.
     *        As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGetFriendshipRequests(String username, String password) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "getFriendshipRequests");
            serializer.attribute(null, "date", formattedDate);

            serializer.startTag(null, "login");
            serializer.attribute(null, "username", username);
            serializer.attribute(null, "password", password);
            serializer.endTag(null, "login");

            serializer.endTag(null, "getFriendshipRequests");

            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();

            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string, which can be sent to the Sopra pin server, to create a new learning group, whose information
     * is provided via the other parameters.
     * @param username The name of the user who generates the learning group
     * @param password The password of the user who generates the learning group
     * @param x The x position of the learning group
     * @param y The y position of the learning group
     * @param floor The floor of the learning group
     * @param room The room identifier of the learning group
     * @param ttl The duration of the learning group
     * @param name The description of the learning group
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGenerateLearningGroupRequest(String username, String password,double x,double y,int floor,String room,int ttl,String name) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"generateLearningGroup");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null, "login");
            serializer.attribute(null, "username",username);
            serializer.attribute(null, "password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"location");
            // String.valueOf on a double always keeps a fraction and switches to exponent form
            // from ten million upward. For example, 3 gives "3.0", 12.5 gives "12.5" and 10000000
            // gives "1.0E7".
            serializer.attribute(null,"x",String.valueOf(x));
            serializer.attribute(null,"y",String.valueOf(y));
            serializer.attribute(null,"floor",String.valueOf(floor));
            serializer.attribute(null,"room",room);
            serializer.endTag(null, "location");
            serializer.startTag(null,"description");
            serializer.attribute(null,"ttl", String.valueOf(ttl));
            serializer.attribute(null,"name",name);
            serializer.endTag(null,"description");
            serializer.endTag(null, "generateLearningGroup");



            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Builds an XML string, which can be sent to the Sopra pin server, to publish the position of a given client.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @param username The username of the client
     * @param password The login password of the client
     * @param floor The index of the floor where the position is located
     * @param x The x coordinate of the position
     * @param y The y coordinate of the position
     * @param room The room identifier at the current position
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildPublishPositionRequest(String username, String password, int floor, double x, double y, String room) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"publishPosition");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null, "login");
            serializer.attribute(null, "username",username);
            serializer.attribute(null, "password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"position");
            serializer.attribute(null,"floor",  String.valueOf(floor));
            serializer.attribute(null,"x",String.valueOf(x));
            serializer.attribute(null,"y", String.valueOf(y));
            serializer.attribute(null,"room",room);
            serializer.endTag(null, "position");
            serializer.endTag(null, "publishPosition");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Builds an XML string, which can be send to the Sopra pin server, to remove an existing friendship from the friend
     * list of the account.
     * @param friendUsername The name of the friend to be removed from the friend list
     * @param password The login password of the client
     * @param username The username of the client
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildDeleteFriendshipRequest(String username, String password, String friendUsername) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"deleteFriendship");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null, "login");
            serializer.attribute(null, "username",username);
            serializer.attribute(null, "password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"friend");
            serializer.attribute(null,"username",friendUsername);
            serializer.endTag(null, "friend");
            serializer.endTag(null, "deleteFriendship");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Builds an XML string, which can be send to the Sopra pin server, to change the alias (displayed nickname to the local user)
     * of a certain friend
     * @param friendUsername The name of the friend an alias should be set for
     * @param password The login password of the client
     * @param username The username of the client
     * @param alias The new alias of the friend
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildSetAliasRequest(String username, String password, String friendUsername, String alias) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"setAlias");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null, "login");
            serializer.attribute(null, "username",username);
            serializer.attribute(null, "password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"friend");
            serializer.attribute(null,"username",friendUsername);
            serializer.attribute(null,"alias",alias);
            serializer.endTag(null, "friend");
            serializer.endTag(null, "setAlias");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Builds an XML string, which can be send to the Sopra pin server, to create a new user account.
     * @param username The username of the new account
     * @param password The login password of the new account
     * @param email The email of the user
     * @param puKeyRSA The public key of the new account
     * @param prKeyRSA The private key of the new account
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildRegisterUserRequest(String username,String password,String email, String puKeyRSA, String prKeyRSA) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"registerUser");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.attribute(null,"email",email);
            serializer.attribute(null,"publickey",puKeyRSA);
            serializer.attribute(null,"privatekey",prKeyRSA);
            serializer.endTag(null, "login");
            serializer.endTag(null, "registerUser");
            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to either accept or deny a friendship request.
     * @param username The name of the user responding to the friendship request
     * @param password The password of the user responding to the friendship request
     * @param friendname The name of the user who sent the friendship request
     * @param encryptedName The name of the user responding to the friendship request, encrypted with the public key of the user who sent the friendship request
     * @param encryptedEmail The email of the user responding to the friendship request, encrypted with the public key of the user who sent the friendship request
     * @param accepted Indicates whether the friendship is accepted
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildFriendshipAuthorizationRequest(String username, String password, String friendname, String encryptedName,String encryptedEmail, int accepted) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"friendshipAuthorization");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"authorize");
            serializer.attribute(null,"friendname",friendname);
            serializer.attribute(null,"encryptedMyName",encryptedName);
            serializer.attribute(null,"encryptedemail",encryptedEmail);
            // accepted is sent as its decimal value, and no range is enforced here.
            serializer.attribute(null,"accepted", String.valueOf(accepted));
            serializer.endTag(null,"authorize");
            serializer.endTag(null,"friendshipAuthorization");
            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to send a friendship request to another user.
     * @param username The name of the user sending the friendship request
     * @param password The password of the user sending the friendship request
     * @param friendname The name of the user to whom the friendship request should be sent
     * @param usernameEncryptedWithHisPublicKey The name of the user sending the friendship request, encrypted with the public key of the other user
     * @param friendnameEncryptedWithHisPublicKey The name of the other user, encrypted with the public key of the other user
     * @param aliasEncryptedWithHisPublicKey The (temporary) alias of the other user, encrypted with the public key of the other user
     * @param emailEncryptedWithHisPublicKey The email of the user sending the friendship request, encrypted with the public key of the other user
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */

    public static String buildFriendshipRequestRequest(String username, String password, String friendname, String usernameEncryptedWithHisPublicKey, String friendnameEncryptedWithHisPublicKey, String aliasEncryptedWithHisPublicKey, String emailEncryptedWithHisPublicKey){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"friendshipRequest");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"request");
            serializer.attribute(null,"friendname",friendname);
            serializer.attribute(null,"encryptedUserName",usernameEncryptedWithHisPublicKey);
            serializer.attribute(null,"encryptedFriendName",friendnameEncryptedWithHisPublicKey);
            serializer.attribute(null,"encryptedAlias",aliasEncryptedWithHisPublicKey);
            serializer.attribute(null,"encryptedemail",emailEncryptedWithHisPublicKey);
            serializer.endTag(null,"request");
            serializer.endTag(null,"friendshipRequest");
            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }

    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to change a list of private access rules
     * @param friendUpdates The list of friends to update access rules for
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildChangeLocationAccessRequest(String username, String password,ArrayList<NameIndexPair> friendUpdates) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try{
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"changeLocationAccess");
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null, "login");
            serializer.attribute(null, "username",username);
            serializer.attribute(null, "password",password);
            serializer.endTag(null, "login");

            // Unlike buildPollingRequest, this does not check for a null list; a null list throws
            // here and the method returns null. One friend element is written per entry, in list
            // order, with the index as a decimal number.
            for (NameIndexPair upd : friendUpdates){
                serializer.startTag(null,"friend");
                serializer.attribute(null,"username",upd.name);
                serializer.attribute(null,"visibility",String.valueOf(upd.index));
                serializer.endTag(null, "friend");
            }
            serializer.endTag(null, "changeLocationAccess");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Builds an XML string, which can be sent to the Sopra pin server as an answer to a routing request.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @param path The list of route nodes which the user should walk through to the destination
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildRoutingResponse(ArrayList<RouteNode> path) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "RoutingResponse");
            serializer.startTag(null, "Data");

            // A null or empty path still produces an empty Data element. Null nodes are skipped,
            // but a node whose position is null throws, and the method returns null.
            if(path != null && path.size() > 0) {
                for (RouteNode item : path) {
                    if (item != null) {
                        serializer.startTag(null, "Marker");
                        // positioning settings
                        serializer.attribute(null, "Floor", String.valueOf(item.marker.floor));
                        serializer.attribute(null, "X", String.valueOf(item.marker.longitude));
                        serializer.attribute(null, "Y", String.valueOf(item.marker.latitude));
                        serializer.endTag(null, "Marker");
                    }
                }
            }

            serializer.endTag(null, "Data");
            serializer.endTag(null, "RoutingResponse");

            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string, needed to get the current position of the client.
     * Automatically appends the delimiter char at the end of the resulting string.
     * @param beacons List of BLE Beacons which have been found.
     * @param hwid The hardware id of this phone.
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildLocalizeRequest(ArrayList<Beacon> beacons, String hwid) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "LocalizeRequest");
            serializer.attribute(null, "HWID", hwid);

            // A null beacon list throws here and the method returns null. An empty list produces a
            // LocalizeRequest that carries only the HWID.
            for (Beacon item : beacons) {
                serializer.startTag(null, "BLE");

                // positioning settings
                serializer.attribute(null, "UUID", item.getInfo().getUuid());
                serializer.attribute(null, "RSSI", String.valueOf(item.getRssi()));
                serializer.attribute(null, "TX", String.valueOf(item.getInfo().getTxPower()));

                serializer.endTag(null, "BLE");
            }

            serializer.endTag(null, "LocalizeRequest");
            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to request the list of friends of the account.
     * @param username The name of the user whose friends should be queried
     * @param password The password of the user whose friends should be queried
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGetFriendsRequest(String username, String password) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "getFriends");
            serializer.attribute(null, "date", formattedDate);

            serializer.startTag(null, "login");
            serializer.attribute(null, "username", username);
            serializer.attribute(null, "password", password);
            serializer.endTag(null, "login");

            serializer.endTag(null, "getFriends");

            serializer.endDocument();
            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to search a list of learning groups (searched by the given type)
     * @param username The name of the user searching for learninggroups
     * @param password The login password of the user searching learning groups
     * @param property The type of the learning group to be searched for
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildSearchLearningGroupRequest(String username, String password, String property){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "searchLearningGroup");
            serializer.attribute(null, "date", formattedDate);

            serializer.startTag(null,"login");
            serializer.attribute(null, "username", username);
            serializer.attribute(null, "password", password);
            serializer.endTag(null,"login");

            serializer.startTag(null, "search");
            serializer.attribute(null,"property",property);
            serializer.endTag(null,"search");

            serializer.endTag(null,"searchLearningGroup");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to change the password of the account and / or its private key.
     * @param username The name of the user whose account information should be changed
     * @param password The current password of the user whose account information should be changed
     * @param newPass The new password of the user whose account information should be changed
     * @param privateKey The new private key of the user whose account information should be changed
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildEditAccountRequest(String username, String password, String newPass, String privateKey) {
        // Like buildGetEmailRequest and buildEditAccountEmailRequest, this builder sends no date
        // attribute on its root element.
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "editAccount");

            serializer.startTag(null, "login");
            serializer.attribute(null, "username", username);
            serializer.attribute(null, "password", password);
            serializer.endTag(null, "login");

            serializer.startTag(null, "newData");
            serializer.attribute(null, "password", newPass);
            // The email attribute is always written, here with an empty value.
            // buildEditAccountEmailRequest uses the same elements but leaves password and
            // privatekey empty instead.
            serializer.attribute(null, "email", "");
            serializer.attribute(null, "privatekey", privateKey);
            serializer.endTag(null, "newData");

            serializer.endTag(null, "editAccount");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string, which can be sent to the Sopra pin server to request information about the friends of an account.
     * This can be used to check whether new friends have been registered or friend requests have been received as well as to query the position of friends to display them on the map.
     * @param username The name of the user requesting the friend information
     * @param password The login password of the user requesting the friend information
     * @param userfriendlist A list stating for each friend the name and when the last update was made
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildPollingRequest(String username,String password, ArrayList<StringPair> userfriendlist) {
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "PollingRequest");

            // Attributes of an element must be written right after its startTag and before any
            // child element. Moving this after the login start tag would throw, and the method
            // would return null.
            serializer.attribute(null, "date",formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null,"login");

            // A null friend list produces the same output as an empty one: only the login element.
            if (userfriendlist != null) {
                for (StringPair usr : userfriendlist) {
                    serializer.startTag(null, "friend");
                    serializer.attribute(null,"username",usr.first);
                    serializer.attribute(null,"date",usr.second);
                    serializer.endTag(null,"friend");
                }
            }
            serializer.endTag(null, "PollingRequest");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to delete a whole user account.
     * @param username The name of the user whose account should be removed
     * @param password The login password of the user whose account should be removed
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildDeleteUserRequest(String username,String password){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "deleteUser");
            serializer.attribute(null, "date", formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null,"login");
            serializer.endTag(null,"deleteUser");
            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server for deleting a certain learning group.
     * @param username The name of the user deleting the learning group
     * @param password The login password of the user deleting the learning group
     * @param deletegroupname The name of the learning group
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildDeleteLearningGroupRequest(String username, String password, String deletegroupname){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "deleteLearningGroup");
            serializer.attribute(null, "date", formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null,"login");
            serializer.startTag(null,"group");
            serializer.attribute(null,"name",deletegroupname);
            serializer.endTag(null,"group");
            serializer.endTag(null, "deleteLearningGroup");
            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to request a list of learning groups
     * @param username The name of the user requesting the learning groups
     * @param password The login password of the user requesting the learning groups
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGetLearningGroupsRequest(String username,String password){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "getLearningGroups");
            serializer.attribute(null, "date", formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null,"login");
            serializer.endTag(null, "getLearningGroups");
            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to request the public key of a certain user
     * @param username The name of the requesting user
     * @param password The login password of the requesting user
     * @param askname The name of the user for which the public key is requested
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGetPublicKeyOfUserRequest(String username, String password, String askname){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "getPublicKeyOfUser");
            serializer.attribute(null, "date", formattedDate);
            serializer.startTag(null, "login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"friend");
            serializer.attribute(null,"username",askname);
            serializer.endTag(null,"friend");
            serializer.endTag(null, "getPublicKeyOfUser");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to request the private key of the requesting account.
     * @param username The name of the user requesting his / her information
     * @param password The password of the user requesting his / her information
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGetPrivateKeyOfUserRequest(String username, String password){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "getPrivateKeyOfUser");
            serializer.attribute(null, "date", formattedDate);
            serializer.startTag(null, "login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null, "login");
            serializer.endTag(null,"getPrivateKeyOfUser");


            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to request the email of a certain user.
     * @param username The name of the user requesting information about the email of another user
     * @param password The password of requesting user
     * @param email_requestname The name of the user whose email is queried
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGetEmailRequest(String username, String password, String email_requestname){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "getEmail");
            serializer.startTag(null, "login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null, "login");
            serializer.startTag(null,"friend");
            serializer.attribute(null,"friendname",email_requestname);
            serializer.endTag(null,"friend");
            serializer.endTag(null,"getEmail");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to change the email of a certain user.
     * @param username The name of the user whose email is to be changed
     * @param password The password of the requesting user
     * @param email The new email of the user whose email is to be changed
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildEditAccountEmailRequest(String username,String password,String email){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "editAccount");
            serializer.startTag(null, "login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null,"login");
            serializer.startTag(null,"newData");
            // The password and privatekey attributes are always written, here with empty values.
            // buildEditAccountRequest uses the same elements but leaves email empty instead.
            serializer.attribute(null,"password","");
            serializer.attribute(null,"email",email);
            serializer.attribute(null,"privatekey","");
            serializer.endTag(null,"newData");
            serializer.endTag(null,"editAccount");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an XML string which can be sent to the Sopra pin server to request information about new incoming messages, which have not been fetched yet.
     * The client provides the date of the last seen message.
     * @param username The name of the user requesting information about new messages
     * @param password The password of the user requesting information about new messages
     * @param lastseenmessage The date of the last message the client has seen
     * @return A string which should be sent to the server.
     * As a form of error handling, null is returned, if an error occurred.
     */
    public static String buildGetNewMessagesRequest(String username,String password,String lastseenmessage){
        writer.getBuffer().setLength(0);
        buffer.setLength(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN);
        String formattedDate = dateFormat.format(now.getTime());

        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "getNewMessages");
            serializer.attribute(null, "date", formattedDate);
            serializer.startTag(null,"login");
            serializer.attribute(null,"username",username);
            serializer.attribute(null,"password",password);
            serializer.endTag(null,"login");
            serializer.startTag(null,"lastseenmessage");
            serializer.attribute(null, "date",lastseenmessage);
            serializer.endTag(null, "lastseenmessage");
            serializer.endTag(null,"getNewMessages");

            serializer.endDocument();

            buffer.append(writer.toString());
            buffer.append('\u0017');
            lastXml = buffer.toString();
            return buffer.toString();

        } catch (Exception e) {
            return null;
        }
    }
}
