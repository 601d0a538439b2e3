/*
 * Lists one level of retailer categories and reports the user's choice to the parent fragment,
 * which must implement ICategoriesCallback. A loader fetches either the subcategories of
 * categoryId or the top-level categories of the retailers, and a fixed view-all entry is appended
 * after them. Tapping a row checks off the main thread whether the row has subcategories, then
 * asks the parent either to open the next level or to take the row as the selection. The parent
 * forwards search text to filter, and the stored query is also handed to the delete task started
 * from the context menu.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.loaders.BaseAsyncTaskLoader;
import com.melvolor.sdk.utils.CategoriesCleanerTask;

import java.util.List;

public class CategoriesFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<RRetailerCategory>>, AdapterView.OnItemClickListener, IInnerCategoriesCallback {

    /**
     * The loader lives in the activity's LoaderManager under this one id, so each page that opens
     * restarts the same loader.
     */
    private static final int LOADER_ID = 1002;

    FragmentActivity activity;

    private String[] retailers;
    private long categoryId;

    /**
     * The last text passed to filter; it stays null until the parent filters.
     */
    private String filterQuery;
    private ArrayAdapter<RRetailerCategory> adapter;

    private ListView list;
    private View emptyView;
    private View progressView;

    private ICategoriesCallback callback;

    static CategoriesFragment instance(String[] retailers) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putStringArray(CategoriesDialogFragment.EXTRA_RETAILERS, retailers);
        fragment.setArguments(args);
        return fragment;
    }

    static CategoriesFragment instance(long categoryId) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putLong(CategoriesDialogFragment.EXTRA_CATEGORY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        // The cast requires the parent fragment to implement ICategoriesCallback; a parent of
        // another type throws ClassCastException.
        this.callback = (ICategoriesCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        callback = null;
        activity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getLong(CategoriesDialogFragment.EXTRA_CATEGORY, -1);
            retailers = getArguments().getStringArray(CategoriesDialogFragment.EXTRA_RETAILERS);
        }

        // Uses activity, which onAttach sets before onCreate runs.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        list = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        progressView = view.findViewById(R.id.empty_progress_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // restartLoader drops any earlier loader with this id, so this page always gets a fresh
        // load.
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final CategoriesFragment handler = this;
        activity.getMenuInflater().inflate(R.menu.categoreis_context_menu, menu);
        // Each item gets a listener that sends the click straight to this fragment's
        // onContextItemSelected and reports it as handled.
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                handler.onContextItemSelected(menuItem);
                return true;
            }
        };

        int count = menu.size();
        for (int i = 0; i < count; i++) {
            menu.getItem(i).setOnMenuItemClickListener(listener);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == R.id.action_delete) {
            // The row is a simple_list_item_1 TextView, so its text is the category name shown;
            // the position comes from the same menu info.
            TextView textView = (TextView) info.targetView;
            CharSequence categoryName = textView.getText();
            new CategoriesCleanerTask(info.position, categoryName, adapter, filterQuery).executeEx();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public Loader<List<RRetailerCategory>> onCreateLoader(int id, Bundle args) {
        // While loading, the progress view stands in as the list's empty view, and the real empty
        // view is hidden.
        list.setEmptyView(progressView);
        emptyView.setVisibility(View.GONE);

        return new BaseAsyncTaskLoader<List<RRetailerCategory>>(getActivity()) {
            @Override
            public List<RRetailerCategory> loadInBackground() {
                // Subcategory mode applies only when no retailers were given and the id is
                // positive; otherwise the retailers, or an empty array, are used.
                if (retailers == null && categoryId > 0) {
                    return RRetailerCategory.getSubcategories(categoryId);
                } else {
                    return RRetailerCategory.getCategories(retailers != null ? retailers : new String[0]);
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<RRetailerCategory>> loader, List<RRetailerCategory> data) {
        // The real empty view returns once loading ends.
        list.setEmptyView(emptyView);
        progressView.setVisibility(View.GONE);

        // Notifications are off during the clear and the adds, and one notifyDataSetChanged
        // follows, so the list redraws once per load.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(data);
        // View-all is always appended last, so a loaded list has at least one row.
        adapter.add(RRetailerCategory.VIEW_ALL);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<RRetailerCategory>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the "view all" entry, last unless a filter has hidden it
        if (adapter.getItem(position) == RRetailerCategory.VIEW_ALL) {
            // A null selection tells the parent to use its current category.
            callback.onCategorySelected(null);
            return;
        }

        final RRetailerCategory category = adapter.getItem(position);
        // The subcategory check runs off the main thread, with the progress dialog shown before it
        // and hidden after it.
        new AsyncTaskEx<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CApplication.BUS.post(ProgressDialogEvent.show());
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A null row counts as having no subcategories, so it is reported as a null
                // selection.
                if (category == null) {
                    return false;
                }
                return RRetailerCategory.getSubcategories(category.getId()).size() > 0;
            }

            @Override
            protected void onPostExecute(Boolean hasSub) {
                super.onPostExecute(hasSub);
                CApplication.BUS.post(ProgressDialogEvent.hide());

                // The page may have been detached while the task ran, leaving callback null, so
                // the result is dropped in that case.
                if (!isAdded()) return;

                // A category without subcategories is the final choice; one with subcategories
                // opens the next level.
                if (!hasSub) {
                    callback.onCategorySelected(category);
                } else if (category != null) {
                    callback.nextFragment(category.getId());
                }
            }
        }.executeEx();
    }

    @Override
    public void filter(String text) {
        Filter filter = adapter.getFilter();
        // The query is kept for the delete task before the adapter's filter runs it.
        filterQuery = text;
        filter.filter(text);
    }
}
