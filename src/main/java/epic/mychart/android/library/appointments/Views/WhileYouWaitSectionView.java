/*
 * Renders a section with an optional header and a vertical list of item views, kept in step with a
 * section view model through bindings. The header follows the view model's header property, and
 * the item list follows its items event. A full change rebuilds every row, while insert, delete
 * and replace events touch only the given index ranges. Each list entry becomes one child of the
 * detail container: an item view made by reflection from the entry's type and wrapped with a
 * separator below it, so child indexes match list indexes.
 */
package epic.mychart.android.library.appointments.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Px;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemType;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitSectionViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

/**
 * Implementing DetailItemView lets a general section view model be handed in, but only the
 * WhileYouWaitSectionViewModel type is acted on.
 */
public class WhileYouWaitSectionView extends LinearLayout implements DetailItemView
{
	/**
	 * WhileYouWaitSectionView
	 *
	 * A section for the WhileYouWait UI.
	 */
	//region Construction and Initialization
	public WhileYouWaitSectionView(Context context)
	{
		super(context);
		// Every constructor runs initView, so the header and container fields are set before any
		// view model arrives.
		initView();
	}

	public WhileYouWaitSectionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	@SuppressWarnings("unused")
	public WhileYouWaitSectionView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	private void initView()
	{
		// The layout is inflated into this view itself, and both lookups rely on ids from that
		// layout.
		inflate(getContext(), R.layout.wp_while_you_wait_section_view, this);
		headerView = findViewById(R.id.wp_section_header_view);
		detailContainer = findViewById(R.id.wp_detail_view_container);
	}
	//endregion

	//region View model
	private SectionHeaderView headerView;
	private LinearLayout detailContainer;

	@Override
	public void setViewModel(AppointmentSectionViewModel viewModel)
	{
		// Other view model types are ignored, and earlier bindings stay in place because this
		// return comes before they are removed.
		if (!(viewModel instanceof WhileYouWaitSectionViewModel))
		{
			return;
		}

		WhileYouWaitSectionViewModel whileYouWaitSectionViewModel = (WhileYouWaitSectionViewModel)viewModel;
		// Clearing old bindings first keeps a second call from leaving the previous view model
		// still driving this view.
		PEBindingManager.removeBindingsFromObserver(this);
		whileYouWaitSectionViewModel.headerProperty.bindAndFire(this, new IPEChangeEventListener<WhileYouWaitSectionView, SectionHeaderViewModel>()
		{
			@Override
			public void onChange(WhileYouWaitSectionView whileYouWaitSectionView, SectionHeaderViewModel oldValue, SectionHeaderViewModel newValue)
			{
				// A null header hides the header view; any other value shows it and passes the
				// header model on.
				if (newValue == null)
				{
					headerView.setVisibility(GONE);
				}
				else
				{
					headerView.setVisibility(VISIBLE);
					headerView.setViewModel(newValue);
				}
			}
		});

		// Every list callback keeps one rule: child i of the detail container stands for entry i
		// of the list.
		whileYouWaitSectionViewModel.itemsProperty.itemsEvent.bindAndFire(this, new IPEListEventListener<WhileYouWaitSectionView, WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry>()
		{
			@Override
			public void onChange(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldList, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newList)
			{
				populateItems(detailItemView, oldList, newList);
			}

			@Override
			public void onDelete(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldList, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newList, PEIndexRange range)
			{
				removeItems(detailItemView, oldList, newList, range);
			}

			@Override
			public void onInsert(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldList, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newList, PEIndexRange range)
			{
				insertItems(detailItemView, oldList, newList, range);
			}

			@Override
			public void onReplace(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldList, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newList, PEIndexRange oldRange, PEIndexRange newRange)
			{
				replaceItems(detailItemView, oldList, newList, oldRange, newRange);
			}

			public void populateItems(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldRange, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newRange)
			{
				// A full change discards all current rows and builds one per entry of the new
				// list, in order.
				detailItemView.detailContainer.removeAllViews();
				for (WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry itemEntry : newRange)
				{
					WhileYouWaitItemView itemView = detailItemView.createItemView(itemEntry.itemType);
					View container = new SeparatedItemView(detailItemView.getContext(), itemView);
					// An entry without a view model still gets a hidden row, so row indexes keep
					// matching list indexes.
					if (itemEntry.viewModel == null)
					{
						container.setVisibility(GONE);
					}
					else
					{
						itemView.setViewModel(itemEntry.viewModel);
					}

					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					detailItemView.detailContainer.addView(container, params);
				}
			}

			public void insertItems(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldRange, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newRange, PEIndexRange range)
			{
				// Rows are added in ascending order at their list index; for a range from 2 up to
				// 4, rows go in at 2 then 3, each after the one before it is in place.
				for (int i = range.getLowerBound(); i < range.getUpperBoundExclusive(); ++i)
				{
					WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry itemEntry = newRange.get(i);
					WhileYouWaitItemView itemView = detailItemView.createItemView(itemEntry.itemType);
					View container = new SeparatedItemView(detailItemView.getContext(), itemView);
					if (itemEntry.viewModel == null)
					{
						container.setVisibility(GONE);
					}
					else
					{
						itemView.setViewModel(itemEntry.viewModel);
					}

					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					detailItemView.detailContainer.addView(container, i, params);
				}
			}

			public void removeItems(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldRange, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newRange, PEIndexRange range)
			{
				//remove contiguous view blocks by index in reverse to ensure there is no off-by-one issues
				for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound(); i--)
				{
					// For a range from 1 up to 3, index 2 is removed before index 1, so the lower
					// index still points at its own row.
					detailItemView.detailContainer.removeViewAt(i);
				}
			}

			public void replaceItems(WhileYouWaitSectionView detailItemView, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> oldRange, List<WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry> newRange, PEIndexRange oldIndexRange, PEIndexRange newIndexRange)
			{
				// Old rows go from the highest index down, then new rows are built from the new
				// list and inserted at their own indexes; replacing range 1 to 3 with range 1 to 2
				// removes rows 2 and 1, then adds one row at 1.
				for (int i = oldIndexRange.getUpperBoundExclusive() - 1; i >= oldIndexRange.getLowerBound(); i--)
				{
					detailItemView.detailContainer.removeViewAt(i);
				}

				for (int i = newIndexRange.getLowerBound(); i < newIndexRange.getUpperBoundExclusive(); ++i)
				{
					WhileYouWaitSectionViewModel.WhileYouWaitItemsProperty.WhileYouWaitItemEntry itemEntry = newRange.get(i);
					WhileYouWaitItemView itemView = detailItemView.createItemView(itemEntry.itemType);
					View container = new SeparatedItemView(detailItemView.getContext(), itemView);
					if (itemEntry.viewModel == null)
					{
						container.setVisibility(GONE);
					}
					else
					{
						itemView.setViewModel(itemEntry.viewModel);
					}

					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					detailItemView.detailContainer.addView(container, i, params);
				}

			}
		});
	}
	//endregion

	@SuppressLint("ViewConstructor")
	private static class SeparatedItemView extends LinearLayout
	{
		private View separator;

		/**
		 * Wraps one item view with a thin separator below it, so every row, the last included,
		 * ends with a separator.
		 */
		public SeparatedItemView(Context context, WhileYouWaitItemView itemView)
		{
			super(context);
			setOrientation(VERTICAL);

			View preContentView = new View(context);
			// An item view that is not a View is swapped for an empty placeholder, so the row
			// still exists with its separator and keeps its index.
			View contentView = itemView instanceof View ? (View)itemView : preContentView;

			separator = View.inflate(context, R.layout.wp_thin_separator, null);

			// Separator height is the dimension rounded to whole pixels.
			@Px int separatorHeight = Math.round(getResources().getDimension(R.dimen.wp_separator_height));
			addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(separator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight));
		}
	}

	private WhileYouWaitItemView createItemView(WhileYouWaitItemType itemType)
	{
		// The item type names the view class, which must be a View with a constructor taking only
		// a Context.
		Class<? extends WhileYouWaitItemView> itemViewClass = itemType.getItemViewClass();

		try
		{
			// each implementation requires this constructor as well
			return itemViewClass.getDeclaredConstructor(Context.class).newInstance(getContext());
		}
		catch (Exception e)
		{
			// Any reflection failure, such as a missing constructor or one that throws, is turned
			// into an Error stating that rule instead of returning a view.
			throw new Error("WhileYouWaitSectionView - classes that implement IWhileYouWaitItemView must extend from View and they must include the constructor " +
					"that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
		}
	}
}
