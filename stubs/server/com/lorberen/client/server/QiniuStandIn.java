// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the storage
// service's upload host and file domain, served beside the API.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * 上传地址 UP_PATH 下是存储服务的上传接口：表单上传（POST UP_PATH，multipart 的 token、key、crc32、file），
 * 以及大文件的分片上传（mkblk、bput、mkfile，凭证在 Authorization: UpToken 中）。回复和存储服务的一样：成功时
 * {"key", "hash"}，出错时 {"error"} 和相应的状态码。上传的文件在 /{key} 下可以取回，即 getQiniuUploadConfig 给出的
 * 空间域名（本服务器）加 key。其他请求交给 API 的分发。
 */
public class QiniuStandIn extends Dispatcher {
    /** 上传地址的路径 */
    public static final String UP_PATH = "/qiniu";

    private static final Pattern MKBLK = Pattern.compile(UP_PATH + "/mkblk/(\\d+)");
    private static final Pattern BPUT = Pattern.compile(UP_PATH + "/bput/([^/]+)/(\\d+)");
    private static final Pattern MKFILE = Pattern.compile(UP_PATH + "/mkfile/(\\d+)(/.*)?");
    private static final Pattern FILE = Pattern.compile("/([^/]+)");

    private final UploadState uploads;
    private final Dispatcher api;

    public QiniuStandIn(UploadState uploads, Dispatcher api) {
        this.uploads = uploads;
        this.api = api;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String path = request.getRequestUrl().encodedPath();
        if ("POST".equals(request.getMethod()) && path.startsWith(UP_PATH)) {
            return upload(request, path);
        }
        Matcher file = FILE.matcher(path);
        if ("GET".equals(request.getMethod()) && file.matches()) {
            byte[] data = uploads.file(file.group(1));
            if (data != null) {
                return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                        .setBody(new Buffer().write(data));
            }
        }
        return api.dispatch(request);
    }

    private static MockResponse reply(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", UUID.randomUUID().toString().replace("-", ""))
                .setBody(body.toJSONString());
    }

    private static MockResponse error(int code, String error) {
        JSONObject body = new JSONObject();
        body.put("error", error);
        return reply(code, body);
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private MockResponse stored(String key, byte[] data) {
        uploads.putFile(key, data);
        JSONObject body = new JSONObject();
        body.put("key", key);
        body.put("hash", UploadState.hash(data));
        return reply(200, body);
    }

    private MockResponse upload(RecordedRequest request, String path) {
        byte[] body = request.getBody().readByteArray();
        if (path.equals(UP_PATH)) {
            return formUpload(request, body);
        }
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.startsWith("UpToken ") || !uploads.checkToken(auth.substring(8))) {
            return error(401, "bad token");
        }
        Matcher m = MKBLK.matcher(path);
        if (m.matches()) {
            return chunkDone(uploads.newBlock(body), body, body.length);
        }
        m = BPUT.matcher(path);
        if (m.matches()) {
            long offset = uploads.appendBlock(m.group(1), Long.parseLong(m.group(2)), body);
            if (offset < 0) {
                return error(701, "context expired");
            }
            // Qiniu gives back a new ctx after each bput, and the next bput or mkfile must use
            // that newest ctx. This stub echoes the ctx it was given, so a block keeps the same
            // ctx from mkblk to mkfile.
            return chunkDone(m.group(1), body, offset);
        }
        m = MKFILE.matcher(path);
        if (m.matches()) {
            byte[] data = uploads.takeBlocks(new String(body, StandardCharsets.UTF_8).split(","));
            if (data == null) {
                return error(701, "context expired");
            }
            if (data.length != Long.parseLong(m.group(1))) {
                return error(400, "size not match");
            }
            String key = param(m.group(2), "key");
            return stored(key != null ? key : UploadState.hash(data), data);
        }
        return error(404, "no such upload api");
    }

    /**
     * Qiniu's replies to mkblk and bput also carry host and expired_at, but this stub sends only
     * ctx, checksum, crc32 and offset.
     */
    private static MockResponse chunkDone(String ctx, byte[] chunk, long offset) {
        JSONObject body = new JSONObject();
        body.put("ctx", ctx);
        body.put("checksum", UploadState.hash(chunk));
        body.put("crc32", crc32(chunk));
        body.put("offset", offset);
        return reply(200, body);
    }

    /** mkfile 路径中 /name/value 形式的参数，value 是 URL 安全的 Base64 */
    private static String param(String params, String name) {
        String[] parts = params == null ? new String[0] : params.substring(1).split("/");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            if (parts[i].equals(name)) {
                return new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private MockResponse formUpload(RecordedRequest request, byte[] body) {
        String type = request.getHeader("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return error(400, "multipart/form-data expected");
        }
        Map<String, byte[]> fields = multipart(body, type.substring(at + "boundary=".length()));
        if (!uploads.checkToken(text(fields.get("token")))) {
            return error(401, "bad token");
        }
        byte[] data = fields.get("file");
        if (data == null || data.length == 0) {
            return error(400, "file is empty");
        }
        String crc = text(fields.get("crc32"));
        if (crc != null && Long.parseLong(crc) != crc32(data)) {
            return error(406, "crc32 not match");
        }
        String key = text(fields.get("key"));
        return stored(key != null ? key : UploadState.hash(data), data);
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** 各部分按 Content-Disposition 中的 name 取出内容 */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersFrom = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersFrom);
            int contentFrom = indexOf(body, headerEnd, headersFrom);
            if (next < 0 || contentFrom < 0 || contentFrom > next) {
                break;
            }
            String headers = new String(body, headersFrom, contentFrom - headersFrom, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                // 内容到下一个分隔符前的 \r\n 为止
                fields.put(name.group(1), Arrays.copyOfRange(body, contentFrom + headerEnd.length, next - 2));
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
