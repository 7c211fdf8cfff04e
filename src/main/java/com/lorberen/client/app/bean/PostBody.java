package com.lorberen.client.app.bean;

import com.lorberen.client.app.bean.Enum.VerifyCodeType;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.MoneyUtil;
import com.lorberen.client.app.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holders for request bodies. Each constructor maps its caller arguments onto the public fields.
 */
public class PostBody {
    /**
     * A null array gives an empty array. Elements must be Long values, and an element whose read
     * throws JSONException stays 0.
     */
    private static long[] longJsonArrayToArray (JSONArray array) {
        long[] arrayPrimitive = new long[0];
        if (array != null) {
            arrayPrimitive = new long[array.length()];
            for (int i = 0; i < array.length(); i = i + 1) {
                try {
                    arrayPrimitive[i] = ((long) array.get(i));
                }
                catch (JSONException e) { e.printStackTrace(); }
            }
        }
        return arrayPrimitive;
    }

    /**
     * Replaces newlines in user text before sending.
     */
    public static final String HTML_LINEBREAK = "<br/>";

    public static class PostStickySet {
        /**
         * The signature is computed from apiPath and amount at construction. Changing amount
         * afterwards leaves the signature stale.
         */
        public PostStickySet (float amount, String userIds, String plantIds, String locationIds, String type, String apiPath) {
            this.amount = amount;
            // userId（用户id)
            this.user = userIds;
            // plant(placement)
            this.plant = plantIds;
            // location（位置id)
            this.location = locationIds;
            // type（类型）
            this.type = type;
            this.signature = MoneyUtil.getPayApiSignature(apiPath, amount);
        }
        public float amount;
        public String user, plant, location, type, signature;
    }
    public static class SignIn {
        public SignIn (String mobile, String password) {
            this.phone = mobile;
            this.password = password;
        }
        public String phone, password;
    }
    public static class SignUp {
        public SignUp (String mobile, String password, String nickname, String verifyCode) {
            this.phone = mobile;
            this.password = password;
            this.name = nickname;
            this.verifyCode = verifyCode;
        }
        public String phone, password, name, verifyCode;
    }
    public static class SignInDevice {
        public SignInDevice (String deviceId) {
            this.deviceId = deviceId;
        }
        public String deviceId;
    }
    public static class AskQuestion {
        /**
         * articleUrl goes out as fetchURL. The flag adds a single fixed topic, otherwise topics stays
         * empty. mentionUids stays null here.
         */
        public AskQuestion (int isArticle, String title, String detail, String articleUrl, boolean hasVideo) {
            this.isArticle = isArticle;
            this.title = title;
            this.detail = detail;
            this.fetchURL = articleUrl;

            if (hasVideo) this.topics = "#视频#";
        }
        /**
         * detail and topicArray must be non-null. An empty topic array leaves topics empty.
         * Newlines in detail become <br/>.
         */
        public AskQuestion (int isArticle, String title, String detail, String[] topicArray, JSONArray mentionUidJsonArray) {
            this.isArticle = isArticle;
            this.title = title;
            this.detail = detail.replace("\n", HTML_LINEBREAK);
            this.mentionUids = longJsonArrayToArray(mentionUidJsonArray);

            if (topicArray.length > 0) this.topics = StringUtil.join(topicArray, ",");
        }
        public int isArticle;
        public String title, detail;
        public String topics = "";
        public String fetchURL = "";
        public long[] mentionUids;
    }
    public static class ReplyQuestion {
        /**
         * content must be non-null. A null mention array gives an empty long array.
         */
        public ReplyQuestion (String content, JSONArray mentionUidJsonArray) {
            this.content = content.replace("\n", HTML_LINEBREAK);
            this.mentionUids = longJsonArrayToArray(mentionUidJsonArray);
        }
        public String content;
        public long[] mentionUids;
    }
    public static class Url {
        public Url (String url) { this.url = url; }
        public String url;
    }
    public static class FetchArticle {
        public FetchArticle(String url) { this.url = url; }
        public String url;
    }
    public static class Vote {
        public Vote (String value) {
            this.value = value;
        }
        public String value;
    }
    public static class ReportViolate {
        public ReportViolate (String type, String reason, long cid) {
            this.type = type;
            this.reason = reason;
            this.id = cid;
        }
        public String type, reason;
        public long id;
    }
    public static class PublishRedEnvelop {
        /**
         * The signature covers only amount with apiPath, so the other fields are not part of it.
         */
        public PublishRedEnvelop (String message, String key, String type, float amount, int count, String pwd, String apiPath) {
            this.message = message;
            this.key = key;
            this.type = type;
            this.amount = amount;
            this.count = count;
            this.password = pwd;
            this.signature = MoneyUtil.getPayApiSignature(apiPath, amount);
        }
        public String message, key, type, password, signature;
        public int count;
        public float amount;
    }
    public static class LockedRedEnvelop {
        /**
         * Only the signature derived from apiPath is kept. apiPath itself is not stored.
         */
        public LockedRedEnvelop (String key, String apiPath) {
            this.key = key;
            this.signature = MoneyUtil.getPayApiSignature(apiPath);
        }
        public String key, signature;
    }
    public static class NewComment {
        /**
         * The field initializer is always replaced by the helper's result, which is also empty for
         * a null array.
         */
        public NewComment (String content, JSONArray mentionUidJsonArray) {
            this.content = content.replace("\n", HTML_LINEBREAK);
            this.mentionUids = longJsonArrayToArray(mentionUidJsonArray);
        }
        public String content;
        public long[] mentionUids = new long[0];
    }
    public static class Pay {
        public Pay (float amount, String signature, String password) {
            // amount is sent as text formatted by niceFormat, not as a float.
            this.amount = StringUtil.niceFormat(amount);
            this.signature = signature;
            this.password = password;
        }
        public String amount, signature, password;
    }
    public static class Feedback {
        public Feedback(String name, String content) {
            this.content = content;
            this.name = name;
            // contact is always sent empty.
            this.contact = "";
        }
        public String content, name, contact;
    }
    public static class ChangeAvatar {
        public ChangeAvatar(String url) {
            this.url = url;
        }
        public String url;
    }
    public static class SetCover {
        public SetCover(String url) {
            this.url = url;
        }
        public String url;
    }
    public static class Withdraw {
        public Withdraw (float amount, String account, String realName) {
            this.amount = amount;
            this.account = account;
            this.name = realName;
            // The signature covers the signed-in user's uid, the account and the formatted amount.
            // getMe must already return a user when this runs.
            this.signature = MoneyUtil.getWithdrawSign(ApiTools.getInstance().getMe().uid, account, StringUtil.niceFormat(amount));
        }
        public String name;
        public float amount;
        public String account, signature;
    }
    public static class PfCollection {
        /**
         * locate must be non-null. Coordinates are sent as decimal strings.
         */
        public PfCollection(String note, LocateInfo locate) {
            this.description = note;

            this.address = locate.address;
            this.latitude = String.valueOf(locate.latitude);
            this.longitude = String.valueOf(locate.longitude);
        }
        public String description;
        public String address, latitude, longitude;
    }
    public static class ResetPassword {
        public ResetPassword (String currentPassword, String newPassword) {
            this.currentPassword = currentPassword;
            this.password = newPassword;
        }
        public String currentPassword, password;
    }
    public static class ValidateSmsVerifyCode {
        public ValidateSmsVerifyCode (String mobile, String verifyCode) {
            this.phone = mobile;
            this.verifyCode = verifyCode;
        }
        public ValidateSmsVerifyCode (String mobile, String verifyCode, String password) {
            this.phone = mobile;
            this.verifyCode = verifyCode;
            this.password = password;
        }
        public String phone, verifyCode;
        public String password;
    }
    public static class SmsVerifyCode {
        public SmsVerifyCode (String mobile, VerifyCodeType type) {
            this.phone = mobile;
            this.type = type.toString();
        }
        public String phone;
        public String type;
    }
    public static class PfNewProduct {
        /**
         * locate must be non-null. Coordinates are converted to strings with String.valueOf.
         */
        public PfNewProduct (String title, String description, String category, String imgUrl, String referUrl, String fileHash, LocateInfo locate) {
            this.title = title;
            this.description = description;
            this.category = category;
            this.url = imgUrl;
            this.website = referUrl;
            this.hash = fileHash;

            this.address = locate.address;
            this.latitude = String.valueOf(locate.latitude);
            this.longitude = String.valueOf(locate.longitude);
        }
        public String title, description, category, url, website, hash;
        public String address, latitude, longitude;
    }
    public static class PfEditCollection {
        /**
         * locate must be non-null. Its address is sent separately from the category argument.
         */
        public PfEditCollection(String title, String note, long boardId, String category, LocateInfo locate) {
            this.title = title;
            this.description = note;
            this.bid = boardId;

            this.category = category;

            this.address = locate.address;
            this.latitude = String.valueOf(locate.latitude);
            this.longitude = String.valueOf(locate.longitude);
        }
        public String title, description, category;
        public long bid;
        public String address, latitude, longitude;
    }
    public static class PfNewBoard implements Serializable {
        public PfNewBoard(String name, String description, String subject, boolean isPrivate) {
            this.title = name;
            this.description = description;
            this.subject = subject;
            this.isPrivate = isPrivate;
        }
        public String title, description, subject;
        public boolean isPrivate;
    }

    public static class UpdateProfile {
        /**
         * Copies only the listed keys. Other keys are ignored, and fields with no matching key
         * stay null. Values must be Strings.
         */
        public UpdateProfile (Map user) {
            for (Object field : user.keySet()) {
                if ("name".equals(field)) this.name = (String)user.get(field);
                else if ("signature".equals(field)) this.signature = (String)user.get(field);
                else if ("sex".equals(field)) this.sex = (String)user.get(field);
                else if ("address".equals(field)) this.address = (String)user.get(field);
                else if ("profession".equals(field)) this.profession = (String)user.get(field);
                else if ("planting".equals(field)) this.planting = (String)user.get(field);
                else if ("expert".equals(field)) this.expert = (String)user.get(field);
                else if ("birthyear".equals(field)) this.birthyear = (String)user.get(field);
            }
        }
        public String name, signature, sex, address, profession, planting, expert, birthyear;
    }
    public static class SendPm {
        public SendPm(String content) { this.content = content; }
        public String content;
    }
    public static class EditTopic {
    public EditTopic(String title) { this.topics = title; }
    public String topics;
}
}
