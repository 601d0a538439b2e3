/*
 * Drops each typed or pasted character that the Latin-1 character set cannot encode, and passes
 * all other input through unchanged.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Keeps out of a text field the characters the organization's server cannot store: those outside
 * the Latin-1 character set.
 */
public class CharacterSetInputFilter implements InputFilter {
    private final CharsetEncoder _encoder = StandardCharsets.ISO_8859_1.newEncoder();

    public CharacterSetInputFilter(Context context) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null while every character encodes, and null tells the field to accept the input
        // as given; at the first character that fails, it starts with the characters before it, so
        // "aé€b" becomes "aéb".
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (_encoder.canEncode(c)) {
                if (kept != null) {
                    kept.append(c);
                }
            } else if (kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            }
        }
        return kept;
    }
}
