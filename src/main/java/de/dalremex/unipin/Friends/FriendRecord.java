/*
 * A plain mutable holder for one friendship entry read from the server; FriendsPushReceiver turns
 * each pending one into a Friend from userId, displayName, authorizationState and sharedKey.
 */
package de.dalremex.unipin.Friends;

import java.security.Key;

public final class FriendRecord
{

    // //////// // /////// // //////// // //////// //
    // //////// // /////// // //////// // //////// //
    private static final Key                                            defaultKey = null;
    /**
     * A record made with the no-argument constructor starts as UNKNOWN, which the list adapter
     * shows as its generic error row.
     */
    private static final FriendshipStatus                               defaultState = FriendshipStatus.UNKNOWN;

    public String                                                       userId;
    public String                                                       displayName;
    public String                                                       email;
    public Key                                                          sharedKey;
    public FriendshipStatus                                             authorizationState;

    // DEFAULT-Konstruktor
    //
    // keys nicht als string
    //
    public FriendRecord()
    {
        userId              = "";
        displayName         = "";
        email               = "";
        // sharedKey starts as null, so a caller must set it before the friend's key is handed to
        // RsaCipher.
        sharedKey           = defaultKey;
        authorizationState  = defaultState;
    }   // FriendRecord

    // VOLL-Konstruktor
    //
    // keys nicht als string
    //
    public FriendRecord(String userId, String displayName, String email, Key sharedKey, FriendshipStatus authorizationState)
    {
        // Arguments are stored as given; a null passed in is not replaced by the defaults.
        this.userId             = userId;
        this.displayName        = displayName;
        this.email              = email;
        this.sharedKey          = sharedKey;
        this.authorizationState = authorizationState;
    }   // FriendRecord

}   // class FriendRecord
