package com.motorola.motofmradio.start;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The phone's audio manager takes "key=value" parameters without the closing ';' that
 * Robolectric's demands, as Android does.
 */
@Implements(AudioManager.class)
public class ShadowPhoneAudioManager extends ShadowAudioManager {

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
