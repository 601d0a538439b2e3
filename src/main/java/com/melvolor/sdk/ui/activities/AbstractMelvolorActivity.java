/*
 * Base activity that gives SDK screens a shared loading dialog, toast or snackbar messages and
 * up-button handling, driven by events posted on the application bus. An inner listener object is
 * registered in onCreate and unregistered in onDestroy, and it forwards progress and toast events
 * to this activity's handlers. Progress requests that arrive while the activity is paused are held
 * in showOnResume and replayed in onResume. Start and stop are passed on to an AppFocusUtils
 * instance.
 */
package com.melvolor.sdk.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.dialogs.LoadingDialog;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.misc.AppFocusUtils;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

public abstract class AbstractMelvolorActivity extends AppCompatActivity {

    /**
     * Created in onCreate; onProgressDialogEvent and onResume show or dismiss it.
     */
    private LoadingDialog progressDialog;
    /**
     * Set in onPause and cleared in onResume; while true, progress events only update
     * showOnResume.
     */
    private boolean isPaused;
    /**
     * Latest show request received while paused; onResume consumes it and resets it to false.
     */
    private boolean showOnResume;
    /**
     * One reused Toast, so a new message replaces the text of the current toast instead of
     * stacking a second one.
     */
    private Toast singleToast;
    private final AppFocusUtils appFocusUtils = new AppFocusUtils();

    private final Object eventListener = new Object() {
        @Subscribe
        public void onProgressDialogEvent(ProgressDialogEvent event) {
            AbstractMelvolorActivity.this.onProgressDialogEvent(event);
        }

        @Subscribe
        public void onToastEvent(ToastEvent event) {
            AbstractMelvolorActivity.this.onToastEvent(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new LoadingDialog(this);
        // Built once with empty text; onToastEvent sets the text and duration before each show.
        singleToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        CApplication.BUS.register(eventListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismiss a dialog that is still showing so it does not outlive the activity's window.
        progressDialog.dismiss();
        CApplication.BUS.unregister(eventListener);
    }

    @Subscribe
    public void onProgressDialogEvent(ProgressDialogEvent event) {

        // While paused, only the latest show/hide request is kept. onResume can only show the
        // dialog, so a hide while paused clears the pending show and dismisses a showing dialog.
        if (isPaused) {
            showOnResume = event.isShow();
            if (!showOnResume && !CApplication.getInstance().isLoading() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        // While the application reports loading, a hide request is overridden, so the dialog stays
        // up or is shown until loading ends.
        if (event.isShow() || CApplication.getInstance().isLoading()) {
            // A finishing activity gets no new dialog; an already showing dialog keeps the cancel
            // settings from its earlier show.
            if (!progressDialog.isShowing() && !this.isFinishing()) {

                progressDialog.show();

                // With a cancel listener, the user can dismiss the dialog with back or an outside
                // touch and the listener is told; without one, the dialog stays until a hide
                // request.
                if (event.getOnCancelListener() != null) {
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setOnCancelListener(event.getOnCancelListener());
                } else {
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
            }
        } else {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Drops the previous request's listener so the hidden dialog no longer refers to it.
            progressDialog.setOnCancelListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        // Replays only a pending show; the dialog keeps whatever cancel settings were left from
        // its last show.
        if (showOnResume) {
            showOnResume = false;
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        appFocusUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        appFocusUtils.onStop(this);
        super.onStop();
    }

    @Subscribe
    public void onToastEvent(ToastEvent event) {

        String toastText;

        // A nonzero resource id takes priority over plain text.
        if (event.getTextId() != 0) {
            toastText = getString(event.getTextId());
        } else {
            toastText = event.getText();
        }

        // Text over 100 characters, for example 150, goes to a snackbar wrapped to at most five
        // lines; null or shorter text uses the toast.
        if (toastText != null && toastText.length() > 100) { // show in a snackbar

            // Toast.LENGTH_LONG maps to a long snackbar, and any other length maps to a short one.
            int duration = (event.getLength() == Toast.LENGTH_LONG) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;

            Snackbar.make(findViewById(android.R.id.content), toastText, duration).setTextMaxLines(5)
                    .setBackgroundTint(
                            CApplication.instance().getResources().getColor(R.color.white))
                    .setTextColor(CApplication.instance().getResources()
                            .getColor(R.color.theme_color_primary_text)).show();

        } else {

            if (event.getTextId() != 0) {
                singleToast.setText(event.getTextId());
            } else {
                singleToast.setText(event.getText());
            }

            singleToast.setDuration(event.getLength());
            singleToast.show();

        }

    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
