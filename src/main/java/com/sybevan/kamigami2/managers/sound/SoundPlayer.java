/*
 * Plays short raw sound resources through a SoundPool limited to three streams of the music stream
 * type. It preloads a given list and maps each resource id to its pool sound id. Each play first
 * stops the sound started by the previous play, so this player keeps only its latest sound
 * playing.
 */
package com.sybevan.kamigami2.managers.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.RawRes;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {

    private static final float CURRENT_VOLUME_FACTOR = 1.0f;

    private final AudioManager audioManager;
    private SoundPool soundPool;
    private Map<Integer, Integer> soundIds;
    private int streamId;

    public SoundPlayer(Context context) {
        soundIds = new HashMap<>();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(3);
        builder.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
        soundPool = builder.build();
    }

    public SoundPlayer(Context context, int[] soundList) {
        this(context);

        for (int sound: soundList) {
            int id = soundPool.load(context, sound, 1);
            // Keyed by the raw resource id, so that play can look up the pool's id.
            soundIds.put(sound, id);
        }
    }

    public void play(@RawRes int soundId) {
        // Stops the earlier sound by the stream id its play returned; 0 (none yet) stops nothing.
        soundPool.stop(streamId);

        // An unknown resource id plays nothing, but the earlier sound has already been stopped.
        if (soundIds.containsKey(soundId)) {
            streamId = soundPool.play(soundIds.get(soundId), CURRENT_VOLUME_FACTOR, CURRENT_VOLUME_FACTOR, 1, 0, 1.0f);
        }
    }
}
