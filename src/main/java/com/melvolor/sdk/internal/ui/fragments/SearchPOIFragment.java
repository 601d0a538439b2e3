/*
 * Shows the labels found by a text search and forwards search-box events to the hosting activity.
 * A query can come from the arguments, which onCreateOptionsMenu puts into the menu SearchView, or
 * from the user submitting text. onQueryTextSubmit clears the list, shows the progress bar and
 * calls restartTask, which starts a network search with this fragment as the callback. success
 * reloads and sorts the returned labels, then switches between the list and the empty view;
 * failure takes the same path with no labels. An activity implementing
 * SearchFragment.OnSearchFragmentListener receives query events and item clicks.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.adapters.PoiAdapter;
import com.melvolor.sdk.internal.adapters.listeners.RecyclerItemClickListener;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchPOIFragment extends TrackableFragment implements SearchView.OnQueryTextListener,Callback<List<CLabel>> {

	private FragmentActivity activity;
	private RecyclerView list;
	private ProgressBar progressBar;
	private PoiAdapter adapter;
	private SearchView searchView;
	private TextView emptyView;
	private SearchFragment.OnSearchFragmentListener searchListener;
	/**
	 * restartTask cancels this handle before replacing it with the next search.
	 */
	private CancelableTask searchTask;
	/**
	 * Comes from the arguments in onCreate and is replaced on each submit; restartTask searches
	 * for this value.
	 */
	private String query;

	public static SearchPOIFragment instance(long buildingId, String query){
		SearchPOIFragment fragment = new SearchPOIFragment();
		Bundle b = new Bundle();
		b.putLong("com.melvolor.sdk.EXTRA_KEYS_BUILDING", buildingId);
		b.putString("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
		fragment.setArguments(b);
		return fragment;
	}

	public SearchPOIFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			query = getArguments().getString("com.melvolor.sdk.EXTRA_KEYS_QUERY");
		}
		// The retained instance outlives activity re-creation, which is why onDetach drops its
		// activity references.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		// A new, empty adapter is made on every attach, so a re-attached instance starts with no
		// rows.
		adapter = new PoiAdapter(this.activity);
		if(this.activity instanceof SearchFragment.OnSearchFragmentListener){
			searchListener = (SearchFragment.OnSearchFragmentListener) this.activity;
		}

	}

	@Override
	public void onDetach() {
		searchListener = null;
		activity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = (RecyclerView) view.findViewById(R.id.list);
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		emptyView.setText(R.string.no_items);
		list.setAdapter(adapter);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if(searchListener != null){
					searchListener.onItemClick(adapter.getItem(position), 0.0);
				}
			}
		}));
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
	}

	@Override
	protected String getScreenName() {
		return "Search POI Screen";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		searchView = (SearchView) item.getActionView();
		searchView.setFocusable(false);
		searchView.setOnQueryTextListener(this);
		if(searchListener != null) {
			searchView.setOnSuggestionListener(searchListener.getOnSuggestionListener());
		}
		if(!TextUtils.isEmpty(query)){
			item.expandActionView();
			// Submits the restored query only while the adapter is empty, which runs
			// onQueryTextSubmit and a fresh search; with rows present it only fills in the text.
			searchView.setQuery(query, adapter.getItemCount() == 0);
			SearchView.SearchAutoComplete vv = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
			vv.dismissDropDown();
			KeyboardUtils.hideKeyboard(activity, vv);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onQueryTextSubmit(final String query) {
		// Old rows are cleared and only the progress bar stays visible until success switches the
		// views back.
		adapter.clear();
		adapter.notifyDataSetChanged();
		list.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		// The field must be set before restartTask, which reads it instead of the parameter.
		this.query = query;
		if(searchListener != null) {
			searchListener.getOnQueryTextListener().onQueryTextSubmit(query);
		}
		restartTask();
		return true;
	}

	private void restartTask() {
		if(searchTask != null){
			searchTask.cancel();
		}
		V1.SearchPOIParamsBuilder builder = new V1.SearchPOIParamsBuilder();
		builder.setLabelText(query);
		// Without a selected building, the builder gets no building id.
		if(CApplication.state().selectedBuilding()!=null){
			builder.setBuildingId(CApplication.state().selectedBuilding().getServerId());
		}
		searchTask = NetworkModule.v1().labels().searchTask(builder.build(), this);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if(searchListener != null) {
			searchListener.getOnQueryTextListener().onQueryTextChange(newText);
		}
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public void success(final List<CLabel> labels) {
		// Results can arrive after the fragment is removed, when its views and activity may be
		// gone, so they are dropped.
		if(isAdded()==false){
			return;
		}

		if(labels!=null && labels.size() > 0) {
			List<CLabel> temp = new ArrayList<>();
			for(int i = 0; i < labels.size(); i++){
				// Each returned label is replaced by what CLabel.load gives for its server id,
				// then sorted by CLabel's own ordering.
				temp.add(CLabel.load(labels.get(i).getServerId()));
			}
			Collections.sort(temp);
			adapter.addAll(temp);
		}
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CApplication.BUS.post(ProgressDialogEvent.hide());
			}
		});
		// Checked after adding. For example, failure calls success(null), so nothing is added to
		// the adapter that was cleared on submit, the count is 0, and the empty view is shown.
		if(list.getAdapter().getItemCount() == 0){
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			list.setVisibility(View.VISIBLE);
		}
		KeyboardUtils.hideKeyboard(activity, searchView.getWindowToken());
	}

	@Override
	public void failure(Throwable e) {
		// Reuses success with null so that a failed search ends the same way as an empty result.
		success(null);

	}

}
