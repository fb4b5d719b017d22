package com.drabetec.doelsumbangberkah;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads tags from a remote audio file in the background and reports them to the listener on the
 * main thread.
 */
public final class StreamLoadTask extends AsyncTask<String, Void, Metadata> implements MetadataSource {
    private MetadataListener listener;

    public StreamLoadTask(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means a cancelled task never reports back.
        this.listener = null;
    }

    /**
     * Only the first uri is read. A retriever failure yields Metadata.empty().
     */
    @Override
    protected final Metadata doInBackground(String... uris) {
        try (MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever()) {
            mediaMetadataRetriever.setDataSource(uris[0], new HashMap<String, String>());
            // Fall back to the album artist when no track artist is set
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new MetadataBuilder().title(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).artist(artist).album(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return Metadata.empty();
        }
    }

    @Override
    protected final void onPostExecute(Metadata metadata) {
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}
