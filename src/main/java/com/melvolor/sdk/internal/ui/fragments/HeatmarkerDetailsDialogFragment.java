/*
 * Shows a read-only dialog that lists the identifying fields of one heatmarker. newInstance stores
 * the heatmarker as a Serializable argument. When the base dialog calls initView, the toolbar is
 * wired for back navigation and the argument is turned into header/value rows. The nested adapter
 * then renders those rows into the list. Which rows appear depends on whether the heatmarker is a
 * Ruckus one and which of its fields are non-empty.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.internal.models.HeaderStringItem;
import com.melvolor.sdk.internal.ui.widgets.ObservableListView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CHeatmarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display the detailed information for the selected heatmarker.
 */
public class HeatmarkerDetailsDialogFragment extends BaseDialogFragment {
	/**
	 * Argument key under which newInstance stores the heatmarker and initView reads it back.
	 */
	public static final String BUNDLE_KEY_HEATMARKER = "BUNDLE_KEY_HEATMARKER";

	private Toolbar toolbar;

	/**
	 * Passing the heatmarker through arguments, not a field, lets it survive the system recreating
	 * the fragment.
	 */
	public static HeatmarkerDetailsDialogFragment newInstance(CHeatmarker heatmarker) {
		HeatmarkerDetailsDialogFragment heatmarkerDetailsFragment = new HeatmarkerDetailsDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_KEY_HEATMARKER, heatmarker);
		heatmarkerDetailsFragment.setArguments(bundle);
		return heatmarkerDetailsFragment;
	}

	@Override
	protected Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	protected void initView(Dialog dialog) {
		// getToolbar returns this field, so it stays null until initView has run.
		toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Without arguments the dialog shows only the toolbar with its back arrow; no title is set
		// and no rows are added.
		Bundle bundle = getArguments();
		if (bundle != null) {
			toolbar.setTitle(R.string.heatmarker_details);
			ObservableListView listView = (ObservableListView) dialog.findViewById(R.id.list);

			View footerView = new View(getActivity());
			// Spacer footer, 16 pixels wide and 16dp high, marked not selectable. It is added
			// before the adapter is set, which older platform versions require.
			footerView.setLayoutParams(new AbsListView.LayoutParams(16, (int) ImageUtils.convertDpToPixel(16)));
			listView.addFooterView(footerView, "footer", false);

			CHeatmarker heatmarker = (CHeatmarker) bundle.getSerializable(BUNDLE_KEY_HEATMARKER);
			if (heatmarker != null) {
				List<HeaderStringItem> values = new ArrayList<>();
				// Ruckus heatmarkers list venue id, zone map name and zone name, each only when
				// non-empty. Others list only the server id, skipped when it is 0. For example, a
				// non-Ruckus marker with server id 42 yields one row whose value is "42".
				if (heatmarker.isRuckus()) {
					if (heatmarker.getVenueId() != null && !TextUtils.isEmpty(heatmarker.getVenueId())) {
						values.add(new HeaderStringItem(getString(R.string.et_hint_venue_id), heatmarker.getVenueId()));
					}
					if (heatmarker.getZoneMapName() != null && !TextUtils.isEmpty(heatmarker.getZoneMapName())) {
						values.add(new HeaderStringItem(getString(R.string.et_hint_zone_map_name), heatmarker.getZoneMapName()));
					}
					if (heatmarker.getZoneName() != null && !TextUtils.isEmpty(heatmarker.getZoneName())) {
						values.add(new HeaderStringItem(getString(R.string.et_hint_zone_name), heatmarker.getZoneName()));
					}
				} else {
					if (heatmarker.getServerId() != 0) {
						values.add(new HeaderStringItem(getString(R.string.et_hint_id), String.valueOf(heatmarker.getServerId())));
					}
				}

				// If every field was empty the adapter gets an empty list, so only the footer
				// spacer shows.
				listView.setAdapter(new HeatmarkerDialogMelvolorAdapter(getActivity(), values));
			}
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_heatmarker_detail;
	}

	@Override
	protected String getScreenName() {
		return "Heatmarker Details Screen";
	}

	private static class HeatmarkerDialogMelvolorAdapter extends BaseMelvolorAdapter<HeaderStringItem> {
		HeatmarkerDialogMelvolorAdapter(Context context, List<HeaderStringItem> values) {
			super(context, values);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a new row inflates the layout and stores its two text views in
			// the tag, and a recycled row reuses them, so findViewById is not repeated while
			// scrolling.
			Holder holder;
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.dialog_header_item, parent, false);
				holder = new Holder();
				holder.headerView = (TextView) convertView.findViewById(R.id.header);
				holder.valueView = (TextView) convertView.findViewById(R.id.value);
				// Lets link spans in the value text respond to taps.
				holder.valueView.setMovementMethod(LinkMovementMethod.getInstance());
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			HeaderStringItem item = getItem(position);
			if (item != null) {
				holder.headerView.setText(item.getHeader());
				holder.valueView.setText(item.getValue());
			}

			return convertView;
		}

		private static class Holder {
			TextView headerView;
			TextView valueView;
		}
	}
}
