package com.brivitra.patientengagement.core.session.theme;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.PortalServer;

/**
 * Signed in at the branded organization (1002, whose login information has a theme), the
 * app's themed screens take its theme: its colour and the images of its library.svg, rasterized.
 * (The unbranded organization keeps the plain theme: DebugScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizationThemeTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void theBrandedOrganizationsThemeReachesItsScreens() {
        // No way in to another organization from this app's sign-in (MyChartLogin signs in at the app's own): chosen as its card would.
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        WebServer.selectServer(SignedInLibrary.phonebookEntry(RuntimeEnvironment.getApplication(), "1002"));
        Activity home = AppUser.signInToHome("morgan", "Green-Hill-19");
        // The sign-in waits for the theme it loads from the organization's server: the first screen has it.
        assertEquals(Color.parseColor("#0B6E4F"), ContextProvider.getThemeForCurrentOrganization()
                .getBrandedColor(RuntimeEnvironment.getApplication(), IPETheme.BrandedColor.BAR_TINT_COLOR));

        // The home page's card icon (key "appointments") is the library's symbol for it: a blue card.
        awaitOnMain(() -> home.findViewById(R.id.wp_feed_icon) != null
                && ((ImageView) home.findViewById(R.id.wp_feed_icon)).getDrawable() != null);
        Bitmap icon = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.wp_feed_icon)).getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#0091EA"), icon.getPixel(128, 160));
        assertEquals(Color.TRANSPARENT, icon.getPixel(10, 10));
        // The header's menu button opens the signed-in person's menu, in their colour.
        android.view.ViewGroup menuButton = home.findViewById(R.id.wp_menu_button);
        awaitOnMain(() -> new ComposeScreen(home).texts().contains("Your care") || !menuButton.getChildAt(0).performClick());
        assertEquals(new ComposeScreen(home).texts().toString(), true, new ComposeScreen(home).texts().containsAll(java.util.List.of("Visits", "Messages", "To Do")));

        Activity library = AppUser.openLink(home, "epichttp://svg_theme_library");
        assertEquals(Color.parseColor("#0B6E4F"), ((ColorDrawable) library.findViewById(R.id.wp_sudo_action_bar).getBackground()).getColor());
        TextView overall = library.findViewById(R.id.svg_overall_info);
        awaitOnMain(() -> "Valid SVGS: 3/3".equals(overall.getText().toString()));
    }
}
