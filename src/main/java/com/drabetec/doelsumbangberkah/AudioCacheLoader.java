package com.drabetec.doelsumbangberkah;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map AudioCacheSaver wrote to the app-private file FILENAME and replies LOADED with it
 * as AUDIO_CACHE, or ERROR; each reply carries FILENAME. A file never saved (the first run) loads
 * as a new empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FILENAME");
        Intent reply = new Intent("com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.LOADED");
        try {
            AudioCacheMap cache;
            try {
                DataInputStream in = new DataInputStream(
                        new BufferedInputStream(openFileInput(filename)));
                try {
                    cache = AudioCacheMap.readFrom(in);
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                cache = new AudioCacheMap();
            }
            reply.putExtra("com.drabetec.doelsumbangberkah.extra.AUDIO_CACHE", cache);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            reply.setAction("com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        reply.putExtra("com.drabetec.doelsumbangberkah.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
