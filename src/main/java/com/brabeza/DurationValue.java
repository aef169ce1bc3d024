/*
 * Holds a duration as an amount plus a DurationUnit, and converts or compares it through MPXJ's
 * Duration.convertUnits. The constructor that takes an MPXJ Duration copies its amount and unit.
 * It falls back to zero hours when the duration is null. The convert method takes day and week
 * lengths from the attached ProjectImporter when working time is asked for and a project is
 * present; otherwise it uses fixed 8-hour/5-day or 24-hour/7-day lengths. compareTo converts the
 * argument into this value's unit first. toString renders the amount with a static AmountFormat
 * built once in the static initializer.
 */
package com.brabeza;

import java.util.Locale;

import net.sf.mpxj.Duration;
import net.sf.mpxj.TimeUnit;

public class DurationValue {
    private double amount = 0;
    private DurationUnit unit = null;

    ProjectImporter project;

    public DurationValue(final Duration duration, ProjectImporter project) {
        if (null != duration) {
            this.amount = duration.getDuration();
            this.unit = DurationUnit.getInstance(duration.getUnits());
            // When the shared TaskWrapper.flag is non-zero, the copied values are discarded and
            // the result is zero hours, the same as for a null duration.
            if (TaskWrapper.flag != 0) {
                this.amount = 0.d;
                this.unit = DurationUnit.HOURS;
            }
        } else {
            this.amount = 0.d;
            this.unit = DurationUnit.HOURS;
        }
        this.project = project;
    }

    public DurationValue(final double amount, final DurationUnit unit, ProjectImporter project) {
        this.amount = amount;
        this.unit = unit;
        this.project = project;

    }

    public double getAmount() {
        return this.amount;
    }

    public DurationUnit getUnit() {
        return this.unit;
    }

    /**
     * Returns the stored amount untouched when the units already match; otherwise it converts with
     * working-time day and week lengths through convertTo.
     */
    double amountIn(final DurationUnit unit) {
        if (unit == this.getUnit()) {
            return this.amount;
        }
        return this.convertTo(unit).getAmount();
    }

    /**
     * Adds in the current unit with no conversion and mutates this instance in place.
     */
    void addAmount(final double amount) {
        this.amount += amount;
    }

    /**
     * Returns 1, -1 or 0 after converting that into this value's unit. With no project attached, 2
     * days and 16 hours compare equal: 2 × 480 = 960 minutes and 16 × 60 = 960 minutes. A null
     * argument throws NullPointerException carrying the first entry of strings.
     */
    int compareTo(final DurationValue that) throws NullPointerException {
        if (null == that) {
            throw new NullPointerException(strings[0]);
        }
        final double val1 = this.getAmount();
        final double val2 = that.convertTo(this.getUnit()).getAmount();
        if (val1 > val2) {
            return 1;
        }
        if (val1 < val2) {
            return -1;
        }
        return 0;
    }

    public DurationValue convertTo(final DurationUnit unit) {
        return this.convert(unit, project, true);
    }

    public DurationValue convert(final DurationUnit unit, final ProjectImporter project, final boolean workTime) {
        // Default lengths are 480 minutes per day and 2400 per week for working time, and 1440 and
        // 10080 for elapsed time.
        double minutesPerDay = 60 * (workTime ? 8 : 24);
        double minutesPerWeek = minutesPerDay * (workTime ? 5 : 7);
        // Project-specific day and week lengths override the defaults only for working-time
        // conversions.
        if (null != project && workTime) {
            minutesPerDay = project.getMinutesPerDay();
            minutesPerWeek = project.getMinutesPerWeek();
        }
        // The last convertUnits argument is days per month: 20 for working time and 30 for
        // elapsed. The new value carries the same project reference.
        return new DurationValue(Duration.convertUnits(this.amount, TimeUnit.getInstance(this.unit.getValue()), TimeUnit.getInstance(unit.getValue()), minutesPerDay, minutesPerWeek, workTime ? 20 : 30), project);
    }

    @Override
    public String toString() {
        return this.format(format, Locale.getDefault());
    }

    /**
     * The locale's unit label is appended directly after the formatted amount, with no separator
     * added here.
     */
    String format(final AmountFormat format, final Locale locale) {
        return format.format(this.amount) + DurationUnit.format(this.unit, locale);
    }

    /**
     * Shared formatter with '.' as decimal and ',' as grouping separator; the static initializer
     * sets it only after strings is filled, because it reads strings[1].
     */
    private static final AmountFormat format;

    static {
        final String[] decoded = new String[2];

        // decode the string table in place, one character at a time
        char[] chars = "})r_c\1343v\013nF/7\013h\011\042x\022wH3r_p@5\177_nZay\012kE".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 41;
                        break;
                    }
                    case 1: {
                        key = 65;
                        break;
                    }
                    case 2: {
                        key = 23;
                        break;
                    }
                    case 3: {
                        key = 127;
                        break;
                    }
                    default: {
                        key = 7;
                        break;
                    }
                }
                // Each character is XORed with one of five keys chosen by its position modulo 5.
                // The decodeNext toggle advances one character per pass and ends once index
                // reaches length.
                chars[index] = (char) (chars[index] ^ key);
                ++index;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                break;
            }
            decodeNext = true;
        }
        decoded[0] = new String(chars).intern();

        chars = "\012m4\1347\007b4".toCharArray();
        length = chars.length;
        index = 0;
        decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 41;
                        break;
                    }
                    case 1: {
                        key = 65;
                        break;
                    }
                    case 2: {
                        key = 23;
                        break;
                    }
                    case 3: {
                        key = 127;
                        break;
                    }
                    default: {
                        key = 7;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ key);
                ++index;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                break;
            }
            decodeNext = true;
        }
        decoded[1] = new String(chars).intern();

        strings = decoded;
        format = new AmountFormat(DurationValue.strings[1], '.', ',');
    }

    /**
     * Index 0 is the compareTo null-argument message and index 1 is the AmountFormat pattern.
     */
    private static final String[] strings;
}
