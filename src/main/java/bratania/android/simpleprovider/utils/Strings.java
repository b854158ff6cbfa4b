package bratania.android.simpleprovider.utils;

import bratania.android.underdogs.NonNull;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * @return the concatenation of {@link String#valueOf(Object)} of each part.
     */
    @NonNull
    public static String join(final Object... parts) {
        final StringBuilder result = new StringBuilder();
        if (parts != null) {
            for (final Object part : parts)
                result.append(String.valueOf(part));
        }
        return result.toString();
    }
}
