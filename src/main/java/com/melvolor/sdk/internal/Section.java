package com.melvolor.sdk.internal;

import com.melvolor.sdk.internal.positioning.PathFrame;

/**
 * A section of a path, carrying the direction information of that section.
 * A section can also be a custom header with its own layout.
 */

public interface Section {

    /**
     * These are the values type() returns, and interface fields are implicitly public static
     * final.
     */
    static final int HEADER = 0;

    static final int ITEM = 1;

    static final int CUSTOM_HEADER = 2;

    PathFrame getPathFrame();

    int sectionPosition();

    int type();
}
