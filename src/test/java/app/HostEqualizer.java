/*
 * Lets equaliser code see the presets in PRESETS and a chosen preset. usePreset records the index
 * and the real Equalizer in inUse, getCurrentPreset reads the index back, and preset queries are
 * answered from the array.
 */
package app;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The host's equaliser: a device offers presets, Robolectric's own equaliser offers none.
 */
@Implements(Equalizer.class)
public class HostEqualizer extends ShadowEqualizer {

    static final String[] PRESETS = { "Normal", "Rock", "Jazz" };
    /** The equaliser whose preset was set last. */
    static Equalizer inUse;

    @RealObject
    private Equalizer equalizer;
    /**
     * -1 until usePreset is first called, so an equaliser that was never set reports no current
     * preset.
     */
    private short preset = -1;

    @Implementation
    protected void usePreset(final short index) {
        preset = index;
        inUse = equalizer;
    }

    @Implementation
    protected short getCurrentPreset() {
        return preset;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(final ByteBuffer parameter) {
        // A duplicate, so reading and reordering never move or reorder the caller's buffer; the
        // parameter id sits in the first int.
        final ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (param.getInt(0)) {
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder())
                        .putShort(0, (short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                // The preset index is the int at byte 4, and the name ends in a NUL byte; an index
                // outside 0..2 throws.
                return Optional.of(ByteBuffer.wrap((PRESETS[param.getInt(4)] + '\0').getBytes(StandardCharsets.ISO_8859_1)));
            default:
                return super.getDefaultParameter(parameter);
        }
    }
}
