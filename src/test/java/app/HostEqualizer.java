package app;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * The host's equaliser: a device offers presets, Robolectric's own shadow offers none.
 */
@Implements(Equalizer.class)
public class HostEqualizer extends ShadowAudioEffect {

    static final String[] PRESETS = { "Normal", "Rock", "Jazz" };
    private short preset = -1;

    @Implementation
    protected void __constructor__(final int priority, final int audioSession) {
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESETS.length;
    }

    @Implementation
    protected String getPresetName(final short index) {
        return PRESETS[index];
    }

    @Implementation
    protected void usePreset(final short index) {
        preset = index;
    }

    @Implementation
    protected short getCurrentPreset() {
        return preset;
    }
}
