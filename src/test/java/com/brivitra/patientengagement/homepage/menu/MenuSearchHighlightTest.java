package com.brivitra.patientengagement.homepage.menu;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page's menu search highlights each match in the menu's text (the rule of
 * MenuSearchWatcher.highlightMatches, called as the search results are built).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSearchHighlightTest {

    /** The highlighted parts of the text the search gives. */
    private static String highlighted(String text, String search) {
        Spanned spanned = (Spanned) new MenuSearchWatcher().highlightMatches(text, search);
        StringBuilder parts = new StringBuilder();
        for (BackgroundColorSpan span : spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class)) {
            parts.append('[').append(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))).append(']');
        }
        return parts.toString();
    }

    @Test
    public void aMatchAfterTextWhoseDecomposedFormDiffersInLengthIsHighlightedInPlace() {
        // Hangul syllables decompose into longer text, a separate accent into shorter.
        assertEquals("[Messages]", highlighted("\uAC74\uAC15 Messages", "messages"));
        assertEquals("[Hours]", highlighted("Cafe\u0301 Hours", "hours"));
    }
}
