/*
 * Shows one playlist of audio tracks as a list with play, pause, seek, shuffle and repeat
 * controls, and plays it through a bound AudioService while downloads go through a bound
 * AudioCacheService. The playlist is built at once from string-array resources, or, when those
 * resources are expandable, it is loaded or expanded by Audio133175_PlaylistManager. That service
 * hands the playlist back through its static setPlaylist/getPlaylist pair plus a broadcast caught
 * by Audio133175PlaylistManagerReceiver. onStart binds both services and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so service calls and broadcasts only
 * act between the two. Shuffle and repeat modes live in named shared preferences, while scroll
 * position and player state live in the activity's own preferences. The track-info flow shows
 * progress dialog 3 first and then info dialog 2, and its text round-trips through the saved
 * instance state.
 */
package com.drabetec.doelsumbangberkah;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio133175 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so every instance shares one factory; onCreate asks it for the "list" style when
	 * configuring the action bar.
	 */
	private static ActionBarStyleFactory styleFactory = new ActionBarStyleFactory();
	static private boolean enabled = true;
	/**
	 * Registered in onStart only while null and unregistered and nulled in onStop, so the activity
	 * never holds two registrations of the same receiver.
	 */
	private Audio133175PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created and executed each time the cache service connects; onStop cancels it and drops the
	 * reference.
	 */
	private LoadTask loadTask;
	/**
	 * Inflated when dialog 2 is first created; onPrepareDialog fills its child views and
	 * onSaveInstanceState reads the scroll offset from it.
	 */
	private View trackInfoView;
	/**
	 * Vertical offset of the description scroller, saved under "TrackInfoScrollY" and reapplied by
	 * a posted scrollTo when dialog 2 is prepared.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the text of dialog 2; setTrackInfo writes them, onPrepareDialog
	 * shows a section only when its string is non-empty, and all of them are saved and restored
	 * with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is fetching. Context-menu group 6 sets it, and postTrackInfo, the
	 * progress dialog's cancel listener, a failed asset open and onDestroy clear it. It is saved
	 * as "GettingTrackInfo" so a recreated activity resumes the lookup.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running lookup started by onPrepareDialog for dialog 3; cancelled from the progress
	 * dialog's cancel listener and from onDestroy.
	 */
	PendingTrackTask pendingTask;
	/**
	 * URI that isNewTrackHtml compares against; restored from and saved to the bundle under
	 * "LastBad7Html". Being volatile, a write from any thread is seen by later reads on the main
	 * thread.
	 */
	volatile String failedUrl;
	/**
	 * Result of Playlist.isExpandable for this activity's track arrays; it gates the reload in
	 * onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateList with a bound service may start track 0; onCreate clears it and
	 * updateList clears it once it has checked.
	 */
	boolean needsListRefresh;
	private boolean retaining;
	/**
	 * List state carried from onRestoreInstanceState to onResume, applied once there and then
	 * nulled.
	 */
	private Parcelable listState;
	/**
	 * The refresh menu item, kept only when needRefreshAction is set; showProgress and
	 * hideProgress swap its action view for a spinner and back.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a showProgress request made before the options menu existed, so
	 * onCreateOptionsMenu can show the spinner once the refresh item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the refresh action belongs in the options menu; set when the playlist is expandable
	 * and saved with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * True while dialog 2 displays track info; onCreate also uses it to request the playlist load
	 * with a max age of 0 instead of a day.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to form playlist indices and subtracted when scrolling to the
	 * current track; it keeps its default of 0 in this class.
	 */
	private int listOffset;
	/**
	 * Replaced by the playlist manager receiver when a load or expand finishes, so it can be null
	 * until then and every use checks for that.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	// Controls
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	// Status display
	String statusText;
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper only in that
	 * case.
	 */
	int themeId = -1;
	// Podcast stream type
	private StreamType streamType = StreamType.STREAM;
	// Status display
	private Toast toast = null;
	// Preferences
	private static final String PREFERENCES_NAME = "com.drabetec.doelsumbangberkah.AudioActivity";
	// Service state management
	AudioService audioService;
	/**
	 * Set from bindService's return in onStart and cleared in onStop or on disconnect.
	 */
	boolean cacheBound;
	AudioCacheService audioCacheService;
	/**
	 * bound and bindRequested together stop onStart from binding twice; onStop unbinds when either
	 * is set, because a bind still in progress also has to be undone.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	private Audio133175AudioServiceReceiver audioServiceReceiver;
	private Audio133175SetRingtoneReceiver setRingtoneReceiver;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean metadataRequested = false;
	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there;
	 * postTrackInfo relies on this when a lookup finishes elsewhere.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;

	/**
	 * On connect it stores the service, clears the pending-bind flag and refreshes the seek bar so
	 * the controls match whatever the service is already playing.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cast assumes the service's binder is a ServiceBinder over an AudioService
			// instance.
			ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>) service;
			audioService = binder.getService();
			bindRequested = false;
			bound = true;
			refreshSeekBar();
		}

		public void onServiceDisconnected(ComponentName arg0)
		{
			audioService = null;
			bindRequested = false;
			bound = false;
		}
	};

	// Class for interacting with the main interface of the service.
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		// The LoadTask is started only here, once the cache service is available; a reconnect
		// starts a fresh one.
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
			audioCacheService = binder.getService();
			cacheBound = true;
			loadTask = new LoadTask(Audio133175.this);
			loadTask.execute();
		}

		public void onServiceDisconnected(ComponentName arg0)
		{
			cacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Hides the current-time label through this runnable. stopProgressUpdates starts it on pause,
	 * and startProgressUpdates stops it and makes the label visible again.
	 */
	ProgressHider progressHider = new ProgressHider(new Runnable()
	{
		public void run()
		{
			timeCurrent.setVisibility(View.GONE);
		}
	});

	/**
	 * Re-enters refreshSeekBar, which posts this runnable again after 1000 ms while the service is
	 * playing, giving a once-a-second update loop that ends when playback stops.
	 */
	Runnable progressRunnable = new Runnable()
	{
		public void run()
		{
			refreshSeekBar();
		}
	};

	/**
	 * Builds the share text for one item. With a title it gives "title (artist, album, year)",
	 * with missing parts and their commas dropped and the parentheses omitted when all three are
	 * empty, then appends the URI for link items. Example: title "Song", artist "A", no album,
	 * year "1999" gives "Song (A, 1999)". With no title it uses the URI alone, and with a null
	 * item the text is empty. The result is always wrapped in the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlaying += " (";
					if (hasArtist)
					{
						nowPlaying += artist;
						if (hasAlbum)
						{
							nowPlaying += ", " + album;
						}
						if (hasYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						nowPlaying += album;
						if (hasYear)
						{
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
	                    nowPlaying += year;
					}
					nowPlaying += ")";
				}
				if (item.isLink())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else
			{
				// No title: the URI stands in, and the link suffix is not added in this branch.
				String fileUrl = item.getUri();
				if (fileUrl != null && fileUrl.length() > 0)
				{
					nowPlaying = item.getUri();
				}
				else
				{
					nowPlaying = "";
				}
			}
		}
		String text = getString(R.string.listening_to, nowPlaying);
		return text;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index yields an
	 * item, the item is not a live stream, and the device is a phone unless the type is a
	 * notification or alarm. The first failing check shows its own toast. On success it hands the
	 * item, playlist folder and ringtone type to SetRingtoneService, whose result broadcasts go to
	 * the registered SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type)
	{
		// Prereq: SD card must be mounted
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				if (item != null)
				{
					// Prereq: not live stream
					if (!item.getType().isLiveStream())
					{
						// Prereq: if this is a ringtone operation on a wifi
						// device, don't do it.
						if (isPhoneDevice() || type != RingtoneManager.TYPE_RINGTONE)
						{
							Intent service = new Intent(this, SetRingtoneService.class);
							service.putExtra("com.drabetec.doelsumbangberkah.SetRingtoneService.AUDIO_ITEM", item);
							service.putExtra("com.drabetec.doelsumbangberkah.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							service.putExtra("com.drabetec.doelsumbangberkah.SetRingtoneService.RINGTONE_TYPE", type);
							startService(service);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						// The type comes from context-menu groups 1 to 3, so getRingtoneTypeName
						// gets one of its three known values here.
						String typeName = getRingtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the age limit as an
	 * extra. onCreate passes 0 while track info is showing or pending, otherwise 86400000 ms (24
	 * hours), and onRestart passes the same 24 hours.
	 */
	private void requestPlaylistLoad(long maxAgeMillisecs)
	{
		Intent service = new Intent("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.action.LOAD", null, this, Audio133175_PlaylistManager.class);
		service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILENAME", "Audio133175_playlist.json");
		service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(service);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist,
	 * then restores the scroll position savePlaybackState stored. If needsListRefresh is set and
	 * both a playlist and the service exist, it may start track 0 and then clears the flag.
	 */
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio133175));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
			if (p != null)
			{
				int listIndex = p.getInt("listIndex", 0);
				int listTop = p.getInt("listTop", 0);
				// Stored index and pixel offset; with nothing stored both default to 0 and the
				// list opens at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsListRefresh && playlist != null && audioService != null)
			{
				boolean sameTracks = playlist.hasSameTracks(audioService.getPlaylist());
				// The && binds first, so this reads idle OR (stopped AND different tracks).
				// Example: a service stopped on these same tracks does not restart at track 0, but
				// an idle service always does.
				if (audioService.isIdle() || audioService.isStopped() && !sameTracks)
				{
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Fills the dialog 2 fields from an item and an optional stream result. A real result adds its
	 * song title after a blank line and a five-line status block; otherwise only the item title
	 * shows. Artist, album and year are always cleared, so those sections stay hidden after this
	 * call.
	 */
	private void setTrackInfo(AudioItem item, PlayResult result)
	{
		// A reference comparison: only the exact object PlayResult.empty() returns counts as the
		// empty result.
		if (result != null && result != PlayResult.empty())
		{
			String newline = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// The status reads online for any non-zero value. The listener lines show current and
			// unique, then peak, max and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item at once, then on the UI thread fills the fields, marks the
	 * info as showing, discards progress dialog 3 and shows dialog 2. removeDialog drops the
	 * managed instance rather than just hiding it.
	 */
	void postTrackInfo(final AudioItem item, final PlayResult result)
	{
		pendingTask = null;
		pendingTrackInfoItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					setTrackInfo(item, result);
					showingTrackInfo = true;
					removeDialog(3);
					showDialog(2);
				}
			});
		}
	}

	/**
	 * Any order other than SHUFFLE, including unknown values, shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder order)
	{
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null)
		{
			switch (order)
			{
			case SEQUENTIAL:
				Drawable offDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				shuffleIcon.setImageDrawable(offDrawable);
				break;
			case SHUFFLE:
				Drawable onDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				shuffleIcon.setImageDrawable(onDrawable);
				break;
			default:
				Drawable unknownDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				shuffleIcon.setImageDrawable(unknownDrawable);
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist first, shuffling it for SHUFFLE, then to the
	 * service's playlist. The service playlist is reshuffled only when its order now differs from
	 * the activity's, and always when the activity has no playlist. The mode is stored under
	 * PLAYLIST_MODE, which getPlayOrder reads back, and a toast appears only when a description is
	 * given, as from the indicator button.
	 */
	private void setShuffleMode(PlayOrder newMode, String description)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE)
			{
				boolean reshuffle = true;
				if (playlist != null)
				{
					reshuffle = !servicePlaylist.hasSameOrder(playlist);
				}
				if (reshuffle)
				{
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(newMode);
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp != null)
		{
			Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0)
		{
			showToast(description);
		}
	}

	/**
	 * Any mode not listed, including unknown values, shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null)
		{
			switch (repeatMode)
			{
			case OFF:
				Drawable offDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				repeatIcon.setImageDrawable(offDrawable);
				break;
			case ONE_TRACK:
				Drawable onDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				repeatIcon.setImageDrawable(onDrawable);
				break;
			case ALL_TRACKS:
				Drawable allDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				repeatIcon.setImageDrawable(allDrawable);
				break;
			default:
				Drawable unknownDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				repeatIcon.setImageDrawable(unknownDrawable);
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the activity playlist when present, updates the icon and
	 * stores it under REPEAT_MODE for getRepeatMode; menu callers pass a null description and get
	 * no toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String description)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp != null)
		{
			Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0)
		{
			showToast(description);
		}
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when the caller reports playing
	 * and the service is playing this activity's tracks; in every other case play shows.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean isPlaying = playing && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file path the
	 * service reports for it exists on disk.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null value never counts as new. failedUrl is only compared here, not updated.
	 */
	private boolean isNewTrackHtml(String uri)
	{
		boolean newTrack = (uri != null && !uri.equals(failedUrl));
		return newTrack;
	}

	/**
	 * Needs the list adapter already set by updateList, since the item is read through it. Without
	 * a service only the playlist index moves. With one, the service gets this playlist, is told
	 * not to stop itself, and receives a play intent for the index; it is then bound if needed, or
	 * the seek bar is refreshed.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setStopSelf(false);
				Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				service.putExtra("com.drabetec.doelsumbangberkah.extra.TRACK_INDEX", index);
				startService(service);
				// Clearing the cached title view makes the next refreshSeekBar call setTrackTitle
				// with the service's now-playing text.
				trackTitleView = null;
				if (!bound)
				{
					bindRequested = true;
					bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Ends by handing the updated playlist to the service, even when the service had none.
	 */
	void syncPlaylist(Playlist updatedPlaylist)
	{
		// When audioService already has a playlist, take over its current
		// track and playback state into the updated playlist.
		if (audioService != null && updatedPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.validate();
				// When the service holds a different playlist object, syncing continues only if
				// the tracks match. The current index is then taken from the service if it still
				// points at the service's current item, otherwise found in the updated playlist by
				// item and then by URI. Example: the service plays URI X and its index no longer
				// matches, so indexOfUri(X) returns 5 and the updated playlist's current index
				// becomes 5; an invalid index leaves it unchanged.
				if (!servicePlaylist.isSame(playlist))
				{
					// If it's not the case that they're both the same playlist,
					// we'll have to skip this synchronization.
					if (!servicePlaylist.hasSameTracks(updatedPlaylist))
					{
						// Different tracks: the service keeps its own playlist and nothing is
						// copied.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem audioServicePlayingItem = audioService.getCurrentItem();
						if (audioServicePlayingItem != null)
						{
							index = updatedPlaylist.indexOf(audioServicePlayingItem);
							if (index == -1)
							{
								index = updatedPlaylist.indexOfUri(audioServicePlayingItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					if (updatedPlaylist.isValidIndex(index))
					{
						updatedPlaylist.setCurrentIndex(index);
					}
				}
				// Runs whenever the service has a playlist, including when it is the same object,
				// so the list reflects the service's player state.
				updatedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(updatedPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Null or empty text is ignored; otherwise the shared toast gets the new text and is shown
	 * again.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their label strings and throws
	 * IllegalArgumentException for any other type.
	 */
	private String getRingtoneTypeName(int type)
	{
		String typeName;
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Looks the view up once and caches it; when the layout has no such view the text is dropped.
	 */
	private void setTimeTotal(String total)
	{
		if (timeTotal == null)
		{
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null)
		{
			timeTotal.setText(total);
		}
	}

	final void setTimeCurrent(String current)
	{
		if (timeCurrent == null)
		{
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null)
		{
			timeCurrent.setText(current);
		}
	}
	
	/**
	 * Builds a playlist with the current order and repeat modes but without track resources,
	 * unlike the local path in onCreate, and hands it to the manager statically before starting
	 * it. The resource ids then travel as extras, with a save requested after expanding. The
	 * spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist()
	{
		Intent service = new Intent("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio133175_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.
				setName("Audio133175/playlist_593733_495624_133175").
				setType(PlaylistType.AUTOMATIC).
				setPlayOrder(getPlayOrder()).
				setRepeatMode(getRepeatMode()).
				setOwnerClass(getClass().getName()).
				build();
		if (playlist != null)
		{
			// Must precede startService, because the manager reads the playlist from this static
			// slot rather than from the intent.
			Audio133175_PlaylistManager.setPlaylist(playlist);
			service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILES_RES_ID", R.array.Audio133175_track_files);
			service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio133175_track_titles);
			service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio133175_track_descriptions);
			service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio133175_track_types);
			service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILENAME", "Audio133175_playlist.json");
			service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(service);
			showProgress();
		}
		else
		{
			// Without a built playlist the list is redrawn with whatever playlist the activity
			// already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the title survives through the
	 * instance state and the receivers can compare against it.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the stored name and defaults to OFF when none is stored; a stored name that is not a
	 * RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp != null)
		{
			mode = RepeatMode.valueOf(sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same pattern as getRepeatMode, with SEQUENTIAL as the default when nothing is stored under
	 * PLAYLIST_MODE.
	 */
	final PlayOrder getPlayOrder()
	{
		PlayOrder order = null;
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp != null)
		{
			order = PlayOrder.valueOf(sp.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null)
		{
			if (playlist != null)
			{
				order = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				order = audioService.getPlayOrder();
			}
			else
			{
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Saves the first visible row and its top edge so updateList can restore the exact scroll.
	 * Example: row 4 scrolled 20 px above the list top stores listIndex 4 and listTop -20. The
	 * player state and current track are stored only when a playlist exists.
	 */
	private void savePlaybackState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View listRow = getListView().getChildAt(0);
		int listTop = (listRow == null) ? 0 : listRow.getTop();
		SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
		if (p != null)
		{
			Editor e = p.edit();
			if (e != null)
			{
				e.putInt("listIndex", listIndex);
				e.putInt("listTop", listTop);
				if (playlist != null)
				{
					e.putString("playerState", playlist.getPlayerState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
	}

	/**
	 * Compares track lists, not objects, so a loaded copy of the same tracks still counts as the
	 * playing playlist.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean isPlayingPlaylist = (audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist()));
		return isPlayingPlaylist;
	}

	/**
	 * Does nothing until the current-time label has been looked up.
	 */
	void startProgressUpdates()
	{
		if (progressHider != null && timeCurrent != null)
		{
			progressHider.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device without
	 * telephony.
	 */
	private boolean isPhoneDevice()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isPhone = (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return isPhone;
	}

	/**
	 * Picks the text in order: the service's now-playing text unless it is the no_track
	 * placeholder, plus the URI for link items; otherwise the playlist's current item; and if both
	 * give nothing, a generic message with the activity's name.
	 */
	private Intent createShareIntent()
	{
		String shareMsg = "";
		if (audioService != null && audioService.hasTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
			{
				shareMsg = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink())
			{
				if (shareMsg.length() > 0)
				{
					shareMsg += " ";
				}
				shareMsg += item.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				shareMsg = getNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (shareMsg.length() == 0)
		{
			shareMsg = getString(R.string.listening_to, ActionBarHelper.getActivityName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		return intent;
	}

	/**
	 * Before the options menu exists the request is only remembered, and onCreateOptionsMenu
	 * replays it.
	 */
	private void showProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}

	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	final void hideProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Always re-finds the seek bar and disables it unless the service is playing this activity's
	 * tracks. A position or duration of -1 shows "0:00". While playing it posts progressRunnable
	 * to run again in one second. The change listener is replaced on every call and seeks the
	 * service only for user drags.
	 */
	final void refreshSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService == null || !isPlayingPlaylist())
			{
				seekBar.setEnabled(false);
			}
			else
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTimeTotal(TimeFormatter.format(duration));
					}
					else
					{
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// Change time played and displayed
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						if (fromUser)
						{
							if (audioService != null)
							{
								audioService.seekTo(progress);
							}
						}
					}

					public void onStartTrackingTouch(SeekBar arg0)
					{
					}

					public void onStopTrackingTouch(SeekBar arg0)
					{
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The static setPlaylist must come before startService, since the save action reads the
	 * playlist from there.
	 */
	final void savePlaylist()
	{
		Intent service = new Intent("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.action.SAVE", null, this, Audio133175_PlaylistManager.class);
		service.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILENAME", "Audio133175_playlist.json");
		Audio133175_PlaylistManager.setPlaylist(playlist);
		startService(service);
	}

	void stopProgressUpdates()
	{
		if (progressHider != null)
		{
			progressHider.start();
		}
	}

	/**
	 * Redraws both indicators from the stored modes, used after a new playlist arrives.
	 */
	void applyPlaylistModes()
	{
		updateShuffleIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityLifecycleLogger.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and plays its current index, or 0 without a playlist.
	 * Prev and next go to the service only while it plays these tracks; otherwise they just move
	 * the local current index and redraw the list. The shuffle box toggles the mode, and the
	 * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int viewId = v.getId();
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					service.putExtra("com.drabetec.doelsumbangberkah.extra.TRACK_INDEX", trackIndex);
					service.putExtra("com.drabetec.doelsumbangberkah.extra.PLAYER_TYPE", 0);
					startService(service);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(service);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(service);
				}

			}
			else if (viewId == R.id.prev)
			{
				// isPlayingPlaylist true implies audioService is non-null, so the service action
				// can be read here.
				if (isPlayingPlaylist())
				{
					Intent service = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(service);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(service);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				if (getPlayOrder() == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the list position and the group id picks the action; the playlist index
	 * is listOffset plus that position. Example: group 3 on position 2 sets index 2 as the alarm
	 * sound. Groups whose feature flag is off still report the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean itemSelectHandled = false;
		int basicItemId = item.getItemId();
		if (basicItemId == -1)
		{
			// This item belongs to the parent activity, don't handle it
			itemSelectHandled = super.onContextItemSelected(item);
		}
		else
		{
			int index = listOffset + basicItemId;
			int groupId = item.getGroupId();
			switch (groupId)
			{
			// Set ringtone
			case 1:
				if (ringtoneEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				itemSelectHandled = true;
				break;
			// Set notification
			case 2:
				if (notificationEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				itemSelectHandled = true;
				break;
			// Set alarm sound
			case 3:
				if (alarmEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				itemSelectHandled = true;
				break;
			// Share
			case 4:
				if (shareEnabled)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String shareMsg = getNowPlayingText(audioItem);
							if (shareMsg.length() == 0)
							{
								shareMsg = getString(R.string.listening_to, ActionBarHelper.getActivityName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				itemSelectHandled = true;
				break;
			// Track info
			case 6:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
					{
						item2.getType().isLiveStream();
						pendingTrackInfoItem = item2;
						// Showing dialog 3 makes onPrepareDialog start the lookup for
						// pendingTrackInfoItem.
						showDialog(3);
					}
				}
				itemSelectHandled = true;
				break;
			// Start caching file in preparation for playback
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						// Only downloadable, non-live items are cached. A bound cache service is
						// called directly; otherwise an intent starts the service with AUTOPLAY
						// true, matching the third download argument.
						if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else
							{
								Intent service = new Intent("com.drabetec.doelsumbangberkah.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								service.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", audioItem.getUri());
								service.putExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", true);
								startService(service);
							}
						}
					}
				}
				itemSelectHandled = true;
				break;
			// Start caching file
			case 12:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
					{
						// Same as group 11, with AUTOPLAY false and a false third argument.
						if (item2.isDownloadable() && !item2.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(item2.getUri(), false, false);
							}
							else
							{
								Intent service = new Intent("com.drabetec.doelsumbangberkah.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								service.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", item2.getUri());
								service.putExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", false);
								startService(service);
							}
						}
					}
				}
				itemSelectHandled = true;
				break;
			// Stop caching file
			case 13:
				// Cancelling needs a bound cache service; without one this does nothing.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem listItem = playlist.getItem(index);
					if (listItem != null)
					{
						audioCacheService.cancelDownload(listItem.getUri());
					}
				}
				itemSelectHandled = true;
				break;
			case 14:
				playTrack(index);
				itemSelectHandled = true;
				break;
			// Play track
			case 15:
				playTrack(index);
				itemSelectHandled = true;
				break;
			// Pause
			case 16:
				// Acts only when the service plays these tracks and the chosen index is the
				// current track, so pausing another row does nothing.
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlayingPlaylist)
					{
						audioService.syncPlaylist();
						audioService.setStopSelf(false);
						Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(service);
					}
				}
				itemSelectHandled = true;
				break;
			// Stop
			case 17:
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlayingPlaylist)
					{
						audioService.syncPlaylist();
						audioService.setStopSelf(false);
						Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(service);
					}
				}
				itemSelectHandled = true;
				break;
			// Reset
			case 18:
				// For the current track the service seeks to 0; in both branches the cached
				// progress for the URI is reset when the cache service is bound, and the list
				// redraws only if something changed.
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					boolean needsListUpdate;
					if (isPlayingPlaylist)
					{
						audioService.syncPlaylist();
						audioService.setStopSelf(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						needsListUpdate = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);
							needsListUpdate = true;
						}
						else
						{
							needsListUpdate = false;
						}
					}
					if (needsListUpdate)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				itemSelectHandled = true;
				break;
			// Delete cache entry
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCache(audioItem.getUri());
						}
						else
						{
							Intent service = new Intent("com.drabetec.doelsumbangberkah.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", audioItem.getUri());
							startService(service);
						}
					}
				}
				itemSelectHandled = true;
				break;
			default:
				itemSelectHandled = super.onContextItemSelected(item);
				break;
			}
		}
		return itemSelectHandled;
	}

	/**
	 * Inflates the controls into their stub, wires click listeners, applies the theme and restores
	 * the bundle. It then waits for the manager's broadcast when the manager is busy, requests a
	 * load for an expandable playlist, or builds the playlist from resources and fills the list at
	 * once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.music_controls);
			// The inflated controls keep the id from their own layout.
			controlStub.setInflatedId(View.NO_ID);
			View controls = controlStub.inflate();
			if (controls == null)
			{
				controlStub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) controls.findViewById(R.id.track_title);
				if (textView != null)
				{
					// ColorParser may throw IllegalArgumentException; the title then keeps its
					// layout color.
					try
					{
						textView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null)
		{
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null)
		{
			repeatIndicator.setOnClickListener(this);
		}
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, styleFactory.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio133175_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			backgroundFrosting.setBackgroundColor(2134061875);
		}
		boolean needsTrackInfoUpdate = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			failedUrl = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending lookup or a showing dialog both mean track info must be brought
			// back, which also forces a fresh playlist load below.
			needsTrackInfoUpdate = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsListRefresh = false;
		if (!Audio133175_PlaylistManager.isLoadingOrExpanding(this))
		{
			boolean isRemote = Playlist.isExpandable(this, R.array.Audio133175_track_types, R.array.Audio133175_track_files);
			playlistExpandable = isRemote;
			if (isRemote)
			{
				needRefreshAction = true;
				// 86400000 ms is 24 hours; when track info is involved the age limit is 0.
				long maxAgeMillisecs = (!(showingTrackInfo || needsTrackInfoUpdate)) ? 86400000L : 0L;
				requestPlaylistLoad(maxAgeMillisecs);
			}
			else
			{
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Audio133175/playlist_593733_495624_133175").
						setTrackResources(this, R.array.Audio133175_track_files, R.array.Audio133175_track_titles, R.array.Audio133175_track_descriptions, R.array.Audio133175_track_types).
						setType(PlaylistType.AUTOMATIC).
						setPlayOrder(getPlayOrder()).
						setRepeatMode(getRepeatMode()).
						setOwnerClass(getClass().getName()).
						build();
				updateList(listView);
			}
		}
		else
		{
			// With a saved bundle these flags were already restored, so they are recomputed only
			// on a first start while the manager is busy.
			if (savedInstanceState == null)
			{
				boolean isRemote = Playlist.isExpandable(this, R.array.Audio133175_track_types, R.array.Audio133175_track_files);
				playlistExpandable = isRemote;
				needRefreshAction = isRemote;
			}
			if (Audio133175_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleLogger.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		MarketHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Each item carries the list position as its id for onContextItemSelected. Track info is added
	 * only when an item exists, ringtone only on phone devices, and the others follow their flags.
	 * An invalid index adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int adjustedPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(adjustedPosition))
		{
			AudioItem item = playlist.getItem(adjustedPosition);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled)
			{
				if (isPhoneDevice())
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box. Dialog 2 wraps trackInfoView, whose contents are set later in
	 * onPrepareDialog. Dialog 3 is an indeterminate progress dialog whose cancel stops a pending
	 * MetadataTask or StreamLoadTask and clears the pending item.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			ProgressDialog progress = (ProgressDialog) dialog;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Dialog.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					if (pendingTask instanceof MetadataTask)
					{
						pendingTask.cancel(true);
						pendingTask = null;
					}
					else
					{
						if (pendingTask instanceof StreamLoadTask)
						{
							pendingTask.cancel(true);
							pendingTask = null;
						}
					}
					pendingTrackInfoItem = null;
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built at menu creation, so its text reflects playback at
	 * that moment. The refresh item is kept only when needRefreshAction is set, and a deferred
	 * spinner request is applied once it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Sharing
		if (shareMenuEnabled)
		{
			MenuItem shareButton = menu.findItem(R.id.share);
			if (shareButton != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareButton.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
			{
				showProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean created = super.onCreateOptionsMenu(menu);
		return created;
	}

	/**
	 * Cancels any lookup, drops the service reference and clears the background image's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityLifecycleLogger.onDestroy(this);
		super.onDestroy();
		// Cancel tasks
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative adjusted position is ignored; otherwise the clicked row plays.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		int adjustedPosition = listOffset + position;
		if (adjustedPosition >= 0)
		{
			playTrack(adjustedPosition);
		}
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Items not handled here fall through to ActionBarHelper and then to the superclass.
	 * Go-to-current scrolls only when the service plays these tracks and is not stopped, returning
	 * at once; every other case shows the no_current_track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(service);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				// A local copy keeps the null check and the later calls on the same reference.
				AudioService service = audioService;
				if (service != null && isPlayingPlaylist() && !service.isStopped())
				{
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		handled = handled ? handled : ActionBarHelper.onOptionsItemSelected(this, item);
		handled = handled ? handled : super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Saving here lets updateList restore the scroll position and playback state after the
	 * activity returns or is rebuilt.
	 */
	@Override
	protected void onPause()
	{
		ActivityLifecycleLogger.onPause(this);
		super.onPause();
		savePlaybackState();
		retaining = false;
	}

	/**
	 * For dialog 2, the title falls back to track_has_no_title, and the artist, album, year,
	 * stream-status and description sections each show their heading, divider and text only when
	 * the field is non-empty. For dialog 3 it starts the lookup chosen by the item's type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						text.setText(trackInfoTitle);
					}
					else
					{
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				View divider;
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				divider = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the dialog has been laid out and
						// the scroller knows its content height.
						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
						{
							scroller.post(new Runnable()
							{
								public void run()
								{
									scroller.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
			}
		}
		else
		{
			if (id == 3)
			{
				AudioItem item = pendingTrackInfoItem;
				if (item != null)
				{
					// For a live stream, a fresh lookup runs only when the URI differs from
					// failedUrl. Otherwise the empty result is posted and the dialog shows just the
					// item's title and description.
					if (item.getType().isLiveStream())
					{
						boolean isNewTrack = isNewTrackHtml(item.getUri());
						if (isNewTrack)
						{
							StreamInfoCallback onComplete = new StreamInfoCallback(this, item);
							StreamInfoTask task = new StreamInfoTask(onComplete);
							pendingTask = task;
							task.execute(item.getUri());
						}
						else
						{
							postTrackInfo(item, PlayResult.empty());
						}
					}
					else
					{
						TrackInfoCallback onComplete = new TrackInfoCallback(this, item);
						// Asset paths are prefixed with the playlist folder when one is set.
						// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3".
						if (item.isAsset())
						{
							MetadataTask task = new MetadataTask(onComplete);
							pendingTask = task;
							try
							{
								AssetFileDescriptor afd;
								String audioFile = item.getUri();
								String folderName = playlist != null ? playlist.getFolder() : null;
								if (folderName != null && !"".equals(folderName))
								{
									audioFile = folderName + "/" + audioFile;
								}
								afd = getAssets().openFd(audioFile);
								task.execute(new AssetFileDescriptor[] { afd });
							}
							catch (IOException e1)
							{
								// When the asset cannot be opened, the dialog is still shown,
								// with the track's title and description.
								e1.printStackTrace();
								pendingTask = null;
								pendingTrackInfoItem = null;
								if (handler != null)
								{
									handler.post(new Runnable()
									{
										public void run()
										{
											onComplete.onMetadataLoaded(null);
										}
									});
								}
							}
						}
						else
						{
							// Items that are neither live streams nor assets are read by URI
							// through a StreamLoadTask.
							StreamLoadTask task = new StreamLoadTask(onComplete);
							pendingTask = task;
							task.execute(item.getUri());
						}
					}
				}
				else
				{
					// No pending item, for example after a cancel, so the progress dialog is
					// removed on a later pass of the UI loop instead of during its own
					// preparation.
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							public void run()
							{
								removeDialog(3);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null)
		{
			SubMenu submenu = shuffleMode.getSubMenu();
			if (submenu != null)
			{
				PlayOrder mode = getPlayOrder();
				MenuItem item = submenu.findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null)
		{
			SubMenu submenu = repeatMode.getSubMenu();
			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode)
				{
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = submenu.findItem(itemId);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}
		boolean prepared = super.onPrepareOptionsMenu(menu);
		return prepared;
	}

	/**
	 * Only for expandable playlists: an EXPANDED status expands again, and a SAVED status reloads
	 * the saved file with a 24-hour age limit.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityLifecycleLogger.onRestart();
			PlaylistStatus status = Audio133175_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAgeMillisecs = 86400000L;
				requestPlaylistLoad(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleLogger.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys here mirror those read in onCreate, and the scroll offset is read from the live
	 * dialog view only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", failedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless a bind exists or is pending, binds the cache service and
	 * keeps bindService's result as cacheBound. It registers the three receivers with
	 * CATEGORY_DEFAULT and refreshes the seek bar.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityLifecycleLogger.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		if (!bound && !bindRequested)
		{
			bindRequested = true;
			Intent service = new Intent("com.drabetec.doelsumbangberkah.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.drabetec.doelsumbangberkah.extra.PLAYER_TYPE", 0);
			bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound)
		{
			cacheBound = bindService(new Intent("com.drabetec.doelsumbangberkah.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.drabetec.doelsumbangberkah.broadcast.STATE_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.POSITION_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.TRACK_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio133175AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.drabetec.doelsumbangberkah.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.drabetec.doelsumbangberkah.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio133175SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio133175PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the load, unbinds, unregisters and drops cached views so the next start looks them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistExpandable)
		{
			if (!Audio133175_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		if (bound || bindRequested)
		{
			unbindService(audioServiceConnection);
			bound = false;
			bindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityLifecycleLogger.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
