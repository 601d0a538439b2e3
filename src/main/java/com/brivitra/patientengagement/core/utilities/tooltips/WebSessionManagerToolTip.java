/*
 * Supplies one debug overlay view that shows the web session manager's debug status, refreshed by
 * a runnable that reschedules itself on the main thread. The view is built with the first context
 * given to getToolView and reused after that. onSetUpLayout starts the refresh loop and wires the
 * clear button; onDestroy stops the loop.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

/**
 * Supplies the "Web session manager" debug overlay: the user, patient and encounter of the current
 * web session, with a button that drops the session's context.
 */
public class WebSessionManagerToolTip implements ToolTipManager.ToolTip {
    private ToolTipManager.ToolTipView toolTipView = null;

    @Override
    public ToolTipManager.ToolTipView getToolView(Context passedContext) {
        if (toolTipView == null) {
            toolTipView = new WebSessionManagerToolTipView(passedContext);
        }
        return toolTipView;
    }

    public static class WebSessionManagerToolTipView extends ToolTipManager.ToolTipView {
        /**
         * Delay in milliseconds between refreshes, as postDelayed reads it.
         */
        private static final int PING_RATE = 15;
        private TextView _debugText;
        private Handler _handler;
        private final Runnable _runnable = new Runnable() {
            @Override
            public void run() {
                updateStatus();
                // Posts itself again, so updates continue until onDestroy removes the callback.
                _handler.postDelayed(this, PING_RATE);
            }
        };

        public WebSessionManagerToolTipView(Context context) {
            super(context);
            // The same text-and-button layout as the keypair tool tip.
            setLayout(R.layout.wp_tool_tip_keypair);
        }

        @Override
        void onSetUpLayout() {
            // Must be found before updateStatus, which writes into it.
            _debugText = findViewById(R.id.wp_debug_string);
            updateStatus();
            // Created before the first post, since the runnable reposts through this handler.
            _handler = new Handler(Looper.getMainLooper());
            _handler.postDelayed(_runnable, PING_RATE);
            findViewById(R.id.wp_debug_clear_button).setOnClickListener(v -> WebSessionManager.debugToolTipClearSession());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Still null when the layout was never set up.
            if (_handler != null) {
                _handler.removeCallbacks(_runnable);
            }
        }

        private void updateStatus() {
            String status = WebSessionManager.getDebugStatusForManager();
            _debugText.setText(status.isEmpty() ? "Not available" : status); //No i18n
        }
    }
}
