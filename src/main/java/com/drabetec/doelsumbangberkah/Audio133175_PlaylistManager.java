package com.drabetec.doelsumbangberkah;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages an {@link Playlist}, asynchronously. The following operations are supported:
 * <ul type="disc">
 * <li>Loading a {@link Playlist} from local storage</li>
 * <li>Expanding a {@link Playlist} - generating all the track details from the array resources</li>
 * <li>Saving a {@link Playlist} to local storage as a {@link PlaylistFile}</li>
 * </ul>
 */
public class Audio133175_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.action.";

	/**
	 * Action for loading a playlist in the {@link Audio133175_PlaylistManager} service
	 */
	public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "LOAD";

	/**
	 * Action for expanding the current playlist in the {@link Audio133175_PlaylistManager} service
	 */
	public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "EXPAND";

	/**
	 * Action for saving the current playlist in the {@link Audio133175_PlaylistManager} service
	 */
	public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "SAVE";

	/**
	 * Action for cancelling one or more operations, in the {@link Audio133175_PlaylistManager} service
	 */
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	private static final String BROADCAST_PREFIX = "com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.";

	/**
	 * Broadcast Action : A playlist has been loaded via an {@link Audio133175_PlaylistManager#ACTION_LOAD_PLAYLIST} intent
	 */
	public static final String INTENT_PLAYLIST_LOADED        = BROADCAST_PREFIX + "PLAYLIST_LOADED";

	/**
	 * Broadcast Action : A playlist has not been loaded via an {@link Audio133175_PlaylistManager#ACTION_LOAD_PLAYLIST} intent
	 */
	public static final String INTENT_PLAYLIST_NOT_LOADED    = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast Action : A playlist has been expanded via an {@link Audio133175_PlaylistManager#ACTION_EXPAND_PLAYLIST} intent
	 */
	public static final String INTENT_PLAYLIST_EXPANDED      = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	/**
	 * Broadcast Action : A playlist has been successfully saved via an {@link Audio133175_PlaylistManager#ACTION_SAVE_PLAYLIST} intent
	 */
	public static final String INTENT_PLAYLIST_SAVED         = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	/**
	 * Broadcast Action : An operation failed. Accompanying intent extras provide more detail
	 */
	public static final String INTENT_ERROR                  = BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.";

	/**
	 * <strong>Input/Output</strong>&nbsp;&nbsp;-&nbsp;String : The filename of the {@code Playlist} to load or save
	 */
	public static final String EXTRA_FILENAME            = EXTRA_PREFIX + "FILENAME";

	/**
	 * <strong>Output</strong>&nbsp;&nbsp;-&nbsp;String (optional) : The unique identifier of a {@code Playlist}
	 */
	public static final String EXTRA_PLAYLIST_ID         = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * <strong>Input</strong>&nbsp;&nbsp;-&nbsp;Resource String Array Id : The track files of a {@code Playlist}
	 */
	public static final String EXTRA_FILES_RES_ID             = EXTRA_PREFIX + "FILES_RES_ID";

	/**
	 * <strong>Input</strong>&nbsp;&nbsp;-&nbsp;Resource String Array Id : The track titles of a {@code Playlist}
	 */
	public static final String EXTRA_TITLES_RES_ID            = EXTRA_PREFIX + "TITLES_RES_ID";

	/**
	 * <strong>Input</strong>&nbsp;&nbsp;-&nbsp;Resource String Array Id : The track descriptions of a {@code Playlist}
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID      = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	/**
	 * <strong>Input</strong>&nbsp;&nbsp;-&nbsp;Resource String Array Id : The track types of a {@code Playlist}
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID          = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/**
	 * <strong>Output</strong>&nbsp;&nbsp;-&nbsp;String : One of the {@link PlaylistStatus} values
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * <strong>Input&nbsp;-&nbsp;Optional</strong> : Maximum age in milliseconds of a saved {@code PlaylistFile}. An older
	 * file is reported as stale and not loaded. A value of zero or less disables the check
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS   = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	/**
	 * <strong>Input - Optional</strong> : Flag indicating if an {@code ACTION_EXPAND_PLAYLIST} operation should save
	 * the {@code Playlist} to file afterwards
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String PREFERENCES_FILENAME = "com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager";

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // Initial state

	/**
	 * Static so the playlist outlives this service instance between intents and can be read by
	 * other components through getPlaylist.
	 */
	private static Playlist currentPlaylist;


	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile,
	 * like the fields above.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates the playlist manager service
	 */
	public Audio133175_PlaylistManager() {
		// Name of the worker thread that runs onHandleIntent, one intent at a time.
		super("Audio133175_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// The status is persisted in the SharedPreferences so that other components can read it
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = ctx.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			// The stored string must be a PlaylistStatus name; valueOf throws
			// IllegalArgumentException for any other value.
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day (86,400,000 ms) when the extra is absent.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist pl = loadPlaylist(filename, maxAge);
					// Checks the service flag and the file and expander states, since a cancel may
					// arrive while the file is being read.
					if (cancelled || (playlistFile != null && playlistFile.isFinished()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (pl != null) {
						if (pl != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(INTENT_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers calling getPlaylist see the
							// new playlist.
							currentPlaylist = pl;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(INTENT_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind: STALE, NOT_FOUND,
						// ERROR_LOADING or LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist pl = null;
				// Snapshot of the static field, so a setPlaylist call during expansion does
				// not affect this run.
				Playlist origPlaylist = currentPlaylist;
				String id = null;
				if (origPlaylist != null) {
					id = origPlaylist.getId();
					// Zero is the default when the extra is missing; getStringArray throws
					// Resources.NotFoundException for an id that does not exist.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean savePlaylist = false;
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename)) savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.getId());
						return;
					} else if (origPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getTitle());
							if (playlistExpander != null) {
								String[] files = res.getStringArray(files_res_id);
								String[] titles = res.getStringArray(titles_res_id);
								String[] descriptions = res.getStringArray(descriptions_res_id);
								String[] trackTypes = res.getStringArray(track_types_res_id);
								pl = playlistExpander.setTracks(origPlaylist.getTracks()).setDescription(origPlaylist.getDescription())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
							}
						}
					}
					// Checked after expand returns, so a cancel during expansion discards the
					// result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (pl != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(INTENT_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
							sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast, so status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (savePlaylist) {
							savePlaylist(pl, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// A null current playlist or a missing filename ends in ERROR_SAVING and an error
				// broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {

			}
		}
	}


	/**
	 * Must run before broadcastError, which puts the current status into its intent.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows and readStatus in a receiver sees it.
				editor.commit();
			}
		}
	}

	private void broadcastError(String fn, String plid) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(INTENT_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fn != null) broadcastIntent.putExtra(EXTRA_FILENAME, fn);
		if (plid != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, plid);
		sendBroadcast(broadcastIntent);
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist pl = null;

		playlistFile = new PlaylistFile();

		if (playlistFile != null) {
			try {
				// Taken before the read, so time spent reading does not count toward the file's
				// age.
				final long currentTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A failed read returns without updating status, so the caller's NOT_LOADED
				// broadcast then carries LOADING.
				if (playlistFile.isFinished() || playlistFile.hasError()) return null;
				final long age = currentTime - playlistFile.lastModified;
				// A negative age means the saved timestamp is in the future and counts as stale.
				// With the one-day default, a file saved 2 hours ago (7,200,000 ms) is fresh, one
				// saved 25 hours ago (90,000,000 ms) is stale.
				if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
					pl = playlistFile.toPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
				} else {
					updateStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}

	private void savePlaylist(Playlist pl, String filename) {
		if ((pl != null) && (filename != null) && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(pl);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(INTENT_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				// Skips the error status and broadcast at the end of the method.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the file is not marked cancelled, so a write under way is not cut
		// short by the service being destroyed.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
				playlistFile.cancelState = CancelState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Only ever set here, so the flag stays set for the rest of this service instance
				// and later load or expand intents report as cancelled.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.cancelState = CancelState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service runs onDestroy, which cancels running work; an
				// IntentService also drops intents still in its queue.
				stopSelf();
			}
		}
		// The cancel intent is still queued, but onHandleIntent does nothing for ACTION_CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

}
