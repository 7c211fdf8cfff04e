/*
 * Records which users have been invited and to which questions, with one database row per uid.
 * Table.save merges a new invite into any stored row, keeping its question ids and answer count,
 * and hasInvited reads those ids back. The Parcelable form carries only uid, name, countAnswer and
 * invitedTime, so the question ids and signature do not survive a trip through a Parcel.
 */
package com.lorberen.client.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.lorberen.client.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * one entry for each user
 */
@com.activeandroid.annotation.Table(name = "history_invites")
public class InvitedUser extends Model implements Parcelable {

    /**
     * Unique with REPLACE, so saving a uid that is already stored replaces its whole row;
     * Table.save merges first to keep the old data.
     */
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long uid;

    @Column
    public String name;

    @Column
    public int countAnswer;

    @Column
    public long invitedTime;

    //comma join
    @Column
    private String strQids = "";

    // trans field
    public String signature;

    public InvitedUser() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them, so the two must change together.
     * strQids stays empty and signature stays null.
     */
    protected InvitedUser(Parcel in) {
        uid = in.readLong();
        name = in.readString();
        countAnswer = in.readInt();
        invitedTime = in.readLong();
    }

    public static final Creator<InvitedUser> CREATOR = new Creator<InvitedUser>() {
        @Override
        public InvitedUser createFromParcel(Parcel in) {
            return new InvitedUser(in);
        }

        @Override
        public InvitedUser[] newArray(int size) {
            return new InvitedUser[size];
        }
    };

    /**
     * Copies only uid and name; countAnswer stays 0, which Table.save treats as a signal to keep
     * the stored count.
     */
    public InvitedUser(User user) {
        this.uid = user.uid;
        this.name = user.name;
    }

    /**
     * Splits strQids on commas and skips empty pieces, so "" gives an empty list and "12,,5" gives
     * [12, 5]. A non-numeric piece makes Long.valueOf throw NumberFormatException.
     */
    private List<Long> getQuestionIds() {
        List<Long> ids = new ArrayList<Long>(3);
        for (String s : strQids.split(",")) {
            if (s.length() > 0) {
                ids.add(Long.valueOf(s));
            }
        }
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order.
        dest.writeLong(uid);
        dest.writeString(name);
        dest.writeInt(countAnswer);
        dest.writeLong(invitedTime);
    }


    public static class Table {

        /**
         * Returns rows with the newest invitedTime first, or null when the table is empty or the
         * query throws.
         */
        public static List<InvitedUser> getRows() {
            List<InvitedUser> users = null;
            try {
                users = new Select()
                        .from(InvitedUser.class)
                        .orderBy("invitedTime DESC")
                        .execute();
                if (users == null || users.size() == 0) {
                    users = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return users;
        }

        /**
         * Returns null when the uid has no row or the query throws.
         */
        private static InvitedUser getRow(long uid) {
            InvitedUser user = null;
            try {
                user = new Select()
                        .from(InvitedUser.class)
                        .where("uid = ?", uid)
                        .executeSingle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }

        public static void save(InvitedUser user, long qid) {
            // invitedTime is stored in epoch seconds.
            user.invitedTime = System.currentTimeMillis() / 1000;

            //keep the stored qids, and the stored answer count when none is passed
            InvitedUser row = getRow(user.uid);
            // Without this merge, the REPLACE on uid would drop earlier question ids. For example,
            // a stored "12" plus a new invite for 5 becomes the list [12, 5].
            if (row != null) {
                user.strQids = row.strQids;
                if (user.countAnswer == 0) user.countAnswer = row.countAnswer;
            }

            //update data, append qid
            List<Long> qids = user.getQuestionIds();
            // A repeated qid is not appended a second time, so saving the same invite again only
            // refreshes invitedTime and name.
            if (!qids.contains(qid)) {
                qids.add(qid);
            }
            user.strQids = StringUtil.LongIds2str(qids);

            user.save();
        }

        public static boolean hasInvited(long uid, long qid) {
            InvitedUser user = getRow(uid);
            if (user != null) {
                // Returns false when the user has no row.
                return user.getQuestionIds().contains(qid);
            }
            return false;
        }

    }
}
