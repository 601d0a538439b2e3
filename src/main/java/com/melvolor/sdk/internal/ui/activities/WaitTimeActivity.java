/*
 * Hosts a WaitTimeFragment for the building passed in the launching intent, under a toolbar titled
 * from the intent or a default string. The up button lets the fragment run back() before the
 * activity finishes, and the refresh menu item calls refresh() on it.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.fragments.WaitTimeFragment;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Display wait times for a building.
 */
public class WaitTimeActivity extends AbstractMelvolorActivity {

  private static final String EXTRA_SCREEN_NAME = "com.melvolor.sdk.EXTRA_SCREEN_NAME";

  private WaitTimeFragment waitTimeFragment;

  /**
   * The building extra key is a literal here and must match the key read in onCreate and handed to
   * the fragment.
   */
  public static void start(final Context context, final String screenName, final CBuilding building) {
    Intent intent = new Intent(context, WaitTimeActivity.class);
    intent.putExtra(EXTRA_SCREEN_NAME, screenName);
    intent.putExtra("com.melvolor.sdk.EXTRA_BUILDING", building);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wait_time);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
    if (screenName == null) {
      screenName = getString(R.string.wait_time_activity_name);
    }
    Objects.requireNonNull(getSupportActionBar()).setTitle(screenName);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    Serializable building = getIntent().getSerializableExtra("com.melvolor.sdk.EXTRA_BUILDING");
    // Without a building no fragment exists, so up only finishes the activity and refresh does
    // nothing.
    if (building != null) {
      waitTimeFragment = new WaitTimeFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("com.melvolor.sdk.EXTRA_BUILDING", building);
      waitTimeFragment.setArguments(bundle);
      // On recreation the fragment manager has already restored the fragment, so the freshly built
      // one is dropped for the one found in R.id.root, avoiding a second copy.
      if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction().add(R.id.root, waitTimeFragment).commit();
      } else {
        waitTimeFragment = (WaitTimeFragment) getSupportFragmentManager().findFragmentById(R.id.root);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      if (waitTimeFragment != null) {
        waitTimeFragment.back();
      }
      finish();
      return true;
    }
    if (itemId == R.id.action_refresh) {
      if (waitTimeFragment != null) {
        waitTimeFragment.refresh();
      }
      return true;
    }
    // Items other than up and refresh are reported as unhandled.
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_wait_time, menu);
    return true;
  }
}
