package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

/**
 * The heading of a group of the menu (or of the search results), in the person's color.
 */
public class MenuHeaderView extends LinearLayout {

    /**
     * What a heading shows.
     */
    public interface MenuHeaderData {
        CharSequence getHeadingText();
    }

    public MenuHeaderView(Context context) {
        super(context);
    }

    public MenuHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(MenuHeaderData data, @Nullable IPEPerson person) {
        TextView heading = findViewById(R.id.wp_menu_header_text);
        heading.setText(data.getHeadingText());
        if (person != null) {
            heading.setTextColor(person.getTextColor(getContext()));
        }
    }
}
