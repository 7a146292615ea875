/*
 * Checks each edit against the whole text it would produce. When that text breaks a rule, the edit
 * is rejected by returning an empty replacement; returning null keeps the edit as typed.
 */
package com.ralralor.warehouse.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only a plain decimal number: digits and one dot (not in first place), at most
 * decimalLength digits after the dot, and a value no larger than maxValue. Deletions always pass.
 */
public class MoneyInputFilter implements InputFilter {

    private int decimalLength = 2;

    private double maxValue = Double.MAX_VALUE;

    public int getDecimalLength() {
        return decimalLength;
    }

    public void setDecimalLength(int decimalLength) {
        this.decimalLength = decimalLength;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (start == end) {
            return null;
        }
        // This is the text after the edit. With dest "12.3" and "4" typed at the end, text is
        // "12.34".
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int dot = text.indexOf('.');
        // A decimalLength of 0 or less forbids any dot.
        if (dot == 0 || (dot >= 0 && decimalLength <= 0)) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '.' && (c < '0' || c > '9')) {
                return "";
            }
            if (c == '.' && i != dot) {
                return "";
            }
        }
        // With decimalLength 2, "12.345" has three digits after the dot and is rejected.
        if (dot > 0 && text.length() - dot - 1 > decimalLength) {
            return "";
        }
        // A trailing dot is dropped before parsing, so "12." is checked as 12. The text is never
        // empty here, since the edit added at least one character.
        String number = dot == text.length() - 1 ? text.substring(0, dot) : text;
        if (Double.parseDouble(number) > maxValue) {
            return "";
        }
        return null;
    }
}
