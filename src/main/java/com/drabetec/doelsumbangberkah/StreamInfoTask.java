package com.drabetec.doelsumbangberkah;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's Shoutcast status page (/7.html at the stream's host and port) in the
 * background and reports it to the callback on the main thread. A failure is reported as the
 * error and then an empty result.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, PlayResult> implements PendingTrackTask {
    private ErrorCallback callback;
    private String url;
    private int errorCode;

    public StreamInfoTask(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }

    @Override
    protected final void onCancelled() {
        // Dropping the callback means a cancelled task never reports back.
        this.callback = null;
    }

    /**
     * Only the first url is read. Returns null on a failure, with errorCode set to -1 (no page,
     * an HTTP error or an I/O error) or -3 (not a status line).
     */
    @Override
    protected final PlayResult doInBackground(String... urls) {
        this.url = urls[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(this.url), "/7.html").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Shoutcast v1 servers send 7.html to browsers only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.errorCode = -1;
                return null;
            }
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                page.append(line);
            }
            reader.close();
            // The status line is the page without its html tags.
            return PlayResult.parse(page.toString().replaceAll("<[^>]*>", "").trim());
        } catch (IOException e) {
            this.errorCode = -1;
        } catch (IllegalArgumentException e) {
            this.errorCode = -3;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(PlayResult playResult) {
        if (this.isCancelled() || this.callback == null) {
            return;
        }
        if (playResult != null) {
            this.callback.onTrackInfo(playResult);
        } else {
            this.callback.onError(this.url, this.errorCode);
            this.callback.onTrackInfo(PlayResult.empty());
        }
    }
}
