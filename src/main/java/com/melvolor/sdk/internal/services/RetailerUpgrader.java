package com.melvolor.sdk.internal.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <i>This service is internal to the Melvolor SDK and should not be used by
 * third-party developers.</i>
 *
 * <p>An {@link IntentService} that reads the retailer data bundled with the APK
 * and loads them into the local database.</p>
 */
public class RetailerUpgrader extends IntentService {
    /**
     * Broadcast within this process when loading starts and ends. EXTRA_STATE is true at the start
     * and false at the end, including after early returns and failures.
     */
    public static final String ACTION_RETAILER_UPGRADER = "com.melvolor.sdk.ACTION_RETAILER_UPGRADER";
    public static final String EXTRA_STATE = "com.melvolor.sdk.EXTRA_STATE";

    public static final String KEY_RETAILERS_LOADED = "retailers_loaded";
    /**
     * Read with a default of true, so a first run clears both tables. It is set back to true
     * whenever a load fails.
     */
    public static final String KEY_CLEAR_RETAILERS = "clear_retailers";
    public static final String EMPTY_CATEGORY = "*";
    private Context context;
    private SharedPreferences preferences;

    public RetailerUpgrader() {
        super("RetailerUpgrader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on one worker thread, one intent at a time, so the database work
        // stays off the main thread and two loads never overlap.
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadRetailers();
    }

    private void loadRetailers() {
        sendIntent(true);
        BufferedReader reader = null;
        try {
            // Load the melvolor.csv file into the database, if necessary
            int count = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).retailerDao().getAll().size();
            // Stored retailers count as already loaded unless the last load failed or never
            // finished. The finally block still broadcasts the end state.
            if (count > 0 && !preferences.getBoolean(KEY_CLEAR_RETAILERS, true)) {
                Log.i("RETAILERS", "found " + count + " retailers");
                return;
            }

            List<String> retailerNames = new ArrayList<>();
            List<String> retailerIds = new ArrayList<>();
            // The two arrays are paired by index: a name's id is taken from the same position, so
            // both must keep the same length and order.
            Collections.addAll(retailerNames, context.getResources().getStringArray(R.array.retailigence_stores));
            Collections.addAll(retailerIds, context.getResources().getStringArray(R.array.retailigence_stores_id));
            InputStream in = context.getAssets().open("melvolor.csv");
            InputStreamReader isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);

            // CSV file line parser helper variables
            String line, retailerName;
            String[] splitLine, categoryPaths;

            // If clear_retailers is true, clear the RRetailer and RRetailerCategory tables
            if (preferences.getBoolean(KEY_CLEAR_RETAILERS, true)) {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).retailerDao().clear();
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).retailerCategoryDao().clear();
            }

            Map<String, RRetailer> retailers;
            Map<RRetailer, Map<String, RRetailerCategory>> categories;
            List<RRetailer> retailersToSave;
            List<RRetailerCategory> categoriesToSave;
            RRetailer retailer;
            int categoryCount = 0;

            // Parse melvolor.csv into object members
            retailers = new HashMap<>();
            categories = new HashMap<>();
            retailersToSave = new ArrayList<>();
            categoriesToSave = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                // The pipe is escaped because split takes a regex. Trailing empty fields are
                // dropped, so a row needs a non-empty third field to pass the length check, even
                // though only the first two are read.
                splitLine = line.split("\\|");
                if (splitLine.length < 3) {
                    continue;
                }

                retailerName = splitLine[0];
                // A comma-separated path from top to leaf, e.g. "Food,Dairy,Milk".
                categoryPaths = splitLine[1].split(",");

                // Names not in the resource list are ignored.
                if (!retailerNames.contains(retailerName)) {
                    continue;
                }

                retailer = retailers.get(retailerName);
                if (retailer == null) {
                    if (!retailerName.equals(EMPTY_CATEGORY)) {
                        retailer = new RRetailer();
                        // Rows get their ids here, so categories can name their retailer and
                        // parent before anything is written.
                        retailer.setId(retailers.size() + 1);
                        retailer.setName(retailerName);
                        retailer.setRetailerId(retailerIds.get(retailerNames.indexOf(retailerName)));
                        retailers.put(retailerName, retailer);

                        // Save the portion collected for the previous retailer
                        if(!savePortionAndWait(retailersToSave, categoriesToSave)) {
                            return;
                        }

                        retailersToSave.clear();
                        categoriesToSave.clear();
                        retailersToSave.add(retailer);
                    }
                }

                String parentPath = "";
                Map<String, RRetailerCategory> retailerCategories = categories.get(retailer);
                if (retailerCategories == null) {
                    retailerCategories = new HashMap<>();
                    categories.put(retailer, retailerCategories);
                }

                for (String categoryName : categoryPaths) {
                    // Categories are keyed by their full dotted path, so the same name under
                    // different parents stays distinct: "Food,Dairy,Milk" gives the keys "Food",
                    // "Food.Dairy" and "Food.Dairy.Milk".
                    RRetailerCategory category = retailerCategories.get(parentPath + categoryName);
                    if (category == null) {
                        // Add this category
                        category = new RRetailerCategory(retailer, null);
                        category.setId(++categoryCount);
                        category.setName(categoryName);
                        category.setRetailerId(retailer.getId());
                        if (!TextUtils.isEmpty(parentPath)) {
                            // Dropping the trailing dot gives the parent's key: for Milk,
                            // "Food.Dairy." becomes "Food.Dairy".
                            category.setParent(retailerCategories.get(parentPath.substring(0, parentPath.length() - 1)));
                            category.setParentId(category.getParent().getId());
                        }
                        categoriesToSave.add(category);
                        retailerCategories.put(parentPath + categoryName, category);
                    }
                    parentPath += categoryName + ".";
                }
            }

            // Save the portion collected for the last retailer
            if (!savePortionAndWait(retailersToSave, categoriesToSave)) {
                return;
            }

            int i = 0;
            // Retailers in the resource list with no CSV rows are stored one by one. i tracks the
            // position in retailerNames so the matching id is used.
            for (String name : retailerNames) {
                if (retailers.get(name) == null) {
                    retailer = new RRetailer();
                    retailer.setName(name);
                    retailer.setRetailerId(retailerIds.get(i));
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).retailerDao().add(retailer);
                    retailers.put(name, retailer);
                }
                i++;
            }

            // Only reached after a full parse. The next run then keeps existing rows instead of
            // clearing them.
            preferences.edit().putBoolean(KEY_CLEAR_RETAILERS, false).putBoolean(KEY_RETAILERS_LOADED, true).apply();
        } catch (IOException e) {
            e.printStackTrace();
            preferences.edit().putBoolean(KEY_CLEAR_RETAILERS, true).putBoolean(KEY_RETAILERS_LOADED, false).apply();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sendIntent(false);
        }
    }

    private boolean savePortionAndWait(List<RRetailer> retailers, List<RRetailerCategory> categories) {
        // Nothing is pending, e.g. before the first retailer, so there is no write and no pause.
        if (retailers.isEmpty() && categories.isEmpty()) {
            return true;
        }

        Log.d("RETAILER_UPGRADER", "transaction");
        try{
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).retailerDao().addAll(retailers);

            for (RRetailerCategory category : categories) {
                // An id of 0 marks a parent not yet written. It is added before the child.
                if(category.getParent() != null && category.getParent().getId() == 0) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).retailerCategoryDao().add(category.getParent());
                }
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).retailerCategoryDao().add(category);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
            preferences.edit().putBoolean(KEY_CLEAR_RETAILERS, true).putBoolean(KEY_RETAILERS_LOADED, false).apply();
            return false;
        }

        Log.d("RETAILER_UPGRADER", "waiting");
        try {
            // Each non-empty flush adds at least half a second, so 40 flushes take at least 20
            // seconds. An interrupt only ends the pause early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    private void sendIntent(boolean state) {
        Intent intent = new Intent(ACTION_RETAILER_UPGRADER);
        intent.putExtra(EXTRA_STATE, state);
        // Local broadcasts reach only receivers in this app's process. context is set in
        // onHandleIntent, so that call must have run first.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
