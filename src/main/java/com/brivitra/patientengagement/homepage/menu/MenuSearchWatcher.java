package com.brivitra.patientengagement.homepage.menu;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchRating;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MenuSearchWatcher implements TextWatcher {
    private List items;
    private SearchResultsListener listener;
    private Handler handler = new Handler();
    private Pattern diacriticPattern;
    private boolean suppressNextAudit = false;
    private Runnable pendingSearch;

    public MenuSearchWatcher() {
        // \p{M} matches combining marks. After NFD normalization, "é" becomes "e" plus U+0301, and
        // removing the mark leaves "e".
        diacriticPattern = Pattern.compile("\\p{M}");
    }

    void setListener(SearchResultsListener listener) {
        this.listener = listener;
    }

    //region Search

    /**
     * Processes the given query and returns a list of results based on each item's search ratings.
     */
    @Nullable
    public List search(String queryInput) {
        // A null result means "no query", which is distinct from an empty list meaning no matches.
        if (StringUtils.isNullOrWhiteSpace(queryInput)) {
            return null;
        }

        queryInput = queryInput.trim();

        // Replace all diacritics
        queryInput = stripAccents(queryInput);

        // Ignore empty queries
        if (StringUtils.isNullOrWhiteSpace(queryInput)) {
            return null;
        }

        // This dash-free copy is only used to reject queries made of dashes. searchItems gets the
        // dashed query and replaces the dashes itself.
        String nonDashesQuery = queryInput.replace("-", " ");

        if (StringUtils.isNullOrWhiteSpace(nonDashesQuery)) {
            // Ignore queries made only of dashes.
            return null;
        }

        // Find all the search results that match the query
        return searchItems(queryInput);
    }

    /**
     * Processes the given query and returns a list of matched search results. Each search result
     * tracks what part of the item matched the user query, and ranks these results based on the type
     * of match that was found.
     */
    @Nullable
    public List searchItems(String searchInput) {
        // Returns null, not an empty list, when setItems was never called or was given null.
        if (items == null) {
            return null;
        }

        List searchResults = new ArrayList();
        SearchResult potentialResult;
        List<MenuItem> menuItemGroupList;
        Pair<SearchRating, String> searchRating;
        SearchRating resultRating;
        String resultText;

        // Iterate all MenuGroups for their MenuItems
        for (Object menuGroup : items) {
            menuItemGroupList = Arrays.asList(((MenuGroup) menuGroup).getMenuItems());

            // Iterate through all the MenuItems in each MenuGroup
            for (MenuItem currentMenuItem : menuItemGroupList) {
                potentialResult = new SearchResult(currentMenuItem);
                // Skips items already added from another group, relying on SearchResult equality.
                if (!searchResults.contains(potentialResult)) {

                    searchRating = findBestMatch(currentMenuItem, searchInput);
                    resultRating = searchRating.first;
                    resultText = searchRating.second;

                    // NO_MATCH means item shouldn't be included
                    if (resultRating == SearchRating.NO_MATCH) {
                        continue;
                    }

                    // Create the appropriate search result
                    // The rating determines whether the highlighted result is the matched item or synonym
                    CharSequence highlightedResultText = highlightMatches(resultText, searchInput);
                    // Odd rating values put the highlighted match in the title with no second
                    // line. Even values keep the display text as the title and show the
                    // highlighted synonym as the second line.
                    if (resultRating.getValue() % 2 != 0) {
                        searchResults.add(new SearchResult(currentMenuItem, resultRating, highlightedResultText, null,
                                                           currentMenuItem.getIconDescriptor(), resultText));
                    } else {
                        searchResults.add(new SearchResult(currentMenuItem, resultRating, currentMenuItem.getDisplayText(),
                                                           highlightedResultText, currentMenuItem.getIconDescriptor(), resultText));
                    }
                }
            }
        }

        // Sort the search results
        Collections.sort(searchResults);

        return searchResults;
    }

    /**
     * Returns a pair of the most relevant search rating and the string associated with that rating
     * for the provided search input and menu item.
     *
     * @return Pair of the most relevant search rating and its associated string for the provided search and menu item
     */
    @NonNull
    private Pair findBestMatch(MenuItem menuItem, String searchInput) {
        // Precedence: a display-text prefix returns at once, and so does a synonym prefix, even if
        // the display text already matched mid-text. A word match in the display text is never
        // replaced by a word match in a synonym.
        SearchRating resultRating = SearchRating.NO_MATCH;
        String resultText = "";

        // Extract and clean search query
        String cleanTextToSearch = searchInput.replace("-", " ").toLowerCase();

        // Extract and clean menu item display text
        String cleanDisplayText = stripAccents(menuItem.getDisplayText()).replace("-", " ").toLowerCase();

        // Find all occurrences of the search query in the menu item display text
        int indexOfText = cleanDisplayText.indexOf(cleanTextToSearch);
        while (indexOfText != -1) {
            resultText = menuItem.getDisplayText();
            if (indexOfText == 0) {
                return new Pair(SearchRating.START_OF_ITEM, resultText);
            } else if (cleanDisplayText.charAt(indexOfText - 1) == ' ') {
                resultRating = SearchRating.WORD_IN_ITEM;
            } else if (resultRating == SearchRating.NO_MATCH) {
                resultRating = SearchRating.TEXT_IN_ITEM;
            }
            // Dash-to-space replacement keeps the length, so stepping by the query length skips
            // past the whole match. Overlapping occurrences are not checked.
            indexOfText = cleanDisplayText.indexOf(cleanTextToSearch, indexOfText + searchInput.length());
        }

        // Extract and clean synonyms
        String[] synonyms = menuItem.getSynonyms();
        if (synonyms == null) {
            return new Pair(resultRating, resultText);
        }
        for (String synonym : synonyms) {
            String cleanSynonym = stripAccents(synonym).replace("-", " ").toLowerCase();

            // Find all occurrences of the search query in the synonyms
            indexOfText = cleanSynonym.indexOf(cleanTextToSearch);
            while (indexOfText != -1) {
                if (indexOfText == 0) {
                    return new Pair(SearchRating.START_OF_SYNONYM, synonym);
                } else if (cleanSynonym.charAt(indexOfText - 1) == ' ' &&
                           (resultRating == SearchRating.NO_MATCH || resultRating.getValue() > SearchRating.WORD_IN_SYNONYM.getValue())) {
                    resultRating = SearchRating.WORD_IN_SYNONYM;
                    resultText = synonym;
                } else if (resultRating == SearchRating.NO_MATCH) {
                    resultRating = SearchRating.TEXT_IN_SYNONYM;
                    resultText = synonym;
                }
                indexOfText = cleanSynonym.indexOf(cleanTextToSearch, indexOfText + searchInput.length());
            }
        }

        return new Pair(resultRating, resultText);
    }

    /**
     * Strips accents for accurate comparison.
     *
     * @param str Value to have all accents replaced.
     * @return Value of str without any accents.
     */
    private String stripAccents(String str) {
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = diacriticPattern.matcher(str).replaceAll("");
        return str;
    }

    /**
     * Handles user input as they continue to change the search query. Handler is used to delay
     * the search of non-empty queries until typing pauses.
     */
    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // Remove any pending search
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }

        // Each text change cancels the previous pending run. Non-empty queries run 200 ms after
        // the last change, while an emptied field is handled on the next loop pass.
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                // Search and report the results
                if (listener != null) {
                    if (StringUtils.isNullOrWhiteSpace(charSequence)) {

                        // Log the cleared input unless suppressed
                        if (!suppressNextAudit) {
                            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.INPUT_CLEARED, ""));
                        }
                        listener.onSearchResults(null);
                    } else {
                        List searchResults = search(charSequence.toString());
                        HomePageMenuAuditEvent.MenuActionType actionType;
                        // before is the number of characters replaced and count the number inserted.
                        // Typing one character (0, 1) logs INPUT_ENTERED, while a backspace (1, 0)
                        // or an equal-length replacement logs INPUT_DELETED.
                        if (count - before > 0) {
                            actionType = HomePageMenuAuditEvent.MenuActionType.INPUT_ENTERED;
                        } else {
                            actionType = HomePageMenuAuditEvent.MenuActionType.INPUT_DELETED;
                        }
                        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(actionType, charSequence.toString(),
                                                                                                 searchResults));
                        listener.onSearchResults(searchResults);
                    }
                }
                // Reset after every run, empty or not and with or without a listener, so one
                // suppression covers at most one run.
                suppressNextAudit = false;
            }
        };

        if (StringUtils.isNullOrWhiteSpace(charSequence)) {
            handler.post(pendingSearch);
        } else {
            handler.postDelayed(pendingSearch, 200);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Sets the list of items for the menu for use in searching.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Sets clearing the search input to not be logged.
     */
    public void suppressNextAudit() {
        suppressNextAudit = true;
    }
    //endregion

    //region Highlighting

    /**
     * Returns the given text as a CharSequence with each match of the search highlighted yellow.
     */
    public CharSequence highlightMatches(String text, String search) {
        // Blank text yields an empty sequence and no spans.
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return "";
        }
        SpannableString cs = new SpannableString(text);
        // The clean copy is built one code point at a time, recording for each of its characters
        // the range of the original text it came from.
        StringBuilder cleanBuilder = new StringBuilder();
        List<Integer> originalStarts = new ArrayList<>();
        List<Integer> originalEnds = new ArrayList<>();
        int offset = 0;
        while (offset < text.length()) {
            int next = text.offsetByCodePoints(offset, 1);
            String piece = stripAccents(text.substring(offset, next)).replace("-", " ").toLowerCase();
            if (piece.isEmpty() && !originalEnds.isEmpty()) {
                originalEnds.set(originalEnds.size() - 1, next);
            }
            for (int k = 0; k < piece.length(); k++) {
                originalStarts.add(offset);
                originalEnds.add(next);
            }
            cleanBuilder.append(piece);
            offset = next;
        }
        String cleanWord = cleanBuilder.toString();
        if (!StringUtils.isNullOrWhiteSpace(search)) {

            // Span positions found in the accent-stripped, lowercased copy are mapped back to the
            // original text.
            String searchWithoutDashes = search.replace("-", " ").toLowerCase();
            boolean moreMatches = true;
            int matchStart = 0;

            while (moreMatches) {
                int indexOfText = cleanWord.indexOf(searchWithoutDashes, matchStart);
                if (indexOfText != -1) {
                    int matchEnd = indexOfText + searchWithoutDashes.length();
                    cs.setSpan(new BackgroundColorSpan(Color.YELLOW), originalStarts.get(indexOfText),
                               originalEnds.get(matchEnd - 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The search resumes after the end of the previous match, so "aa" in "aaa"
                    // highlights only the first two characters.
                    matchStart = matchEnd;
                } else {
                    moreMatches = false;
                }
            }
        }
        return cs;
    }
    //endregion

    public interface SearchResultsListener {
        public void onSearchResults(List searchResults);
    }
}
