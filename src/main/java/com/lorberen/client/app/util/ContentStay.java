/*
 * Keeps one draft per question type in a local ActiveAndroid table, so a half-written title,
 * detail and media list can be restored when the page is reopened. The media list is not a column,
 * so mergeInfos flattens it into infoMerged before saving and splitInfos rebuilds it after
 * loading, using the two patterns below.
 */
package com.lorberen.client.app.util;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lorberen.client.app.bean.Enum.QuestionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容暂存, 存疑问和动态选择内容后退出到其他页面时自动暂存, 下次进来后临时恢复内容
 */
@Table(name = "content_stay_v2")
public class ContentStay extends Model {
    public static final String TAG = "ContentStay";

    /**
     * Matches one field: a non-blank character, then anything up to the next comma, so every field
     * after the first comes back with its leading comma, which splitInfos strips.
     */
    public static final String RE_SPLIT_PART_BY_COMMA = "\\S[^,]*";
    /**
     * Matches one whole record of five comma-separated fields whose last two are digits; records
     * are separated by the blanks mergeInfos appends.
     */
    public static final String RE_SPLIT_INFO_BY_BLANK = "\\S+,\\S*,\\S*,\\d+,\\d+";

    @Column public String infoMerged;  // 图片列表
    /**
     * Unique with REPLACE, so saving a draft for a type that already has one overwrites that row.
     */
    @Column(onUniqueConflict = Column.ConflictAction.REPLACE, unique = true) public int type = 0;  // 类型
    @Column public String title = "";  // 标题
    @Column public String detail = "";  // 内容
    public List<MediaUploadInfo> infos = new ArrayList<>();

    /**
     * 执行存储
     * @return 是否有存储成功, 不成功表示已被清空
     */
    public static boolean doSave(QuestionType qType, String title, String detail, List<MediaUploadInfo> infos) {
        // A draft is kept only if it has media, or a title or detail over three characters;
        // otherwise the stored row for this type is deleted.
        if ((infos.size() > 0 || title.length() > 3 || detail.length() > 3)) {
            ContentStay data = new ContentStay();
            data.type = qType.ordinal();
            data.title = title;
            data.detail = detail;
            data.infoMerged = mergeInfos(infos);
            data.save();
            return true;
        } else {
            clear(qType);
            return false;
        }
    }

    /**
     * 载入记录
     */
    public static ContentStay load(QuestionType qType) {
        ContentStay data = new ContentStay();
        try {
            data = new Select()
                    .from(ContentStay.class)
                    .where("type = ?", qType.ordinal())
                    .limit(1)
                    .executeSingle();
            // No stored draft gives null; if the query throws, the empty instance made above is
            // returned instead.
            if (data == null) return null;
            splitInfos(data.infoMerged, data.infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void clear(QuestionType qType) {
        new Delete().from(ContentStay.class).where("type = ?", qType.ordinal()).execute();
    }

    public static String mergeInfos(List<MediaUploadInfo> infos) {
        StringBuilder builder = new StringBuilder();
        for (MediaUploadInfo mui : infos) {
            builder.append(mui.mediaPath);
            builder.append(",");
            builder.append(mui.compressedPath);
            builder.append(",");
            builder.append(mui.url);
            builder.append(",");
            builder.append(mui.w);
            builder.append(",");
            builder.append(mui.h);
            // Two blanks end each record, e.g. "a.jpg,b.jpg,u,100,200  "; an empty list gives an
            // empty string.
            builder.append("  ");
        }
        return builder.toString();
    }

    public static void splitInfos(String infoMerged, List<MediaUploadInfo> infos) {
        List<ReUtil.MatchInfo> matches = ReUtil.getMatchesByRepeat(RE_SPLIT_INFO_BY_BLANK, infoMerged);
        for (ReUtil.MatchInfo matchInfo : matches) {
            List<ReUtil.MatchInfo> matches2 = ReUtil.getMatchesByRepeat(RE_SPLIT_PART_BY_COMMA, matchInfo.string);
            MediaUploadInfo info = new MediaUploadInfo();
            info.mediaPath = matches2.get(0).string;
            // Fields two to five of "a.jpg,b.jpg,u,100,200" match as ",b.jpg", ",u", ",100",
            // ",200", so substring(1) drops the comma; an empty field matches as a lone comma and
            // becomes an empty string.
            info.compressedPath = matches2.get(1).string.substring(1);
            info.url = matches2.get(2).string.substring(1);
            info.w = Integer.parseInt(matches2.get(3).string.substring(1));
            info.h = Integer.parseInt(matches2.get(4).string.substring(1));
            infos.add(info);
        }
    }

}
