/*
 * Two friend categories; declaration order fixes their ordinal values.
 */
package com.norvanor.ui.fragments;

public enum FriendCategory {
    InivteToBBM,
    FoundFriends
}
