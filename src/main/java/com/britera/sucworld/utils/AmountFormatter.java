package com.britera.sucworld.utils;

import java.util.Locale;

/**
 * Writes a whole amount or count the way the voice reports speak it, with thousands separators:
 * 125000 becomes "125,000".
 */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    public static String format(int amount) {
        return String.format(Locale.US, "%,d", amount);
    }
}
