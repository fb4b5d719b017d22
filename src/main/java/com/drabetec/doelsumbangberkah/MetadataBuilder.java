/*
 * Collects an audio file's tags one at a time and passes them to Metadata in a fixed order. Any
 * tag never set stays null, and build may be called at any point.
 */
package com.drabetec.doelsumbangberkah;

/**
 * Collects tags one by one; every setter returns this builder.
 */
final class MetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	MetadataBuilder title(String title) {
		this.title = title;
		return this;
	}

	MetadataBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	MetadataBuilder album(String album) {
		this.album = album;
		return this;
	}

	MetadataBuilder year(String year) {
		this.year = year;
		return this;
	}

	MetadataBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	MetadataBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call makes a new Metadata from the current fields, so setters called later do not
	 * change a Metadata already built.
	 */
	Metadata build() {
		return new Metadata(title, artist, album, year, duration, genre);
	}
}
