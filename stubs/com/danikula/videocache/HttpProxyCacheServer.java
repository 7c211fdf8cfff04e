// Stand-in for the danikula AndroidVideoCache library (not served by any registry): only the members this app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local http proxy that caches what it streams. getProxyUrl gives the cached file when a url has
 * been downloaded completely, otherwise a 127.0.0.1 url served by this proxy. A request from the
 * start is written to "name.download" while it is relayed and renamed to the cache file once
 * complete; a request from an offset (Range) is relayed only. The oldest files are removed when
 * the cache grows beyond its maximum size.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";
    private static final String TEMP_SUFFIX = ".download";
    private static final Pattern RANGE_HEADER = Pattern.compile("[Rr]ange:[ ]?bytes=(\\d*)-");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final ExecutorService clientsPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG + "-client");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpProxyCacheServer(Context context) {
        this(new Builder(context));
    }

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        maxCacheSize = builder.maxCacheSize;
        cacheRoot.mkdirs();

        ServerSocket socket = null;
        try {
            socket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            final ServerSocket server = socket;
            Thread waitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForRequests(server);
                }
            }, TAG + "-wait");
            waitThread.setDaemon(true);
            waitThread.start();
        } catch (IOException e) {
            Log.e(TAG, "local proxy not started, urls are used directly", e);
        }
        serverSocket = socket;
    }

    /**
     * file:// url of the complete cache file if there is one, otherwise the proxy url (or the url
     * itself when the proxy could not start).
     */
    public String getProxyUrl(String url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            cacheFile.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cacheFile).toString();
        }
        if (serverSocket == null) {
            return url;
        }
        // Only a failed start of the socket falls back to the plain url here; the library instead
        // pings its proxy on each call and returns the url itself whenever the ping gets no
        // answer.
        return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, serverSocket.getLocalPort(), encode(url));
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void waitForRequests(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                clientsPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "accept failed", e);
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                Matcher matcher = RANGE_HEADER.matcher(line);
                if (matcher.find() && !matcher.group(1).isEmpty()) {
                    offset = Long.parseLong(matcher.group(1));
                }
            }
            if (requestLine == null) {
                return;
            }
            // "GET /<encoded url> HTTP/1.1"
            String[] parts = requestLine.split(" ");
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File cacheFile = getCacheFile(url);
            OutputStream out = socket.getOutputStream();
            if (cacheFile.exists()) {
                serveFile(cacheFile, offset, out);
            } else {
                serveSource(url, cacheFile, offset, out);
            }
        } catch (IOException e) {
            Log.w(TAG, "request ended: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        writeHeaders(out, offset > 0, offset, length, guessMime(file.getName()));
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = raf.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    private void serveSource(String url, File cacheFile, long offset, OutputStream out) throws IOException {
        // Each request opens its own connection to the source, unlike the library, which shares
        // one download of a url among all clients asking for it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            String status = String.format(Locale.US, "HTTP/1.1 %d %s\r\n\r\n", code, connection.getResponseMessage());
            out.write(status.getBytes("UTF-8"));
            connection.disconnect();
            return;
        }
        boolean partial = code == HttpURLConnection.HTTP_PARTIAL;
        long available = connection.getContentLength();
        long start = partial ? offset : 0;
        long total = available < 0 ? -1 : start + available;
        String mime = connection.getContentType() != null ? connection.getContentType() : guessMime(cacheFile.getName());
        writeHeaders(out, partial, start, total, mime);

        // Only a download of the whole source becomes a cache file.
        File tempFile = start == 0 ? File.createTempFile(cacheFile.getName(), TEMP_SUFFIX, cacheRoot) : null;
        OutputStream fileOut = tempFile != null ? new FileOutputStream(tempFile) : null;
        boolean complete = false;
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            long copied = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (fileOut != null) {
                    fileOut.write(buffer, 0, read);
                }
                out.write(buffer, 0, read);
                copied += read;
            }
            out.flush();
            complete = available < 0 || copied == available;
        } finally {
            in.close();
            connection.disconnect();
            if (fileOut != null) {
                fileOut.close();
                if (complete && (cacheFile.exists() || tempFile.renameTo(cacheFile))) {
                    trimCache();
                }
                tempFile.delete();
            }
        }
    }

    private static void writeHeaders(OutputStream out, boolean partial, long offset, long total, String mime)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            sb.append("Content-Length: ").append(total - offset).append("\r\n");
            if (partial) {
                sb.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\r\n", offset, total - 1, total));
            }
        }
        sb.append("Content-Type: ").append(mime).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private static String guessMime(String fileName) {
        String mime = URLConnection.guessContentTypeFromName(fileName);
        return mime != null ? mime : "video/mp4";
    }

    /**
     * Removes the least recently used cache files until the total fits maxCacheSize.
     */
    private synchronized void trimCache() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            if (!f.getName().endsWith(TEMP_SUFFIX)) {
                long length = f.length();
                if (f.delete()) {
                    size -= length;
                }
            }
        }
    }

    private static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private static final long DEFAULT_MAX_SIZE = 512 * 1024 * 1024;

        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;
        private long maxCacheSize;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
            fileNameGenerator = new Md5FileNameGenerator();
            maxCacheSize = DEFAULT_MAX_SIZE;
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
