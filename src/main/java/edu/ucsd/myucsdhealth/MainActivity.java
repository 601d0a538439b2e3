package edu.ucsd.myucsdhealth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import edu.ucsd.myucsdhealth.ui.melvolor.MelvolorFragment;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.SplashActivity;

/**
 * The shell's home and launcher, where the idle timeout returns: it leads to sign-in and to
 * patients and visitors, and holds the campus map tab.
 */
public class MainActivity extends MyHealthBaseActivity
        implements com.melvolor.sdk.ui.fragments.MelvolorFragment.MelvolorFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.sign_in_button).setOnClickListener(
                v -> startActivity(MyChartLogin.makeIntent(this)));
        findViewById(R.id.patients_button).setOnClickListener(
                v -> startActivity(PatientsSubmenuActivity.makeIntent(this)));
        findViewById(R.id.map_button).setOnClickListener(v -> showMap());
        // The portal library's start-up steps (health data sync, linked Bluetooth devices) run
        // once when the app starts; its splash then finishes without opening a screen.
        if (savedInstanceState == null) {
            startActivity(SplashActivity.createStartupIntent(this));
            open(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        open(intent);
    }

    /**
     * A link to a place on the campus opens the map tab, which opens that place. A portal link the
     * sign-in hands on (the library's main activity intent) opens the home page with the link's
     * feature over it.
     */
    private void open(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            showMap();
        } else if (intent.getData() != null && WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
            startActivity(WPAPIHomepage.makeHomepageIntent(this, null));
            if (!DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString().equalsIgnoreCase(intent.getData().getHost())) {
                DeepLinkManager.executeDeepLink(this, intent.getDataString());
            }
        }
    }

    private void showMap() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.map_container, MelvolorFragment.newInstance())
                .commit();
    }

    /**
     * The map screen starts its pickers and editors from this activity; their results go back to
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment map = mapScreen();
        if (map != null) {
            map.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The map screen asks for location and Bluetooth from this activity; the answer goes back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment map = mapScreen();
        if (map != null) {
            map.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Fragment mapScreen() {
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.map_container);
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.melvolor_container);
    }
}
