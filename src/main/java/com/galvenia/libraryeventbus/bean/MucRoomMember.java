/*
 * Holds one member's values as a mutable bean that can travel both by Java serialization and as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same five fields in the same
 * order. CREATOR is how the platform rebuilds members, one at a time or as an array.
 */
package com.galvenia.libraryeventbus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A member of a group chat room. Field names follow the accessors for JSON mapping. role 1 is the
 * owner; active is the member's join time in seconds, 0 when unknown. selected is UI state only.
 */
public class MucRoomMember implements Serializable, Parcelable {
    private String userId;
    private String nickName;
    private int role;
    private int active;
    /**
     * selected is not transient, so serialization and parceling both carry it.
     */
    private boolean selected;

    public MucRoomMember() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, so a new field must be added at the same
     * place in both.
     */
    protected MucRoomMember(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        role = in.readInt();
        active = in.readInt();
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        selected = in.readByte() != 0;
    }

    public static final Creator<MucRoomMember> CREATOR = new Creator<MucRoomMember>() {
        @Override
        public MucRoomMember createFromParcel(Parcel in) {
            return new MucRoomMember(in);
        }

        @Override
        public MucRoomMember[] newArray(int size) {
            return new MucRoomMember[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeInt(role);
        dest.writeInt(active);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
