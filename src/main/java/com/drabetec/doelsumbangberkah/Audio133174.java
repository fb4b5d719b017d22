/*
 * Lists one fixed playlist and controls playback by sending start intents to AudioService. onStart
 * binds AudioService and AudioCacheService and onStop unbinds them. An expandable playlist is
 * fetched through Audio133174_PlaylistManager: the activity loads it, expands it when loading
 * fails, and saves it on stop. PlaylistManagerReceiver then swaps the result in, syncs it into the
 * service and refreshes the list. AudioServiceReceiver keeps the seek bar, times, title and
 * play/pause buttons current, but only while isSeekable holds. Track info runs from the context
 * menu through a progress dialog, a background task and a callback that fills the info fields and
 * opens the metadata dialog, and the bundle carries that state across recreation.
 */
package com.drabetec.doelsumbangberkah;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import java.io.IOException;

/**
 * List screen for one fixed playlist. It shows the tracks and drives AudioService through start
 * intents. Repeat and shuffle modes are kept in the shared "AudioActivity" preferences, so they
 * outlast this instance. When the playlist is expandable it is loaded or expanded by
 * Audio133174_PlaylistManager and arrives back by broadcast; otherwise it is built directly from
 * the resource arrays.
 */
public class Audio133174 extends SherlockListActivity implements View.OnClickListener {

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * Group ids tag context-menu items by the action they start, and the item id carries the list
	 * row. onContextItemSelected switches on the group. onCreateContextMenu adds items in the
	 * track-info, ringtone, notification, alarm and share groups.
	 */
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_PROGRESSIVE = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PODCAST_PLAY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_REWIND = 18;
	private static final int GROUP_DELETE_CACHE = 19;

	// Dialogs
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Dialog ids passed to showDialog. DIALOG_GET_METADATA is the indeterminate progress dialog
	 * shown while a track's info is fetched. DIALOG_SHOW_METADATA is the result dialog that
	 * replaces it.
	 */
	private static final int DIALOG_SHOW_METADATA = 2;
	private static final int DIALOG_GET_METADATA = 3;

	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000. It is passed as the maximum age
	 * of the saved playlist file when loading.
	 */
	private static final long DAY_MILLI = 86400000L;

	/**
	 * Shared by every instance. onCreate asks it for the "list" action bar style.
	 */
	private static ActionBarStyleFactory styleHelper = new ActionBarStyleFactory();

	/**
	 * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it is later used
	 * to name the screen in share text.
	 */
	int themeId = -1;

	/**
	 * Private and never reassigned in this class, so getDefaultFlag always returns true.
	 */
	private static boolean defaultFlag = true;

	/**
	 * Null until a connection delivers the bound service, and reset to null in onDestroy. Callers
	 * check it for null before use.
	 */
	AudioService audioService;
	
	/**
	 * Only written here by clearPlaylistLoader, which sets it to null.
	 */
	CacheStore playlistLoader;

	/**
	 * Backs the list adapter and is the playlist handed to the service. It stays null until
	 * onCreate builds it or a PlaylistManager broadcast delivers it.
	 */
	Playlist playlist;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private StreamType preferredStreamType = StreamType.STREAM;

	/**
	 * One Toast is reused, so rapid mode toggles replace its text instead of queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * bindRequested marks a bind in flight before the connection arrives, so onStart and playTrack
	 * do not bind twice. onStop unbinds when either flag is set and clears both.
	 */
	boolean audioServiceBound = false;
	private boolean bindRequested = false;

	/**
	 * onStop unbinds the cache connection only when this flag is set, which onStart sets together
	 * with the bind call.
	 */
	private boolean cacheBindRequested = false;

	/**
	 * Looked up lazily. updatePlayButtons makes exactly one of play and pause visible at a time.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Set by onRetainNonConfigurationInstance and cleared again by the next onPause.
	 */
	private boolean configChanging;
	/**
	 * Added to adapter rows to get playlist indexes and subtracted when selecting a row. It is
	 * private and never assigned here, so it stays 0 and rows map one to one onto playlist
	 * indexes.
	 */
	private int listOffset;

	/**
	 * Set when the playlist is expandable. It decides whether onCreateOptionsMenu keeps the
	 * refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * A request to show the refresh spinner once the menu exists. onCreateOptionsMenu honours it,
	 * and it is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * When true, the next updateListView with a bound service may start track 0. That call then
	 * clears the flag.
	 */
	boolean playOnConnect;
	/**
	 * Null while the menu is not yet created or when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;

	private ImageView backgroundImage;

	private TextView trackTitleView;

	/**
	 * The current-time text, looked up lazily by setTimeText. stopProgressBlink makes it visible
	 * again after blinking.
	 */
	TextView blinkView;

	private TextView totalTimeView;

	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	/**
	 * Re-fetched on every updateControls and nulled in onStop, so a stale view is never reused.
	 */
	SeekBar seekBar;

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper. Results from
	 * background tasks are posted through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * True when the track resources need expanding. It decides between the manager path and
	 * building the playlist directly, and it is saved across recreation.
	 */
	private boolean playlistExpandable;

	/**
	 * List scroll state written in onSaveInstanceState and read in onRestoreInstanceState.
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * True while the metadata dialog is up, and cleared by InfoDialogListener. onPrepareDialog
	 * refills the dialog only while it is true, and it survives recreation through the bundle.
	 */
	boolean infoDialogShowing;

	/**
	 * Inflated by onCreateDialog for the metadata dialog. It is kept so onPrepareDialog and
	 * onSaveInstanceState can reach its fields.
	 */
	private View trackInfoView;

	/**
	 * Vertical scroll offset of the info dialog. It is saved while the dialog shows, restored by
	 * InfoScrollRunnable and reset to 0 for each new result.
	 */
	int infoScrollY;

	/**
	 * The info fields are filled by TagsCallback or fillTrackInfo and read by onPrepareDialog.
	 * Empty or null sections are hidden there.
	 */
	String infoTitle;

	String infoAlbum;

	String infoArtist;

	String infoYear;

	String infoComment;

	String infoDescription;

	/**
	 * The item whose info is requested or being fetched. It is non-null only between the
	 * context-menu choice and the callback or cancel, and a saved value restarts the fetch after
	 * recreation.
	 */
	AudioItem pendingItem;

	/**
	 * The last stream url whose status lookup failed with code -3 or -1, and isNewHtml skips
	 * lookups for it. It is volatile, so a write made on another thread is seen by the UI thread.
	 */
	volatile String failedUrl;
	
	/**
	 * Non-null only while bound. Download, cancel, delete and rewind call it directly, and all but
	 * cancel fall back to intents without it.
	 */
	AudioCacheService cacheService;
	
	boolean cacheServiceBound;

	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * The running metadata or status task. A dialog cancel and onDestroy cancel it.
	 */
	PendingTrackTask infoTask;
	
	boolean blinkState = false;

	/**
	 * Records the display rotation read in onCreate. -1 means the display was unavailable.
	 */
	private int displayRotation = -1;

	/**
	 * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound. The service
	 * gets the item, the playlist folder and the RingtoneManager type as extras. Each refusal
	 * shows a long toast: no mounted external storage, no playlist, an invalid index, a live
	 * stream, or a ringtone request without phone service.
	 */
	private void setAsSound(int listIndex, int type) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				// An out-of-range index becomes null here, so it ends in the could-not-get-item
				// toast instead of an exception.
				AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex)
						: null;

				if (item != null) {
					PlayerType playerType = item.getType();

					if (playerType.isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean hasPhoneService = hasPhoneService();

						// Notification and alarm sounds pass without phone service; only a
						// ringtone needs it. Example: a device whose TelephonyManager reports
						// PHONE_TYPE_NONE can set an alarm sound but not a ringtone.
						if (hasPhoneService || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.drabetec.doelsumbangberkah.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra(
									"com.drabetec.doelsumbangberkah.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.drabetec.doelsumbangberkah.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}

	} // setAsSound

	/**
	 * Asks the manager to read the saved playlist file, with expiredMilli as its maximum age.
	 * onCreate passes a day, or 0 when track info is being restored, and onRestart passes a day.
	 * The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
	 * expandPlaylist.
	 */
	private void loadPlaylist(final long expiredMilli) {
		Intent intent = new Intent(
				"com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.action.LOAD", null,
				this, Audio133174_PlaylistManager.class);
		intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILENAME", "Audio133174_playlist.json");
		intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", expiredMilli);
		startService(intent);

	} // loadPlaylist

	/**
	 * On the first call it creates the adapter; later calls only swap the playlist into it. It
	 * then restores the scroll place savePosition wrote, defaulting to row 0 at offset 0, and may
	 * start playback once playOnConnect is set.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio133174));
				
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences options = getPreferences(MODE_PRIVATE);
			if (options != null) {
				int listIndex = options.getInt("listIndex", 0);
				int listTop = options.getInt("listTop", 0);

				// Uses getListView() rather than the parameter, which is only tested for null.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Runs only when a playlist and a bound service both exist. The flag is cleared either
			// way, so playback is considered once per request.
			if (playOnConnect && playlist != null
					&& audioService != null) {
				boolean isEqual = playlist.hasSameTracks(audioService.getPlaylist());

				// Starts track 0 when the service is idle, or when it is active with different
				// tracks. Example: if the service already plays these same tracks, nothing
				// restarts and playback continues.
				if (audioService.isIdle() || (audioService.isActive() && !isEqual)) {
					playTrack(0);
				}

				playOnConnect = false;
			}
			
		} // if

	} // updateListView

	/**
	 * Clears the task and pending item first, so a late cancel finds nothing to stop. The display
	 * work is posted to the handler, so it runs on the handler's thread whatever thread the
	 * callback came from.
	 */
	private void postTrackInfo(AudioItem item, PlayResult playResult) {
		this.infoTask = null;
		this.pendingItem = null;

		if (handler != null) {
			handler.post(new Audio133174ShowTrackRunnable(this, item, playResult));
		}

	} // postTrackInfo

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlayOrder shuffleMode) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	} // updateShuffleIcon

	/**
	 * Applies the order to the local playlist, reshuffling it when shuffle turns on, and then to
	 * the service's playlist. It then updates the icon, stores the name under PLAYLIST_MODE and
	 * toasts a non-empty message.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist()
				: null);
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				// When the service's order already matches the freshly shuffled local one, it is
				// left as is so both stay in step. Otherwise it is shuffled on its own. Without a
				// local playlist a match is assumed, so nothing is reshuffled.
				boolean isSame = (playlist != null ? audioPlaylist
						.hasSameOrder(playlist) : true);
				if (!isSame) {
					audioPlaylist.shuffle();
				} else {
					// Leave shuffle as is
				}
			}
		}

		updateShuffleIcon(playOrder);

		// getShuffleMode reads this key, so the stored value decides onClick's next toggle, the
		// checked menu item and the modes applied to loaded playlists.
		SharedPreferences options = getSharedPreferences("com.drabetec.doelsumbangberkah.AudioActivity",
				MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor editor = options.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}

	} // setShuffleMode

	/**
	 * Any mode other than ONE_TRACK and ALL_TRACKS shows the off icon.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (repeatMode) {
			case OFF:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	} // updateRepeatIcon

	/**
	 * Pushes the mode to the service and the local playlist, updates the icon, stores the name
	 * under REPEAT_MODE and toasts a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences options = getSharedPreferences("com.drabetec.doelsumbangberkah.AudioActivity",
				MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor editor = options.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}

	} // setRepeatMode

	/**
	 * Pause is visible and play hidden only when playing and the service holds these tracks.
	 * Example: the service plays a different playlist, so isSeekable is false and play stays
	 * visible even while audio runs.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean isStreaming = (isPlaying && isSeekable());

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (isStreaming) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);

		}

		if (this.pauseButton != null) {
			if (isStreaming) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	} // updatePlayButtons

	/**
	 * Makes position the current index, then, when the adapter has an item there and the service
	 * is bound, gives the service this playlist, syncs it and sends the play action with
	 * TRACK_INDEX. It assumes the adapter is already set, since getListAdapter is not
	 * null-checked.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(
				position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setStopSelf(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			playIntent.putExtra("com.drabetec.doelsumbangberkah.extra.TRACK_INDEX", position);

			startService(playIntent);

			// Nulling the cached title view makes updateControls refetch it and show the service's
			// now-playing text.
			this.trackTitleView = null;

			// When already bound the controls refresh at once. Otherwise a bind is made with the
			// same intent, and bindRequested stops onStart from binding a second time.
			if (!audioServiceBound) {
				bindRequested = true;

				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}

		} // if

	} // playTrack

	/**
	 * Empty or null messages are ignored. The single toast is created on first use and then only
	 * retexted.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	} // showToast

	/**
	 * Maps RingtoneManager types to display names for the setAsSound toasts. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String result = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	} // getSoundTypeName

	/**
	 * Looked up lazily; nothing happens when the view is missing.
	 */
	private void setTotalTime(String time) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (this.totalTimeView != null) {
			this.totalTimeView.setText(time);
		}
	} // setTotalTime

	/**
	 * Package-visible so the helper runnables and the receiver can write the elapsed time.
	 */
	final void setTimeText(String time) {
		if (this.blinkView == null) {
			this.blinkView = (TextView) findViewById(R.id.time_current);
		}

		if (this.blinkView != null) {
			this.blinkView.setText(time);
		}
	} // setTimeText

	/**
	 * Builds an empty automatic playlist carrying the saved modes and this class name. The manager
	 * is asked to fill it from the four track resource arrays and save it afterwards. The spinner
	 * shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it. If build returns
	 * null, a toast appears and the list redraws with whatever playlist is held.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio133174_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this).setName("Audio133174/playlist_593733_495624_133174")
				.setType(PlaylistType.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName()).build();

		if (playlist != null) {
			// The intent carries only resource ids, so the playlist object is handed over through
			// this static setter before the service starts.
			Audio133174_PlaylistManager.setPlaylist(playlist);

			intent.putExtra(
					"com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio133174_track_files);
			intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio133174_track_titles);
			intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio133174_track_descriptions);
			intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio133174_track_types);
			intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILENAME",
					"Audio133174_playlist.json");

			intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}

	} // expandPlaylist

	/**
	 * The last text put in the title view. It is saved across recreation, and the receiver
	 * compares it with the no_track string before blanking it.
	 */
	String statusText;

	/**
	 * Records the text even when the view is missing, so it can be saved and shown later.
	 */
	final void setTrackTitle(String text) {
		statusText = text;

		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	} // setTrackTitle

	/**
	 * Reads REPEAT_MODE, defaulting to OFF. The stored string must be a RepeatMode name, since
	 * valueOf throws otherwise. The fallback chain of playlist, then service, then OFF is reached
	 * only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;

		SharedPreferences options = getSharedPreferences(
				"com.drabetec.doelsumbangberkah.AudioActivity", MODE_PRIVATE);
		if (options != null) {
			result = RepeatMode.valueOf(options.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}

		return result;

	} // getRepeatMode

	/**
	 * Same pattern for PLAYLIST_MODE, defaulting to SEQUENTIAL. A stored string that is not a
	 * PlayOrder name makes valueOf throw.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder result = null;

		SharedPreferences options = getSharedPreferences(
				"com.drabetec.doelsumbangberkah.AudioActivity", MODE_PRIVATE);
		if (options != null) {
			result = PlayOrder.valueOf(options.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}

		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}

		return result;

	} // getShuffleMode

	/**
	 * listTop is the pixel top of the first visible child, 0 when the list is empty.
	 * updateListView passes it, with listIndex, to setSelectionFromTop, so the same row returns at
	 * the same offset. The player state name and current index are stored alongside when a
	 * playlist exists.
	 */
	private void savePosition() {
		// We need to save our current place in the list, so restore
		// it properly when we return.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences options = getPreferences(MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor editor = options.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}

	} // savePosition

	/**
	 * Gates every service broadcast, the controls and seeking: true only when both exist and the
	 * service's playlist has the same tracks.
	 */
	final boolean isSeekable() {
		// Example: the service bound with another screen's playlist gives false, so broadcasts,
		// prev/next and seeking leave this screen alone.
		return (audioService != null && playlist != null && playlist
				.hasSameTracks(audioService.getPlaylist()));
	} // isSeekable

	/**
	 * A missing TelephonyManager also counts as phone service. Only a device reporting
	 * PHONE_TYPE_NONE is treated as lacking it.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return (telephonyManager == null || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	} // hasPhoneService

	/**
	 * Prefers the service's now-playing text when it has a track and the text is not blank or
	 * no_track, and appends the uri of a link item. Without a service track, it falls back to the
	 * local current item through formatNowPlaying. As a last resort it uses "listening to" plus
	 * the screen name, so the intent text is built even with nothing playing.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";

		if (audioService != null && audioService.hasTrack()) {
			String statusText = audioService.getNowPlayingText();
			if (statusText != null
					&& statusText.length() > 0
					&& !statusText
							.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, statusText);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}

				nowPlaying += item.getUri();
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = formatNowPlaying(item);
		}

		if (nowPlaying.length() == 0) {
			// Allow share even if not playing music.
			String activityName = ActionBarHelper.getActivityName(this, themeId);
			nowPlaying = getString(R.string.listening_to, activityName);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	} // createShareIntent

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// Menu exists, so just show the progress view.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Reset the request flag
			progressPending = false;
		} else {
			// Menu probably not created yet. Start progress on next menu
			// creation.
			progressPending = true;
		}

	} // showRefreshProgress

	/**
	 * Also clears a pending request, so a menu created later does not start the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			// Just get rid of the view.
			// Notice that we're not removing the item.
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;

	} // hideRefreshProgress

	/**
	 * Looks the seek bar up again on every call. It is enabled only while the service plays this
	 * playlist. A position or duration of -1 shows "0:00". progressUpdater is scheduled one second
	 * out only while playing. Each call installs a fresh Audio133174SeekBarListener.
	 */
	final void updateControls() {
		// Fetched anew because onStop nulls the field, and the controls may have been re-inflated.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (audioService != null && isSeekable()) {
				this.seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The maximum is the track duration, so progress values are in the same units
					// as getPosition and the POSITION_CHANGED extra.
					this.seekBar.setMax(audioService.getDuration());

					if (this.trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						this.seekBar.setProgress(seekPosition);

						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						this.seekBar.setProgress(0);

						setTimeText("0:00");
					}

					int totalTime = audioService.getDuration();

					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					// Scheduled one second out only while playing. The posted runnable belongs to
					// progressUpdater.
					if (audioService.isPlaying()) {
						this.seekBar
								.postDelayed(this.progressUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(new Audio133174SeekBarListener(this));

				updatePlayButtons(audioService.isPlaying());

			} else {
				// Disabled whenever the service is absent or playing other tracks, so the user
				// cannot seek someone else's playback.
				this.seekBar.setEnabled(false);
			}

		} // if

	} // updateControls

	/**
	 * Hands the current playlist over through the static setter and asks the manager to write it
	 * to the json file. The PLAYLIST_SAVED reply is ignored.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.action.SAVE",
				null, this, Audio133174_PlaylistManager.class);
		intent.putExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.FILENAME",
				"Audio133174_playlist.json");
		Audio133174_PlaylistManager.setPlaylist(playlist);

		startService(intent);

	} // savePlaylist

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	} // onActivityResult

	@Override
	public void onBackPressed() {
		// Logs the back press before the default handling finishes the activity.
		ActivityLifecycleLogger.onBackPressed(this);
		super.onBackPressed();
	} // onBackPressed

	/**
	 * Play hands the service this playlist and plays its current index, or 0 without a playlist.
	 * Pause and stop send the service actions. Prev and next go through the service when it plays
	 * these tracks; otherwise they move the local index and redraw so the highlight moves. The
	 * indicators toggle shuffle and cycle repeat OFF, then ONE_TRACK, then ALL_TRACKS, then OFF
	 * again, each with a toast.
	 */
	public void onClick(View view) {
		if (view != null) {
			int clickedId = view.getId();
			if (clickedId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);

					audioService.syncPlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(),	null, this, audioService.getClass());
					intent.putExtra("com.drabetec.doelsumbangberkah.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					// Player type 0, the same value onStart puts in its bind intent.
					intent.putExtra("com.drabetec.doelsumbangberkah.extra.PLAYER_TYPE", 0);
					startService(intent);
				}

			} else if (clickedId == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(),null, this, audioService.getClass());
					startService(intent);
				}

			} else if (clickedId == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (clickedId == R.id.prev) {
				if (isSeekable()) {
					final Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (clickedId == R.id.next) {
				if (isSeekable()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (clickedId == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as on, so the click switches back to
				// sequential.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}

			} else if (clickedId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
		} // if

	} // onClick

	/**
	 * The item id holds the adapter row, and adding listOffset gives the playlist index. A handled
	 * group returns true, while unknown groups and an id of -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		int position = item.getItemId();
		if (position != -1) {
			position = listOffset + position;

			switch (item.getGroupId()) {
			case GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case GROUP_ALARM:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

					// The share text uses only the chosen item's own fields, not what the service
					// plays. An empty result falls back to the screen name.
					if (this.playlist != null) {
						AudioItem playlistItem = this.playlist.getItem(position);

						if (playlistItem != null) {
							String shareMessage = formatNowPlaying(playlistItem);

							if (shareMessage.length() == 0) {
								String activityName = ActionBarHelper.getActivityName(this, this.themeId);
								shareMessage = getString(R.string.listening_to,	activityName);
							}

							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			// The play and podcast-play groups behave alike and both start the chosen track.
			case GROUP_PLAY:
				playTrack(position);
				break;

			case GROUP_PODCAST_PLAY:
				playTrack(position);
				break;

			case GROUP_PAUSE:
				// Pause and stop act only when the service plays these tracks and the chosen row
				// is its current one. For any other row nothing happens.
				if (this.audioService != null && this.playlist != null) {
					boolean isSelectedItemPlaying = (this.playlist
							.hasSameTracks(this.audioService.getPlaylist()) && this.playlist
							.isCurrentIndex(position));

					if (isSelectedItemPlaying) {
						this.audioService.syncPlaylist();

						this.audioService.setStopSelf(false);

						final Intent intent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);

					}
				}
				break;

			case GROUP_STOP:
				if (this.audioService != null && this.playlist != null) {
					boolean isSelectedItemPlaying = (this.playlist
							.hasSameTracks(this.audioService.getPlaylist()) && this.playlist
							.isCurrentIndex(position));

					if (isSelectedItemPlaying) {
						this.audioService.syncPlaylist();

						this.audioService.setStopSelf(false);

						final Intent intent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);

					}
				}
				break;

			// For the playing track it seeks to 0 and resets the cached progress. For any other
			// track only the cached progress resets, which needs a bound cache service. A redraw
			// follows when either happened.
			case GROUP_REWIND:
				if (this.audioService != null && this.playlist != null) {
					boolean isSelectedItemPlaying = (this.playlist
							.hasSameTracks(this.audioService.getPlaylist()) && this.playlist
							.isCurrentIndex(position));
					boolean changed = false;

					if (isSelectedItemPlaying) {
						this.audioService.syncPlaylist();
						this.audioService.setStopSelf(false);
						this.audioService.seekTo(0);

						if (this.cacheService != null) {
							this.cacheService.setProgress(
									this.playlist.getUri(position),
									0);
						}

						changed = true;

					} else if (this.cacheService != null) {
						// Not playing: only reset where playback starts next time.
						this.cacheService.setProgress(
								this.playlist.getUri(position),
								0);

						changed = true;
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Only downloadable items that are not live streams qualify. Without a bound cache
			// service, the intent asks for a download with AUTOPLAY true.
			case GROUP_PROGRESSIVE:
				if (this.playlist != null) {
					AudioItem progressItem = this.playlist.getItem(position);

					if (progressItem != null
							&& progressItem.isDownloadable()
							&& !progressItem.getType().isLiveStream()) {
						// add a download to cache with start playing ASAP set
						if (this.cacheService != null) {
							this.cacheService.download(
									progressItem.getUri(), false,
									true);
						} else {
							// Use an intent to start the download.
							Intent intent = new Intent(
									"com.drabetec.doelsumbangberkah.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.drabetec.doelsumbangberkah.extra.FROM_URI",
									progressItem.getUri());
							intent.putExtra(
									"com.drabetec.doelsumbangberkah.extra.AUTOPLAY",
									true);

							startService(intent);
						}

					}
				}
				break;

			// The same as the progressive case, except the intent fallback sends AUTOPLAY false.
			case GROUP_DOWNLOAD:
				if (this.playlist != null) {
					AudioItem downloadItem = this.playlist
							.getItem(position);

					if (downloadItem != null
							&& downloadItem.isDownloadable()
							&& !downloadItem.getType()
									.isLiveStream()) {

						if (this.cacheService != null) {
							this.cacheService.download(
									downloadItem.getUri(), false,
									false);
						} else {
							// Use an intent to start the download.
							Intent intent = new Intent(
									"com.drabetec.doelsumbangberkah.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.drabetec.doelsumbangberkah.extra.FROM_URI",
									downloadItem.getUri());
							intent.putExtra(
									"com.drabetec.doelsumbangberkah.extra.AUTOPLAY",
									false);

							startService(intent);
						}

					}

				}
				break;

			// Needs a bound cache service; there is no intent fallback for cancelling.
			case GROUP_CANCEL_DOWNLOAD:
				if (this.playlist != null && 
						this.cacheService != null) {
					
					AudioItem cancelDownloadItem = this.playlist.getItem(position);
					
					if(cancelDownloadItem != null) {
						this.cacheService.cancelDownload(cancelDownloadItem.getUri());
					}
				}
				break;

			case GROUP_DELETE_CACHE:
				if (this.playlist != null) {
					AudioItem deleteItem = this.playlist.getItem(position);

					if (deleteItem != null) {
						if (this.cacheService != null) {
							this.cacheService.deleteCache(deleteItem
									.getUri());
						} else {
							// Use an intent to start the delete.
							Intent intent = new Intent(
									"com.drabetec.doelsumbangberkah.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.drabetec.doelsumbangberkah.extra.FROM_URI",
									deleteItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			// Records the item and shows the progress dialog. onPrepareDialog then starts the
			// matching fetch task for it.
			case GROUP_TRACK_INFO:
				if (this.playlist != null) {
					AudioItem infoItem = this.playlist.getItem(position);

					if (infoItem != null) {
						infoItem.getType().isLiveStream();

						this.pendingItem = infoItem;

						showDialog(DIALOG_GET_METADATA);
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);

			} // switch

			result = true;

		} else {
			result = super.onContextItemSelected(item);
		}

		return result;

	} // onContextItemSelected

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls, wires the buttons, theme, background and context menu, and
		// restores track-info and menu state from the bundle. It then picks how to obtain the
		// playlist.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated controls keep their own ids, which the findViewById
			// calls below depend on.
			stub.setInflatedId(View.NO_ID);
			View stubChild = stub.inflate();
			if (stubChild == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubChild
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure only leaves the default text colour.
						trackTitle
								.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Don't change color
					}
				}
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, styleHelper.getStyle(this,
					"list"));

			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.load(this.backgroundImage, getResources(),
							R.drawable.audio133174_background_image);
		}

		view = findViewById(
				R.id.background_frosting);
		if (view != null) {
			// ARGB colour with alpha 0x7F, 127 of 255 or about half, over dark grey, laid above
			// the background image.
			view.setBackgroundColor(0x7F333333);
		}

		boolean startTask = false;
		if (savedInstanceState != null) {
			// If we're showing track info, we need to know when to
			// start the task.
			this.infoDialogShowing = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			// A dialog showing or a pending item means the restored state needs fresh data, which
			// also drives the age limit chosen below.
			startTask = this.infoDialogShowing;

			// Fill in previous values.
			this.failedUrl = savedInstanceState
					.getString("LastBad7Html");

			// If we were getting track info, remember it.
			this.pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				startTask = true;
			}

			// Fill in previous values.
			this.infoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			this.infoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			this.infoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.infoYear = savedInstanceState
					.getString("TrackInfoYear");
			this.infoComment = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.infoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.infoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		this.playOnConnect = false;
		// When the manager is idle, the activity decides afresh. Expandable playlists are loaded
		// from file, while others are built at once from the resource arrays and shown.
		if (!Audio133174_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio133174_track_types, R.array.Audio133174_track_files);

			if (this.playlistExpandable) {
				this.needRefreshAction = true;

				// Example: a normal start loads with a 86,400,000 ms age limit. A restore with
				// info showing or pending passes 0 instead.
				long expiredMilli = (!this.infoDialogShowing && !startTask) ? DAY_MILLI
						: 0L;

				loadPlaylist(expiredMilli);
			} else {
				this.playlist = new PlaylistExpander(this).setName("Audio133174/playlist_593733_495624_133174")
						.setTrackResources(this, R.array.Audio133174_track_files,R.array.Audio133174_track_titles,
								R.array.Audio133174_track_descriptions,R.array.Audio133174_track_types)
								.setType(PlaylistType.AUTOMATIC)
								.setPlayOrder(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwnerClass(this.getClass().getName())
								.build();

				updateListView(listView);
			}
		} else {
			// The manager is already busy, for example after rotation, so the activity waits for
			// its broadcast. On a fresh start the flags are recomputed; on a restore they come
			// from the bundle.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio133174_track_types,	R.array.Audio133174_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			if (Audio133174_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityLifecycleLogger.onCreate(this, contentView);

		MarketHelper.init(this);
		
		WindowManager windowService = (WindowManager)	getSystemService(Context.WINDOW_SERVICE);
		Display display = windowService.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}

	} // onCreate

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids store the adapter row, not the playlist index, and onContextItemSelected adds
		// listOffset back. An invalid index adds no items at all. The ringtone entry also needs
		// phone service.
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = (info.position + this.listOffset);

		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem item = this.playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
						GROUP_TRACK_INFO,
						info.position,
						0,
						R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (this.ringtoneEnabled && hasPhoneService()) {
				menu.add(GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {
				menu.add(GROUP_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmEnabled) {
				menu.add(GROUP_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}

		}
	} // onCreateContextMenu

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id's dialog is created once and reused until removeDialog. onPrepareDialog
		// refreshes its contents every time it is shown.
		Dialog result = null;

		switch (id) {
		case DIALOG_ABOUT:
			result = AboutDialogFactory.create(this);
			break;

		case DIALOG_SHOW_METADATA:
			LayoutInflater inflater = LayoutInflater
					.from(this);
			this.trackInfoView = inflater.inflate(
							R.layout.audio_track_info, null);

			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new InfoDialogListener(this))
					.setOnCancelListener(
							new InfoDialogListener(this))
					.create();
			break;

		case DIALOG_GET_METADATA:
			ProgressDialog progress = new ProgressDialog(this);
			result = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog also cancels the fetch task.
			progress.setOnCancelListener(new InfoTaskCancelListener(this));
			break;

		default:
			result = super.onCreateDialog(id);
			break;

		} // switch

		return result;

	} // onCreateDialog

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		// The share provider gets an intent built now, so its text reflects the state when the
		// menu was created. Share history is kept in share_history.xml.
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					// Set the name of the XML file in which intent history is
					// stored
					String shareHistoryFileName = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(shareHistoryFileName);

					Intent informativeIntent = createShareIntent();
					shareActionProvider.setShareIntent(informativeIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated into the same menu after the list menu.
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item stays only for expandable playlists. A spinner requested before the
		// menu existed is shown now.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.progressPending) {
				showRefreshProgress();

			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);

	} // onCreateOptionsMenu

	/**
	 * These connection objects live as long as the activity, so the same instances reach both
	 * bindService and unbindService.
	 */
	private ServiceConnection playerConnection = new Audio133174ServiceConnection(
			this);
	
	private ServiceConnection cacheConnection = new Audio133174CacheConnection(
			this);
	@Override
	protected void onDestroy() {
		// Cancels any info fetch and drops the service and pending item. It also clears both
		// background drawables, so the view no longer holds the image.
		ActivityLifecycleLogger.onDestroy(this);
		super.onDestroy();

		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}

		this.pendingItem = null;
		this.audioService = null;

		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);

			this.backgroundImage = null;
		}
	} // onDestroy

	@Override
	protected void onListItemClick(ListView listView, View view,
			int clickedResourceId, long id) {
		// Converts the row to a playlist index; negative values are ignored.
		int clickedId = (this.listOffset + clickedResourceId);

		if (clickedId >= 0) {
			playTrack(clickedId);
		}
		super.onListItemClick(listView, view, clickedResourceId, id);

	} // onListItemClick

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				final Intent intent = new Intent(
						this.audioService.getStopAction(), null, this,
						this.audioService.getClass());
				startService(intent);
			}
			result = true;
			break;

		case R.id.refresh:
			savePosition();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Shuffle items return false after applying the mode, so the item also goes to
			// ActionBarHelper and super.
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			// Without a playlist the repeat items change nothing and fall through to the default
			// handling.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = this.audioService;
				// The current row is selected only when the service plays these tracks and is not
				// stopped. Otherwise a no-current-track toast shows.
				if (service != null && isSeekable() && !service.isStopped()) {
					getListView().setSelection(playlist.getCurrentIndex() - this.listOffset);
					return true;
				}
			}

			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			result = true;
			break;

		default:
			result = false;
			break;

		} // switch

		if (!result) {
			result = ActionBarHelper.onOptionsItemSelected(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return result;

	} // onOptionsItemSelected

	@Override
	protected void onPause() {
		ActivityLifecycleLogger.onPause(this);
		super.onPause();

		// The list position is saved on every pause, so leaving by any route restores the same
		// place.
		savePosition();

		this.configChanging = false;

	} // onPause

	/**
	 * Metadata dialog: each optional section hides with its heading and divider when its text is
	 * null or empty, and a missing title uses track_has_no_title. Fetch dialog: live streams use
	 * StreamInfoTask unless the uri matches failedUrl. Assets open through AssetManager, and
	 * other items load through StreamLoadTask. No pending item posts a toast instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_SHOW_METADATA) {
			// The dialog is refilled only while it is marked showing, so each restored section
			// matches the saved fields.
			if (this.infoDialogShowing && this.trackInfoView != null) {
				TextView text = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (this.infoTitle != null && this.infoTitle.length() > 0) {
						text.setText(this.infoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);

				text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.infoArtist != null && this.infoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.infoArtist);
						text.setVisibility(View.VISIBLE);
					}

				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Album
				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);

				text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.infoAlbum);
						text.setVisibility(View.VISIBLE);
					}

				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Year
				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);

				text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.infoYear != null && this.infoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.infoYear);
						text.setVisibility(View.VISIBLE);
					}

				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Shoutcast data - status, current, peak, max, bitrate
				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);

				text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.infoComment != null && this.infoComment.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.infoComment);
						text.setVisibility(View.VISIBLE);
					}

				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Description
				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);

				text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.infoDescription != null	&& this.infoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.infoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) this.trackInfoView	.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the description text is laid
							// out. Scrolling before layout would clamp the offset to 0.
							scrollView.post(
									new InfoScrollRunnable(this, scrollView));
						}
					}

				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}

		} else if (id == DIALOG_GET_METADATA) {
			if (this.pendingItem != null) {
				PlayerType playerType = pendingItem.getType();
				if (playerType.isLiveStream()) {
					// A url that already failed gets an empty result at once, so the dialog still
					// shows the title and description without another lookup.
					if (isNewHtml(this, this.pendingItem.getUri())) {
						AudioItem streamItem = this.pendingItem;

						StatusCallback callback = new StatusCallback(this,
										streamItem);
						StreamInfoTask task = new StreamInfoTask(callback);
						this.infoTask = (task);

						task.execute(new String[] { streamItem
								.getUri() });

					} else {
						postTrackInfo(this.pendingItem, PlayResult.empty());
					}

				} else {
					AudioItem localItem = this.pendingItem;
					TagsCallback callback = new TagsCallback(this,
									localItem);
					if (localItem.isAsset()) {
						MetadataTask task = new MetadataTask(
								callback);
						this.infoTask = (task);

						// Assets may live in the playlist's folder.
						try {
							String filename = localItem.getUri();

							String path = playlist != null ? playlist.getFolder() : null;
							// The folder prefixes the asset name. Example: folder "tracks" and uri
							// "a.mp3" open "tracks/a.mp3". A null or empty folder uses the uri
							// alone.
							if (path != null && !"".equals(path)) {
								filename = path + "/" + filename;
							}

							AssetFileDescriptor afd = getAssets()
									.openFd(filename);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// When the asset cannot be opened, the callback is posted as a
							// runnable and shows the dialog with blank tags.
							e.printStackTrace();
							this.infoTask = null;
							this.pendingItem = null;

							if (handler != null) {
								handler.post(callback);
							}
						}

					} else {
						StreamLoadTask task = new StreamLoadTask(
								callback);
						this.infoTask = (task);

						task.execute(new String[] { localItem.getUri() });
					}
				}

			} else {
				if (handler != null) {
					// Posted rather than run inline, so the progress dialog is removed after its
					// own show completes.
					handler.post(new UnableToastRunnable(this));
				}
			}
		}

	} // onPrepareDialog

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before every menu display. It checks the submenu entries from the stored modes, so
		// they follow changes made with the indicator buttons.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				int id = (shuffleMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				int id = R.id.repeat_mode_off;

				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}

				MenuItem subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);

	} // onPrepareOptionsMenu

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed: an EXPANDED status expands again and SAVED
		// reloads with a day limit. Any other status does nothing.
		if (this.playlistExpandable) {
			ActivityLifecycleLogger.onRestart();

			PlaylistStatus status = Audio133174_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();

			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DAY_MILLI);
			}
		}

	} // onRestart

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, which applies it to the list once.
		this.listState = savedInstanceState.getParcelable("listState");

	} // onRestoreInstanceState

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Cleared after use, so later resumes do not jump back to an old position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleLogger.onResume(this);

	} // onResume

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change until the next onPause.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	} // onRetainNonConfigurationInstance

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every key written here is read back in onCreate or onRestoreInstanceState under the same
		// name.
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// If we're getting track info, keep track of it so we can start it
		// again.
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}

		outState.putString("LastBad7Html", this.failedUrl);

		outState.putBoolean("ShowingTrackInfo", this.infoDialogShowing);
		if (this.infoDialogShowing && this.trackInfoView != null) {
			// Save scroll position.
			View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is written only while the dialog shows. onCreate defaults it
				// to 0 otherwise.
				this.infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.infoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.infoTitle);
		outState.putString("TrackInfoAlbum", this.infoAlbum);
		outState.putString("TrackInfoArtist", this.infoArtist);
		outState.putString("TrackInfoYear", this.infoYear);
		outState.putString("TrackInfoShoutcast", this.infoComment);
		outState.putString("TrackInfoDescription", this.infoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);

	} // onSaveInstanceState

	/**
	 * Binds AudioService and AudioCacheService once. Each receiver is registered only while null,
	 * and onStop unregisters and nulls it, so start/stop pairs stay balanced.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleLogger.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);

		// Re-read on each start, so a change made elsewhere applies on return.
		this.preferredStreamType = PodcastPreferences.getStreamType(this);

		if (!this.audioServiceBound && !this.bindRequested) {
			this.bindRequested = true;

			final Intent intent = new Intent(
					"com.drabetec.doelsumbangberkah.audio.action.START", null, this,
					AudioService.class);
			// Player type 0, the same value the play button sends.
			intent.putExtra("com.drabetec.doelsumbangberkah.extra.PLAYER_TYPE", 0);

			bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
		}

		if (!this.cacheServiceBound && !this.cacheBindRequested) {
			this.cacheBindRequested = true;

			bindService(new Intent("com.drabetec.doelsumbangberkah.AudioCache.action.START", null, this,
					AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.drabetec.doelsumbangberkah.broadcast.STATE_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.POSITION_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.TRACK_CHANGED");
			filter.addAction("com.drabetec.doelsumbangberkah.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);

			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		// Refreshes the controls at once, covering a service that is already bound.
		updateControls();

	} // onStart

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is still saving or expanding, and only when it
		// is expandable.
		if (this.playlistExpandable && !Audio133174_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// The player is unbound even when the connection has not yet arrived, since the bind was
		// already made.
		if (this.audioServiceBound || this.bindRequested) {
			unbindService(this.playerConnection);
			this.audioServiceBound = false;
			this.bindRequested = false;
		}

		if (this.cacheBindRequested) {
			unbindService(this.cacheConnection);
			this.cacheServiceBound = false;
			this.cacheBindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// The views are dropped so they are looked up again after the next start.
		this.trackTitleView = null;
		this.seekBar = null;

		hideRefreshProgress();

		ActivityLifecycleLogger.onStop(this);

	} // onStop

	@Override
	protected void onUserLeaveHint() {
	} // onUserLeaveHint

	/**
	 * Posted by updateControls one second ahead while playing.
	 */
	Runnable progressUpdater = new Audio133174ProgressRunnable(this);

	/**
	 * Wraps the blink runnable. The Paused case in AudioServiceReceiver starts it, and the
	 * Preparing, Playing and Stopped cases stop it.
	 */
	ProgressHider progressHider = new ProgressHider(
			new Audio133174BlinkRunnable(
					this));

	/**
	 * The static helpers below give the helper classes access to private members; the "clear"
	 * ones always return null, false or 0.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	} // formatTime

	/**
	 * A PlayResult is used only when it is not the instance PlayResult.empty() returns, compared
	 * by identity. The title then gets a non-empty song title two line breaks below, and the
	 * comment lists online state, listeners, peak, maximum and bitrate one per line. Artist, album
	 * and year are always blank here.
	 */
	static void fillTrackInfo(Audio133174 audio,
			AudioItem item,
			PlayResult playResult) {
		if(playResult != null && playResult != 
				PlayResult.empty()) {
			
			String separator = System.getProperty("line.separator");
			if(playResult.getSongTitle().length() > 0) {
				audio.infoTitle = item.getTitle() + separator + separator + playResult.getSongTitle();	
			} else {
				audio.infoTitle = item.getTitle();
			}
			// A nonzero status counts as online, and 0 as offline.
			audio.infoComment = (playResult.getStatus() != 0 ?
					audio.getString(R.string.metadata_status_online):
						audio.getString(R.string.metadata_status_offline))
				+ separator
				+ audio.getString(
						R.string.metadata_current_listeners, 
						playResult.getCurrentListeners(),
						playResult.getUniqueListeners()) // current/unique
				+ separator
				+ audio.getString(
						R.string.metadata_peak_listeners, 
						playResult.getPeakListeners())
				+ separator
				+ audio.getString(
						R.string.metadata_max_listeners, 
						playResult.getMaxListeners())
				+ separator
				+ audio.getString(
						R.string.metadata_bitrate, 
						playResult.getBitrate());
		} else {
			audio.infoTitle = item.getTitle();
			audio.infoComment = "";
		}
		
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoDescription = item.getDescription();
		
	} // fillTrackInfo

	/**
	 * When the service holds a different object with the same tracks, the service's track is
	 * located in the new playlist and made current. Different tracks return at once and leave the
	 * service alone. Otherwise the player state is copied and the playlist handed to the service.
	 * With no service playlist at all, the new one is set without an index change.
	 */
	static void syncServicePlaylist(Audio133174 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist audioPlaylist = audio.audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.validate();

				if (!audioPlaylist.isSame(audio.playlist)) {
					if (!audioPlaylist.hasSameTracks(playlist)) {
						// Different audio, leave the service alone.
						return;
					}

					int audioIndex = audioPlaylist.getCurrentIndex();
					// The service's own index is trusted only when it points at the item it plays.
					// Otherwise the item is searched for, then its uri. Example: service index 3
					// holding another item, with indexOf giving -1 and indexOfUri giving 5, makes
					// track 5 current.
					if (audioIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(audioIndex),
							audio.audioService.getCurrentItem())) {
						// Try to determine from current item in audio
						// playlist.
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							audioIndex = playlist.indexOf(currentItem);
							if (audioIndex == -1) {
								audioIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							audioIndex = -1;
						}
					}

					// Set playlist to the current track.
					if (playlist.isValidIndex(audioIndex)) {
						playlist.setCurrentIndex(audioIndex);
					}
				}

				// Sync state
				playlist.setPlayerState(audio.audioService.getState());
			}

			// And apply to audio service.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.syncPlaylist();
		}
	} // syncServicePlaylist

	/**
	 * A null uri gives false; any other value differing from failedUrl gives true.
	 */
	static boolean isNewHtml(Audio133174 audio, String uri) {
		return uri != null && !uri.equals(audio.failedUrl);
	} // isNewHtml

	static int resetTrackInfoScrollY(Audio133174 audio) {
		// Always returns 0, so callers can use it as the new offset.
		audio.infoScrollY = 0;
		return 0;
	} // resetTrackInfoScrollY

	static boolean getDefaultFlag() {
		return defaultFlag;
	} // getDefaultFlag

	static void stopProgressBlink(Audio133174 audio) {
		// Only when both exist; it then makes the time text visible again after blinking.
		if (audio.progressHider != null && audio.blinkView != null) {
			audio.progressHider.stop();
			audio.blinkView.setVisibility(View.VISIBLE);
		}
	} // stopProgressBlink

	static void resetSeekBar(Audio133174 audio) {
		// Looks the seek bar up when onStop has nulled it. The time text is reset even when no bar
		// is found.
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}

		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}

		audio.setTimeText("0:00");
	} // resetSeekBar

	static void startProgressBlink(Audio133174 audio) {
		if (audio.progressHider != null) {
			audio.progressHider.start();
		}
	} // startProgressBlink

	static void updateModeIcons(Audio133174 audio) {
		// Both icons come from the stored preferences, not from the playlist.
		audio.updateShuffleIcon(audio.getShuffleMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	} // updateModeIcons

	static void playFirstTrack(Audio133174 audio) {
		// Starts the first row through playTrack, with the same bound-service conditions.
		audio.playTrack(0);
	} // playFirstTrack

	static boolean clearPlayOnConnect(Audio133174 audio) {
		audio.playOnConnect = false;
		return false;
	} // clearPlayOnConnect

	static CacheStore clearPlaylistLoader(Audio133174 audio) {
		audio.playlistLoader = null;
		return null;
	} // clearPlaylistLoader

	/**
	 * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". A link item
	 * then has its uri appended after a space. An item without a title falls back to its uri, and
	 * a null item gives an empty name. The result is always wrapped in the listening_to string.
	 */
	private String formatNowPlaying(AudioItem item) {
		String nowPlaying = "";

		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";

					if (hasArtist) {
						nowPlaying += artist;

						if (hasAlbum) {
							nowPlaying += ", " + album;
						}

						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;

						if (hasYear) {
							nowPlaying += ", " + year;
						}

					} else if (hasYear) {
						nowPlaying += year;
					}

					nowPlaying += ")";
				}

				if (item.isLink()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}

					nowPlaying += item.getUri();
				}

			} else {
				nowPlaying = item.getUri();
				if (nowPlaying != null && nowPlaying.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			}
		} // if

		return getString(R.string.listening_to, nowPlaying);

	} // formatNowPlaying

	/**
	 * The live stream's Shoutcast status from StreamInfoTask: a result is posted to the info
	 * dialog; codes -3 and -1 store the url in failedUrl, all other codes change nothing.
	 */
	static final class StatusCallback implements ErrorCallback {
		final Audio133174 activity;
		final AudioItem item;

		StatusCallback(Audio133174 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onTrackInfo(PlayResult playResult) {
			// The result goes through postTrackInfo, so the task and pending item are cleared
			// before the display runs.
			this.activity.postTrackInfo(this.item, playResult);
		}

		@Override
		public final void onError(String url, int code) {
			if (code == -3 || code == -1) {
				this.activity.failedUrl = url;
			}
		}
	} // StatusCallback

	/**
	 * Tags of an asset or remote file: swaps dialog 3 for dialog 2. Posted as a runnable when the
	 * asset cannot be opened, it shows the title and description alone, as null tags do.
	 */
	static final class TagsCallback implements MetadataListener, Runnable {
		final Audio133174 activity;
		final AudioItem item;

		TagsCallback(Audio133174 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onMetadataLoaded(Metadata metadata) {
			// The progress dialog is removed first, and infoDialogShowing is set before showDialog
			// so onPrepareDialog fills the new fields. A null metadata gives blank artist, album
			// and year.
			this.activity.removeDialog(DIALOG_GET_METADATA);
			this.activity.pendingItem = null;
			this.activity.infoTask = null;
			this.activity.infoTitle = this.item.getTitle();
			this.activity.infoArtist = (metadata != null ? metadata.getArtist() : "");
			this.activity.infoAlbum = (metadata != null ? metadata.getAlbum() : "");
			this.activity.infoYear = (metadata != null ? metadata.getYear() : "");
			// Shoutcast text is always blank for tags read from a file.
			this.activity.infoComment = "";
			this.activity.infoDescription = this.item.getDescription();
			resetTrackInfoScrollY(this.activity);
			this.activity.infoDialogShowing = true;
			this.activity.showDialog(DIALOG_SHOW_METADATA);
		}

		@Override
		public final void run() {
			onMetadataLoaded(null);
		}
	} // TagsCallback

	static final class UnableToastRunnable implements Runnable {
		final Audio133174 activity;

		UnableToastRunnable(Audio133174 activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			// Drops the progress dialog and reports that no info could be fetched.
			this.activity.removeDialog(DIALOG_GET_METADATA);
			Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	} // UnableToastRunnable

	/**
	 * Restores the saved vertical offset of the info dialog. Horizontal scroll is always reset
	 * to 0.
	 */
	static final class InfoScrollRunnable implements Runnable {
		final Audio133174 activity;
		final ScrollView scrollView;

		InfoScrollRunnable(Audio133174 activity, ScrollView scrollView) {
			this.activity = activity;
			this.scrollView = scrollView;
		}

		@Override
		public final void run() {
			// Runs after layout, so the saved offset is not clamped by a view that is not yet
			// measured.
			this.scrollView.scrollTo(0, this.activity.infoScrollY);
		}
	} // InfoScrollRunnable

	/**
	 * Cancelling dialog 3 stops the pending task; without one it does nothing.
	 */
	static final class InfoTaskCancelListener implements DialogInterface.OnCancelListener {
		final Audio133174 activity;

		InfoTaskCancelListener(Audio133174 activity) {
			this.activity = activity;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			// After a task finishes, infoTask is already null, so a late cancel does nothing.
			if (this.activity.infoTask != null) {
				this.activity.infoTask.cancel(true);
				this.activity.infoTask = null;
				this.activity.pendingItem = null;
				this.activity.removeDialog(DIALOG_GET_METADATA);
			}
		}
	} // InfoTaskCancelListener

	/**
	 * Any button of dialog 2, a back press or an outside touch ends the track-info state.
	 */
	static final class InfoDialogListener implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {
		final Audio133174 activity;

		InfoDialogListener(Audio133174 activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// Clearing the flag stops onPrepareDialog refilling the dialog and stops its state
			// being saved as showing.
			this.activity.infoDialogShowing = false;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			this.activity.infoDialogShowing = false;
		}
	} // InfoDialogListener

	/**
	 * Updates the activity's player controls from the audio service broadcasts.
	 */
	static final class AudioServiceReceiver extends BroadcastReceiver {
		final Audio133174 activity;

		AudioServiceReceiver(Audio133174 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored while the service plays other tracks, so another playlist's
			// playback does not move this screen's controls.
			if (this.activity.isSeekable()) {
				if ("com.drabetec.doelsumbangberkah.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.STATE");

					// The STATE extra must carry a PlaybackState name, since valueOf is given it
					// directly.
					PlaybackState currentState = PlaybackState.valueOf(state);

					switch (currentState) {
					// Preparing shows the service's title and the pause button, stops any blink
					// and resets progress to 0:00.
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity
									.setTrackTitle(this.activity.audioService
											.getNowPlayingText());
						}

						this.activity.updatePlayButtons(true);
						stopProgressBlink(this.activity);

						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}

						this.activity.setTimeText("0:00");

						break;

					case Stopped:
						resetSeekBar(this.activity);
						this.activity.updatePlayButtons(false);
						stopProgressBlink(this.activity);

						// The title is blanked only when it shows something other than no_track,
						// so the placeholder stays.
						if (this.activity.statusText != null
								&& !this.activity.statusText
										.equals(this.activity
												.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;

					case Playing:
						// Playing refreshes the controls, which also schedules the next progress
						// tick.
						this.activity.updateControls();
						this.activity.updatePlayButtons(true);
						stopProgressBlink(this.activity);
						break;

					case Paused:
						this.activity.updatePlayButtons(false);
						startProgressBlink(this.activity);
						break;

					default:
						break;
					}

					// Every state change redraws the rows, so the playing marker follows.
					BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else if ("com.drabetec.doelsumbangberkah.broadcast.POSITION_CHANGED"
						.equals(action)) {
					if (this.activity.seekBar != null) {
						// A missing position extra counts as 0.
						int seekPosition = intent.getIntExtra("com.drabetec.doelsumbangberkah.extra.SEEK_POSITION", 0);

						this.activity.seekBar.setProgress(seekPosition);

						this.activity.setTimeText(formatTime(seekPosition));
					}

				} else if ("com.drabetec.doelsumbangberkah.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String text = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track. While stopped, other text is blanked unless the
					// title already shows no_track.
					if (text == null || text.length() == 0) {
						text = this.activity.getString(R.string.no_track);
					} else {
						if (this.activity.audioService != null
								&& this.activity.audioService.getState() == PlaybackState.Stopped) {
							if (this.activity.statusText != null
									&& !this.activity.statusText
											.equals(this.activity
													.getString(R.string.no_track))) {
								text = "";
							}
						}
					}

					this.activity.setTrackTitle(text);

				} else if ("com.drabetec.doelsumbangberkah.broadcast.TRACK_CHANGED".equals(action)) {
					// No special action needed for this broadcast

				} else if ("com.drabetec.doelsumbangberkah.broadcast.ERROR".equals(action)) {
					String errorMessage = intent
							.getStringExtra("com.drabetec.doelsumbangberkah.extra.ERROR_MESSAGE");

					if (errorMessage != null) {
						this.activity.setTrackTitle(errorMessage);
					}
				}
			}

		} // onReceive

	} // AudioServiceReceiver

	static final class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio133174 activity;

		PlaylistManagerReceiver(Audio133174 activity) {
			super();

			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the playlist is replaced: true when bound and the service either
				// has no playlist or holds the same tracks as the old local one.
				boolean wasPlayingSameAudio = (this.activity.audioService != null ? (this.activity.audioService
						.getPlaylist() != null ? this.activity.audioService.getPlaylist()
						.hasSameTracks(this.activity.playlist) : true) : false);

				// The stored modes are read before the swap and applied to the loaded playlist, so
				// the file's own modes do not override the user's.
				RepeatMode repeatMode = this.activity.getRepeatMode();
				PlayOrder shuffleMode = this.activity.getShuffleMode();

				Playlist playlist = Audio133174_PlaylistManager.getPlaylist();
				if (playlist != null) {
					this.activity.playlist = playlist;

					// Apply the return-saved modes.
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlayOrder(shuffleMode);

					syncServicePlaylist(this.activity, this.activity.playlist);

					this.activity.updateListView(this.activity.getListView());
					updateModeIcons(this.activity);

					// A freshly loaded playlist is saved straight back.
					this.activity.savePlaylist();

					if (wasPlayingSameAudio) {
						this.activity.audioService
								.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
					}

					this.activity.updateControls();

					// A service paused on these tracks resumes the progress blink, because the
					// controls were just rebuilt.
					if (this.activity.audioService != null && this.activity.isSeekable()
							&& this.activity.audioService.getState() == PlaybackState.Paused) {
						// Was previously paused, so blink the progress again
						startProgressBlink(this.activity);
					}
				}

			} else if ("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// When there is no usable saved file, the playlist is built by expanding the
				// resources instead.
				this.activity.expandPlaylist();

			} else if ("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean wasPlayingSameAudio = (this.activity.audioService != null ? (this.activity.audioService
						.getPlaylist() != null ? this.activity.audioService.getPlaylist()
						.hasSameTracks(this.activity.playlist) : true) : false);

				RepeatMode repeatMode = this.activity.getRepeatMode();
				PlayOrder shuffleMode = this.activity.getShuffleMode();

				Playlist playlist = Audio133174_PlaylistManager.getPlaylist();
				if (playlist != null) {
					this.activity.playlist = playlist;

					// Apply the return-saved modes.
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlayOrder(shuffleMode);

					syncServicePlaylist(this.activity, this.activity.playlist);

					this.activity.updateListView(this.activity.getListView());
					updateModeIcons(this.activity);

					if (wasPlayingSameAudio) {
						this.activity.audioService
								.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
					}
				}

				// The spinner is hidden even when the manager returned no playlist.
				this.activity.hideRefreshProgress();

			} else if ("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Do nothing

			} else if ("com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent
						.getStringExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING has an
					// effect, hiding the spinner.
					PlaylistStatus errorStatus = PlaylistStatus
							.valueOf(status);

					switch (errorStatus) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}

		} // onReceive

	} // PlaylistManagerReceiver

}
