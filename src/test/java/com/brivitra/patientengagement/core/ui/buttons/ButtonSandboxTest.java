package com.brivitra.patientengagement.core.ui.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;

/**
 * The button sandbox, opened by its link (run by the app's router, signed in through
 * MyChartLogin), where a developer taps through the button styles and switches every sample
 * button's states at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonSandboxTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void tapsStepThroughTonesAndPrioritiesAndSwitchesApplyToEveryButton() {
        View root = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://button_sandbox").getWindow().getDecorView();
        List<CoreButton> buttons = List.of(root.findViewById(R.id.standard_button), root.findViewById(R.id.shortcut_button),
                root.findViewById(R.id.link_button), root.findViewById(R.id.floating_button), root.findViewById(R.id.action_strip_button));

        for (int tap = 0; tap < 3; tap++) {
            clickable(buttons.get(tap % 2)).performClick();
        }
        // Three taps: NEGATIVE, NEUTRAL, then the next priority with POSITIVE, on every button that
        // takes a priority (a link button is always tertiary).
        for (CoreButton button : buttons.subList(0, 2)) {
            assertEquals(ButtonPriority.SECONDARY, button.getPriority());
            assertEquals(ButtonTone.POSITIVE, button.getTone());
        }

        ((CompoundButton) root.findViewById(R.id.disabled_switch)).setChecked(true);
        for (CoreButton button : buttons) {
            assertTrue(button.isDisabled());
        }
    }

    @Test
    public void aDisabledButtonStaysDisabledAfterLoading() {
        View root = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://button_sandbox").getWindow().getDecorView();
        CompoundButton loading = root.findViewById(R.id.loading_switch);
        ((CompoundButton) root.findViewById(R.id.disabled_switch)).setChecked(true);
        loading.setChecked(true);
        loading.setChecked(false);
        for (int id : new int[]{R.id.standard_button, R.id.shortcut_button, R.id.link_button, R.id.floating_button, R.id.action_strip_button}) {
            assertFalse(root.getResources().getResourceEntryName(id), clickable(root.findViewById(id)).isEnabled());
        }
    }

    /** A button whose layout names it (no layout of the app does, so it is inflated as a layout would) reads its name to a screen reader. */
    @Test
    public void aButtonNamedInItsLayoutIsReadByThatName() {
        CoreButton button = new CoreButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.contentDescription, "Close").build());
        assertEquals("Close, button", String.valueOf(button.getChildAt(0).getContentDescription()));
    }

    /** A button's icon given an image processor (no screen of the app passes one: called as a caller would) is the image it returns. */
    @Test
    public void aButtonShowsTheIconItsImageProcessorReturns() {
        CoreButton button = new CoreButton(RuntimeEnvironment.getApplication());
        ColorDrawable resized = new ColorDrawable(0xFF00FF00);
        button.setIcon(new LocalImageDataSource(new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))), false, image -> resized);
        assertSame(resized, button.getIcon());
    }

    /** The view inside a button that takes the tap. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
