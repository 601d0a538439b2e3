/*
 * Shows an employee's name and photo in a dialog whose header collapses as the detail list
 * scrolls. The employee is passed in through the arguments bundle built by newInstance and read
 * back in initView. initView binds the views, adds spacer rows and precomputes pixel distances
 * into fields. onScrollChanged then reads those fields on each scroll event to move, fade and swap
 * the header views. The list rows are rendered by a nested adapter that reuses row views through a
 * holder.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.models.HeaderStringItem;
import com.melvolor.sdk.internal.ui.widgets.AspectImageView;
import com.melvolor.sdk.internal.ui.widgets.ObservableListView;
import com.melvolor.sdk.internal.ui.widgets.ObservableScrollView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CEmployee;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EmployeeDetailsDialogFragment extends BaseDialogFragment implements ObservableScrollView.IOnScrollChanged {

	/**
	 * Argument key under which newInstance stores the serialized employee and initView reads it
	 * back.
	 */
	public static final String BUNDLE_KEY_EMPLOYEE = "BUNDLE_KEY_EMPLOYEE";

	private View container;
	private int orientation;
	private Toolbar toolbar;
	private View shadow;
	private AspectImageView background;
	private ObservableListView listView;
	private ImageView employeeImage;
	private RelativeLayout avatarContainer;
	private TextView nameTxt;

	private TextView title;
	private EmployeeDialogMelvolorAdapter adapter;
	/**
	 * Vertical distance, in pixels, the header can scroll before it counts as collapsed; computed
	 * in initView only when the background view exists.
	 */
	private int heightDiff;
	private int toolbarHeight;
	/**
	 * Horizontal targets in pixels: titleX is the toolbar title's left edge and nameX is the left
	 * edge that centres the large name on screen.
	 */
	private int titleX;
	private int nameX;
	private int xPositionDiff;

	public static EmployeeDetailsDialogFragment newInstance(CEmployee employee) {
		EmployeeDetailsDialogFragment fragment = new EmployeeDetailsDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_KEY_EMPLOYEE, employee);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	protected void initView(Dialog dialog) {
		View backButton = dialog.findViewById(R.id.back_button);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Views and scroll fields are bound only when the arguments hold an employee, so
		// onScrollChanged, onStart and onStop depend on this branch having run.
		Bundle arguments = getArguments();

		if (arguments != null) {
			CEmployee employee = (CEmployee) arguments.getSerializable(BUNDLE_KEY_EMPLOYEE);

			if (employee != null) {
				container = dialog.findViewById(R.id.container);
				orientation = getResources().getConfiguration().orientation;
				toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
				shadow = dialog.findViewById(R.id.shadow);
				background = (AspectImageView) dialog.findViewById(R.id.background_aspect);
				listView = (ObservableListView) dialog.findViewById(R.id.list);
				listView.setOnScrollChanged(this);
				employeeImage = (ImageView) dialog.findViewById(R.id.employee_image);
				avatarContainer = (RelativeLayout) dialog.findViewById(R.id.avatar_container);
				nameTxt = (TextView) dialog.findViewById(R.id.name_txt);
				title = (TextView) dialog.findViewById(R.id.title);
				int width;
				int marginDp = 16;

				// Header spacer takes the size of the overlaid container so the list starts below it
				View header = new View(getActivity());
				// An unspecified measure gives the container's natural size, which the spacer
				// header copies so the first list row starts just below the overlaid container.
				container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				width = container.getMeasuredWidth();
				header.setLayoutParams(new AbsListView.LayoutParams(width, container.getMeasuredHeight()));

				View footer = new View(getActivity());
				width = container.getMeasuredWidth();
				footer.setLayoutParams(new AbsListView.LayoutParams(width, (int) ImageUtils.convertDpToPixel(marginDp)));

				// Passing false makes the spacer rows unselectable, so taps on them do nothing.
				listView.addHeaderView(header, "header", false);
				listView.addFooterView(footer, "footer", false);

				title.setText(employee.getFirstName() + " " + employee.getLastName());
				title.setAlpha(0);
				nameTxt.setText(employee.getFirstName() + " " + employee.getLastName());

				// The adapter starts with an empty list, so only the header and footer spacers
				// appear until items are added.
				ArrayList<HeaderStringItem> headerHeaderStringItems = new ArrayList<HeaderStringItem>();
				adapter = new EmployeeDialogMelvolorAdapter(getActivity(), headerHeaderStringItems);
				listView.setAdapter(adapter);

				ImageLoader.getInstance().displayImage(NetworkModule.get().
						generateImageUrl(employee.getImageUrl()), employeeImage);

				if (background != null) {
					Point screenSize = ImageUtils.getDisplaySize(getActivity());
					// The toolbar height follows the background's aspect values at full screen
					// width; with a 1080-pixel width and aspect values 16 and 9 this gives 1080 ×
					// 9 / 16 = 607.
					toolbarHeight = (int) (screenSize.x * 1.0f * background.getAspectY() / background.getAspectX());
					int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height_material);
					int padding = getResources().getDimensionPixelSize(R.dimen.action_bar_default_padding_end_material);
					// Subtracting the action bar height, twice the padding and one pixel leaves
					// the travel at which the header lines up with the collapsed bar.
					heightDiff = toolbarHeight - actionBarHeight - (padding * 2) - 1;
					titleX = (int) ImageUtils.convertDpToPixel(56);
					nameTxt.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int nameTxtWidth = nameTxt.getMeasuredWidth();
					nameX = (ImageUtils.getDisplaySize(getActivity()).x - nameTxtWidth) / 2;
				}
			}
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_employee_detail;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height_material);
		int padding = getResources().getDimensionPixelSize(R.dimen.action_bar_default_padding_end_material);
		// The fade distance is shorter than the scroll distance, so the photo and background
		// become fully transparent before the header finishes collapsing.
		int totalDiff = (heightDiff - actionBarHeight - (padding * 2));
		// Clamping stops the container at heightDiff, so further scrolling no longer moves it.
		int scrollY = Math.min(t, heightDiff);
		int translateY = scrollY * -1;
		int xDiff = nameX - titleX;
		xPositionDiff = xDiff;
		// The name slides left in proportion to the scroll and stops at xDiff; with heightDiff
		// 300, xDiff 200 and t 150, integer math gives 150 × 200 / 300 = 100, so translateX is
		// −100.
		int translateX = -Math.min(xDiff, (t * xDiff / heightDiff));
		// The alpha falls linearly and is clamped at zero; with totalDiff 200 and t 50, it is 1 −
		// 0.25 = 0.75.
		float bgAlpha = Math.max(1 - ((1.0f * t) /totalDiff) , 0.0f);
		background.setAlpha(bgAlpha);
		employeeImage.setAlpha(bgAlpha);

		// Fully collapsed: show the toolbar title instead of the large name
		if (translateY == -heightDiff) {
			toolbar.getBackground().setAlpha(0);
			title.setAlpha(1);
			nameTxt.setAlpha(0);
			container.getBackground().setAlpha(0);
			background.getBackground().setAlpha(0);
			shadow.setVisibility(View.VISIBLE);
		} else {
			toolbar.getBackground().setAlpha(255);
			title.setAlpha(0);
			nameTxt.setAlpha(1);
			container.getBackground().setAlpha(255);
			background.getBackground().setAlpha(255);
			shadow.setVisibility(View.GONE);
		}

		nameTxt.setTranslationX(translateX);
		container.setTranslationY(translateY);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The toolbar background is transparent while the dialog is started, and onStop makes it
		// opaque again.
		toolbar.getBackground().setAlpha(0);
	}

	@Override
	public void onStop() {
		super.onStop();
		toolbar.getBackground().setAlpha(255);
	}

	@Override
	protected String getScreenName() {
		return "Employee Details Screen";
	}

	private static class EmployeeDialogMelvolorAdapter extends BaseMelvolorAdapter<HeaderStringItem> {

		EmployeeDialogMelvolorAdapter(Context context, List<HeaderStringItem> objects) {
			super(context, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;

			// Rows are inflated only when no recycled view is offered, and the holder kept in the
			// tag saves repeated findViewById lookups.
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.dialog_header_item, parent, false);

				holder = new Holder();
				holder.headerView = (TextView) convertView.findViewById(R.id.header);
				holder.valueView = (TextView) convertView.findViewById(R.id.value);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			HeaderStringItem item = getItem(position);

			// A null item leaves the texts from the recycled row's previous item in place.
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
