/*
 * Step row of the turn-by-turn list: reports type 1 and carries the PathFrame shown as one
 * direction, plus its header's position.
 */
package com.melvolor.sdk.internal;

import com.melvolor.sdk.internal.positioning.PathFrame;

public class SectionItem implements Section {
    private int section;
    private PathFrame pathFrame;

    public SectionItem(int section, PathFrame pathFrame) {
        this.section = section;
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
        return 1;
    }
}
