package com.britera.sucworld.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Writes a whole amount or count the way the voice reports speak it: with Indian digit grouping,
 * e.g. 125000 becomes "1,25,000".
 */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    public static String format(int amount) {
        NumberFormat format = NumberFormat.getIntegerInstance(new Locale("en", "IN"));
        return format.format(amount);
    }
}
