/*
 * Creates SetRingtoneService through Robolectric and runs onHandleIntent directly with an
 * AudioItem, its asset folder and a RingtoneManager type. It then reads the broadcast it answers
 * with and checks the system default sound and the media store rows it leaves. Every call to set
 * checks the broadcast is confined to this package with the default category.
 */
package com.drabetec.doelsumbangberkah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SetRingtoneService's job, sent as Audio133171.setAsSound sends it for an asset track.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String PREFIX = "com.drabetec.doelsumbangberkah.SetRingtoneService.";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the service for an asset of Audio133171 and returns the broadcast it answers with. */
	private Intent set(String uri, int type) {
		// The asset is read from AUDIO_FOLDER plus the item's uri, so "track1.ogg" in folder
		// Audio133171 is the asset Audio133171/track1.ogg opened below.
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(PREFIX + "AUDIO_ITEM", new AudioItem(uri, "Track 1", "Asset 1", null, null, null, PlayerType.ASSET))
				.putExtra(PREFIX + "AUDIO_FOLDER", "Audio133171")
				.putExtra(PREFIX + "RINGTONE_TYPE", type);
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last recorded broadcast is the service's answer because the service runs
		// synchronously just above.
		Intent broadcast = sent.get(sent.size() - 1);
		assertTrue(broadcast.hasCategory(Intent.CATEGORY_DEFAULT));
		assertEquals(app.getPackageName(), broadcast.getPackage());
		return broadcast;
	}

	@Test
	public void assetBecomesTheDefaultSoundOfEachType() throws IOException {
		byte[] asset;
		// Reference bytes to compare with the file the media store entry points at.
		try (InputStream in = app.getAssets().open("Audio133171/track1.ogg")) {
			asset = in.readAllBytes();
		}
		// Three parallel arrays: index i gives a type, its shared directory and its media store
		// flag, e.g. i = 2 is alarm, DIRECTORY_ALARMS, IS_ALARM.
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] dirs = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
		String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_ALARM };

		for (int i = 0; i < types.length; i++) {
			// Each type starts with no default, so the uri read after set can only have come from
			// this call.
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			assertEquals(PREFIX + "RINGTONE_SET", set("track1.ogg", types[i]).getAction());

			// The default is a new media store entry in the shared folder of its kind, flagged as
			// that kind only, holding the asset's bytes.
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
			// The default is an audio row id appended to the external media uri, i.e. a row in the
			// shared audio table.
			assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(sound)), sound);
			try (Cursor cursor = app.getContentResolver().query(sound, null, null, null, null)) {
				assertTrue(cursor.moveToFirst());
				assertEquals("Track 1", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
				for (String flag : flags) {
					// Only the row's own kind is flagged 1: for TYPE_NOTIFICATION (i = 1)
					// IS_NOTIFICATION is 1, and IS_RINGTONE and IS_ALARM are 0.
					assertEquals(flag.equals(flags[i]) ? 1 : 0, cursor.getInt(cursor.getColumnIndexOrThrow(flag)));
				}
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				// The file sits directly in the standard directory for its kind.
				assertEquals(dirs[i], Paths.get(path).getParent().getFileName().toString());
				assertArrayEquals(asset, Files.readAllBytes(Paths.get(path)));
			}
		}
	}

	@Test
	public void missingAssetLeavesTheDefaultAlone() {
		// A first successful set gives a known default to compare against.
		assertEquals(PREFIX + "RINGTONE_SET", set("track1.ogg", RingtoneManager.TYPE_ALARM).getAction());
		Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);

		assertEquals(PREFIX + "ERROR", set("missing.ogg", RingtoneManager.TYPE_ALARM).getAction());
		// A failing asset leaves the alarm default as it was.
		assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			// Only the row from the first set exists, so the failed call left no row behind.
			assertEquals(1, cursor.getCount());
		}
	}
}
