package com.drabetec.doelsumbangberkah;

/**
 * The class a {@link TrackMetadata} belongs to. Nothing creates either yet.
 */
final class MetadataOwner {
}
