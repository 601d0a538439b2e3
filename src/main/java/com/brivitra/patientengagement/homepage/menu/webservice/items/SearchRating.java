package com.brivitra.patientengagement.homepage.menu.webservice.items;

/**
 * How well a menu entry matches a search, best first. Odd values match the entry's name, even
 * ones one of its other names.
 */
public enum SearchRating {
    START_OF_ITEM(1),
    START_OF_SYNONYM(2),
    WORD_IN_ITEM(3),
    WORD_IN_SYNONYM(4),
    TEXT_IN_ITEM(5),
    TEXT_IN_SYNONYM(6),
    NO_MATCH(7);

    private final int value;

    SearchRating(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
