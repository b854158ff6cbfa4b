/*
 * Fetches the country list from the web service on a worker thread, fills the list on the main
 * thread, and on a tap saves the country code and starts the channel and podcast updaters. It then
 * closes as a dialog, or ends the host activity with RESULT_OK.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

import app.App;
import app.services.PodcastUpdaterService;
import app.services.RadioChannelsUpdaterService;
import app.services.RadioWebService;
import app.utils.AppSettings;

import bratania.android.go.Go;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * List of the countries the web service serves. A pick saves the country and starts its update; in an activity it
 * then finishes it with RESULT_OK, as a dialog it dismisses itself.
 */
public class CountrySelectorFragment extends BaseFragment {

    private final Go go = App.newGo("CountrySelectorFragment");

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // As a dialog, a list is built only when isUsedForAlertDialog holds for this inflater;
        // otherwise the fragment gives no view.
        if (getShowsDialog() && !isUsedForAlertDialog(inflater))
            return null;

        final Context context = inflater.getContext();
        final ListView list = new ListView(context);
        list.setId(android.R.id.list);
        // The web call throws IOException, so it runs off the main thread, where Android forbids
        // network access.
        new Thread(() -> {
            try {
                final JSONArray countries = RadioWebService.ServerFactory.getServer(context).getCountries();
                // Codes and names are parallel arrays: the name at a row's position and the code
                // picked for it share one index.
                final String[] codes = new String[countries.length()];
                final String[] names = new String[codes.length];
                for (int i = 0; i < codes.length; i++) {
                    codes[i] = countries.getJSONObject(i).getString("code");
                    names[i] = countries.getJSONObject(i).getString("name");
                }
                // Adapters must be set on the main thread, and post queues the work there. On a
                // failed fetch the list stays empty and the error is only logged.
                list.post(() -> {
                    list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
                    list.setOnItemClickListener((parent, view, position, id) -> pick(codes[position]));
                });
            } catch (final IOException | JSONException e) {
                go.e(e);
            }
        }).start();
        return list;
    }

    private void pick(@NonNull final String countryCode) {
        AppSettings.setWebServiceCountryCode(getContext(), countryCode);
        // The region update asks for a server fetch on every available network.
        RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(getContext())
                .setAlwaysUpdateFromServer(true)
                .setUpdateOnAllAvailableNetworks(true)
                .start();
        PodcastUpdaterService.IntentBuilder.newAllPodcastsUpdater(getContext()).start();

        if (getShowsDialog()) {
            dismiss();
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }
}
