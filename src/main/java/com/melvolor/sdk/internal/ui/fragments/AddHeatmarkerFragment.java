/*
 * Hosts a two-page pager form for creating or editing a heatmarker. onCreate loads the record for
 * the argument id, or creates one with id 0, and builds the pager adapter over the page fragments.
 * On the menu's next action, each page that implements IAddHeatmarkerCallback checks its data, and
 * then each one writes into the shared heatmarker. The result goes to BaseFloorItemHolder and the
 * activity finishes with RESULT_OK.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.widgets.CheckableTabLayout;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.models.CHeatmarker;

public class AddHeatmarkerFragment extends AddFloorItemFragment implements IAddHeatmarker {
    public static final String EXTRA_HEATMARKER = "com.melvolor.sdk.EXTRA_HEATMARKER";

    private FragmentActivity activity;

    private CHeatmarker heatmarker;

    private FragmentPagerAdapter adapter;
    private ViewPager viewPager;
    private CheckableTabLayout tabLayout;

    public static AddHeatmarkerFragment newInstance(final long heatmarker) {
        AddHeatmarkerFragment fragment = new AddHeatmarkerFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_HEATMARKER, heatmarker);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Titles are indexed in step with fragments, so both arrays must keep the same length and
     * order.
     */
    private final String[] pages = new String[]{"General", "More"};
    /**
     * The page fragments are created with this instance. Pages restored by the pager replace them
     * when the pager instantiates its items.
     */
    private final Fragment[] fragments = new Fragment[]{new AddHeatmarkerInfoFragment(), new AddHeatmarkerMoreFragment()};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps heatmarker and the fragments array across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Runs before any view exists, so getHeatmarker already returns a non-null model when
            // the pages are created.
            heatmarker = CHeatmarker.load(getArguments().getLong(EXTRA_HEATMARKER, -1));
        }
        if (heatmarker == null) {
            heatmarker = new CHeatmarker(0);
        }

        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(final int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                // The framework may return an existing or restored page rather than the one
                // getItem gives, so the array is updated to the live instance and the tab callback
                // is moved to it.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                if (fragment instanceof AddHeatmarkerInfoFragment && tabLayout != null) {
                    tabLayout.setCallback((IAddHeatmarkerCallback) fragment);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                return pages[position];
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_heatmarker, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (CheckableTabLayout) rootView.findViewById(R.id.tabs);
        // Points the tab layout at whichever info page is in the array at this time;
        // instantiateItem replaces it later if the pager supplies a different instance.
        for (Fragment fragment : fragments) {
            if (fragment instanceof AddHeatmarkerInfoFragment) {
                tabLayout.setCallback((IAddHeatmarkerCallback) fragment);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The adapter has to be set before setupWithViewPager, so the tabs are built from its
        // count and page titles.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected String getScreenName() {
        return "Add Heatmarker Screen";
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only a positive argument id gives the edit title; 0, a negative id or missing arguments
        // give the add title.
        String title = getArguments() != null && getArguments().getLong(EXTRA_HEATMARKER, -1) > 0 ? "Edit Heatmarker" : "Add Heatmarker";
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        inflater.inflate(R.menu.add_heatmarker_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_goto_set_size) {
            onNextButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNextButton() {
        if (!checkData()) {
            return;
        }

        if (heatmarker == null) {
            heatmarker = new CHeatmarker(0);
        }
        // All pages are checked before any of them writes, so a failed check leaves the heatmarker
        // untouched.
        for (Fragment fragment : fragments) {
            if (fragment instanceof IAddHeatmarkerCallback) {
                ((IAddHeatmarkerCallback) fragment).fillHeatmarker(heatmarker);
            }
        }

        heatmarker.setCustomZoom(isCustomZoom());
        // Without custom zoom, the bounds are fixed to 17 and 25, overwriting any values set by
        // the pages.
        if (!isCustomZoom()) {
            heatmarker.setMinZoom(17.0F);
            heatmarker.setMaxZoom(25.0F);
        }
        Intent intent = new Intent();
        BaseFloorItemHolder.instance().put(heatmarker);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private boolean checkData() {
        boolean valid = true;
        for (Fragment fragment : fragments) {
            if (fragment instanceof IAddHeatmarkerCallback) {
                // The &= runs every page's check even after one fails, so each page can flag its
                // own errors in the same pass.
                valid &= ((IAddHeatmarkerCallback) fragment).checkData();
            }
        }
        return valid;
    }

    @Override
    protected boolean promptOnExit() {
        // Only the first page decides, and only when it is an AddFloorItemFragment; otherwise this
        // returns false.
        Fragment fragment = fragments[0];
        return fragment instanceof AddFloorItemFragment && ((AddFloorItemFragment) fragment).promptOnExit();
    }

    @Override
    public CHeatmarker getHeatmarker() {
        return heatmarker;
    }

    /**
     * Pages in the pager implement this to show a heatmarker, to copy their inputs into it, and to
     * report whether their inputs are valid.
     */
    public interface IAddHeatmarkerCallback {
        void fillView(CHeatmarker heatmarker);

        void fillHeatmarker(CHeatmarker heatmarker);

        boolean checkData();
    }

    @Override
    public void setCustomZoom(CHeatmarker heatmarker) {
        super.setCustomZoom(heatmarker);
    }
}
