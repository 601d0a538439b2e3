/*
 * Shows retailer categories in a full-screen dialog whose content is a CategoriesFragment page in
 * R.id.root, replaced as the user moves between levels. Child pages call nextFragment to go one
 * level down and onCategorySelected to finish. The choice then goes to a host ICategoryActivity if
 * there is one, otherwise SearchActivity opens, and the dialog dismisses. The field category holds
 * the level currently shown and deque the categories entered, which the back handler uses to find
 * a parent. Search text from the toolbar is forwarded to whichever child page is showing.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.ui.activities.SearchActivity;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;

public class CategoriesDialogFragment extends TrackableDialogFragment implements ICategoriesCallback {

    /**
     * Argument keys shared with CategoriesFragment, which reads the same two extras.
     */
    static final String EXTRA_RETAILERS = "com.melvolor.sdk.EXTRA_RETAILERS";
    static final String EXTRA_CATEGORY = "com.melvolor.sdk.EXTRA_CATEGORY";

    private Toolbar toolbar;
    private MenuItem searchItem;

    private RRetailerCategory category;
    /**
     * Categories entered so far, newest last; back navigation takes entries from the end.
     */
    private final Deque<RRetailerCategory> deque = new LinkedList<>();

    private String[] retailers;
    private long categoryId;
    private FragmentActivity activity;

    private Context context;
    private ICategoryActivity activityCallback;
    /**
     * The child page that receives search text; it is looked up again whenever a different page
     * may be showing.
     */
    private IInnerCategoriesCallback callback;

    /**
     * Starts at the top-level categories of the given retailers.
     */
    public static CategoriesDialogFragment instance(String[] retailers) {
        CategoriesDialogFragment fragment = new CategoriesDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(EXTRA_RETAILERS, retailers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts inside one category; onCreate reads a missing id as -1, and only ids above zero
     * select this mode.
     */
    public static CategoriesDialogFragment instance(long categoryId) {
        CategoriesDialogFragment fragment = new CategoriesDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_CATEGORY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Categories Screen";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = context;

        // The host activity is optional; without it, a selection opens SearchActivity instead.
        if (context instanceof ICategoryActivity) {
            activityCallback = (ICategoryActivity) context;
        }

        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach() {
        CApplication.BUS.unregister(this);
        activityCallback = null;
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back works in this order: collapse an open search, pop a page pushed by nextFragment,
        // climb from a page reached without the back stack to its parent or to the retailer's top
        // list, and only then dismiss the dialog.
        Dialog dialog = new Dialog(context, R.style.MelvolorTheme) {
            @Override
            public void onBackPressed() {
                if (searchItem != null && searchItem.isActionViewExpanded()) {
                    searchItem.collapseActionView();
                } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                    // The last entry belongs to the page being left, and its parent becomes
                    // current. This is null when that category has no parent or none was recorded.
                    RRetailerCategory last = deque.pollLast();
                    category = last != null ? last.getParent() : null;
                } else if (category != null) {
                    if (category.getParent() != null) {
                        // Going up replaces the page without adding a back-stack entry, so a later
                        // pop cannot undo this climb.
                        nextFragment(category.getParent().getId(), false);
                    } else {
                        // At a category without a parent, the retailer's full list is shown and
                        // category is cleared, so the next back press dismisses the dialog.
                        nextFragment(category.getRetailer());
                        category = null;
                    }
                } else {
                    super.onBackPressed();
                }
            }
        };
        // Only back or the toolbar arrow closes the dialog; a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // The title feature must be requested before the dialog sets its content, and the
            // status bar colour takes effect only with the system-bar flag set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color_accent));
        }

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Both extras are read; an absent category id becomes -1 and absent retailers become
            // null.
            categoryId = getArguments().getLong(EXTRA_CATEGORY, -1);
            retailers = getArguments().getStringArray(EXTRA_RETAILERS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_categories, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The first page is added only on first creation; after a restore the child manager brings
        // back its own page, so only the callback is looked up again.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            CategoriesFragment fragment;
            if (categoryId > 0) {
                MelvolorDatabase db = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
                // The starting category seeds deque so the back handler can reach its parent.
                this.category = db.retailerCategoryDao().getFirst(categoryId);
                deque.add(category);
                fragment = CategoriesFragment.instance(categoryId);
            } else {
                // Missing retailers become an empty array rather than null.
                fragment = CategoriesFragment.instance(retailers != null ? retailers : new String[0]);
            }
            // Search text changes go to this child until navigation shows another.
            callback = fragment;
            ft.add(R.id.root, fragment);
            ft.commit();
        } else if (getChildFragmentManager().findFragmentById(R.id.root) instanceof IInnerCategoriesCallback) {
            callback = (IInnerCategoriesCallback) getChildFragmentManager().findFragmentById(R.id.root);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.inflateMenu(R.menu.search);

        searchItem = toolbar.getMenu().findItem(R.id.action_search);
        toolbar.setTitle("Categories");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through the dialog's back handler, so both follow the
                // same order.
                getDialog().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, because filtering already runs on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Navigation replaces the child, so the text goes to the one shown now.
                if (getChildFragmentManager().findFragmentById(R.id.root) instanceof IInnerCategoriesCallback) {
                    callback = (IInnerCategoriesCallback) getChildFragmentManager().findFragmentById(R.id.root);
                }
                if (callback != null) {
                    callback.filter(newText);
                }
                return true;
            }
        });
    }

    @Override
    public void nextFragment(long parentId) {
        // Pages the user opens are pushed on the back stack so that back can pop them.
        nextFragment(parentId, true);
    }

    /**
     * Loads the category for parentId from the database, records it as current and in deque, then
     * replaces the page using fade animations for both directions.
     */
    private void nextFragment(long parentId, boolean addBackStack) {
        MelvolorDatabase db = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
        this.category = db.retailerCategoryDao().getByParent(parentId);
        deque.add(category);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.root, CategoriesFragment.instance(parentId));

        if (addBackStack) {
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    /**
     * Shows the top-level list for one retailer by name, without a back-stack entry.
     */
    private void nextFragment(RRetailer retailer) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.root, CategoriesFragment.instance(new String[] { retailer.getName() }));
        ft.commit();
    }

    @Override
    public void onCategorySelected(RRetailerCategory category) {
        // A null selection, which comes from the view-all entry, stands for the category currently
        // shown, or stays null at the top level.
        if (category == null && this.category != null) {
            category = this.category;
        }

        if (activityCallback != null) {
            activityCallback.onCategorySelected(category);
        } else {
            // Without a host callback, search opens with an empty query, the app's selected
            // building, the category's retailer name or an empty list, and the category id or -1.
            SearchActivity.start(
                    context,
                    "",
                    CApplication.state().selectedBuilding(),
                    category == null
                            ? new ArrayList<String>()
                            : new ArrayList<>(
                            Collections.singletonList(category.getRetailer().getName())
                    ),
                    category == null
                            ? -1
                            : category.getId()
            );
        }
        // The dialog closes after every selection, whichever path handled it.
        dismiss();
    }
}
