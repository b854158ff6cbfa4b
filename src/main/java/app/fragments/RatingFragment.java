package app.fragments;

import bratania.android.fad7.Fad7;

/**
 * Rating dialog.
 */
public final class RatingFragment extends Fad7 {
}
