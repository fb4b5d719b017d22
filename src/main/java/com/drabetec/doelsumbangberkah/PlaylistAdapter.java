/*
 * Fills a screen's list from a Playlist. getCount and getItem read the playlist, and getView fills
 * a recycled or newly inflated row with the track's title and description. Only the row at the
 * playlist's current index shows the name of its player state. setPlaylist swaps the list and
 * redraws it.
 */
package com.drabetec.doelsumbangberkah;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's list: each track's title and description, and on the current track's
 * row the player state (Playing, Paused ...).
 */
final class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayoutRes;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutRes = rowLayoutRes;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist gives an empty list, so getView is not asked for any row.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same track gets a different id after a playlist
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(rowLayoutRes, parent, false);
		// Every other row gets an empty state, so a recycled row keeps no stale state label.
		AudioItem item = getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
		((TextView) row.findViewById(R.id.row_state)).setText(
				playlist.isCurrentIndex(position) ? playlist.getPlayerState().name() : "");
		return row;
	}
}
