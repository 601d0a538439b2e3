/*
 * Shows an EditTeamSectionFragment under a toolbar with an up arrow.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.fragments.EditTeamSectionFragment;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

import java.util.Objects;

public class EditTeamActivity extends AbstractMelvolorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The 72dp start inset is converted to pixels for this screen.
        toolbar.setContentInsetsRelative((int) ImageUtils.convertDpToPixel(72f), 0);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, so a second one is not added.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            EditTeamSectionFragment fragment = new EditTeamSectionFragment();
            fragmentTransaction.add(R.id.root, fragment);
            fragmentTransaction.commit();
        }
    }
}
