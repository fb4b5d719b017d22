/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * reporting each outcome by broadcast and by a status string kept in shared preferences. LOAD
 * reads a PlaylistFile, checks its age and publishes the result in the static currentPlaylist.
 * EXPAND builds a new playlist from currentPlaylist plus tracks from string-array resources, and
 * may go on to save it. SAVE writes currentPlaylist. Other components poll the persisted status
 * through readStatus and fetch results with getPlaylist. A CANCEL request is acted on in
 * onStartCommand on the main thread, which flags the running job through volatile fields and stops
 * the service.
 */
package com.drabetec.doelsumbangberkah;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio133172_PlaylistManager extends IntentService {

    /**
     * Shared by every instance in the process, so a playlist loaded by one service run stays
     * available to later EXPAND and SAVE requests and to getPlaylist callers.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the value last written by setStatus; broadcastError and the NOT_LOADED broadcast
     * read it for their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL start request and never cleared, so it holds for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    public Audio133172_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Audio133172_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status persisted by setStatus and returns UNKNOWN when nothing has been stored.
     * The stored string goes through valueOf, so it must be the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PM_PREFS,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PM_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(PM_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a LOAD or EXPAND request is running, since each of those handlers sets its state
     * first.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
            return true;
        else
            return false;
    }

    /**
     * True during a save or an expansion; an EXPAND request can end in a save when asked.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
            return true;
        else
            return false;
    }

    /**
     * Lets callers seed the shared playlist that EXPAND and SAVE requests work on.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only when the file loads and is fresh. Otherwise it returns null and
     * records the reason as STALE, NOT_FOUND or ERROR_LOADING, or leaves the status at LOADING
     * when the store reports isFinished or hasError.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        // Kept in a field so that a cancel in onStartCommand or onDestroy can reach the running
        // load through cancelState.
        store = new PlaylistFile();

        if (store != null) {
            try {

                // Taken before the load, so the age is measured from when the request began.
                long now = System.currentTimeMillis();
                store.load(this, filename);

                if (!store.isFinished()) {
                    if (!store.hasError()) {
                        long age = now - store.lastModified;
                        // A maxAgeMillisecs of zero or less turns the check off. A negative age,
                        // from a modification time later than now, counts as stale. With the
                        // default of one day (86,400,000 ms), a file written 25 hours earlier has
                        // an age of 90,000,000 ms and ends as STALE with a null playlist.
                        if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                            // Playlist is stale.
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = store.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    }
                }

            } catch (FileNotFoundException fnfe) {
                // This catch comes before the IOException catch because FileNotFoundException is a
                // subclass of IOException; a missing file is therefore reported as NOT_FOUND, not
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and ends as ERROR_SAVING with
     * an error broadcast. An IOException from save ends the same way, because failed stays true.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean failed = true;

        if (playlist != null
                && (filename != null && !"".equals(filename))) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces any store left by a load, so a later cancel targets this save.
            store = new PlaylistFile(playlist);

            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Cleared only after save returns, so the SAVED status and broadcast are never
                    // sent after a failed write.
                    failed = false;
                    Intent broadcast = new Intent();
                    broadcast.setAction(BCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If there was a failure, update status and broadcast accordingly.
        if (failed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    // Keeps the status in this instance and in the shared preferences.
    private void setStatus(PlaylistStatus status) {
        // The field has to be set before broadcastError runs, because that method reads it for the
        // status extra.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PM_PREFS,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PM_STATUS_KEY, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Null arguments are left out of the broadcast rather than sent as null extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BCAST_PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the store is left alone so a write in progress can complete.
        // Otherwise a load or save that is still running is flagged as cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isLoading() || store.isSaving())
                    store.cancelState = CancelState.CANCELLED;
            }
        }

        if (expander != null) {
            // Only an expander that is still working or waiting to work is cancelled.
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if code calls {@link android.content.Context#startService(Intent)} multiple times,
     * then the service will handle each request, one at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before anything else, so pollers see the request as soon as it
                // starts.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Defaults to one day when the extra is missing.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        AlarmManager.INTERVAL_DAY);
                Playlist playlist = null;

                if (filename != null && !"".equals(filename)) {

                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // The load counts as cancelled when a CANCEL arrived, when the store reports
                    // finished, or when an expander left from an earlier request was cancelled.
                    // Any of these gives CANCELLED_LOADING instead of a loaded or not-loaded
                    // broadcast.
                    if (!cancelled
                            && (store == null || !store.isFinished())
                            && (expander == null || !expander.isCancelled())
                            ) {
                        if (playlist != null) {

                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the broadcast goes out, so a
                                // receiver calling getPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Sent for a stale or unreadable file; the status extra tells which.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Snapshot of the shared playlist for this request.
                Playlist source = currentPlaylist;

                // Without a current playlist there is nothing to expand, so the request ends as
                // ERROR_EXPANDING with neither a filename nor an id in the broadcast.
                if (source != null) {
                    String playlistId = source.getId();

                    // Each id must name a string-array resource. getStringArray throws
                    // Resources.NotFoundException for an id that does not, including the default
                    // 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean saveAfterExpanding = false;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // The flag is read unless the filename is exactly empty. A null filename still
                    // reads it, and savePlaylist then ends as ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A CANCEL that came before the build started ends the request here, without
                    // creating an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {

                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so that onStartCommand and onDestroy can cancel
                            // it while build runs.
                            expander = new PlaylistExpander(source.getId(),
                                    source.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The new playlist keeps the source's id, title, description,
                                // tracks, properties and metadata, and adds the tracks described
                                // by the four resource arrays.
                                playlist = expander.setDescription(source.getDescription())
                                        .setTracks(source.getTracks())
                                        .setProperties(source.getProperties())
                                        .setMetadata(source.getMetadata())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // If cancelled, set status and broadcast cancellation.
                    if (expander != null && expander.isCancelled()) {
                        // A cancel that arrived while the playlist was being built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // Broadcast that the playlist was expanded.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers reading getPlaylist see
                            // the expanded playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // Save it if requested.
                        if (saveAfterExpanding) {
                            // The SAVED or ERROR_SAVING outcome follows the EXPANDED broadcast, so
                            // listeners see both in that order.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when resources were unavailable or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well because savePlaylist sets SAVING only once its inputs are
                // valid; pollers see SAVING even when the save fails at once.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // No action: consume start request, but nothing else
                // (stopSelf will be called when service is processed in
                // onStartCommand).
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Exception to the logic in onHandleIntent: If action
            // is cancel, quit regardless of how many start calls
            // might be awaiting processing.
            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs on the main thread before the intent is queued, so these
                // writes reach a job already running on the worker thread.
                cancelled = true;
                if (store != null) {
                    store.cancelState = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf with no start id ends the service even while other start ids are
                // outstanding; onDestroy then runs its own cancellation checks.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still handed to IntentService for queuing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Names the preferences file that holds the persisted status under PM_STATUS_KEY.
     */
    private static final String PM_PREFS = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager";
    private static final String PM_STATUS_KEY = "STATUS";

    /**
     * Action strings carry this class's own prefix, while the extra keys below use a prefix
     * without it.
     */
    private static final String ACTION_LOAD = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions that receivers filter on; each is sent with CATEGORY_DEFAULT.
     */
    private static final String BCAST_PLAYLIST_LOADED = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_PLAYLIST_EXPANDED = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BCAST_PLAYLIST_SAVED = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BCAST_PLAYLIST_ERROR = "com.drabetec.doelsumbangberkah.Audio133172.PlaylistManager.broadcast.ERROR";
}
