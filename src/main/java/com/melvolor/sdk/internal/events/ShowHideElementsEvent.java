/*
 * Describes which screen elements should be visible: the bottom and top action bars, floor list,
 * menu, my-position control and directory search buttons, plus a delayed flag. The three
 * constructors set all five flags to one value, set five flags separately, or set six flags. The
 * delayed flag is set only through its chaining setter.
 */
package com.melvolor.sdk.internal.events;

public class ShowHideElementsEvent {

    private boolean isBottomActionBarShow;
    private boolean isFloorListShow;
    private boolean isMenuShow;
    private boolean isMyPositionShow;
    private boolean isTopActionBarShow;
    /**
     * Starts true, so the one- and five-argument constructors keep the directory search buttons
     * visible even when new ShowHideElementsEvent(false) hides everything else.
     */
    private boolean isShowDirectorySearchButtons = true;
    /**
     * Defaults to false. setDelayed returns this, so it can be chained after any constructor.
     */
    private boolean delayed;

    public ShowHideElementsEvent(boolean showAll) {
        this.isBottomActionBarShow = showAll;
        this.isFloorListShow = showAll;
        this.isMenuShow = showAll;
        this.isMyPositionShow = showAll;
        this.isTopActionBarShow = showAll;
    }

    public ShowHideElementsEvent(boolean isBottomActionBarShow, boolean isFloorListShow, boolean isMenuShow, boolean isMyPositionShow, boolean isTopActionBarShow) {
        this.isBottomActionBarShow = isBottomActionBarShow;
        this.isFloorListShow = isFloorListShow;
        this.isMenuShow = isMenuShow;
        this.isMyPositionShow = isMyPositionShow;
        this.isTopActionBarShow = isTopActionBarShow;
    }

    /**
     * This is the only way to hide the directory search buttons, because that field has no setter.
     */
    public ShowHideElementsEvent(boolean isBottomActionBarShow, boolean isFloorListShow, boolean isMenuShow, boolean isMyPositionShow, boolean isTopActionBarShow, boolean isShowDirectorySearchButtons) {
        this.isBottomActionBarShow = isBottomActionBarShow;
        this.isFloorListShow = isFloorListShow;
        this.isMenuShow = isMenuShow;
        this.isMyPositionShow = isMyPositionShow;
        this.isTopActionBarShow = isTopActionBarShow;
        this.isShowDirectorySearchButtons = isShowDirectorySearchButtons;
    }

    public boolean isBottomActionBarShow() {
        return isBottomActionBarShow;
    }

    public boolean isFloorListShow() {
        return isFloorListShow;
    }

    public boolean isMenuShow() {
        return isMenuShow;
    }

    public boolean isMyPositionShow() {
        return isMyPositionShow;
    }

    public boolean isTopActionBarShow() {
        return isTopActionBarShow;
    }

    public boolean isShowDirectorySearchButtons() {
        return isShowDirectorySearchButtons;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public ShowHideElementsEvent setDelayed(boolean delayed) {
        this.delayed = delayed;
        return this;
    }
}
