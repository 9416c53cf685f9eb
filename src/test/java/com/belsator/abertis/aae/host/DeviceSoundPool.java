package com.belsator.abertis.aae.host;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's part: a SoundPool once released plays nothing, as on a device (Robolectric's shadow
 * keeps recording what a released pool is asked to play).
 */
@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {

    private boolean released;

    @Implementation
    protected void release() {
        released = true;
    }

    @Override
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        return released ? 0 : super._play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
