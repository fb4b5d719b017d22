package com.drabetec.doelsumbangberkah;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist the screens hand it, with one MediaPlayer: an asset from the
 * playlist's folder under assets/, a remote file or a live stream by its url. Screens bind it,
 * drive it with the actions below and follow it through its broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String PREFIX = "com.drabetec.doelsumbangberkah.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";

	private MediaPlayer player;

	private Playlist playlist;

	/**
	 * The item last loaded into the player; null until the first track (idle).
	 */
	private AudioItem currentItem;

	private PlaybackState state = PlaybackState.Stopped;

	/**
	 * A track is prepared, so position and duration can be read.
	 */
	private boolean prepared;

	private boolean bound;

	/**
	 * Stop the service once it is stopped and unbound.
	 */
	private boolean stopSelf;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	} // onCreate

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	} // onDestroy

	/**
	 * Any action binds, START among them.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		bound = true;
		return new ServiceBinder<>(this);
	} // onBind

	@Override
	public void onRebind(Intent intent) {
		bound = true;
	} // onRebind

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		stopIfUnused();
		return true;
	} // onUnbind

	/**
	 * PLAY plays TRACK_INDEX (the playlist's current index when absent); START only creates the
	 * service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			if (playlist != null) {
				play(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", playlist.getCurrentIndex()));
			}
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				playlist.previous();
				playTrack(playlist.getCurrentIndex());
			}
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
				playTrack(playlist.getCurrentIndex());
			}
		}
		return START_NOT_STICKY;
	} // onStartCommand

	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getPrevAction() {
		return ACTION_PREVIOUS;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist just set in line with the player: while a track is active and the
	 * playlist holds it, the playlist points at it and takes the player's state; otherwise its
	 * index is left and it is Stopped.
	 */
	void syncPlaylist() {
		if (playlist != null) {
			int index = isActive() ? playlist.indexOfUri(currentItem.getUri()) : -1;
			if (index != -1) {
				playlist.setCurrentIndex(index);
			}
			playlist.setPlayerState(index != -1 ? state : PlaybackState.Stopped);
		}
	} // syncPlaylist

	/**
	 * Sets the stop-self flag when a screen connects.
	 */
	void configure(boolean stopSelf) {
		this.stopSelf = stopSelf;
	}

	/**
	 * Screens clear the flag before a user's command, so the service outlives them.
	 */
	void setStopSelf(boolean stopSelf) {
		this.stopSelf = stopSelf;
	}

	PlaybackState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/**
	 * Preparing, playing or paused.
	 */
	boolean isActive() {
		return !isStopped();
	}

	/**
	 * Nothing has been loaded yet.
	 */
	boolean isIdle() {
		return currentItem == null;
	}

	boolean hasTrack() {
		return prepared;
	}

	/**
	 * The current item plays from its remote uri.
	 */
	boolean isStreaming() {
		return currentItem != null && !currentItem.isAsset();
	}

	/**
	 * In ms, -1 without a prepared track.
	 */
	int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	/**
	 * In ms, -1 without a prepared track.
	 */
	int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			Intent intent = broadcast("POSITION_CHANGED");
			intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
			sendBroadcast(intent);
		}
	} // seekTo

	AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The current item's title, "" without one.
	 */
	String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	/**
	 * The index's item, when it is the active current track, goes on (resumed if paused); any
	 * other track starts. An invalid index plays the first track.
	 */
	private void play(int index) {
		if (!playlist.isValidIndex(index)) {
			index = 0;
		}
		if (isActive() && AudioItem.isSame(playlist.getItem(index), currentItem)) {
			if (isPaused()) {
				player.start();
				setState(PlaybackState.Playing);
			}
		} else {
			playTrack(index);
		}
	} // play

	/**
	 * Loads the index's track and prepares it; it starts once prepared.
	 */
	private void playTrack(int index) {
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = item;
		prepared = false;
		player.reset();
		sendBroadcast(broadcast("TRACK_CHANGED"));
		Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", item.getTitle());
		sendBroadcast(intent);
		setState(PlaybackState.Preparing);
		try {
			if (item.isAsset()) {
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			player.prepareAsync();
		} catch (IOException e) {
			fail(String.valueOf(e.getMessage()));
		}
	} // playTrack

	private void pause() {
		if (isPlaying()) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	} // pause

	private void stop() {
		player.reset();
		prepared = false;
		setState(PlaybackState.Stopped);
		stopIfUnused();
	} // stop

	private void stopIfUnused() {
		if (stopSelf && !bound && isStopped()) {
			stopSelf();
		}
	} // stopIfUnused

	/**
	 * Stops, then tells the screens; the Stopped broadcast goes first, so the message stays shown.
	 */
	private void fail(String reason) {
		stop();
		Intent intent = broadcast("ERROR");
		intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", "Unable to play " + currentItem.getTitle() + " (" + reason + ")");
		sendBroadcast(intent);
	} // fail

	private void setState(PlaybackState state) {
		this.state = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		Intent intent = broadcast("STATE_CHANGED");
		intent.putExtra(PREFIX + "extra.STATE", state.name());
		sendBroadcast(intent);
	} // setState

	private Intent broadcast(String name) {
		Intent intent = new Intent(PREFIX + "broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		return intent;
	} // broadcast

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		setState(PlaybackState.Playing);
	} // onPrepared

	/**
	 * Goes on as the playlist's repeat mode and play order say, or stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(AdvanceReason.END_OF_TRACK)) {
			playTrack(playlist.getCurrentIndex());
		} else {
			stop();
		}
	} // onCompletion

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("error " + what + ", " + extra);
		return true;
	} // onError

} // AudioService
