package com.brivitra.patientengagement.homepage;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;

/**
 * The home page's own actions, which it handles itself rather than as a feature's deep link:
 * open the menu, go home, log out, exit, personalize the quick links, and the gate that waits for
 * the person's features.
 */
public final class HomeMenuActions {

    private HomeMenuActions() {
    }

    private static final class LocalAction implements HomeMenuAction {
        private final String id;
        private final CharSequence displayText;
        private final String launchUri;
        private final int iconRes;

        LocalAction(String id, CharSequence displayText, String launchUri, int iconRes) {
            this.id = id;
            this.displayText = displayText;
            this.launchUri = launchUri;
            this.iconRes = iconRes;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getDisplayText() {
            return displayText;
        }

        @Override
        public String getLaunchUri() {
            return launchUri;
        }

        @Nullable
        @Override
        public IImageDataSource getIcon(@Nullable Context context) {
            return context == null || iconRes == 0 ? null : new LocalImageDataSource(context, iconRes);
        }
    }

    public static HomeMenuAction getMenuAction(Context context) {
        return new LocalAction("menu", context.getString(R.string.wp_home_menu_button), "epichttp://menu", R.drawable.wp_hmp_icon_menu);
    }

    public static HomeMenuAction getHomeAction(Context context) {
        return new LocalAction("home", context.getString(R.string.wp_home_home_button), "epichttp://home", 0);
    }

    public static HomeMenuAction getLogoutAction(Context context) {
        return new LocalAction("logout", context.getString(R.string.wp_home_logout_button), "epichttp://logout", 0);
    }

    public static HomeMenuAction getExitAction(Context context) {
        return new LocalAction("exit", context.getString(R.string.wp_home_exit_button), "epichttp://exit", 0);
    }

    /** Opens the personalization of the quick links (the shortcuts link). */
    public static HomeMenuAction getDefaultAction() {
        return new LocalAction("personalize", "", "epichttp://menu/changeshortcuts", 0);
    }

    /** Actions behind it wait until the person's features and the menus have loaded. */
    public static HomeMenuAction getGatedAction() {
        return new LocalAction("gated", "", "epichttp://gated", 0);
    }
}
