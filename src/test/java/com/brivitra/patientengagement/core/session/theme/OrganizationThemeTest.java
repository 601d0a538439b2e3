package com.brivitra.patientengagement.core.session.theme;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.SVGLibraryViewerActivity;
import epic.mychart.android.library.general.theme.BrandedColorProvider;

/**
 * B34: signed in at the branded organization (1002, whose login information has a theme), the
 * app's themed screens take its theme: its colour and the images of its library.svg, rasterized.
 * (The unbranded organization keeps the plain theme: DebugScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizationThemeTest {

    @After
    public void signOut() {
        MyChartSession.end();
    }

    @Test
    public void theBrandedOrganizationsThemeReachesItsScreens() {
        SignedInLibrary.signIn("1002", "morgan");
        // The sign-in loads the theme and its image library from the organization's server.
        awaitOnMain(() -> ContextProvider.getThemeForCurrentOrganization() instanceof BrandedColorProvider
                && !((ThemeAssetProvider) ((BrandedColorProvider) ContextProvider.getThemeForCurrentOrganization()).getAssetsProvider())
                .getImageLoaderDebug().getAllKeys().isEmpty());

        Activity library = Robolectric.buildActivity(SVGLibraryViewerActivity.class,
                DeepLinkManager.makeIntent("epichttp://svg_theme_library", RuntimeEnvironment.getApplication())).setup().get();
        assertEquals(Color.parseColor("#0B6E4F"), ((ColorDrawable) library.findViewById(R.id.wp_sudo_action_bar).getBackground()).getColor());

        TextView overall = library.findViewById(R.id.svg_overall_info);
        awaitOnMain(() -> "Valid SVGS: 4/4".equals(overall.getText().toString()));
        RecyclerView list = library.findViewById(R.id.svg_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // The library's appointments symbol: a blue card (#0091EA) below a dark blue band.
        ImageView image = row(list, "menu_appointments_default: ").findViewById(R.id.svg_image);
        awaitOnMain(() -> image.getDrawable() != null);
        Bitmap drawn = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#0091EA"), drawn.getPixel(128, 160));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(10, 10));
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.svg_text);
            if (text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
