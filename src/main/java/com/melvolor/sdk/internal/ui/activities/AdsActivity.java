/*
 * Hosts two pages in one container, swapped by tabs: the ads of the building's selected floor and
 * the building's adaptive displays. The building comes from the id in the intent. Each page gets a
 * server id derived from the building, or -1 when there is no building or floor. The toolbar's add
 * action goes to whichever page sits in the container, and up closes the screen.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.fragments.ManageAdFragment;
import com.melvolor.sdk.internal.ui.fragments.ManageAdaptiveDisplaysFragment;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

/**
 * Editor screen for a building's ads and adaptive displays, started for a result. Its pages
 * implement MenuListener to add a new entry for the building.
 */
public class AdsActivity extends AbstractMelvolorActivity {
    /**
     * Key of the building id. start() puts it, and onCreate reads it with -1 as the default when
     * it is absent.
     */
    public static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";

    /**
     * Loaded once in onCreate. showPage treats null as no building and passes -1, while the add
     * action hands it to the page as it is.
     */
    private CBuilding building;

    public interface MenuListener {
        void add(CBuilding building);
    }

    /**
     * Starts the screen for a result with the given request code, so the caller's onActivityResult
     * learns when it closes.
     */
    public static void start(Activity activity, long buildingId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AdsActivity.class)
                .putExtra(EXTRA_BUILDING_ID, buildingId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        building = CBuilding.load(getIntent().getLongExtra(EXTRA_BUILDING_ID, -1));

        // Ads belong to the building's shown floor, adaptive displays to the building.
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_ads));
        tabs.addTab(tabs.newTab().setText(R.string.tab_adaptive_displays));
        // On a restore the container already holds the page that was shown. If that is the
        // adaptive displays page, its tab is selected here, before the listener exists, so the
        // selection does not replace the restored page.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.root)
                instanceof ManageAdaptiveDisplaysFragment) {
            tabs.getTabAt(1).select();
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A fresh start needs the first page put in by hand: the first tab added was selected
        // while no listener was attached, so onTabSelected never ran for it.
        if (savedInstanceState == null) {
            showPage(0);
        }
    }

    /**
     * Builds a new page for position 0 (ads) or any other position (adaptive displays) and
     * replaces what the container shows. The pages receive server ids, not the building object.
     */
    private void showPage(int position) {
        Fragment page;
        if (position == 0) {
            CFloor floor = building == null ? null : building.getSelectedFloor();
            page = ManageAdFragment.getInstance(floor == null ? -1L : floor.getServerId());
        } else {
            page = ManageAdaptiveDisplaysFragment.getInstance(building == null ? -1L : building.getServerId());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.root, page).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ads, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action reaches the current page only if it implements MenuListener; otherwise it
        // is still consumed, with no effect.
        if (item.getItemId() == R.id.action_add) {
            Fragment page = getSupportFragmentManager().findFragmentById(R.id.root);
            if (page instanceof MenuListener) {
                ((MenuListener) page).add(building);
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
