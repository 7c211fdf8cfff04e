/*
 * Runs the app's ActiveAndroid models under Robolectric and reads back what they store.
 * HistorySearch rows collapse by text and come back newest first. ContentStay keeps one draft per
 * QuestionType together with its media list, and drops it when the title is too short. PmMessage
 * is saved in batches keyed by server id, queried per chatter or overall, counted for unread,
 * marked read and cleaned. Each test writes and reads only through the models' own methods, so a
 * change to one of their queries shows up here.
 */
package com.lorberen.client.app.bean;

import com.activeandroid.query.Select;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.util.ContentStay;
import com.lorberen.client.app.util.MediaUploadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The ActiveAndroid stand-in's queries as the app's own models use them: save with REPLACE on a unique column, where
 * with arguments, order by and limit, update and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelQueriesTest {

    @Test
    public void searchHistoryKeepsOneRowPerTextNewestFirst() {
        // Saving the same text again replaces the earlier row, and the timestamp of the last save
        // wins.
        save(new HistorySearch("番茄"), 1);
        save(new HistorySearch("黄瓜"), 2);
        save(new HistorySearch("番茄"), 3);

        List<HistorySearch> rows = HistorySearch.Table.getRows();
        // Three saves of two distinct texts leave 2 rows.
        assertEquals(2, rows.size());
        // Timestamp 3 beats 2, so the replaced 番茄 row comes first.
        assertEquals("番茄", rows.get(0).text);
        assertEquals(3, rows.get(0).timestamp);
        assertEquals("黄瓜", rows.get(1).text);
    }

    /**
     * Sets the timestamp by hand so the ordering does not depend on the clock.
     */
    private static void save(HistorySearch search, long timestamp) {
        search.timestamp = timestamp;
        search.save();
    }

    @Test
    public void draftsAreKeptOnePerTypeAndDeletedWhenTooShort() {
        MediaUploadInfo image = new MediaUploadInfo();
        image.mediaPath = "/sdcard/a.jpg";
        image.compressedPath = "/cache/a.jpg";
        image.url = "http://img.example/a.jpg";
        image.w = 640;
        image.h = 480;
        List<MediaUploadInfo> none = Collections.emptyList();
        // The second QUESTION save replaces the first, so the draft that comes back carries the
        // second save's title and image list.
        assertTrue(ContentStay.doSave(QuestionType.QUESTION, "第一稿的标题", "", none));
        assertTrue(ContentStay.doSave(QuestionType.QUESTION, "第二稿的标题", "", Arrays.asList(image)));
        assertTrue(ContentStay.doSave(QuestionType.ARTICLE, "帖子的标题", "", none));

        // Two types were saved, so there are two rows.
        assertEquals(2, new Select().from(ContentStay.class).execute().size());
        ContentStay question = ContentStay.load(QuestionType.QUESTION);
        assertEquals("第二稿的标题", question.title);
        // The media list survives the round trip field by field, checked here through url and h.
        assertEquals(1, question.infos.size());
        assertEquals("http://img.example/a.jpg", question.infos.get(0).url);
        assertEquals(480, question.infos.get(0).h);
        // A type that never had a draft loads as null.
        assertNull(ContentStay.load(QuestionType.FARM));

        // A one-character title fails the length check. doSave returns false and removes that
        // type's stored draft, while the ARTICLE draft stays.
        assertFalse(ContentStay.doSave(QuestionType.QUESTION, "短", "", none));
        assertNull(ContentStay.load(QuestionType.QUESTION));
        assertNotNull(ContentStay.load(QuestionType.ARTICLE));
    }

    private static PmMessage message(long mid, long chatterUid, long senderUid, long timeSend, String content) {
        PmMessage msg = new PmMessage();
        msg.mid = mid;
        msg.chatterUid = chatterUid;
        msg.senderUid = senderUid;
        msg.timeSend = timeSend;
        msg.content = content;
        return msg;
    }

    private static List<Long> mids(List<PmMessage> rows) {
        List<Long> mids = new ArrayList<>();
        for (PmMessage row : rows) {
            mids.add(row.mid);
        }
        return mids;
    }

    @Test
    public void messagesAreKeyedByServerIdQueriedPerChatterAndMarkedRead() {
        // Messages 1 and 2 belong to chatter 7 (one sent by 7, one by uid 1), and message 3
        // belongs to chatter 8.
        PmMessage.saveList(Arrays.asList(
                message(1, 7, 7, 100, "你好"),
                message(2, 7, 1, 200, "在的"),
                message(3, 8, 8, 150, "收到")));
        // the same server message again replaces its row
        PmMessage.saveList(Arrays.asList(message(1, 7, 7, 100, "你好！")));

        // For chatter 7 in the true mode, rows come in ascending time (100, 200 → mids 1, 2).
        // Chatter 0 with false returns all rows newest first (200, 150, 100 → mids 2, 3, 1).
        List<PmMessage> chat = PmMessage.getRows(7, true);
        assertEquals(Arrays.asList(1L, 2L), mids(chat));
        assertEquals("你好！", chat.get(0).content);
        assertEquals(Arrays.asList(2L, 3L, 1L), mids(PmMessage.getRows(0, false)));
        // The latest mid is the largest server id saved, 3.
        assertEquals(3, PmMessage.getLatestMid());
        // Two messages count as unread. The per-chatter counts below show one of them belongs to
        // chatter 8.
        assertEquals(2, (int) PmMessage.spGetTotalUnreadCount());

        // Marking chatter 7 read at time 300 stamps timeReceive on its messages and leaves chatter
        // 8's count at 1.
        PmMessage.markRead(7, 300);
        assertEquals(0, PmMessage.getUnreadCountOfChatter(7));
        assertEquals(1, PmMessage.getUnreadCountOfChatter(8));
        assertEquals(300, PmMessage.getRows(7, true).get(0).timeReceive);

        // clean empties the table, so the latest mid falls back to 0.
        PmMessage.clean();
        assertTrue(PmMessage.getRows(0, true).isEmpty());
        assertEquals(0, PmMessage.getLatestMid());
    }
}
