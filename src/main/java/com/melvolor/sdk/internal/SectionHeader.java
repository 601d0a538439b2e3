/*
 * Header row of the turn-by-turn list: reports type 0 and carries the PathFrame whose floor names
 * the section.
 */
package com.melvolor.sdk.internal;

import com.melvolor.sdk.internal.positioning.PathFrame;

public class SectionHeader implements Section {
    private int section;
    private PathFrame pathFrame;

    public SectionHeader(int section, PathFrame pathFrame) {
        this.section = section;
        this.pathFrame = pathFrame;
    }

    /**
     * Leaves section at 0.
     */
    public SectionHeader(PathFrame pathFrame) {
        this.pathFrame = pathFrame;
    }

    @Override
    public int sectionPosition() {
        return section;
    }

    @Override
    public PathFrame getPathFrame() {
        return pathFrame;
    }

    @Override
    public int type() {
        return 0;
    }
}
