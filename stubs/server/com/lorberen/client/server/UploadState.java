// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the upload tokens
// it hands out and the files uploaded with them.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 由 ServerState.uploads 持有。上传凭证的格式与存储服务的相同：accessKey:签名:编码后的上传策略，策略里有空间（scope）
 * 和过期时间（deadline，秒），签名是用服务端密钥对编码后的策略做的 HMAC-SHA1（URL 安全的 Base64）。
 * 上传的文件按 key 保存在内存里；分片上传时，每个块先按 ctx 累积，合成文件时再按次序拼起来。所有方法都加锁。
 */
public class UploadState {
    public static final String ACCESS_KEY = "weplant";
    /** getQiniuUploadConfig 的空间名为空时用的空间 */
    public static final String DEFAULT_BUCKET = "media";
    /** 凭证的有效期（秒） */
    private static final long TOKEN_SECONDS = 3600;

    private final byte[] secret = new byte[20];
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    public UploadState() {
        // The signing key is drawn at random for each instance and never stored, so a token only
        // passes checkToken on the UploadState that issued it, unlike Qiniu, whose secret key
        // stays fixed for the account.
        new SecureRandom().nextBytes(secret);
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @param bucket 空间名，为空时是 DEFAULT_BUCKET */
    public synchronized String newToken(String bucket) {
        JSONObject policy = new JSONObject();
        policy.put("scope", bucket == null || bucket.isEmpty() ? DEFAULT_BUCKET : bucket);
        policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String encoded = base64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** @return 凭证由本服务签发且未过期 */
    public synchronized boolean checkToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            return false;
        }
        JSONObject policy = JSONObject.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]),
                StandardCharsets.UTF_8));
        return policy.getLongValue("deadline") > System.currentTimeMillis() / 1000;
    }

    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    /** @return 文件内容，没有时 null */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** 以第一片开始一个块，返回它的 ctx */
    public synchronized String newBlock(byte[] chunk) {
        String ctx = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(chunk, 0, chunk.length);
        blocks.put(ctx, block);
        return ctx;
    }

    /** 在块的 offset 处接上一片；块不存在或 offset 不是块的当前长度时返回 -1，否则返回新长度 */
    public synchronized long appendBlock(String ctx, long offset, byte[] chunk) {
        ByteArrayOutputStream block = blocks.get(ctx);
        if (block == null || block.size() != offset) {
            return -1;
        }
        block.write(chunk, 0, chunk.length);
        return block.size();
    }

    /** 按 ctx 的次序拼出文件并取走这些块；有不存在的块时返回 null */
    public synchronized byte[] takeBlocks(String[] ctxs) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : ctxs) {
            ByteArrayOutputStream block = blocks.get(ctx);
            if (block == null) {
                return null;
            }
            byte[] data = block.toByteArray();
            file.write(data, 0, data.length);
        }
        for (String ctx : ctxs) {
            blocks.remove(ctx);
        }
        return file.toByteArray();
    }

    /** 文件内容的摘要，作为回复中的 hash */
    public static String hash(byte[] data) {
        try {
            // The hash is the plain SHA-1 of the whole content in URL-safe Base64, unlike Qiniu's
            // etag, which puts a one-byte marker before the digest and, for files over 4 MB,
            // hashes the SHA-1s of the blocks instead of the content.
            return base64(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
