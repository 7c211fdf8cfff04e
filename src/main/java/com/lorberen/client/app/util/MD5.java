/*
 * Verifies a file against an expected MD5 value by streaming the file through MessageDigest and
 * comparing the lowercase hex from StringUtil.toHex without regard to case.
 */
package com.lorberen.client.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MD5() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 文件的 md5 与给定值一致（16 进制，忽略大小写）
     */
    public static boolean checkMD5(String md5, File file) {
        String fileMd5 = getFileMD5(file);
        // A read failure yields null, which counts as a mismatch; a null expected value also
        // compares false.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }

    /**
     * 小写 16 进制；读取失败时为 null
     */
    private static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks so a large file is hashed without being loaded whole; only the
            // n bytes actually read reach the digest.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return StringUtil.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
