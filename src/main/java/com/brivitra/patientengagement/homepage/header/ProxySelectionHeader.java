package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.List;

/**
 * The person switcher the header opens: one row for each person whose record the user may see;
 * the current person's row is marked. Picking a row switches to that person.
 */
public class ProxySelectionHeader extends LinearLayout {

    private final TextView title;

    public ProxySelectionHeader(Context context, @Nullable UserContext userContext, @Nullable IPEPerson currentPerson,
                                @Nullable MenusLiveModel menu, HeaderActionListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setClickable(true);
        int padding = (int) UiUtil.convertDPtoPX(context, 16);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.wp_White, null));

        title = new TextView(context);
        title.setText(R.string.wp_home_proxy_switcher_title);
        title.setTextSize(18);
        addView(title);

        List<IPEPerson> persons = userContext != null ? userContext.getPersonList() : null;
        if (persons == null) {
            return;
        }
        int imageSize = (int) UiUtil.convertDPtoPX(context, 40);
        for (IPEPerson person : persons) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, padding / 2, 0, padding / 2);
            CollapsiblePersonImageView image = new CollapsiblePersonImageView(context);
            row.addView(image, new LayoutParams(imageSize, imageSize));
            image.setPerson(person);
            TextView name = new TextView(context);
            name.setText(person.getNickname(context, true));
            name.setPadding(padding, 0, 0, 0);
            if (currentPerson != null && person.getIdentifier().equals(currentPerson.getIdentifier())) {
                name.setTextColor(person.getColor(context));
                row.setSelected(true);
            }
            row.addView(name);
            row.setOnClickListener(view -> listener.onPersonSelected(person));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Moves accessibility focus to the switcher's title.
     */
    public void requestHeaderFocus() {
        title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
