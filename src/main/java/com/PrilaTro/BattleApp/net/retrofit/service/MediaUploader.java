/*
 * Uploads a file to a URL by HTTP PUT through OkHttp. Every call builds a new client with
 * 60-second timeouts and enqueues the request, so the Callback runs off the calling thread. Each
 * request sets Content-Type, an x-amz-acl public-read header and a Content-Length equal to the
 * file size. The progress variants wrap the file in ProgressRequestBody, which reports running
 * byte totals to a ProgressListener, and use BufferedSocketFactory to request a 1 MiB socket send
 * buffer.
 */
package com.PrilaTro.BattleApp.net.retrofit.service;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class MediaUploader {

    private final static MediaType gifType = MediaType.parse("image/gif");
    private final static MediaType pngType = MediaType.parse("image/png");
    private final static MediaType mp4Type = MediaType.parse("video/mp4");

    /**
     * Sends the photo as image/png using OkHttp's own file body, with no progress reporting.
     */
    public static void uploadImage(File photo, String url, Callback callback){
        OkHttpClient okClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

        RequestBody requestBody = RequestBody.create(pngType, photo);
        Request newRequest = new Request.Builder()
                .header("Content-Type", "image/png")
                .addHeader("x-amz-acl", "public-read")
                .addHeader("Content-Length", photo.length() + "").url(url)
                .put(requestBody)
                .build();

        okClient.newCall(newRequest).enqueue(callback);
    }

    @Deprecated
    public static void uploadVideo(File video, String url, Callback callback){
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        RequestBody requestBody = RequestBody.create(mp4Type, video);
        Request newRequest = new Request.Builder()
                .header("Content-Type", "video/mp4")
                .addHeader("x-amz-acl", "public-read")
                .addHeader("Content-Length", video.length() + "")
                .url(url)
                .put(requestBody)
                .build();

        okClient.newCall(newRequest).enqueue(callback);
    }

    /**
     * Sends the photo as image/gif; the listener is called on the thread that writes the body, not
     * on the caller's thread.
     */
    public static void uploadImageWithProgress(File photo, String url, Callback callback, ProgressListener listener) {

        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .socketFactory(new BufferedSocketFactory(1024 * 1024))
                .build();

        RequestBody requestBody = new ProgressRequestBody(photo, "image/gif", listener);
        Request newRequest = new Request.Builder()
                .header("Content-Type", "image/gif")
                .addHeader("x-amz-acl", "public-read")
                .addHeader("Content-Length", photo.length() + "")
                .url(url)
                .put(requestBody)
                .build();

        okClient.newCall(newRequest).enqueue(callback);
    }

    /**
     * Video counterpart of uploadImageWithProgress, typed video/mp4, with the same buffered
     * sockets and listener calls.
     */
    public static void uploadVideoWithProgress(File video, String url, Callback callback, ProgressListener listener){
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .socketFactory(new BufferedSocketFactory(1024 * 1024))
                .build();

        RequestBody requestBody = new ProgressRequestBody(video, "video/mp4", listener);
        Request newRequest = new Request.Builder()
                .header("Content-Type", "video/mp4")
                .addHeader("x-amz-acl", "public-read")
                .addHeader("Content-Length", video.length() + "")
                .url(url)
                .put(requestBody)
                .build();

        okClient.newCall(newRequest).enqueue(callback);
    }

    public interface ProgressListener{
        void onProgress(long progress);
    }

    /**
     * Request body that streams a file and reports how many bytes it has written so far; its
     * length comes from the file and its type from the given MIME string.
     */
    static class ProgressRequestBody extends RequestBody{

        private final File file;

        private final String mimeType;

        private final ProgressListener listener;

        public ProgressRequestBody(final File file, final String mimeType, final ProgressListener listener) {
            super();
            this.file = file;
            this.mimeType = mimeType;
            this.listener = listener;
        }

        @Override
        public long contentLength() {
            // Matches the Content-Length header, since both come from file.length().
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(this.mimeType);
        }

        @Override
        public void writeTo(final BufferedSink sink) throws IOException {
            Source source = null;
            try {
                source = Okio.source(file);
                long read;
                long uploaded = 0;
                // Reads at most 2048 bytes per pass straight into the sink's buffer and flushes
                // it, so the reported total follows bytes passed on to the connection rather than
                // bytes held in memory; a 5000-byte file reports 2048, 4096 and then 5000.
                while ((read = source.read(sink.buffer(), 2048L)) != -1) {
                    uploaded += read;
                    sink.flush();
                    this.listener.onProgress( uploaded);
                }
            }finally {
                // The file source is closed whether the copy ends normally or throws; any
                // exception still propagates.
                Util.closeQuietly(source);
            }
        }
    }

    /**
     * Every createSocket overload goes through configureSocket, so connected and unconnected
     * sockets alike get the requested send buffer size.
     */
    static class BufferedSocketFactory extends SocketFactory {

        private int bufferSize;

        public BufferedSocketFactory(int bufferSize){
            this.bufferSize = bufferSize;
        }

        @Override
        public Socket createSocket() throws IOException {
            return configureSocket(new Socket());
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return configureSocket(new Socket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return configureSocket(new Socket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return configureSocket(new Socket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return configureSocket(new Socket(address, port, localAddress, localPort));
        }

        private Socket configureSocket(Socket socket) throws IOException {
            // The size is a request to the OS, which may apply a different one. With 1024*1024 =
            // 1,048,576 bytes, up to that much may still be unsent when ProgressRequestBody has
            // already counted it.
            socket.setSendBufferSize(bufferSize);
            return socket;
        }
    }
}
