/*
 * Wraps a DecimalFormat whose decimal and grouping signs are chosen by the caller instead of by
 * the locale.
 */
package com.brabeza;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats the amount of a duration with the given pattern and separators.
 */
class AmountFormat {
    private final DecimalFormat format;

    AmountFormat(final String pattern, final char decimalSeparator, final char groupingSeparator) {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        symbols.setGroupingSeparator(groupingSeparator);
        // Pattern "#,##0.00" with decimal ',' and grouping '.' formats 1234.5 as "1.234,50".
        this.format = new DecimalFormat(pattern, symbols);
    }

    String format(final double amount) {
        return this.format.format(amount);
    }
}
