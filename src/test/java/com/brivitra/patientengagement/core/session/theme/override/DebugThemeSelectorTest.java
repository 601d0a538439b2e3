package com.brivitra.patientengagement.core.session.theme.override;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** B35: the theme selector lists the organization theme's names and saves the one picked as its override. */
@RunWith(RobolectricTestRunner.class)
public class DebugThemeSelectorTest {

    @Test
    public void aPickedThemeIsSavedAsTheOverride() {
        AtomicReference<String> current = new AtomicReference<>("Ocean");
        LoginTheme colors = new LoginTheme();
        IPETheme theme = (IPETheme) Proxy.newProxyInstance(IPETheme.class.getClassLoader(), new Class<?>[]{IPETheme.class},
                (self, method, args) -> switch (method.getName()) {
                    case "getAvailableThemeNames" -> Arrays.asList("Ocean", "Forest");
                    case "getCurrentThemeName", "currentThemeName" -> current.get();
                    case "updateCurrentThemeName" -> {
                        current.set((String) args[0]);
                        yield null;
                    }
                    default -> method.invoke(colors, args);
                });
        IPEOrganization organization = (IPEOrganization) Proxy.newProxyInstance(IPEOrganization.class.getClassLoader(),
                new Class<?>[]{IPEOrganization.class}, (self, method, args) -> switch (method.getName()) {
                    case "getTheme" -> theme;
                    case "getIdentifier" -> "1001";
                    case "hashCode" -> 1;
                    case "equals" -> self == args[0];
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
        ContextProvider.get().updateUsers(organization, Collections.emptyList());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DebugThemeSelectorFragment.makeInstance()).commitNow();
        ComposeScreen screen = new ComposeScreen(activity);
        assertTrue(screen.texts().containsAll(Arrays.asList("Ocean", "Forest")));
        assertFalse(screen.texts().contains("Save"));

        screen.click("Forest");
        screen.click("Save");
        assertEquals("Forest", current.get());
    }
}
