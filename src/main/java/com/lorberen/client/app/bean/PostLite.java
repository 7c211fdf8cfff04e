package com.lorberen.client.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorberen.client.app.bean.Enum.PostType;

import java.util.Locale;

/**
 * writeToParcel and the Parcel constructor must keep the same field order, or fields will be read
 * into the wrong places.
 */
public class PostLite implements Parcelable {
    public PostLite (PostType type, long uid, String name, String signature, String avatarUrl) {
        this.type = type;
        this.id = uid;
        this.title = name;
        this.shareContent = signature;
        this.thumbnail = avatarUrl;
    }
    public PostLite (PostType postType, long questionId, long answerId, String questionTitle, String answerSquareContent, String userHeadUrl) {
        this.type = postType;
        this.id = questionId;
        this.aid = answerId;
        this.title = questionTitle;
        this.shareContent = answerSquareContent;
        this.thumbnail = userHeadUrl;
    }
    public PostType type;
    public long id;
    public long aid;
    public String title;
    public String shareContent;
    public String thumbnail;

    /**
     * Only ANSWER adds aid as a fourth path segment, for example id 12 and aid 34 end in /12/34.
     * Other types end in /12.
     */
    public String getH5Url () {
        if (this.type == PostType.ANSWER) {
            return String.format(Locale.US, "%s/%s/%d/%d", "http://web.example", PostType.ANSWER.h5Prefix, this.id, this.aid);
        } else {
            return String.format(Locale.US, "%s/%s/%d", "http://web.example", this.type.h5Prefix, this.id);
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written as its ordinal, with -1 for null. Reordering PostType constants changes
        // what parceled values mean.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeLong(this.id);
        dest.writeLong(this.aid);
        dest.writeString(this.title);
        dest.writeString(this.shareContent);
        dest.writeString(this.thumbnail);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected PostLite(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : PostType.values()[tmpType];
        this.id = in.readLong();
        this.aid = in.readLong();
        this.title = in.readString();
        this.shareContent = in.readString();
        this.thumbnail = in.readString();
    }

    public static final Creator<PostLite> CREATOR = new Creator<PostLite>() {
        @Override
        public PostLite createFromParcel(Parcel source) {
            return new PostLite(source);
        }

        @Override
        public PostLite[] newArray(int size) {
            return new PostLite[size];
        }
    };
}
