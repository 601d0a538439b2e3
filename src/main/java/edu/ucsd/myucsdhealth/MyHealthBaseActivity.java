/*
 * Base activity that resets the library's idle timer whenever the user is active, so the idle
 * timeout counts from the last interaction. Two paths reset it: onUserInteraction for touches and
 * key presses, and an accessibility delegate on the root view for each accessibility event a child
 * sends up.
 */
package edu.ucsd.myucsdhealth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.api.classes.WPAPIIdleTimer;

public class MyHealthBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        if (w != null) {
            View view = w.getDecorView().getRootView();
            if (view != null)
            {
                // The delegate resets the timer and then calls super, so events still go on to
                // accessibility services.
                view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                        WPAPIIdleTimer.resetTimer();
                        return super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                });
            }
        }
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // super is called first, then the timer is reset on every touch or key event the activity
        // receives.
        WPAPIIdleTimer.resetTimer();
    }
}
