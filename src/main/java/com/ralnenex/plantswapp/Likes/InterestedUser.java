/*
 * Carries one like of a plant between screens as a Parcelable. It holds five strings, written and
 * read back in one fixed order. There are getters for the liker's id and name, the owner's id and
 * the chat id.
 */
package com.ralnenex.plantswapp.Likes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A like of a plant, passed to ChatActivity as a Parcelable: who liked it and their name, the
 * plant's owner, the plant, and the chat that the like made.
 */
public class InterestedUser implements Parcelable {

    private final String likerId;
    private final String likerName;
    private final String ownerId;
    private final String plantId;
    private final String chatId;

    public InterestedUser(String likerId, String likerName, String ownerId, String plantId, String chatId) {
        this.likerId = likerId;
        this.likerName = likerName;
        this.ownerId = ownerId;
        this.plantId = plantId;
        this.chatId = chatId;
    }

    public String getLikerId() {
        return likerId;
    }

    public String getLikerName() {
        return likerName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in createFromParcel must match this write order exactly, or the values
        // would silently land in the wrong fields.
        dest.writeString(likerId);
        dest.writeString(likerName);
        dest.writeString(ownerId);
        dest.writeString(plantId);
        dest.writeString(chatId);
    }

    public static final Parcelable.Creator<InterestedUser> CREATOR
            = new Parcelable.Creator<InterestedUser>() {
        public InterestedUser createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill likerId, likerName,
            // ownerId, plantId and chatId in the order writeToParcel wrote them.
            return new InterestedUser(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        public InterestedUser[] newArray(int size) {
            return new InterestedUser[size];
        }
    };
}
