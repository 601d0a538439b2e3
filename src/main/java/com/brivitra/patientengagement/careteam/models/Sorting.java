package com.brivitra.patientengagement.careteam.models;

import java.util.Comparator;

/**
 * The orders a provider list can be sorted in.
 */
public final class Sorting {
    private Sorting() {
    }

    /** One order: its menu item, the label the menu shows and the comparator that applies it. */
    public static class SortOption {
        private final int _menuItemId;
        private final String _label;
        private final Comparator _comparator;

        public SortOption(int menuItemId, String label, Comparator comparator) {
            _menuItemId = menuItemId;
            _label = label;
            _comparator = comparator;
        }

        public Comparator getComparator() {
            return _comparator;
        }
    }
}
