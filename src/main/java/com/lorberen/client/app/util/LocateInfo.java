/*
 * Location result holding an address, an area code and coordinates, which can be passed between
 * Android components as a Parcel or in serialized form.
 */
package com.lorberen.client.app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

public class LocateInfo implements Parcelable, Serializable {

    public String address = "";
    public String adCode = "";
    public double longitude;
    public double latitude;

    public LocateInfo() {}

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other corrupts the data.
     */
    protected LocateInfo(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        address = in.readString();
        adCode = in.readString();
    }

    public static final Creator<LocateInfo> CREATOR = new Creator<LocateInfo>() {
        @Override
        public LocateInfo createFromParcel(Parcel in) {
            return new LocateInfo(in);
        }

        @Override
        public LocateInfo[] newArray(int size) {
            return new LocateInfo[size];
        }
    };

    @Override
    public String toString() {
        // adCode is left out of this text, and %f prints the coordinates with the default locale's
        // decimal separator.
        return String.format(Locale.getDefault(), "Address=%s, Coordinate=(%f, %f)", address, longitude, latitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(address);
        dest.writeString(adCode);
    }
}
