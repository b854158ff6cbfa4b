package app.fragments;

import bratania.android.fad7.Fad7;

/**
 * Asks the user for the country.
 */
public final class CountryCodeGetterFragment extends Fad7 {
}
