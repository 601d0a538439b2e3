/*
 * Wraps a MenuItem with what one search produced, and serves both as a row for MenuRowView and as
 * a sortable result. The row text and icon key come from the search and can differ from the
 * entry's own. Ordering uses the entry's plain name, and equality uses only its identifier.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.FeedIconResolver;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView;

import java.util.Objects;

/**
 * A menu entry found by the menu's search: how well it matched, the text shown (with the matched
 * part highlighted) and the text that matched. Results sort best match first, then by name.
 */
public class SearchResult implements MenuRowView.MenuRowItem, Comparable<SearchResult> {

    private final MenuItem menuItem;
    private final SearchRating rating;
    private final CharSequence displayText;
    private final CharSequence subDisplayText;
    private final String iconKey;
    private final String matchedDescription;

    /** Stands for the entry only, to find it among results. */
    public SearchResult(MenuItem menuItem) {
        this(menuItem, SearchRating.NO_MATCH, menuItem.getDisplayText(), null, menuItem.getIconDescriptor(), null);
    }

    public SearchResult(MenuItem menuItem, SearchRating rating, CharSequence displayText, @Nullable CharSequence subDisplayText,
                        String iconKey, @Nullable String matchedDescription) {
        this.menuItem = menuItem;
        this.rating = rating;
        this.displayText = displayText;
        this.subDisplayText = subDisplayText;
        this.iconKey = iconKey;
        this.matchedDescription = matchedDescription;
    }

    @Override
    public CharSequence getDisplayText() {
        return displayText;
    }

    @Override
    public CharSequence getSubDisplayText() {
        return subDisplayText;
    }

    @Override
    public HomeMenuAction getFeature() {
        return menuItem;
    }

    @Nullable
    @Override
    public IImageDataSource getIcon(@Nullable Context context) {
        // Resolves the key given to the constructor, not the entry's own descriptor.
        return FeedIconResolver.getIcon(context, iconKey);
    }

    @Override
    public String getMatchedDescription() {
        return matchedDescription;
    }

    @Override
    public int compareTo(@NonNull SearchResult other) {
        // Lower rating values sort first, so START_OF_ITEM (1) precedes WORD_IN_SYNONYM (4)
        // whatever the names. With equal ratings, "allergies" precedes "Flu shot" because case is
        // ignored. The name is never null here, since MenuItem returns an empty string for a
        // missing one.
        int byRating = Integer.compare(rating.getValue(), other.rating.getValue());
        return byRating != 0 ? byRating : menuItem.getDisplayText().compareToIgnoreCase(other.menuItem.getDisplayText());
    }

    @Override
    public boolean equals(Object other) {
        // Results of one entry with different ratings or texts are equal, which is what lets the
        // one-argument form match an entry. Two entries whose identifiers are both null are also
        // equal.
        return other instanceof SearchResult && Objects.equals(menuItem.getId(), ((SearchResult) other).menuItem.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(menuItem.getId());
    }
}
