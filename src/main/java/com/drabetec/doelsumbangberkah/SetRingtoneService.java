package com.drabetec.doelsumbangberkah;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound, on its own worker thread. The
 * screens start it with an explicit intent (no action) after their own checks: storage mounted, not
 * a live stream, and telephony for a ringtone. The sound gets a media store entry in the shared
 * folder for its kind, is copied into it and set as the default; then RINGTONE_SET is broadcast, or
 * ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "com.drabetec.doelsumbangberkah.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.drabetec.doelsumbangberkah.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.drabetec.doelsumbangberkah.SetRingtoneService.RINGTONE_TYPE";
	static final String BCAST_RINGTONE_SET = "com.drabetec.doelsumbangberkah.SetRingtoneService.RINGTONE_SET";
	static final String BCAST_ERROR = "com.drabetec.doelsumbangberkah.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String action = BCAST_ERROR;

		try {
			// The sound is opened first, so a missing one leaves no entry behind.
			InputStream in = open(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER));
			try {
				Uri uri = register(item, type);
				if (uri != null) {
					copy(in, uri);
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					action = BCAST_RINGTONE_SET;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException | SecurityException e) {
			// The media store refuses the entry, or the user has not let the app modify system
			// settings.
			e.printStackTrace();
		}

		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast);
	} // onHandleIntent

	/**
	 * An asset is read from the playlist's folder (folder + "/" + uri when the folder is not empty),
	 * anything else from its http url.
	 */
	private InputStream open(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			String filename = item.getUri();
			if (folder != null && !"".equals(folder)) {
				filename = folder + "/" + filename;
			}
			return getAssets().open(filename);
		}
		return new URL(item.getUri()).openStream();
	} // open

	/**
	 * Adds an entry for the sound to the media store, in the shared folder of its kind (Ringtones,
	 * Notifications or Alarms) under the track's file name, flagged as that kind of sound. The
	 * store takes the mime type from the name. Returns the new entry's uri, or null if refused.
	 */
	private Uri register(AudioItem item, int type) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(item.getUri()).getLastPathSegment());
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, getDirectory(type));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	} // register

	/**
	 * Writes the stream into the entry through the media store. An entry left incomplete is
	 * removed again.
	 */
	private void copy(InputStream in, Uri uri) throws IOException {
		try {
			OutputStream out = getContentResolver().openOutputStream(uri);
			if (out == null) {
				throw new IOException("No file for " + uri);
			}
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			getContentResolver().delete(uri, null, null);
			throw e;
		}
	} // copy

	private static String getDirectory(int type) {
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			return Environment.DIRECTORY_NOTIFICATIONS;
		case RingtoneManager.TYPE_ALARM:
			return Environment.DIRECTORY_ALARMS;
		default:
			return Environment.DIRECTORY_RINGTONES;
		}
	} // getDirectory

} // SetRingtoneService
