/*
 * Holds one comment and can pass between Android components as a Parcelable; the constructor that
 * reads a Parcel must consume fields in exactly the order writeToParcel writes them. Equality uses
 * cid, uid and time.
 */
package com.lorberen.client.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
    public long cid, uid, replyCid, time;
    public String name = "", replyName = "", content = "", location = "";

    /**
     * Not written to the parcel either, so it is 0 after a round trip.
     */
    public long replyUid; // 只在提交评论时使用，不参与序列化
    public int countUp;
    public boolean up;


    public Comment() {
    }

    protected Comment(Parcel in) {
        cid = in.readLong();
        uid = in.readLong();
        name = in.readString();
        replyName = in.readString();
        replyCid = in.readLong();
        content = in.readString();
        countUp = in.readInt();
        // up travels as one byte, 1 for true, and any nonzero byte reads back as true.
        up = in.readByte() != 0;
        time = in.readLong();
        location = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match Comment(Parcel); adding or moving a field on only one side shifts
        // every later read.
        dest.writeLong(cid);
        dest.writeLong(uid);
        dest.writeString(name);
        dest.writeString(replyName);
        dest.writeLong(replyCid);
        dest.writeString(content);
        dest.writeInt(countUp);
        dest.writeByte(up ? (byte) 1 : (byte) 0);
        dest.writeLong(time);
        dest.writeString(location);
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (other instanceof Comment) {
            return cid == ((Comment) other).cid && uid == ((Comment) other).uid && time == ((Comment) other).time;
        } else return false;
    }
}
