/*
 * AsyncTask that reads tags from an asset file descriptor with MediaMetadataRetriever on a
 * background thread and delivers the resulting Metadata to a listener on the main thread.
 * Cancelling drops the listener, and onPostExecute also checks isCancelled, so a cancelled task
 * does not call back.
 */
package com.drabetec.doelsumbangberkah;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements MetadataSource {
    private MetadataListener listener;

    public MetadataTask(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The cast requires execute to receive an AssetFileDescriptor[] itself. Passing a single
        // descriptor to the raw varargs execute builds an Object[] and fails here with
        // ClassCastException.
        AssetFileDescriptor afd = ((AssetFileDescriptor[]) objects)[0];
        return extractMetadata(afd);
    }

    @Override
    protected final void onPostExecute(Object metadata) {
        Metadata metadataResult = (Metadata) metadata;
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadataResult);
        }
    }

    /**
     * A null descriptor, or any runtime failure while reading, yields Metadata.empty(). Once the
     * retriever is created, it is released on every path.
     */
    private static Metadata extractMetadata(AssetFileDescriptor afd) {
        if (afd != null) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // Only the byte range the descriptor covers is read, since an asset descriptor can
                // point into a larger packed file.
                mediaMetadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Fall back to the album artist when no track artist is set
                String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist == null) {
                    artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                // A key the file lacks comes back as null and is passed to the builder unchanged.
                return new MetadataBuilder().title(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).artist(artist).album(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                try {
                    // The IOException is caught here, so a failing release cannot replace the
                    // value already being returned.
                    mediaMetadataRetriever.release();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }

        // Reached only for a null descriptor or after an exception has been logged.
        return Metadata.empty();
    }
}
