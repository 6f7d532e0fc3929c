package de.dalremex.unipin.Friends;

/**
 * Four friendship states in declaration order; ordinal() follows that order.
 */
public enum FriendshipStatus {

    // Friendship status enumeration
    RECEIVING,
    SENDING,
    AUTHORIZED,
    UNKNOWN;

}
