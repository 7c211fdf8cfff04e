/*
 * Plays short sounds from resource ids through one SoundPool that init builds and loads.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayer {
    private SoundPool player;
    /**
     * Maps each resource id passed to init to the sample id that SoundPool.load returned for it.
     */
    private HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

    public SoundPoolPlayer() {

    }

    /**
     * 在 release() 和 play() 前都要 init() 一下
     */
    public void init(Context context, Integer... sndIds) {
        // Allows as many simultaneous streams as resources given, on the music stream.
        player = new SoundPool(sndIds.length, AudioManager.STREAM_MUSIC, 0);
        for (Integer id : sndIds) {
            sounds.put(id, player.load(context, id, 1));
        }
    }

    public void play(int sndID) {
        Integer sampleId = sounds.get(sndID);
        // Ids never passed to init are ignored.
        if (sampleId != null)
            player.play(sampleId, 0.990f, 0.990f, 0, 0, 1);
    }

    public void release() {
        player.release();
    }
}
