/*
 * Mirrors MPXJ TimeUnit with one constant per unit, converting both ways by constant name.
 */
package com.brabeza;

import java.util.Locale;

import net.sf.mpxj.TimeUnit;

/**
 * The unit of a {@link DurationValue}, one for each MPXJ TimeUnit.
 */
public enum DurationUnit {
    MINUTES, HOURS, DAYS, WEEKS, MONTHS, PERCENT, YEARS,
    ELAPSED_MINUTES, ELAPSED_HOURS, ELAPSED_DAYS, ELAPSED_WEEKS, ELAPSED_MONTHS, ELAPSED_YEARS, ELAPSED_PERCENT;

    static DurationUnit getInstance(final TimeUnit unit) {
        // A TimeUnit whose name has no constant here makes valueOf throw IllegalArgumentException.
        return valueOf(unit.name());
    }

    /**
     * @return the value of the MPXJ TimeUnit.
     */
    int getValue() {
        // Because the lookup goes by name, the order of these constants need not match TimeUnit's.
        return TimeUnit.valueOf(name()).getValue();
    }

    /**
     * @return the suffix of the unit, as MPXJ writes it ("h", "d", "ed" ...).
     */
    static String format(final DurationUnit unit, final Locale locale) {
        return TimeUnit.valueOf(unit.name()).getName();
    }
}
