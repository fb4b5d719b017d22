package com.drabetec.doelsumbangberkah;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a track's title, artist, album, genre and tags, all starting empty rather than null, tied
 * to a final owner. The package-level constructor ignores its byte argument and delegates to the
 * private one.
 */
final class TrackMetadata {
    String title;
    String artist;
    String album;
    String genre;
    List<String> tags;
    final MetadataOwner owner;

    private TrackMetadata(MetadataOwner metadataOwner) {
        this.owner = metadataOwner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.tags = new ArrayList<>();
    }

    TrackMetadata(MetadataOwner metadataOwner, byte ignored) {
        this(metadataOwner);
    }
}
