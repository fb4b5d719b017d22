package com.drabetec.doelsumbangberkah;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI over HTTP to the file TO_PATH, one download at a time on its worker thread.
 * Replies DOWNLOADING once the response is accepted, then DOWNLOADED (with AUTOPLAY) when the file
 * is complete, CANCELLED, or ERROR (with ERROR_MESSAGE); every reply carries FROM_URI. A response
 * with one of the UNACCEPTABLE_MIME_TYPES is an error, refused before anything is written. A file
 * not completed is deleted.
 * The CANCEL action is handled at once in onStartCommand and stops the running download of its
 * FROM_URI.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.drabetec.doelsumbangberkah.FileDownloader.action.CANCEL";

    /** The URI being downloaded, and whether a CANCEL for it has arrived. */
    private volatile String mRunning;
    private volatile boolean mCancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String from = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI");
            if (from != null && from.equals(mRunning)) {
                mCancelled = true;
            }
        }
        // The cancel intent is still queued, but onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String from = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI");
        String to = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH");
        String accept = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.ACCEPT_HEADER");
        ArrayList<String> refused = intent.getStringArrayListExtra(
                "com.drabetec.doelsumbangberkah.extra.UNACCEPTABLE_MIME_TYPES");

        mCancelled = false;
        mRunning = from;
        Intent reply = new Intent("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.ERROR");
        reply.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", from);
        HttpURLConnection connection = null;
        File partial = null;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if (type != null && refused != null
                    && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                throw new IOException("Unacceptable MIME type " + type);
            }

            Intent downloading = new Intent("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.DOWNLOADING");
            downloading.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", from);
            downloading.putExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH", to);
            send(downloading);

            long length = connection.getContentLength();
            long total = 0;
            InputStream in = connection.getInputStream();
            partial = new File(to);
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while (!mCancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                }
            } finally {
                out.close();
                in.close();
            }
            if (mCancelled) {
                reply.setAction("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.CANCELLED");
            } else if (length >= 0 && total != length) {
                throw new IOException("Incomplete download: " + total + " of " + length + " bytes");
            } else {
                partial = null;
                reply.setAction("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.DOWNLOADED");
                reply.putExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH", to);
                reply.putExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY",
                        intent.getBooleanExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", false));
            }
        } catch (IOException e) {
            reply.putExtra("com.drabetec.doelsumbangberkah.extra.ERROR_MESSAGE", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        mRunning = null;
        if (partial != null) {
            partial.delete();
        }
        send(reply);
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
