/*
 * Binds a mixed list of search results into list rows: plain string section headers, addresses,
 * labels, internal products and external products, each with its own holder and layout. getView
 * picks the row kind with instanceof checks on each item. Label rows are filled in the background
 * by a chain of three database reads (label, then floor, then building), each run on the io
 * scheduler and delivered on the main thread. Each step of that chain compares a per-bind token
 * kept in the holder, so results that arrive after the row was recycled for another item are
 * dropped.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.ui.widgets.LetterImageView;
import com.melvolor.sdk.models.CAddress;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.BitmapFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchMelvolorAdapter extends BaseMelvolorAdapter<Object> {

	/**
	 * getViewTypeCount reports four types, one for each of these constants.
	 */
	public static final int VIEW_TYPE_ITEM_LABEL = 1;
	public static final int VIEW_TYPE_ITEM_ADDRESS = 0;
	public static final int VIEW_TYPE_ITEM_PRODUCT = 2;
	public static final int VIEW_TYPE_ITEM_RETAILIGENCE_PRODUCT = 3;
	private static final int TYPE_COUNT = 4;

	/**
	 * getHeaderView wires the more button only if a listener is present when the header is bound,
	 * so set it before the list first draws.
	 */
	public void setOnButtonMoreClickListener(OnButtonMoreClickListener listener) {
		this.listener = listener;
	}

	private OnButtonMoreClickListener listener;
	/**
	 * getTime reuses this instance and overwrites its date and time fields on every call;
	 * appendDays reads its first day of week.
	 */
	protected Calendar calendar = Calendar.getInstance();
	/**
	 * Picked once in the constructor from the device's 24-hour setting, so two in the afternoon
	 * prints as "02:00 PM" or "14:00".
	 */
	private final DateFormat timeFormat;
	private final DateFormat dateFormat;
	private View trendingMoreButton;
	private DisplayImageOptions options;
	/**
	 * Indexed by position in a label's days bitmask; appendDays treats index 0 as Sunday.
	 */
	private final String[] weekDays;

	public SearchMelvolorAdapter(Context context) {
		super(context);

		if (!android.text.format.DateFormat.is24HourFormat(context)) {
			timeFormat = new SimpleDateFormat("hh:mm a");
		} else {
			timeFormat = new SimpleDateFormat("HH:mm");
		}
		dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);

		// Images are cached in memory and on disk, and the view is reset before loading so a
		// recycled row does not show the previous item's picture while the new one loads.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(null).resetViewBeforeLoading(true).build();

		weekDays = context.getResources().getStringArray(R.array.week_days);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof String) {
			return getHeaderView(position, convertView, parent);
		} else if (item instanceof CAddress) {
			AddressHolder holder;
			// A recycled view is reused only when its tag is an AddressHolder; the AddressHolder
			// constructor sets that tag on a fresh view.
			if (convertView != null && convertView.getTag() instanceof AddressHolder) {
				holder = (AddressHolder) convertView.getTag();
			} else {
				convertView = getInflater().inflate(R.layout.list_item_label, parent, false);
				holder = new AddressHolder(convertView);
			}
			CAddress address = (CAddress) item;
			holder.title.setText(address.getTitle());
			holder.address.setText(address.getAddress());

			if (TextUtils.isEmpty(address.getAddress())) {
				holder.address.setVisibility(View.GONE);
			} else {
				holder.address.setVisibility(View.VISIBLE);
			}
			holder.address.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			return convertView;
		} else if (item instanceof CLabel) {
			final LabelHolder holder;
			// A view is reused only when it already carries a LabelHolder, because address rows
			// share this layout but use a different holder.
			if (convertView != null && convertView.getTag() instanceof LabelHolder) {

				holder = (LabelHolder) convertView.getTag();
			} else {
				convertView = getInflater().inflate(R.layout.list_item_label, parent, false);
				holder = new LabelHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.businessName = (TextView) convertView.findViewById(R.id.business_name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.country = (TextView) convertView.findViewById(R.id.country);
				holder.schedule = (TextView) convertView.findViewById(R.id.schedule);
				convertView.setTag(holder);
			}
			CLabel label = (CLabel) item;
			// A fresh token for every bind: the async callbacks capture it and compare it with
			// holder.binding, so if this view is rebound to another label first, the stale
			// callbacks return without writing.
			final Object binding = new Object();
			holder.binding = binding;
			holder.title.setText(label.getText());
			// The floor name is appended after ", " later, once loadFloor's query returns.
			holder.title.append(", ");
			// Reloads the label by server id off the main thread; on error nothing happens and the
			// row keeps just the text and the comma.
			MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
					.labelDao()
					.getByIdWithRx(label.getServerId())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new SingleObserver<CLabel>() {
						@Override
						public void onSubscribe(Disposable disposable) {
						}
						@Override
						public void onSuccess(CLabel cLabel) {
							if (holder.binding != binding) {
								return;
							}
							loadFloor(cLabel, holder);
						}
						@Override
						public void onError(Throwable throwable) {
						}
					});
			return convertView;
		} else if (item instanceof Product) {
			ProductHolder holder;
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.row_inner_shop_item_list, parent, false);
				holder = new ProductHolder();
				holder.ivItemPicture = (LetterImageView) convertView.findViewById(R.id.ivItemPicture);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);
				convertView.setTag(holder);
			} else {
				holder = (ProductHolder) convertView.getTag();
			}

			Product product = (Product) item;
			// Item names may contain HTML markup, which Html.fromHtml renders; an empty name gives
			// an empty title.
			holder.title.setText(TextUtils.isEmpty(product.getItemName()) ? "" : Html.fromHtml(product.getItemName()));
			if (TextUtils.isEmpty(product.getItemName())) {
				// The placeholder letter is the uppercased first character, so "apple" shows 'A',
				// and '?' is shown when there is no name.
				holder.ivItemPicture.setLetter('?');
			} else {
				holder.ivItemPicture.setLetter(product.getItemName().toUpperCase().charAt(0));
			}

			// The image comes from imageUrl when it starts with "http", else from
			// detailedDescription under the same test, else the picture is cleared.
			if (!TextUtils.isEmpty(product.getImageUrl()) && product.getImageUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(product.getImageUrl().trim(), holder.ivItemPicture, options);
			} else if (!TextUtils.isEmpty(product.getDetailedDescription()) && product.getDetailedDescription().startsWith("http")) {
				ImageLoader.getInstance().displayImage(product.getDetailedDescription().trim(), holder.ivItemPicture, options);
			} else {
				holder.ivItemPicture.setImageDrawable(null);
			}

			String price = product.getPrice();
			// Empty, "$0.00" and "0.00" hide the price. Otherwise "$12.5" becomes "12.5", is
			// parsed and formatted with CURRENCY_FORMAT, and gets "$" back; "1,299.00" fails
			// parseFloat and is shown as "$1,299.00".
			if (TextUtils.isEmpty(price) || price.equals("$0.00") || price.equals("0.00")) {
				holder.price.setVisibility(View.GONE);
			} else {
				if (price.contains("$")) {
					price = price.replace("$", "");
				}
				try {
					price = "$" + Product.CURRENCY_FORMAT.format(Float.parseFloat(price));
				} catch (NumberFormatException e) {
					price = "$" + price;
				}
				holder.price.setText(price);
				holder.price.setVisibility(View.VISIBLE);
			}

			// The wait-time indicator is shown only when a building is selected, the product has a
			// heatmarker there, and a bitmap could be drawn for it.
			int visibility = View.GONE;
			if (CApplication.state().selectedBuilding() != null) {
				CHeatmarker heatmarker = new ProductWrapper(product).getHeatmarker(CApplication.state().selectedBuilding());
				if (heatmarker != null) {
					Bitmap bitmap = BitmapFactory.createWaitTimeIndicator(heatmarker);
					if (bitmap != null) {
						holder.ivIndicator.setImageBitmap(bitmap);
						visibility = View.VISIBLE;
					}
				}
			}
			holder.ivIndicator.setVisibility(visibility);

			return convertView;
		} else if (item instanceof RProduct) {
			ProductHolder holder;
			if (convertView == null) {
				// Shares the product layout but never looks up ivIndicator, so this holder's
				// ivIndicator stays null.
				convertView = getInflater().inflate(R.layout.row_inner_shop_item_list, parent, false);
				holder = new ProductHolder();
				holder.ivItemPicture = (LetterImageView) convertView.findViewById(R.id.ivItemPicture);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (ProductHolder) convertView.getTag();
			}

			RProduct product = (RProduct) item;
			holder.title.setText(product.getName());
			if (TextUtils.isEmpty(product.getName())) {
				holder.ivItemPicture.setLetter('?');
			} else {
				holder.ivItemPicture.setLetter(product.getName().toUpperCase().charAt(0));
			}

			// The large image is preferred over the small one; the picture is cleared when neither
			// is set.
			if (!TextUtils.isEmpty(product.getLargeImage())) {
				ImageLoader.getInstance().displayImage(product.getLargeImage().trim(), holder.ivItemPicture, options);
			} else if (!TextUtils.isEmpty(product.getSmallImage())) {
				ImageLoader.getInstance().displayImage(product.getSmallImage().trim(), holder.ivItemPicture, options);
			} else {
				holder.ivItemPicture.setImageDrawable(null);
			}

			// A zero price hides the field. USD gets a leading '$', and any other currency has its
			// code appended, such as "<amount> EUR".
			if (product.getPrice() == 0) {
				holder.price.setVisibility(View.GONE);
			} else {
				if (TextUtils.equals(product.getCurrency(), "USD")) {
					holder.price.setText('$' + Product.CURRENCY_FORMAT.format(product.getPrice()));
				} else {
					holder.price.setText(Product.CURRENCY_FORMAT.format(product.getPrice()) + " " + product.getCurrency());
				}
				holder.price.setVisibility(View.VISIBLE);
			}

			return convertView;
		} else if (item != null) {
			throw new UnsupportedOperationException("Unknown element type: " + item.getClass().getSimpleName());
		}
		return convertView;
	}

	/**
	 * The second step of the label chain. It captures the token current when it starts, reads the
	 * floor by the label's floor id, and then both starts the building read and writes the floor
	 * and schedule text.
	 */
	private void loadFloor(final CLabel model, final LabelHolder holder) {
		final Object binding = holder.binding;
		MelvolorDatabase
				.getDatabase(CApplication.instance().getApplicationContext())
				.floorDao()
				.getWithRx(model.getFloorId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<CFloor>() {
					@Override
					public void onSubscribe(Disposable disposable) {
					}

					@Override
					public void onSuccess(final CFloor floor) {
						if (holder.binding != binding) {
							return;
						}
						// The building read is started first; its own callback checks the same
						// token.
						loadBuilding(model, floor.getBuildingId(), holder);
						// The full floor name is used when there is one. When it is null and
						// floorStr contains characters other than digits and '-', the raw
						// floorStr, for example "Mezz", is appended instead.
						String fullFloorName = CFloorWrapper.getFullFloorName(getContext(), floor);
						if (fullFloorName != null) {
							holder.title.append(fullFloorName);
						} else if (!TextUtils.isEmpty(floor.getFloorStr())) {
							if (TextUtils.isDigitsOnly(floor.getFloorStr().replace("-", ""))) {
								holder.title.append(CFloorWrapper.getFullFloorName(getContext(), floor));
							} else {
								holder.title.append(floor.getFloorStr());
							}
						} else {
							holder.title.append(CFloorWrapper.getFullFloorName(getContext(), floor));
						}

						// The holder is reused, so the schedule is cleared and hidden before it is
						// rebuilt.
						holder.schedule.setVisibility(View.GONE);
						holder.country.setVisibility(View.GONE);
						holder.schedule.setText(R.string.empty_string);
						// onlyOnDays is true when there is no days bitmask; then clock times are
						// added after the dates and no weekday line follows.
						boolean onlyOnDays = TextUtils.isEmpty(model.getDaysBitmask());

						// Start and end times are both required to be present and positive.
						if (model.getStartTime() != null && model.getEndTime() != null
								&& model.getStartTime() > 0 && model.getEndTime() > 0) {
							// 172800 is two days in seconds. Above it, both values are read as
							// epoch seconds and shown as dates; otherwise they are seconds into a
							// day and are shown as clock times by getTime.
							if (model.getStartTime() > 172800 && model.getEndTime() > 172800) {
								Date current = new Date(model.getStartTime().longValue() * 1000);
								String from = dateFormat.format(current);
								Date currentTo = new Date(model.getEndTime().longValue() * 1000);
								String to = dateFormat.format(currentTo);
								holder.schedule.append(from);

								if (onlyOnDays) {
									holder.schedule.append(", ");
									holder.schedule.append(timeFormat.format(current));
								}

								// " to " and the end are added only when the two formatted dates
								// differ, so a same-day span shows its date, plus the start time
								// when onlyOnDays is true.
								if (!TextUtils.equals(from, to)) {
									holder.schedule.append(" to ");
									holder.schedule.append(to);
									if (onlyOnDays) {
										holder.schedule.append(", ");
										holder.schedule.append(timeFormat.format(currentTo));
									}
								}
							} else {
								// The outer condition already guarantees both times are positive,
								// so this branch writes "start to end" through getTime.
								boolean needTO = false;
								if (model.getEndTime() > 0) {
									needTO = true;
								}

								if (model.getStartTime() > 0) {
									holder.schedule.append(getTime(model.getStartTime()));
									if (needTO) {
										holder.schedule.append(" to ");
									}
								}
								if (needTO) {
									holder.schedule.append(getTime(model.getEndTime()));
								}
							}
						}

						// A weekday line is added only when the bitmask has at least one '1'.
						if (!onlyOnDays) {
							if (model.getDaysBitmask().contains("1")) {
								appendDays(holder, model);
							}
						}

						if (holder.schedule.getText().length() > 0) {
							holder.schedule.setVisibility(View.VISIBLE);
						} else {
							holder.schedule.setVisibility(View.GONE);
						}

						// Labels not available through text search have their text views hidden;
						// the address keeps whatever visibility loadBuilding gave it.
						if (model.getAvailableViaTextSearch() != 1) {
							holder.title.setVisibility(View.GONE);
							holder.schedule.setVisibility(View.GONE);
							holder.businessName.setVisibility(View.GONE);
							holder.address.setVisibility(View.GONE);
						} else {
							holder.title.setVisibility(View.VISIBLE);
							holder.businessName.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(Throwable throwable) {

					}
				});
	}

	/**
	 * The last step of the chain: it reads the building whose id came from the floor and fills in
	 * the business name and address, unless the token has changed.
	 */
	private void loadBuilding(final CLabel model, long id, final LabelHolder holder) {
		final Object binding = holder.binding;
		MelvolorDatabase
				.getDatabase(CApplication.instance().getApplicationContext())
				.buildingsDao()
				.getWithRx(id)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<CBuilding>() {
					@Override
					public void onSubscribe(Disposable disposable) {

					}

					@Override
					public void onSuccess(CBuilding building) {
						if (holder.binding != binding) {
							return;
						}
						// The label's associated building name, when non-null, takes precedence
						// over the building's own name.
						if (model.getAssociatedBuilding() != null) {
							holder.businessName.setText(model.getAssociatedBuilding());
						} else {
							holder.businessName.setText(building.getName());
						}
						holder.address.setText(building.getAddress());
						if (!TextUtils.isEmpty(building.getAddress())) {
							holder.address.setVisibility(View.VISIBLE);
						} else {
							holder.address.setVisibility(View.GONE);
						}
						holder.address.setVisibility(View.GONE);
					}

					@Override
					public void onError(Throwable throwable) {
					}
				});
	}

	/**
	 * Called only when the bitmask contains a '1'. It puts the day time range on a new line after
	 * any date text, then lists the days.
	 */
	private void appendDays(LabelHolder holder, CLabel model) {
		if (holder.getSchedule().getText().length() > 0) {
			holder.getSchedule().append("\r\n");
		}

		// startTimeDays and endTimeDays are taken as epoch seconds and shown only as clock times.
		Date current = new Date(model.getStartTimeDays().longValue() * 1000);
		String from = timeFormat.format(current);
		holder.getSchedule().append(from);
		holder.getSchedule().append(" to ");

		Date currentTo = new Date(model.getEndTimeDays().longValue() * 1000);
		String to = timeFormat.format(currentTo);
		holder.getSchedule().append(to);
		holder.getSchedule().append(", ");

		String daysBitmask = model.getDaysBitmask();
		if (daysBitmask == null) {
			return;
		}
		char[] days = daysBitmask.toCharArray();
		List<String> daysList = new ArrayList<String>();
		int index = 0;
		boolean isDaysContinue = true;
		// Each '1' at position i adds weekDays[i]. A '0' at any position except 0 marks the days
		// as not continuous, so "0111111" stays continuous and prints "weekDays[1] to
		// weekDays[6]".
		for (char c : days) {
			if (c == '1') {
				daysList.add(weekDays[index]);
			} else {
				if (index == 0) {
					// ignore, it is sunday
				} else {
					isDaysContinue = false;
				}
			}
			++index;
		}

		// In Monday-first locales a leading Sunday is moved to the end, so "1111111" prints
		// "weekDays[1] to weekDays[0]".
		if (calendar.getFirstDayOfWeek() == Calendar.MONDAY) {
			if (daysList.indexOf(weekDays[0]) == 0) {
				daysList.remove(weekDays[0]);
				daysList.add(weekDays[0]);
			}
		}

		// The range form is used only for a continuous run of more than two days; two days, or
		// gaps, are listed joined by ", ".
		if (isDaysContinue == true && daysList.size() > 2) {
			holder.getSchedule().append(daysList.get(0) + " to " + daysList.get(daysList.size() - 1));
		} else {
			holder.getSchedule().append(TextUtils.join(", ", daysList));
		}
	}

	/**
	 * Turns seconds since midnight into a formatted clock time; values above 86400 are halved
	 * first. For example, 34200 gives 9 hours and 30 minutes, "09:30"; 100000 halves to 50000,
	 * giving 13:53.
	 */
	protected String getTime(long time) {
		if (time > 24 * 60 * 60) {
			time = time / 2;
		}
		int hours = (int) (time / (60 * 60));
		int minute = (int) (time % (60 * 60) / 60);

		// Only the hour and minute are formatted, so a fixed date is used; month 1 is February,
		// because Calendar months are zero-based.
		calendar.set(2015, 1, 1, hours, minute);
		return timeFormat.format(new Date(calendar.getTimeInMillis()));
	}

	/**
	 * binding holds the token of the latest bind; the async label callbacks write to the views
	 * only while it is unchanged.
	 */
	public static class LabelHolder {

		private TextView title;
		private TextView businessName;
		private TextView address;
		private TextView country;
		private TextView schedule;
		private Object binding;

		public TextView getSchedule() {
			return schedule;
		}
	}

	/**
	 * ivIndicator is looked up only for internal Product rows.
	 */
	public class ProductHolder {

		LetterImageView ivItemPicture;
		TextView title;
		ImageView ivIndicator;
		TextView price;
	}

	@SuppressWarnings("unused")
	private static class AddressHolder {

		private TextView title;
		private TextView address;

		/**
		 * Hides the label-only views in the shared layout and tags the view itself, which getView
		 * relies on when it reuses the view.
		 */
		private AddressHolder(View v) {
			title = (TextView) v.findViewById(R.id.text);
			address = (TextView) v.findViewById(R.id.address);
			v.findViewById(R.id.business_name).setVisibility(View.GONE);
			v.findViewById(R.id.country).setVisibility(View.GONE);
			v.findViewById(R.id.schedule).setVisibility(View.GONE);
			v.setTag(this);
		}
	}

	protected class HeaderViewHolder {
		Button button;
		TextView text;
	}

	/**
	 * String items become section headers. "Google" collapses the row to GONE and gives type 0;
	 * "Points of Interest" and any other string give type 1, and any other string shows the title
	 * "Title".
	 */
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null || (!(convertView.getTag() instanceof HeaderViewHolder))) {
			holder = new HeaderViewHolder();
			convertView = getInflater().inflate(R.layout.item_header_search, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.button = (Button) convertView.findViewById(R.id.btnMore);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		String header = getItem(position).toString();

		final int type;
		String title = "Title";
		convertView.setVisibility(View.VISIBLE);
		if (header.equals("Google")) {
			title = "Google";
			convertView.setVisibility(View.GONE);
			type = 0;
		} else if (header.equals("Points of Interest")) {
			title = "Points of Interest";
			type = 1;
		} else {
			type = 1;
		}

		if (listener != null) {
			// The click reports the type captured for this header to the listener.
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onClick(type);
				}
			});
		}

		// The more button is hidden whenever the adapter holds seven items or fewer, headers
		// included.
		if (getCount() <= 7) {
			holder.button.setVisibility(View.GONE);
		}
		holder.text.setText(title);
		return convertView;
	}

	/**
	 * The header id is the view type from the base adapter, so rows of the same type share a
	 * header id.
	 */
	public long getHeaderId(int position) {
		return this.getItemViewType(position);
	}

	public View getTrendingMoreButton() {
		return trendingMoreButton;
	}

	/**
	 * Receives 0 from the "Google" header's button and 1 from every other header's button.
	 */
	public interface OnButtonMoreClickListener {

		void onClick(int type);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
}
