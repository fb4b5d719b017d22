/*
 * Turns each save request into a file write and exactly one reply broadcast, limited to this app's
 * package, so a listener can match the outcome by filename.
 */
package com.drabetec.doelsumbangberkah;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app-private file FILENAME, one request at a time on its worker
 * thread, and replies SAVED or ERROR, each with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.drabetec.doelsumbangberkah.extra.AUDIO_CACHE");
        // Stays ERROR unless both the write and the close succeed; a missing filename or map skips
        // the write.
        String result = "ERROR";
        if (filename != null && cache != null) {
            try {
                DataOutputStream out = new DataOutputStream(
                        new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
                try {
                    cache.writeTo(out);
                } finally {
                    // Closing in finally flushes the buffer even when writeTo throws; a failed
                    // close also ends as ERROR.
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent("com.drabetec.doelsumbangberkah.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        // Echoed back, possibly null, so the receiver can match it to the save it expects.
        reply.putExtra("com.drabetec.doelsumbangberkah.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
