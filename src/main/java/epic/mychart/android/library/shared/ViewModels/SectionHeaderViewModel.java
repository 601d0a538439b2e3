/*
 * Wraps the display text used as a section's title; SectionHeaderView resolves it to a string
 * against its context.
 */
package epic.mychart.android.library.shared.ViewModels;

import epic.mychart.android.library.customobjects.DisplayText;

/**
 * The title of a section.
 */
public class SectionHeaderViewModel {
    private final DisplayText title;

    public SectionHeaderViewModel(DisplayText title) {
        this.title = title;
    }

    public DisplayText getTitle() {
        return title;
    }
}
