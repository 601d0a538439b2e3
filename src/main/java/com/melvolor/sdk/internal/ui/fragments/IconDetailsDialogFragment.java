/*
 * Shows a read-only dialog with the details of one icon loaded from the local database.
 * newInstance records only the icon's server id, keeping it both in a field and in the arguments.
 * initView reads the id back and queries the icon DAO. It then builds header/value rows for the
 * non-empty text fields plus two yes/no flags, and hands them to the nested adapter for display.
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

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.internal.models.HeaderStringItem;
import com.melvolor.sdk.internal.ui.widgets.ObservableListView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment listing the details of a stored icon.
 */
public class IconDetailsDialogFragment extends BaseDialogFragment {
	private static final String ARG_ICON_ID = "icon_id";

	private Toolbar toolbar;

	/**
	 * Server id of the icon to show; setIconId mirrors it into the arguments.
	 */
	private long iconId;

	public static IconDetailsDialogFragment newInstance(CIcon icon) {
		IconDetailsDialogFragment fragment = new IconDetailsDialogFragment();
		// The empty bundle must exist before setIconId runs, because setIconId writes the id only
		// into non-null arguments.
		fragment.setArguments(new Bundle());
		fragment.setIconId(icon.getServerId());
		return fragment;
	}

	@Override
	protected Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	protected void initView(Dialog dialog) {
		toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		toolbar.setTitle(R.string.icon_details);

		ObservableListView listView = (ObservableListView) dialog.findViewById(R.id.list);
		View footerView = new View(getActivity());
		// Non-selectable spacer, 16 pixels wide and 16dp high, added before the adapter is set.
		footerView.setLayoutParams(new AbsListView.LayoutParams(16, (int) ImageUtils.convertDpToPixel(16)));
		listView.addFooterView(footerView, "footer", false);

		if (getArguments() != null) {
			// Restores the id after recreation, falling back to the current field value when the
			// key is absent.
			iconId = getArguments().getLong(ARG_ICON_ID, iconId);
		}

		// Looks up the icon by server id; if no row matches, no adapter is set and the list stays
		// empty apart from the footer.
		CIcon icon = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().get(iconId);
		if (icon != null) {
			List<HeaderStringItem> values = new ArrayList<>();

			if (!TextUtils.isEmpty(icon.getDescription())) {
				values.add(new HeaderStringItem(getString(R.string.et_hint_description), icon.getDescription()));
			}

			if (!TextUtils.isEmpty(icon.getPrivacy())) {
				values.add(new HeaderStringItem(getString(R.string.et_hint_privacy), icon.getPrivacy()));
			}

			// The custom-zoom and fixed-size flags always produce a row with a literal Yes or No,
			// so a found icon yields at least two rows. For example, an icon with only a
			// description set gives three rows.
			values.add(new HeaderStringItem(getString(R.string.text_custom_zoom), icon.isCustomZoom() ? "Yes" : "No"));
			values.add(new HeaderStringItem(getString(R.string.text_fix_size), icon.isStatic() ? "Yes" : "No"));

			if (!TextUtils.isEmpty(icon.getTags())) {
				values.add(new HeaderStringItem(getString(R.string.et_hint_tags), icon.getTags()));
			}

			if (!TextUtils.isEmpty(icon.getPeople())) {
				values.add(new HeaderStringItem(getString(R.string.et_hint_people), icon.getPeople()));
			}

			if (!TextUtils.isEmpty(icon.getUrl())) {
				values.add(new HeaderStringItem(getString(R.string.et_hint_url), icon.getUrl()));
			}

			listView.setAdapter(new IconDialogMelvolorAdapter(getActivity(), values));
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_icon_detail;
	}

	@Override
	protected String getScreenName() {
		return "Icon Details Screen";
	}

	/**
	 * Updates both the field and the arguments, so the id survives recreation even when set after
	 * newInstance.
	 */
	public void setIconId(long iconId) {
		this.iconId = iconId;
		if (getArguments() != null) {
			getArguments().putLong(ARG_ICON_ID, iconId);
		}
	}

	private static class IconDialogMelvolorAdapter extends BaseMelvolorAdapter<HeaderStringItem> {
		IconDialogMelvolorAdapter(Context context, List<HeaderStringItem> values) {
			super(context, values);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder reuse: inflation and view lookups happen only for new rows; recycled rows
			// take their text views from the tag.
			Holder holder;
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.dialog_header_item, parent, false);
				holder = new Holder();
				holder.headerView = (TextView) convertView.findViewById(R.id.header);
				holder.valueView = (TextView) convertView.findViewById(R.id.value);
				// Makes link spans in the value text clickable.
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
