/*
 * Shows a welcome popup. createIntent packs a PatientContext and an optional NowInfo into intent
 * extras, and onCreate reads them back to build a WelcomeFragment inside the
 * welcome_fragment_holder view. When edge-to-edge is enabled, the holder gets system-bar padding
 * and the theme's branded background, and that colour is also applied to the system bars. The
 * popup ends with one of two result codes: the fragment's close callback sets 1 and back
 * navigation sets 2. When the activity is finishing, onPause plays a slide-out exit animation.
 */
package com.brivitra.patientengagement.mychartnow.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.fragments.WelcomeFragment;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class MyChartNowWelcomePopupActivity extends AppCompatActivity implements WelcomeFragment.Listener {

    /**
     * createIntent writes these extra keys and the two getters read them, so both sides depend on
     * the same constants.
     */
    private static final String KEY_NOW_INFO = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_NOW_INFO";
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_PATIENT_CONTEXT";

    /**
     * The callback is enabled from construction, but it only takes effect once onCreate adds it to
     * the dispatcher.
     */
    private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Back navigation reports result 2; the close button reports result 1
            setResult(2);
            finish();
        }
    };

    public static Intent createIntent(@NonNull Context context, @NonNull PatientContext patientContext, @Nullable NowInfo nowInfo) {
        Intent intent = new Intent(context, MyChartNowWelcomePopupActivity.class);
        intent.putExtra(KEY_PATIENT_CONTEXT, patientContext);
        // A null nowInfo is accepted here; getNowInfo then yields null, so WelcomeFragment
        // receives null.
        intent.putExtra(KEY_NOW_INFO, nowInfo);
        return intent;
    }

    @Nullable
    private NowInfo getNowInfo() {
        // Returns null when there is no intent or no extra, so callers must handle a missing
        // NowInfo.
        if (getIntent() != null && getIntent().hasExtra(KEY_NOW_INFO)) {
            return getIntent().getParcelableExtra(KEY_NOW_INFO);
        }
        return null;
    }

    @Nullable
    private PatientContext getPatientContext() {
        if (getIntent() != null && getIntent().hasExtra(KEY_PATIENT_CONTEXT)) {
            return getIntent().getParcelableExtra(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private void applyBrandedBackground() {
        IPETheme theme = PEThemeProvider.getCurrentPETheme();
        View fragmentContainer = findViewById(R.id.welcome_fragment_holder);
        // All three conditions are required; otherwise the layout's own background stays and the
        // system bars are left unchanged.
        if (SystemBarsUtils.isEdgeToEdgeEnabled() && null != fragmentContainer && null != theme) {
            @ColorInt int bgColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            fragmentContainer.setBackgroundColor(bgColor);
            SystemBarsUtils.applyColorToSystemBars(this, bgColor);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate and setContentView, so the window is
        // configured before any content exists.
        if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            EdgeToEdge.enable(this);
        }
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wp_mychart_now_welcome_activity);

        // Apply edge-to-edge padding to the root layout
        View rootView = findViewById(R.id.welcome_fragment_holder);
        if (SystemBarsUtils.isEdgeToEdgeEnabled() && rootView != null) {
            SystemBarsUtils.applyEdgeToEdgePaddingAll(rootView);
        }

        // This runs after setContentView because it looks up the holder view; called earlier, the
        // lookup would return null and nothing would be coloured.
        applyBrandedBackground();

        FragmentManager manager = getSupportFragmentManager();
        if (null != manager) {
            FragmentTransaction transaction = manager.beginTransaction();
            if (null != transaction) {
                // After recreation the fragment manager restores the existing WelcomeFragment into
                // the holder, so a new one is added only when the holder is empty, which prevents
                // a duplicate.
                if (null == manager.findFragmentById(R.id.welcome_fragment_holder)) {
                    Fragment fragment = WelcomeFragment.newInstance(getPatientContext(), getNowInfo());
                    transaction.add(R.id.welcome_fragment_holder, fragment);
                    transaction.commit();
                }

                getOnBackPressedDispatcher().addCallback(backPressedCallback);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing separates a real exit from an ordinary pause, such as another screen
        // covering this one. The slide-out therefore plays only on close, with no enter animation
        // for the screen that is revealed.
        if (isFinishing()) {
            overridePendingTransition(0, R.anim.slide_out);
        }
    }

    /**
     * WelcomeFragment invokes this through its Listener interface when the user closes the popup.
     */
    @Override
    public void onPopupClosed() {
        setResult(1);
        finish();
    }
}
