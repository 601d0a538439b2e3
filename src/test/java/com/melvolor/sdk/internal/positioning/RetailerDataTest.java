/*
 * Checks the retailer data loaded at the SDK's start. loadBundledRetailers picks the
 * RetailerUpgrader start request that the SDK queued, runs that service through Robolectric, and
 * waits until the database holds two retailers and the app state no longer reports an upgrade. One
 * test counts the top-level categories and Apparel's children; the other asks RRetailerCategory
 * for categories by name.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.services.RetailerUpgrader;
import com.melvolor.sdk.models.MelvolorDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's start loads the retailer data bundled with the app. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.misc")
public class RetailerDataTest {

    @Test
    public void theSdksStartLoadsTheBundledRetailers() throws Exception {
        MelvolorDatabase db = loadBundledRetailers();
        // Top categories: Apparel, Health, Flowers, Cards; Apparel holds Hoodies and Caps.
        assertEquals(4, db.retailerCategoryDao().get(0).size());
        // Categories are read by parent id: 0 gives the top level, and Apparel's own id gives its
        // children.
        long apparel = db.retailerCategoryDao().get("Apparel").get(0).getId();
        assertEquals(2, db.retailerCategoryDao().get(apparel).size());
    }

    /** The categories list, as its loader asks for them (CategoriesFragment), has each name asked for. */
    @Test
    public void theCategoriesOfTheNamesAskedForAreListed() throws Exception {
        loadBundledRetailers();
        // Apparel and Health each match one category, so the list has 2.
        assertEquals(2, RRetailerCategory.getCategories("Apparel", "Health").size());
    }

    private static MelvolorDatabase loadBundledRetailers() throws Exception {
        Intent started = null;
        // The whole queue of started services is drained, and the last RetailerUpgrader intent
        // found is kept.
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (RetailerUpgrader.class.getName().equals(intent.getComponent().getClassName())) started = intent;
        }

        // create then startCommand(flags 0, startId 1) runs the service's start with the intent
        // the SDK sent.
        Robolectric.buildService(RetailerUpgrader.class, started).create().startCommand(0, 1);

        MelvolorDatabase db = MelvolorDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // The wait needs both the retailer count and the cleared upgrading flag, so the category
        // reads run only after the app state reports the upgrade done.
        assertTrue(MapsScenario.await(() -> db.retailerDao().getAll().size() == 2
                && !CApplication.state().isUpgradingRetailers(), 10000));
        return db;
    }
}
