/*
 * Parcelable record of a web image to save, with url, referUrl, text and a Size. writeToParcel and
 * the Parcel constructor must keep the same field order (referUrl, url, text, size), or reading
 * swaps values. CREATOR is what Android uses to rebuild instances.
 */
package com.lorberen.client.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class WebSaveImageInfo implements Parcelable {
    public String referUrl;
    public String url;
    public String text;
    /**
     * Set to a new Size so toString can read width and height after either public constructor.
     */
    public Size size = new Size();

    public WebSaveImageInfo() { }
    public WebSaveImageInfo(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "text=[%s], size=[%d / %d], url=[%s]", text, size.width, size.height, url);
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at url and ignores case, so "A.PNG" and "a.png" match; a null url on
        // this side throws NullPointerException.
        return (o instanceof WebSaveImageInfo) && url.equalsIgnoreCase( ((WebSaveImageInfo) o).url );
    }


    /*
     * Implement Parcelable interface
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(referUrl);
        dest.writeString(url);
        dest.writeString(text);
        dest.writeParcelable(size, flags);
    }

    @SuppressWarnings("WeakerAccess")
    protected WebSaveImageInfo(Parcel in) {
        referUrl = in.readString();
        url = in.readString();
        text = in.readString();
        // Size's class loader is passed so the nested Parcelable class can be found when reading.
        size = in.readParcelable(Size.class.getClassLoader());
    }

    public static final Creator<WebSaveImageInfo> CREATOR = new Creator<WebSaveImageInfo>() {
        @Override
        public WebSaveImageInfo createFromParcel(Parcel in) {
            return new WebSaveImageInfo(in);
        }

        @Override
        public WebSaveImageInfo[] newArray(int size) {
            return new WebSaveImageInfo[size];
        }
    };
}
