/*
 * Holds one editable text entry with isChanged and isDeleted flags, and can travel in a Parcel.
 */
package com.lorberen.client.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 用户编辑的 topic 和 concern
public class ElementEditorItem implements Parcelable {

    public String text;
    public boolean isChanged, isDeleted;

    public ElementEditorItem(String text) {
        this.text = text;
    }

    /**
     * This form leaves text null and both flags false.
     */
    public ElementEditorItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // Writes isDeleted before isChanged; the Parcel constructor reads in that same order, and
        // swapping only one side would exchange the two flags.
        dest.writeByte(isDeleted ? (byte) 1 : (byte) 0);
        dest.writeByte(isChanged ? (byte) 1 : (byte) 0);
    }

    protected ElementEditorItem(Parcel in) {
        text = in.readString();
        isDeleted = in.readByte() != 0;
        isChanged = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ElementEditorItem> CREATOR = new Parcelable.Creator<ElementEditorItem>() {
        @Override
        public ElementEditorItem createFromParcel(Parcel source) {
            return new ElementEditorItem(source);
        }

        @Override
        public ElementEditorItem[] newArray(int size) {
            return new ElementEditorItem[size];
        }
    };
}
