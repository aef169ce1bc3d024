/*
 * Picks a SimpleDateFormat pattern by index. On each format call it swaps day and month where set,
 * then puts the separator in place of every '/'.
 */
package com.brabeza;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.mpxj.ProjectDateFormat;

/**
 * Formats dates the project's way: its date format, day and month order and date separator.
 */
public class DateFormatter {
    static final ProjectDateFormat DD_MM_YY = ProjectDateFormat.DD_MM_YY;

    /** Patterns by ProjectDateFormat value; '/' stands for the date separator. */
    private static final String[] patterns = {
        "dd/MM/yy HH:mm", "dd/MM/yy", "dd MMMMM yyyy HH:mm", "dd MMMMM yyyy", "dd MMM HH:mm", "dd MMM ''yy",
        "dd MMMMM", "dd MMM", "EEE dd/MM/yy HH:mm", "EEE dd/MM/yy", "EEE dd MMM ''yy", "EEE HH:mm", "dd/MM", "dd",
        "HH:mm", "EEE dd MMM", "EEE dd/MM", "EEE dd", "dd/'W'ww", "dd/'W'ww/yy HH:mm", "dd/MM/yyyy"
    };

    private final String pattern;

    /**
     * By default the output has the day first and '/' between the parts.
     */
    private boolean monthsFirst = false;

    private String separator = "/";

    private DateFormatter(final String pattern) {
        this.pattern = pattern;
    }

    static DateFormatter getInstance(final int format) {
        // The 21 patterns take indexes 0 to 20; any other index throws
        // ArrayIndexOutOfBoundsException.
        return new DateFormatter(patterns[format]);
    }

    void setMonthsFirst(final boolean monthsFirst) {
        this.monthsFirst = monthsFirst;
    }

    void setDateSeparator(final String separator) {
        this.separator = separator;
    }

    public String format(final Date date) {
        // Only "dd/MM" is swapped, so patterns with a month name keep the day first.
        final String ordered = this.monthsFirst ? this.pattern.replace("dd/MM", "MM/dd") : this.pattern;
        // With "dd/MM/yy", months first and separator ".", the pattern used is "MM.dd.yy".
        return new SimpleDateFormat(ordered.replace("/", this.separator)).format(date);
    }
}
