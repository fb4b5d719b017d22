package com.drabetec.doelsumbangberkah;

/**
 * Tags read from an audio file. Any value may be null when the file has no such tag.
 */
final class Metadata {
	private static final Metadata EMPTY = new Metadata(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	Metadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * No tags at all.
	 */
	static Metadata empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
