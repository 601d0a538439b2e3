/*
 * Static helpers that read the device's accessibility and animation settings and change how single
 * views are described to accessibility services. The query methods get AccessibilityManager or the
 * settings store from a Context; the two manager queries return false for a null context. The
 * announce methods build on isTalkBackEnabled, so spoken text is sent only while touch exploration
 * is on. removeActionClickable and setAccessibilityRole each install an accessibility delegate on
 * the view, so calling both on one view leaves only the later delegate in effect. Role supplies
 * the class names that setAccessibilityRole reports.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Optional;

public final class AccessibilityUtil {

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private AccessibilityUtil() {}

    /**
     * isEnabled is true when any accessibility service is running, not just a screen reader, so
     * this is broader than isTalkBackEnabled.
     */
    public static boolean isAnyAccessibilityServiceEnabled(final Context context) {
        if (context == null) {
            return false;
        }

        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager != null && accessibilityManager.isEnabled();
    }

    /**
     * Touch exploration is the signal used for TalkBack; a null context or a null manager leaves
     * the Optional empty, and the result falls back to false.
     */
    public static boolean isTalkBackEnabled(Context context) {
        return Optional.ofNullable(context)
                .map(_context -> _context.getSystemService(AccessibilityManager.class))
                .map(AccessibilityManager::isTouchExplorationEnabled)
                .orElse(false);
    }

    /**
     * The string is resolved before any null check, so context must be non-null here, unlike the
     * String overload.
     */
    public static void announceWithTalkBack(Context context, @StringRes int stringResourceId) {
        String text = context.getString(stringResourceId);
        announceWithTalkBack(context, text);
    }

    public static void announceWithTalkBack(Context context, String text) {
        // The && short-circuits, so a null context or a null text sends nothing and the manager
        // lookup below never runs.
        if (isTalkBackEnabled(context) && text != null) {
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            accessibilityEvent.getText().add(text);
            // isTalkBackEnabled returned true only after finding a non-null manager, so this
            // lookup is not null-checked again.
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        }
    }

    /* Makes the view focusable and sends focus and selection events for it. */
    public static void setAccessibilityFocusAndSelect(View view) {
        if (view == null) {
            return;
        }

        // Focusable is set before the two events are sent, so the view can take focus by the time
        // the focus event reaches services.
        view.setFocusable(true);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Removes click action from Talk Back announcement, for a view
     *
     * @param view view
     */
    public static void removeActionClickable(View view) {
        if (view != null) {
            // super fills in the default actions first, so the click action must be removed
            // afterwards; the node reports non-clickable even if the view has a click listener.
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    info.setClickable(false);
                }
            });
        }
    }

    /**
     * Modify a view's accessibility role, defined in {@link AccessibilityUtil.Role}
     */
    public static void setAccessibilityRole(View view, final Role role) {
        // The class name is read once here, so role must be non-null; NONE and VIEW_GROUP yield a
        // null name.
        final String className = role.getClassName();
        // This replaces any delegate already on the view, including one set by
        // removeActionClickable.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo nodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, nodeInfo);
                nodeInfo.setClassName(className);
            }
        });
    }

    /**
     * Checks if the device has animations disabled in "Animation scale"
     *
     * @param context Context used for reading the animator duration scale setting
     * @return whether animations are disabled
     */
    public static boolean isReduceAnimationsEnabled(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // The fallback of 1.0 means a missing setting counts as animations on.
        float defaultValue = 1.0f;
        float animationsDuration = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, defaultValue);
        // Only an exact scale of 0 counts as reduced; a scale of 0.5 still returns false.
        return animationsDuration == 0;
    }

    /**
     * Android view accessibility roles, each mapped to the class name reported for the view.
     */
    public enum Role {

        /**
         * Several roles share a class name: IMAGE and IMAGE_BUTTON both report ImageView. Two
         * entries are plain strings because they have no class constant here.
         */
        NONE(null), BUTTON(Button.class.getName()), CHECKBOX(CompoundButton.class.getName()), DROP_DOWN_LIST(Spinner.class.getName()), EDIT_TEXT(EditText.class.getName()), GRID(GridView.class.getName()), IMAGE(ImageView.class.getName()), IMAGE_BUTTON(ImageView.class.getName()), LIST(AbsListView.class.getName()), RADIO_BUTTON(RadioButton.class.getName()), SEEK_CONTROL(SeekBar.class.getName()), SWITCH(Switch.class.getName()), TAB_BAR(TabWidget.class.getName()), TOGGLE_BUTTON(ToggleButton.class.getName()), VIEW_GROUP(null), WEB_VIEW(WebView.class.getName()), PAGER(ViewPager.class.getName()), CHECKED_TEXT_VIEW(CheckedTextView.class.getName()), PROGRESS_BAR(ProgressBar.class.getName()), ACTION_BAR_TAB(ActionBar.Tab.class.getName()), DRAWER_LAYOUT(DrawerLayout.class.getName()), SLIDING_DRAWER(SlidingDrawer.class.getName()), ICON_MENU("com.android.internal.view.menu.IconMenuView"), TOAST(Toast.class.getName()),
        ALERT_DIALOG(AlertDialog.class.getName()), DATE_PICKER_DIALOG(DatePickerDialog.class.getName()), TIME_PICKER_DIALOG(TimePickerDialog.class.getName()), DATE_PICKER(DatePicker.class.getName()), TIME_PICKER(TimePicker.class.getName()), NUMBER_PICKER(NumberPicker.class.getName()), SCROLL_VIEW(ScrollView.class.getName()), HORIZONTAL_SCROLL_VIEW(HorizontalScrollView.class.getName()), KEYBOARD_KEY(Keyboard.Key.class.getName()), TALKBACK_EDIT_TEXT_OVERLAY("TalkbackEditTextOverlay");

        /**
         * The value is null for NONE and VIEW_GROUP, and getClassName passes that null to its
         * callers.
         */
        private final String className;

        Role(String className) {
            this.className = className;
        }

        public String getClassName() {
            return className;
        }
    }
}
