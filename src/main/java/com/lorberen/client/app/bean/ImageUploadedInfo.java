/*
 * Stores, for each source image URL, the URL it was uploaded to along with its width and height,
 * so that checkExist can find an earlier upload of the same source.
 */
package com.lorberen.client.app.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "image_uploaded_info")
public class ImageUploadedInfo extends Model {

    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String srcUrl;

    @Column
    public String uploadedUrl;

    @Column
    public int width;

    @Column
    public int height;


    public static void doSave(String srcUrl, String uploadedUrl, int width, int height) {
        ImageUploadedInfo img = new ImageUploadedInfo();
        img.srcUrl = srcUrl;
        img.uploadedUrl = uploadedUrl;
        img.width = width;
        img.height = height;
        // Because srcUrl is unique with REPLACE, saving a source that is already stored overwrites
        // its uploaded URL and size instead of adding a row.
        img.save();
    }

    public static ImageUploadedInfo checkExist(String srcUrl) {
        ImageUploadedInfo image = null;
        try {
            // Returns the first row matching srcUrl, or null when there is no match or the query
            // throws.
            image = new Select()
                    .from(ImageUploadedInfo.class)
                    .where("srcUrl = ?", srcUrl)
                    .limit(1)
                    .executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
