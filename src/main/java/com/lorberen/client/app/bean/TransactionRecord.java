package com.lorberen.client.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 钱包收支记录
 */
public class TransactionRecord implements Parcelable {
    public String title;
    public float amount;
    public long time;
    public long receiverUid; // 收款人，等于自己时为收入
    public boolean readed;   // 是否已读

    public TransactionRecord() { }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected TransactionRecord(Parcel in) {
        title = in.readString();
        amount = in.readFloat();
        time = in.readLong();
        receiverUid = in.readLong();
        readed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeFloat(amount);
        dest.writeLong(time);
        dest.writeLong(receiverUid);
        dest.writeByte(readed ? (byte) 1 : (byte) 0);
    }

    public static final Creator<TransactionRecord> CREATOR = new Creator<TransactionRecord>() {
        @Override
        public TransactionRecord createFromParcel(Parcel in) {
            return new TransactionRecord(in);
        }

        @Override
        public TransactionRecord[] newArray(int size) {
            return new TransactionRecord[size];
        }
    };
}
