/*
 * Hosts a BuildingFingerprintsFragment under a toolbar with an up arrow, and start opens it from
 * any Context.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.fragments.BuildingFingerprintsFragment;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

import java.util.Objects;

public class BuildingFingerprintsActivity extends AbstractMelvolorActivity {

    public static void start(final Context context) {
        context.startActivity(new Intent(context, BuildingFingerprintsActivity.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_default);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no support action bar was set.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation, because after a configuration change the
        // fragment manager restores the existing fragment and adding again would stack a second
        // copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root, new BuildingFingerprintsFragment()).commit();
        }
    }
}
