package com.lorberen.client.app.bean;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.lorberen.client.app.activity.PmContentView;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DbUtil;
import com.lorberen.client.app.util.PmContent;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are keyed by localId, which is unique with REPLACE, so saving a message whose localId
 * already exists overwrites the stored row instead of adding a second one.
 */
@Table(name = "pm_message_v2")
public class PmMessage extends Model implements Serializable {
	public static final String TAG = "PmMessage";

	public PmMessage() { }

	/**
	 * Builds an outgoing message from the current user. timeSend is in seconds, for example
	 * 12345678 ms becomes 12345. Status starts as WAIT, while loaded rows read DONE because status
	 * is not stored.
	 */
	public PmMessage(UserLite chatter, String content) {
		this.content = content;
		chatterUid = chatter.uid;
		chatterName = chatter.name;
		timeSend = System.currentTimeMillis() / 1000;
		senderUid = ApiTools.getInstance().getMe().uid;
		localId = DbUtil.generateUuid();
		status = PmSendStatus.WAIT;
    }

	@Column public long mid;

    /**
     * The unique constraint with REPLACE lets a message saved again under the same localId replace
     * its earlier row.
     */
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE) public long localId;

    @Column public long uploadId;// 表示这个 PmMessage 中的文件上传

    @Column public String content = "";
	@Column public long chatterUid;//聊天对象uid

	@Column public long timeSend;//发送时间
	@Column public long timeReceive;//消息状态:0=未读,>0=已读时间
	@Column public String chatterName = "";//聊天对象名

	@Column public long senderUid;//发送者UID:送uid=自己uid表示是自己发出消息

	//不存入数据库只留在运行时
	private transient FileUpload upload = null;
	/**
	 * This field is not persisted, so every message read back from the database has the DONE
	 * status.
	 */
	public transient PmSendStatus status = PmSendStatus.DONE;
	private transient Object tag = null;//ui数据存放，1level, ex. PmContentViews
	public transient PmContentView.Setter viewSetter = null;//function ptr

	private transient PmContent.Parser contentParser = null;

	public Object getTag () { return tag; }
	public void setTag (Object tag) { this.tag = tag; }
	/**
	 * Clears both view references so a recycled view stops receiving updates for this message.
	 */
	public void detachView () {
	 	this.tag = null;
		this.viewSetter = null;
	}

	/**
	 * A type found from the upload path wins. The HTML content is parsed only when the path gives
	 * PLAIN_TEXT. getUpload never returns null, so path can be read directly.
	 */
	public PmContent.Type getContentType () {
		PmContent.Type typeUrl = PmContent.Type.fromUrl(getUpload().path);
		if (typeUrl == PmContent.Type.PLAIN_TEXT) {
			return PmContent.Type.fromHtml(this.content);
		} else { return typeUrl; }
	}
	/**
	 * The parser is built once from the type at first call, so later changes to content or upload
	 * do not change it.
	 */
	public PmContent.Parser getContentParser () {
		if (this.contentParser == null) {
			this.contentParser = PmContent.newParser(getContentType());
		}
		return this.contentParser;
	}
	/**
	 * Model equality is checked first. Otherwise two messages match only when both have a positive
	 * localId and the ids are equal.
	 */
	@Override
	public boolean equals (Object object) {
		if (super.equals(object))
			return true;
		if (object instanceof PmMessage
				&& this.localId > 0 && ((PmMessage) object).localId > 0)
			return ((PmMessage) object).localId == this.localId;
		return false;
	}

	/**
	 * Loads the FileUpload row lazily. If uploadId is 0 or the query fails, an empty FileUpload is
	 * cached and returned instead of null, and no later reload happens.
	 */
	public FileUpload getUpload () {
		if (this.upload == null && this.uploadId > 0) {
			try {
				this.upload = new Select().from(FileUpload.class)
						.where("rid = ?", this.uploadId)
						.limit(1)
						.executeSingle();
			}
			catch (Exception e) { e.printStackTrace(); this.upload = null; }
		}
		if (this.upload == null) { this.upload = new FileUpload(); }
		return this.upload;
	}

	/**
	 * A message counts as received when its sender is the chatter. Messages from the current user
	 * have senderUid set to their own uid.
	 */
	public static boolean isReceiveType (PmMessage msg) {
		return msg.chatterUid == msg.senderUid;
	}
	/**
	 * A chatterUid of 0 or below selects every chatter. The result is never null, and a query
	 * error gives an empty list.
	 */
	public static List<PmMessage> getRows (long chatterUid, boolean isAscending) {
		List<PmMessage> rows = new ArrayList<PmMessage>();
		try {
			From from = new Select().from(PmMessage.class);
			if (chatterUid > 0) {
				from = from.where("chatterUid = ?", chatterUid);
			}
			rows = from.orderBy(isAscending ? "timeSend ASC" : "timeSend DESC")
					.execute();
			if (rows == null) { rows = new ArrayList<PmMessage>(); }
		}
		catch (Exception e) { e.printStackTrace(); }

		return rows;
	}
	/**
	 * Counts from rows that are already loaded, so building previews does not run one query per
	 * chatter.
	 */
	private static int getUnreadCountOfChatter (List<PmMessage> messages, long chatterUid) {
		int unreadCount = 0;
		for (PmMessage msg : messages) {
			if (msg.chatterUid == chatterUid
					&& PmMessage.isReceiveType(msg)
					&& msg.timeReceive == 0) {
				unreadCount = unreadCount + 1;
			}
		}
		return unreadCount;
	}
	//每次调用需要查询一次数据库
	public static int getUnreadCountOfChatter (long chatterUid) {
		int unreadCount = 0;
		List<PmMessage> rows = PmMessage.getRows(chatterUid, true);
		for (PmMessage msg : rows) {
			if (PmMessage.isReceiveType(msg) && msg.timeReceive == 0) {
				unreadCount = unreadCount + 1;
			}
		}
		return unreadCount;
	}
	/**
	 * Builds one preview per chatterName, keeping the newest message by timeSend. Chatters with
	 * the same name share one preview. Unread counts are then taken by uid from the same rows.
	 */
	public static List<PmPreview> getPreviews (long chatterUid) {
		List<PmPreview> previews = new ArrayList<>();
		List<PmMessage> rows = getRows(chatterUid, false);//time desc

		for (PmMessage msg : rows) {
			PmPreview preview = PmPreview.findByName(previews, msg.chatterName);
			if (preview == null) {
				previews.add(new PmPreview(msg));
			}
			else if (preview.msg.timeSend < msg.timeSend) {
				previews.remove(preview);
				previews.add(new PmPreview(msg));
			}
		}
		for (PmPreview pm : previews) {
			pm.unreadCount = getUnreadCountOfChatter(rows, pm.msg.chatterUid);
		}
		return previews;
	}
	/**
	 * Returns the highest server mid stored, or 0 when the table is empty or the query fails.
	 */
	public static long getLatestMid () {
		long mid = 0;
		try {
			PmMessage msg = new Select().from(PmMessage.class)
					.orderBy("mid DESC").limit(1).executeSingle();
			if (msg != null) { mid = msg.mid; }
		} catch (Exception e) { e.printStackTrace(); }
		return mid;
	}

	/**
	 * Clears both tables and resets the stored total, which also posts an UnreadCount event.
	 */
	public static void clean () {
		DbUtil.cleanTable(PmMessage.class);
		DbUtil.cleanTable(FileUpload.class);
		PmMessage.spSetTotalUnreadCount(0);
	}
    //设置消息
	public static void markRead (long chatterUid, long timeReceived) {
		try {
			new Update(PmMessage.class).set("timeReceive = " + timeReceived)
					.where("chatterUid = senderUid AND chatterUid = ? AND timeReceive = 0", chatterUid)
					.execute();
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Messages that have a server mid reuse it as localId, so saving the same server message again
	 * replaces its row.
	 */
	public static void saveList (List<PmMessage> msges) {
		L.d(TAG, "saveList: size = " + msges.size());
        for (PmMessage msg : msges) {
            if (msg.mid > 0) msg.localId = msg.mid; // 新消息 msg 的 localId 可以用 mid
        }

		// All saves share one transaction. If any save throws, endTransaction runs without the
		// success mark and the batch is not committed.
		try {
			ActiveAndroid.beginTransaction();
			for (PmMessage msg : msges) {
				msg.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

		// The total is recounted from the database after every batch.
		spSetTotalUnreadCount(getUnreadCountOfChatter(0));
	}

	/**
	 * Stores the total and posts it, so listeners refresh in the same step.
	 */
	public static void spSetTotalUnreadCount (int count) {
		SPUtils.getInstance().put("unread_count_pm_message", count);
        EventBus.getDefault().post(new UiEvent.UnreadCount(count));
    }

	/**
	 * Returns 0 when nothing has been stored yet.
	 */
	public static Integer spGetTotalUnreadCount () {
		return (int) SPUtils.getInstance().get("unread_count_pm_message", 0);
	}

	/**
	 * The content is the HTML the parser builds for the uploaded URL.
	 */
	public static PmMessage newFromUrl (UserLite chatter, String url) {
		PmContent.Parser parser = PmContent.newParser(PmContent.Type.fromUrl(url));
		parser.setUploadedUrl(url);
		return new PmMessage(chatter, parser.toHtml());
	}
	public static PmMessage newFromShareInfo (UserLite chatter, ShareInfo info) {
		PmContent.HRef href = new PmContent.HRef();
		href.setInfo(info);
		return new PmMessage(chatter, href.toHtml());
	}
}
