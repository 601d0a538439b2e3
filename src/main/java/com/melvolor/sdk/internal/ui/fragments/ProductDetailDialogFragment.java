/*
 * Shows one product's details in a dialog and works out its in-store availability. newInstance
 * stores the product and building coordinates as arguments, and initView reads them back. initView
 * then fills the title, price, toolbar and image, and starts one of several availability lookups.
 * The description is built in showDetails only after the image load attempt ends, or at once when
 * there is no usable image URL. A host activity that implements InnerShopProductClick receives
 * map-button clicks; onAttach and onDetach hold that reference, and onDestroyView clears the
 * listener of the address receiver that initView sets up.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventoriesResponse;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.receivers.CustomResultReceiver;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.ui.widgets.ObservableScrollView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xml.sax.XMLReader;

/**
 * Fragment that shows product details inside a dialog
 */
public class ProductDetailDialogFragment extends BaseDialogFragment {
    /**
     * newInstance writes the arguments under these keys and initView reads them back, so both
     * sides must keep using the same constants.
     */
    private static final String BUNDLE_KEY_PRODUCT_MODEL = "com.melvolor.sdk.EXTRA_PRODUCT";
    private static final String BUNDLE_KEY_COORDINATES = "com.melvolor.sdk.EXTRA_COORDINATES";

    /**
     * Activity class should implement this interface to get InnerShop product data
     */
    public interface InnerShopProductClick {
        /**
         * Receives the same wrapper that was passed to newInstance; the dialog dismisses itself
         * right after this call.
         */
        void showProductOnMap(ProductWrapper product);
    }

    /**
     * Set in onAttach and nulled in onDetach; initView uses it for getCallingActivity and as the
     * geocoder context, and showDetails uses it for the display size.
     */
    private FragmentActivity activity;

    /**
     * Written by whichever availability path finishes: preloaded inventory, geocode plus v1 query,
     * the v1.1 query, or the unknown fallback.
     */
    private TextView availability;
    private Toolbar toolbar;
    /**
     * holder is shifted upward by the scroll listener; space gets its height in showDetails.
     */
    private View space, holder;

    /**
     * Stays null when the host activity does not implement the interface, and initView then hides
     * the map button.
     */
    private InnerShopProductClick innerShopProductClickListener;
    /**
     * Kept across initView calls: an existing receiver has its listener cleared and replaced
     * instead of being created again.
     */
    private CustomResultReceiver addressReceiver;

    /**
     * Static method to create a new instance of the fragment
     *
     * @param product        product to show in this fragment
     * @param buildingCoords coordinates of the building
     * @return instance of this fragment ready to be shown
     */
    public static ProductDetailDialogFragment newInstance(ProductWrapper product, LatLng buildingCoords) {
        ProductDetailDialogFragment fragment = new ProductDetailDialogFragment();
        Bundle args = new Bundle();
        // initView dismisses the dialog if either of these parcelables is missing.
        args.putParcelable(BUNDLE_KEY_PRODUCT_MODEL, product);
        args.putParcelable(BUNDLE_KEY_COORDINATES, buildingCoords);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is taken from getActivity rather than from the context parameter, and it is
        // also the object tested for the interface.
        activity = getActivity();
        if (activity instanceof InnerShopProductClick) {
            innerShopProductClickListener = (InnerShopProductClick) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        innerShopProductClickListener = null;
    }

    @Override
    protected Toolbar getToolbar() {
        // Null until initView has run.
        return toolbar;
    }

    @Override
    protected void initView(final Dialog dialog) {
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.getBackground().setAlpha(255);

        final ImageView productImage = (ImageView) dialog.findViewById(R.id.ivItemPicture);
        final Button priceBtn = (Button) dialog.findViewById(R.id.price);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        ObservableScrollView scrollView = (ObservableScrollView) dialog.findViewById(R.id.scrollView);
        final Button mapBtn = (Button) dialog.findViewById(R.id.show_on_map);
        availability = (TextView) dialog.findViewById(R.id.availability);

        // Although named dp8, this holds the pixel value of 12 dp; the scroll listener adds it to
        // the title's top to get the farthest the holder may move.
        final int dp8 = (int) ImageUtils.convertDpToPixel(12);

        holder = dialog.findViewById(R.id.holder);
        space = dialog.findViewById(R.id.space);
        scrollView.setOnScrollChanged(new ObservableScrollView.IOnScrollChanged() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Clamps the shift to dp8 plus the title top. For example, at density 2 dp8 is 24,
                // and with a title top of 300 the cap is 324: a scroll of 500 moves holder by
                // -324, and a scroll of 100 moves it by -100.
                int translationY = (t >= (dp8 + title.getTop())) ? (dp8 + title.getTop()) : t;
                holder.setTranslationY(-translationY);
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            final ProductWrapper product = arguments.getParcelable(BUNDLE_KEY_PRODUCT_MODEL);
            final LatLng buildingCoords = arguments.getParcelable(BUNDLE_KEY_COORDINATES);

            // Returning here leaves every product view unfilled, since the dialog is closing
            // anyway.
            if (product == null || buildingCoords == null) {
                dismiss();
                return;
            }
            // started for a result: the button selects the product
            if (activity.getCallingActivity() != null) {
                mapBtn.setText(R.string.select);
            }

            // no host listener, so the product can't be shown on the map
            if (innerShopProductClickListener == null) {
                // The price button's left margin is zeroed so it is not indented when the map
                // button beside it is gone.
                mapBtn.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) priceBtn.getLayoutParams()).leftMargin = 0;
            }

            // The click notifies the host only when a listener exists, but it always dismisses the
            // dialog.
            mapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (innerShopProductClickListener != null) {
                        innerShopProductClickListener.showProductOnMap(product);
                    }
                    dismiss();
                }
            });

            // The name may carry HTML markup, so it is rendered through Html.fromHtml; an empty or
            // null name gives an empty title.
            title.setText(TextUtils.isEmpty(product.getName()) ? "" : Html.fromHtml(product.getName()));

            String strImage = product.getImageUrl();

            // brandStr holds the price text. A "$" is stripped, the rest is parsed and formatted
            // by Product.CURRENCY_FORMAT, and the "$" is put back in front. For example, "$12.5"
            // becomes "12.5", is parsed as 12.5 and formatted; a non-numeric "N/A" makes parsing
            // throw, which gives "$N/A".
            String brandStr = product.getPrice();
            if (!TextUtils.isEmpty(brandStr)) {
                if (brandStr.contains("$")) {
                    brandStr = brandStr.replace("$", "");
                }
                try {
                    brandStr = "$" + Product.CURRENCY_FORMAT.format(Float.parseFloat(brandStr));
                } catch (Exception e) {
                    brandStr = "$" + brandStr;
                    e.printStackTrace();
                }
                priceBtn.setText(brandStr);
            } else {
                // With no price text the price button is hidden entirely.
                priceBtn.setVisibility(View.GONE);
            }

            // The URL is trimmed so that leading whitespace does not make the http prefix check
            // fail.
            if (strImage != null) {
                strImage = strImage.trim();
            }

            TextView detailsTxt = (TextView) dialog.findViewById(R.id.description);
            detailsTxt.setMovementMethod(LinkMovementMethod.getInstance());

            // Without an http URL a placeholder icon is shown and details are built at once.
            // Otherwise the details are built only from LoadingListener, once the load completes,
            // fails or is cancelled.
            if (TextUtils.isEmpty(strImage) || !strImage.startsWith("http")) {
                productImage.setImageResource(R.drawable.ic_launcher);
                showDetails(product, detailsTxt, true);
            } else {
                ImageLoader.getInstance().displayImage(strImage, productImage, new LoadingListener(product, detailsTxt, true));
            }

            String breadcrumbs = null;
            // Categories are joined as breadcrumbs, e.g. ["Home", "Kitchen"] gives "Home /
            // Kitchen"; with a null or empty list the subtitle is cleared.
            if (product.getCategories() != null && !product.getCategories().isEmpty()) {
                breadcrumbs = TextUtils.join(" / ", product.getCategories());
            }

            toolbar.setTitle(product.getBusinessName());
            if (TextUtils.isEmpty(breadcrumbs)) {
                toolbar.setSubtitle(null);
            } else {
                toolbar.setSubtitle(breadcrumbs);
            }

            // Because && binds tighter than ||, this reads as isRetailigence() OR (UPC non-empty
            // AND company item id > 0). Products that meet neither go straight to the unknown
            // fallback at the end.
            if (product.isRetailigence() || !TextUtils.isEmpty(product.getUpc()) && Long.parseLong(product.getCompanyItemId()) > 0) {
                // Inventory text already on the product is shown directly, with no network call.
                // Every branch re-enables the map button once it has set the availability text.
                if (!TextUtils.isEmpty(product.getInventory())) {
                    mapBtn.setEnabled(true);
                    availability.setText(product.getInventory());
                } else {
                    // Products without the isRetailigence flag need a postal code and city, so the
                    // building coordinates are reverse-geocoded first and the v1 inventory query
                    // runs on that result.
                    if (!product.isRetailigence()) {
                        if (addressReceiver != null) {
                            addressReceiver.setResultReceiver(null);
                        } else {
                            addressReceiver = new CustomResultReceiver(null);
                        }
                        addressReceiver.setResultReceiver(new CustomResultReceiver.OnResultReceiver() {
                            @Override
                            public void onReceiveResult(final int resultCode, final Bundle resultData) {
                                // Views are updated here, so the result handling is posted to the
                                // UI thread.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // result code 1: geocoding failed
                                        if (resultCode == 1) {
                                            mapBtn.setEnabled(true);
                                            availability.setText(R.string.availability_unknown);
                                        } else {
                                            // The postal code and city from the result bundle go
                                            // into the v1 query, together with the business name,
                                            // a one-item UPC list and the parsed company item id.
                                            String zip = resultData.getString("com.melvolor.sdk.POSTAL_CODE");
                                            String city = resultData.getString("com.melvolor.sdk.RESULT_CITY_KEY");
                                            NetworkModule.v1().products().inventory(product.getBusinessName(), Collections.singletonList(product.getUpc()),
                                                    Long.parseLong(product.getCompanyItemId()), zip, city, null, new Callback<List<V1.Stock>>() {
                                                @Override
                                                public void success(List<V1.Stock> response) {
                                                    mapBtn.setEnabled(true);
                                                    if (response == null || response.isEmpty()) {
                                                        availability.setText(R.string.availability_unknown);
                                                    } else {
                                                        // Only the first stock entry is shown, even when
                                                        // several are returned.
                                                        availability.setText(String.format("Availability: %s", response.get(0).getInventory()));
                                                    }
                                                }

                                                @Override
                                                public void failure(Throwable error) {
                                                    mapBtn.setEnabled(true);
                                                    availability.setText(R.string.availability_unknown);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                        // Starts the reverse geocode only after the listener is in place, so any
                        // result it delivers reaches the callback above.
                        GeocoderIntentService.getAddressByLocation(activity, buildingCoords, addressReceiver, Locale.US, false);
                    } else {
                        try {
                            // Products with the isRetailigence flag skip geocoding and query the
                            // v1.1 inventory by product id and location id.
                            NetworkModule.v1_1().retailigence().getInventory(product.getId(), product.getLocationId(), new Callback<RInventoriesResponse>() {
                                @Override
                                public void success(RInventoriesResponse response) {
                                    // An empty or null result shows unknown; otherwise the first
                                    // entry's quantity text is shown.
                                    if (response.getResult() == null || response.getResult().isEmpty()) {
                                        availability.setText(R.string.availability_unknown);
                                    } else {
                                        availability.setText(response.getResult().get(0).getQuantityText());
                                    }
                                    mapBtn.setEnabled(true);
                                }

                                @Override
                                public void failure(Throwable error) {
                                    mapBtn.setEnabled(true);
                                    availability.setText(R.string.availability_unknown);
                                }
                            });
                        } catch (UnsupportedOperationException e) {
                            // The same unknown fallback is used when starting the v1.1 request
                            // throws UnsupportedOperationException.
                            mapBtn.setEnabled(true);
                            availability.setText(R.string.availability_unknown);
                        }
                    }
                }
            } else {
                // Reached when neither lookup condition holds.
                mapBtn.setEnabled(true);
                availability.setText(R.string.availability_unknown);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the geocoder listener before the view is torn down, so the receiver stops
        // referring to this dialog's widgets.
        if (addressReceiver != null) {
            addressReceiver.setResultReceiver(null);
        }
        super.onDestroyView();
    }

    /**
     * Builds an HTML description from the product's non-empty fields in a fixed order and joins
     * them with double breaks. The work is posted to descr's message queue, so it runs after the
     * current layout pass.
     */
    private void showDetails(final ProductWrapper product, final TextView descr, final boolean isDetailsAllowed) {

        descr.post(new Runnable() {
            public void run() {

                // The posted runnable runs later, by which time the fragment may be detached and
                // activity may be null.
                if (!isAdded()) {
                    return;
                }

                String description;
                List<String> list = new ArrayList<>();

                if (!TextUtils.isEmpty(product.getDescription())) {
                    list.add(product.getDescription());
                }
                // Every caller shown passes true, so the detailed description is included whenever
                // it is non-empty.
                if (isDetailsAllowed && !TextUtils.isEmpty(product.getDetailedDescription())) {
                    list.add(product.getDetailedDescription());
                }
                if (!TextUtils.isEmpty(product.getMfr())) {
                    list.add(product.getMfr());
                }
                if (!TextUtils.isEmpty(product.getModel())) {
                    list.add(product.getModel());
                }
                if (!TextUtils.isEmpty(product.getFreeStorePickup())) {
                    list.add(product.getFreeStorePickup());
                }

                if (!TextUtils.isEmpty(product.getUpc())) {
                    list.add(product.getUpc());
                }
                // Any specifications text that contains "Credit Card" is left out completely.
                if (!TextUtils.isEmpty(product.getSpecifications()) && !product.getSpecifications().contains("Credit Card")) {
                    list.add(CApplication.instance().getString(R.string.content_specifications, product.getSpecifications()));
                }

                if (!TextUtils.isEmpty(product.getShippingInfo())) {
                    list.add(product.getShippingInfo());
                }

                if (!TextUtils.isEmpty(product.getUrl())) {
                    // The product URL becomes an anchor; the LinkMovementMethod set in initView
                    // makes it tappable.
                    list.add("<a href=\"" + product.getUrl() + "\">" + CApplication.instance().getString(R.string.content_check_instore_availability) + "</a>");
                }

                // For example, a description "A" plus the UPC "123" gives "A<br/><br/>123".
                description = TextUtils.join("<br/><br/>", list);

                if (!isAdded()) {
                    return;
                }

                // Raw newlines become <br /> because HTML rendering would otherwise collapse them.
                // Tags such as ul, ol and li are handed to a new MyTagHandler on each call.
                descr.setText(Html.fromHtml(description.replace("\n", "<br />"), null, new MyTagHandler()));

                final Point size = ImageUtils.getDisplaySize(activity);
                float dp95px = ImageUtils.convertDpToPixel(95);

                // The spacer is the display width plus 95 dp; for example, 1080 px wide at density
                // 2 gives 1080 + 190 = 1270 px.
                space.getLayoutParams().height = (int) (size.x + dp95px);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_item_detail;
    }

    @Override
    protected String getScreenName() {
        return "Product Details Screen";
    }

    /**
     * Forwards each terminal image-load outcome (complete, failed or cancelled) to showDetails, so
     * the description appears whatever the image result.
     */
    private final class LoadingListener extends SimpleImageLoadingListener {
        private ProductWrapper product;
        private TextView descr;
        private boolean useDetailedDescription;

        LoadingListener(ProductWrapper product, TextView descr, boolean useDetailedDescription) {
            this.product = product;
            this.descr = descr;
            this.useDetailedDescription = useDetailedDescription;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            showDetails(product, descr, useDetailedDescription);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            showDetails(product, descr, useDetailedDescription);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
            showDetails(product, descr, useDetailedDescription);
        }
    }

    /**
     * handleTag is called for both the opening and the closing of each list tag. parent records
     * the most recent ul or ol, and index grows by one for each ordered item over the handler's
     * lifetime.
     */
    private class MyTagHandler implements Html.TagHandler {
        boolean first = true;
        String parent = null;
        int index = 1;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            // parent is set on both the opening and the closing of a list tag.
            if (tag.equals("ul")) parent = "ul";
            else if (tag.equals("ol")) parent = "ol";
            if (tag.equals("li")) {
                if (parent.equals("ul")) {
                    // first alternates so that only the opening li appends a marker and the
                    // closing one flips it back. For example, <ul><li>a</li><li>b</li></ul> yields
                    // "\n\t•a\n\t•b".
                    if (first) {
                        output.append("\n\t\u2022");
                        first = false;
                    } else {
                        first = true;
                    }
                } else {
                    if (first) {
                        // Ordered items are numbered from index, so <ol><li>a</li><li>b</li></ol>
                        // yields "\n\t1. a\n\t2. b".
                        output.append("\n\t").append(String.valueOf(index)).append(". ");
                        first = false;
                        index++;
                    } else {
                        first = true;
                    }
                }
            }
        }
    }
}
