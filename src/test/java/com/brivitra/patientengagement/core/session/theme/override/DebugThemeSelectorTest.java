/*
 * After signing in, the test opens the theme selector by its link and checks that both theme names
 * are listed. It then picks "Evening", saves, and reads the current theme back from
 * PEThemeProvider. The picked theme should become current and supply its bar tint colour.
 */
package com.brivitra.patientengagement.core.session.theme.override;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;

/**
 * Signed in at Harbor Valley (whose login information has two themes), the theme selector
 * lists them; the one picked and saved gives the app its colours.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugThemeSelectorTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void aPickedThemeGivesTheAppItsColours() {
        Activity selector = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://debug_theme_selector");
        ComposeScreen screen = new ComposeScreen(selector);
        assertTrue(screen.texts().toString(), screen.texts().containsAll(List.of("default", "Evening")));
        // Save does not appear until a theme has been picked, so the click on "Evening" must come
        // before the click on "Save".
        assertFalse(screen.texts().contains("Save"));

        screen.click("Evening");
        screen.click("Save");
        // Saving closes the selector.
        assertTrue(selector.isFinishing());
        IPETheme theme = PEThemeProvider.getCurrentPETheme();
        assertEquals("Evening", theme.getCurrentThemeName());
        // The selector activity serves as the Context the theme resolves its colour against.
        assertEquals(Color.parseColor("#1A237E"), theme.getBrandedColor(selector, IPETheme.BrandedColor.BAR_TINT_COLOR));
    }
}
