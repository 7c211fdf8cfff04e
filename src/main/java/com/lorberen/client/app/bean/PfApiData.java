/*
 * Groups the data holders for board, product and collection responses, filled from JSON by
 * fastjson, with @JSONField renaming keys where needed. ImageDetail is the central product record:
 * it holds its location both as strings and as a LocateInfo, which initLocateInfo builds from the
 * strings, and copyForEdit moves editable fields between two instances. Board, BoardDetail and
 * ImageLike convert into one another through constructors that copy only some fields. ImageLike is
 * passed as a Parcelable, while ImageDetail, Board, ImageInfo and ShopAddress are Serializable.
 */
package com.lorberen.client.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.github.zaldetra.library.seedView.util.MiscUtil;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PfApiData {

    public static class HotConstant {
        /**
         * The lists start empty, so JSON without these keys leaves empty lists rather than null.
         */
        public ArrayList<String> category = new ArrayList<String>();
        public ArrayList<String> subject = new ArrayList<String>();
        public ArrayList<String> board = new ArrayList<String>();
    }

    public static class BoardDetail {
        public String title = "";
        public String description = "";
        public String subject = "";
        public ArrayList<ImageDetail> products = new ArrayList<ImageDetail>(0);
        public long uid;
        public long bid;
        public long time;
        public long countFollow;
        public boolean followed;

        /**
         * The JSON key "private" is a Java keyword, so it is mapped to isPrivate.
         */
        @JSONField(name = "private")
        public boolean isPrivate;
    }

    public static class ImageDetail implements Serializable {

        public long clid;
        public long uploaderUid;
        public String uploaderName = "";
        public long time;
        public String url = "";
        public String category = "";
        public String website = "";
        public String descCollection = "";
        /**
         * allCollections, likes, comments and topics all start empty, so a product without them
         * can be iterated without null checks.
         */
        public ArrayList<ImageLike> allCollections = new ArrayList<ImageLike>(0);
        public ArrayList<ImageLike> likes = new ArrayList<ImageLike>(0);
        public ArrayList<Comment> comments = new ArrayList<Comment>(0);
        public ArrayList<TopicLite> topics = new ArrayList<>(0);

        // address
        public LocateInfo locateInfo = new LocateInfo();
        /**
         * address, latitude and longitude hold the location as strings; initLocateInfo turns them
         * into locateInfo, and copyForEdit copies address and locateInfo but not the latitude and
         * longitude strings.
         */
        public String address = "";
        public String latitude = "";
        public String longitude = "";

        public String collectorName = "";

        public boolean myCollection;
        public boolean myProduct;

        public int countCollect;
        public long pid;
        public long bid;
        public String titleProduct = "";
        public String titleBoard = "";
        public String descProduct= "";
        public String boardURL = "";
        public long collectorUid;

        public ImageDetail() {

        }

        public ImageDetail(long clid, String url) {
            this.clid = clid;
            this.url = url;
        }

        /**
         * copies the editable fields of src into dst
         */
        public static void copyForEdit(ImageDetail dst, ImageDetail src) {
            // Copies only ids, url, uploader, the form fields and the location; likes, comments,
            // topics, counts and flags keep dst's values. The location is copied field by field
            // into dst.locateInfo, so dst keeps its own LocateInfo object, which must be non-null.
            dst.pid = src.pid;
            dst.bid = src.bid;
            dst.clid = src.clid;

            dst.url = src.url;
            dst.uploaderUid = src.uploaderUid;

            // form fields
            dst.titleProduct = src.titleProduct;
            dst.descCollection = src.descCollection;

            dst.category = src.category;
            dst.address = src.address;
            dst.titleBoard = src.titleBoard;

            // location
            dst.locateInfo.address= src.locateInfo.address;
            dst.locateInfo.latitude = src.locateInfo.latitude;
            dst.locateInfo.longitude = src.locateInfo.longitude;

        }

        public void initLocateInfo(){
            // An empty address resets locateInfo to a fresh LocateInfo and ignores the coordinate
            // strings; otherwise latitude and longitude are converted with MiscUtil.str2Double.
            if (StringUtil.isEmpty(address)) {
                locateInfo = new LocateInfo();
            } else {
                locateInfo.address = address;
                locateInfo.latitude = MiscUtil.str2Double(latitude);
                locateInfo.longitude = MiscUtil.str2Double(longitude);
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by clid alone, so contains and indexOf on a product list find an entry
            // by its clid.
            return (o instanceof ImageDetail) ? (((ImageDetail) o).clid == clid) : false;
        }
    }


    public static class ImageLike implements Parcelable{
        public long uid;
        public long bid;
        public String name = "";
        /**
         * The JSON key title is mapped to boardName.
         */
        @JSONField(name = "title")
        public String boardName = "";
        public String url = "";
        public long time;
        public int countLike;
        public int countCollect;
        public boolean followed;

        public List<ImageInfo> images = new ArrayList<ImageInfo>();

        public ImageLike() {

        }

        /**
         * Builds a like entry for a board owned by the given uid and name; countCollect takes the
         * board's countProduct, while countLike and images stay at their defaults.
         */
        public ImageLike(Board board, long uid, String name){
            this.uid = uid;
            this.name = name;

            this.bid = board.bid;
            this.boardName = board.title;
            this.url = board.url;
            this.time = board.time;
            this.countCollect = board.countProduct;
            this.followed = board.followed;
        }

        /**
         * Reads the fields in writeToParcel's order; followed comes back from a byte, 1 meaning
         * true. images is rebuilt as a new list, and readList needs ImageInfo's class loader to
         * restore its Serializable items.
         */
        protected ImageLike(Parcel in) {
            uid = in.readLong();
            bid = in.readLong();
            name = in.readString();
            boardName = in.readString();
            url = in.readString();
            time = in.readLong();
            countLike = in.readInt();
            countCollect = in.readInt();
            followed = in.readByte() != 0;
            images = new ArrayList<>();
            in.readList(images, ImageInfo.class.getClassLoader());
        }

        public static final Creator<ImageLike> CREATOR = new Creator<ImageLike>() {
            @Override
            public ImageLike createFromParcel(Parcel in) {
                return new ImageLike(in);
            }

            @Override
            public ImageLike[] newArray(int size) {
                return new ImageLike[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(uid);
            dest.writeLong(bid);
            dest.writeString(name);
            dest.writeString(boardName);
            dest.writeString(url);
            dest.writeLong(time);
            dest.writeInt(countLike);
            dest.writeInt(countCollect);
            dest.writeByte((byte) (followed ? 1 : 0));
            // ImageInfo is Serializable, so writeList stores each image through Java
            // serialization.
            dest.writeList(images);
        }
    }

    public static class ImageInfo implements Serializable{
        public long uid ;
        public long pid ;
        public long bid ;
        public String url;
    }

    public static class Moments {
        public String collections;
        public String likes;
    }

    public static class ProfileSummary {
        public ArrayList<Board> boards = new ArrayList<Board>();
        public int countCollections;
        public int countFollows;
        public int countLikes;
    }

    public static class Board implements Serializable {
        public String title;
        public String url = "";
        public long bid;
        public long time;
        public String description = "";
        public int countProduct;
        public boolean followed;
        public String subject = "";
        public int uploaderUid;
        public String uploaderName;
        @JSONField(name = "private")
        public boolean isPrivate;

        public Board() {
        }

        /**
         * Copies only bid, title, description, subject and isPrivate; url, time, countProduct,
         * followed and the uploader fields stay at their defaults.
         */
        public Board(BoardDetail boardDetail) {
            bid = boardDetail.bid;
            title = boardDetail.title;
            description = boardDetail.description;
            subject = boardDetail.subject;
            isPrivate = boardDetail.isPrivate;
        }
    }

    public static class Follow {
        public boolean followed;
    }

    public static class TopicProducts {
        public ArrayList<ImageDetail> products = new ArrayList<ImageDetail>();
    }

    public static class UrlFromHash{
        public String url ;
    }

    public static class NewProduct implements Serializable{
        public long pid;
        public boolean existed;
        public String[][] fields;
        public long bid;
    }

    public static class GetPid{
        /**
         * product is created up front, so product.pid can be read without a null check when the
         * JSON leaves product out.
         */
        public Product product = new Product();

        public static class Product{
            public long pid;
        }
    }

    public static class ShopAddress implements Serializable{
        public String location = "";//可能为null
        public String latitude;
        public String longitude;
        public String title = "";
        public String subject = "";
        public String phone = "";

        /**
         * district part of a "district|street" location
         */
        public String getLocDistrict() {
            // Returns null for a null location. "D|S" gives "D", "|S" gives "", and a location
            // without "|" is returned whole.
            if (location == null) {
                return null;
            }
            if (location.contains("|")) {
                return location.split("\\|")[0];
            } else {
                return location;
            }
        }

        public String getLocStreet() {
            if (location == null) {
                return null;
            }
            if (location.contains("|")) {
                // The limit -1 keeps trailing empty strings, so "D|" gives a street of "" instead
                // of a one-element array, where index 1 would throw; "D|S|X" gives "S".
                return location.split("\\|", -1)[1];
            } else {
                // With no separator there is no street part, so the result is an empty string
                // rather than null.
                return "";
            }
        }
    }

}
