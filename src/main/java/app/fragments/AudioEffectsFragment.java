/*
 * Lists the equaliser presets of the output mix as single-choice rows, checks the saved one and
 * saves the position of each tap; startActivity opens it in DialogWhenLargeActivity with an up
 * button and a title.
 */
package app.fragments;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.R;
import app.activities.DialogWhenLargeActivity;
import app.utils.AppSettings;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.underdogs.NonNull;

/**
 * Equaliser presets of the player's audio: the chosen one is saved, and the player applies it.
 */
public final class AudioEffectsFragment extends BaseFragment {

    public static void startActivity(@NonNull final Context context) {
        new ActivityWithFragments.IntentBuilder(context, DialogWhenLargeActivity.class)
                .setHomeAsUp()
                .setFragment(AudioEffectsFragment.class)
                .setTitle(R.string.text__audio_effects)
                .start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The presets of the output mix are those of every player's equaliser.
        final Equalizer equalizer = new Equalizer(0, 0);
        // The equaliser is needed only for the preset count and names, so it is released before
        // the list is built rather than kept attached to the output mix.
        final String[] presets = new String[equalizer.getNumberOfPresets()];
        for (short i = 0; i < presets.length; i++)
            presets[i] = equalizer.getPresetName(i);
        equalizer.release();

        final ListView list = new ListView(inflater.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice,
                presets));
        // Row positions equal preset numbers, so a saved 2 checks the third row; a negative value
        // checks no row.
        final int preset = AppSettings.getAudioEffectsPreset(inflater.getContext());
        if (preset >= 0)
            list.setItemChecked(preset, true);
        // A tap saves at once, with no confirm step.
        list.setOnItemClickListener((parent, view, position, id) ->
                AppSettings.setAudioEffectsPreset(view.getContext(), position));
        return list;
    }
}
