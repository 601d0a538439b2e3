/*
 * Checks two settings flows in Robolectric. One flow taps About and its dialog's neutral button,
 * then feeds the intent that button starts into the prelogin web view activity and compares the
 * URL that view loads. The other flow types an address into the settings screen's fields and
 * drives the activity through its teardown. It then checks that the address was saved in
 * PreferenceStore. The main looper is idled after each tap so that posted dialogs and activity
 * starts happen before the next step reads them.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.preferences.MyChartPreference;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;
import epic.mychart.android.library.utilities.PreferenceStore;

/** The app's pages before login (the privacy policy from About) open in the prelogin web view. */
@RunWith(RobolectricTestRunner.class)
public class PreloginPagesTest {

    @Test
    public void aboutOpensThePrivacyPolicy() {
        MyChartPreferencesActivity settings = Robolectric.buildActivity(MyChartPreferencesActivity.class).setup().get();
        // Searches the whole window for the view labelled with the About string and clicks it.
        click(settings.getWindow().getDecorView(), settings.getString(R.string.wp_menu_about));
        // The About dialog is posted to the main looper, so it only exists once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent the neutral button started; the web view activity is then built from
        // it.
        Intent page = shadowOf(settings).getNextStartedActivity();
        PreloginInternalWebViewActivity web = Robolectric.buildActivity(PreloginInternalWebViewActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = web.findViewById(R.id.wp_webview);
        assertEquals("https://mychart.example/privacy", shadowOf(view).getLastLoadedUrl().replaceFirst("\\?.*", ""));
    }

    @Test
    public void typedServerAddressIsKeptWhenLeavingSettings() {
        // Opened by its intent, as MyChartActivity.openPreferences does.
        ActivityController<MyChartPreferencesActivity> settings = Robolectric.buildActivity(MyChartPreferencesActivity.class).setup();
        // The content view's first child, then that child's first child, is taken to be the list
        // holding the text fields.
        ViewGroup list = (ViewGroup) ((ViewGroup) settings.get().findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        String key = MyChartPreference.CustomServerAddress.getKey();
        try {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof EditText) {
                    // Each field gets focus before its text is set, as it would when a user types
                    // into it.
                    list.getChildAt(i).requestFocus();
                    ((EditText) list.getChildAt(i)).setText("https://test.example/");
                }
            }
            // Pausing, stopping and destroying the activity runs its leave-settings path, and only
            // after that is the stored value read.
            settings.pause().stop().destroy();
            assertEquals("https://test.example/", PreferenceStore.getString(key));
        } finally {
            // Runs even when the assertion fails, so the typed address never stays stored for
            // later tests.
            PreferenceStore.remove(key);
        }
    }

    /**
     * Depth-first search that clicks a TextView whose text equals the given text. It returns true
     * only once performClick returns true, so the search goes on to the next siblings when a match
     * has no click handler.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // For a view that is not a ViewGroup the condition fails at once and the loop runs zero
        // times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
