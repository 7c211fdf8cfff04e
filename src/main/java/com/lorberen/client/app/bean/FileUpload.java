/*
 * Persisted record of a local file path for upload, keyed by a generated rid.
 */
package com.lorberen.client.app.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.lorberen.client.app.util.DbUtil;
import com.lorberen.client.app.util.StringUtil;

public class FileUpload extends Model {

    public final static String TAG = "FileUpload";
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long rid;
    @Column
    public String path = "";

    //fake column
    public int progress;

    public FileUpload() {
    }

    public FileUpload(String path) {
        this.path = path;
        rid = DbUtil.generateUuid();
    }

    public boolean isEmptyObj() {
        // Counts as empty when the path is empty or no rid was generated, as with the no-argument
        // constructor.
        return StringUtil.isEmpty(this.path) || rid == 0;
    }
}
