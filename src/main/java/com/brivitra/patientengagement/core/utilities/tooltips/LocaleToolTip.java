/*
 * A draggable debug panel that shows the app's locale settings and rewrites its text every
 * PING_RATE milliseconds once it is attached. LocaleToolTip creates its view on the first
 * getToolView call and returns that same view afterwards. The view inflates its layout when
 * constructed. It starts a self-repeating Handler callback when the manager calls onSetUpLayout,
 * and cancels that callback in onDestroy. When no application API is registered, or the build is
 * not internal, the text reads "Not available" instead.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;

public class LocaleToolTip implements ToolTipManager.ToolTip {
    /**
     * Cached so that later getToolView calls reuse the first view, along with its handler and
     * position; the context passed on the first call is the one the view keeps.
     */
    private ToolTipManager.ToolTipView toolTipView = null;

    @Override
    public ToolTipManager.ToolTipView getToolView(Context passedContext) {
        if (toolTipView == null){
            toolTipView = new LocaleToolTip.LocaleToolTipView(passedContext);
        }
        return toolTipView;
    }

    public static class LocaleToolTipView extends ToolTipManager.ToolTipView {
        /**
         * Handler delay in milliseconds, so 15 gives roughly 66 refreshes a second.
         */
        private static int PING_RATE = 15;
        private TextView _debugText;
        private Handler _handler;
        /**
         * Each run refreshes the text and then posts itself again, so the loop keeps going until
         * onDestroy removes it.
         */
        private Runnable _runnable = new Runnable() {
            @Override
            public void run() {
                updateStatus();
                _handler.postDelayed(_runnable, PING_RATE);
            }
        };

        public LocaleToolTipView(Context context) {
            super(context);
            setLayout(R.layout.wp_tool_tip_locales);
        }

        @Override
        void onSetUpLayout(){
            // _debugText has to be found before updateStatus writes to it; the first refresh runs
            // at once and the loop starts after that.
            _debugText = findViewById(R.id.wp_debug_string);
            updateStatus();
            _handler = new Handler();
            _handler.postDelayed(_runnable, PING_RATE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // _handler stays null if onSetUpLayout never ran, for example when the view was
            // created but never attached.
            if (_handler != null) {
                _handler.removeCallbacks(_runnable);
            }
        }

        private void updateStatus(){
            IApplicationComponentAPI applicationComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                            IApplicationComponentAPI.class);

            // The build check runs on every tick, not only once.
            if (applicationComponentAPI == null || !applicationComponentAPI.isInternalBuild()) {
                _debugText.setText("Not available");
                return;
            }

            String currentLocale = applicationComponentAPI.getCurrentLocale().getCode();
            String commandLocale = applicationComponentAPI.getCommandLocale().getCommandCode();
            String formatterLocale = applicationComponentAPI.getFormatterLocale().getCode();
            String currencyFormatterLocale = applicationComponentAPI.getCurrencyFormatterLocale().getCode();

            // String.valueOf also turns a null result into the text "null" instead of throwing.
            String androidLocalesString = String.valueOf(new AndroidDeviceLocaleSettings().readLocales());

            String stringToDisplay = applicationComponentAPI.getLocaleSettingsDebugDescription(getContext(), false);

            _debugText.setText("Current Locale: " + currentLocale
                    + "\nCommand Locale: " + commandLocale
                    + "\nFormatter Locale: " + formatterLocale
                    + "\nCurrency Formatter Locale: " + currencyFormatterLocale
                    + "\n\nDevice Preferred Locales: " + "\n" + androidLocalesString
                    + "\n\n" + stringToDisplay);
        }
    }
}
