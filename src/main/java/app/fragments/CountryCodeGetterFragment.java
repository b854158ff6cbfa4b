package app.fragments;

import app.R;

/**
 * Asks the user for the country, in a dialog with the list of countries.
 */
public final class CountryCodeGetterFragment extends CountrySelectorFragment {

    public CountryCodeGetterFragment() {
        // Differs from CountrySelectorFragment only by this message.
        setMessage(R.string.text__choose_your_country);
    }
}
