package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import java.util.List;

/**
 * The person buttons of the header: each person's color, the copies that cross-fade when the
 * person changes, and the person the user chose to always start with.
 */
public final class PersonButtonFactory {

    private static final String PREFERENCES = "HomePageDefaultPerson";

    private PersonButtonFactory() {
    }

    public static int getPersonColor(Context context, IPEPerson person) {
        return person.getColor(context);
    }

    /**
     * A copy of the button in the given colors, laid over it (transparent, to be faded in).
     */
    public static CoreButton styleButton(Context context, CoreButton source, int foregroundColor, int backgroundColor) {
        CoreButton copy = new CoreButton(context);
        copy.setType(source.getType());
        copy.setPriority(source.getPriority());
        copy.setOrientation(source.getOrientation());
        copy.setText(source.getText());
        copy.setIcon(source.getIcon());
        copy.setTone(ButtonTone.CUSTOM);
        copy.setToneColorOverride(foregroundColor);
        copy.setIconColorOverride(backgroundColor);
        copy.setAlpha(0);
        ViewGroup parent = (ViewGroup) source.getParent();
        if (parent != null) {
            parent.addView(copy, parent.indexOfChild(source) + 1, source.getLayoutParams());
        }
        return copy;
    }

    /**
     * The person the user asked to always start with, if the user still sees that person.
     */
    @Nullable
    public static IPEPerson findCurrentPerson(@Nullable UserContext userContext) {
        if (userContext == null || userContext.getPersonList() == null) {
            return null;
        }
        SharedPreferences preferences = preferences();
        String saved = preferences == null ? null : preferences.getString(key(userContext), null);
        if (saved == null) {
            return null;
        }
        List<IPEPerson> persons = userContext.getPersonList();
        for (IPEPerson person : persons) {
            if (saved.equals(person.getIdentifier())) {
                return person;
            }
        }
        return null;
    }

    public static void saveDefaultPerson(@Nullable UserContext userContext, IPEPerson person) {
        SharedPreferences preferences = preferences();
        if (userContext == null || person == null || preferences == null) {
            return;
        }
        preferences.edit().putString(key(userContext), person.getIdentifier()).apply();
    }

    @Nullable
    private static SharedPreferences preferences() {
        IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return app == null ? null : app.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(UserContext userContext) {
        String org = userContext.getOrganization() != null ? userContext.getOrganization().getIdentifier() : "";
        String user = userContext.getUser() != null ? userContext.getUser().getIdentifier() : "";
        return org + "#" + user;
    }
}
