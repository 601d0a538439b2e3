/*
 * Shows a dialog with the details of one CLabel, passed in through the argument bundle built by
 * newInstance. The BaseDialogFragment override initView sets up the toolbar and fills a list with
 * a header/value row for each non-empty label field. It also loads the label image asynchronously
 * and wires the get-directions button to post a DrawPathEvent from the user's position to the
 * label. The inner adapter renders those rows and, for the URL row only, rewrites matched web and
 * e-mail addresses as clickable HTML links using URL_PATTERN.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.internal.events.DrawPathEvent;
import com.melvolor.sdk.internal.models.HeaderStringItem;
import com.melvolor.sdk.internal.ui.widgets.ObservableListView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.utils.BitmapFactory;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LabelDetailsDialogFragment extends BaseDialogFragment {

    /**
     * Key under which newInstance stores the serialized label and initView reads it back.
     */
    public static final String BUNDLE_KEY_LABEL = "BUNDLE_KEY_LABEL";
    private Toolbar toolbar;
    private ImageView ivPoiImage;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; its arguments
     * bundle survives that recreation.
     */
    public LabelDetailsDialogFragment() {
    }

    /**
     * Use this rather than the constructor alone, because without arguments initView adds no
     * footer, rows, image or directions listener.
     */
    public static LabelDetailsDialogFragment newInstance(CLabel label) {
        LabelDetailsDialogFragment fragment = new LabelDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_LABEL, label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Label Details Screen";
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_label_detail;
    }

    @Override
    protected Toolbar getToolbar() {
        // Null until initView has run.
        return toolbar;
    }

    @Override
    protected void initView(final Dialog dialog) {
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);

        if ("profile_one".equals("profile_two"))
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
        else
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setTitle(R.string.label_details);
        ObservableListView listView = (ObservableListView) dialog.findViewById(R.id.list);
        ivPoiImage = (ImageView) dialog.findViewById(R.id.ivPoiImage);
        LinearLayout llGetDirections = (LinearLayout) dialog.findViewById(R.id.llGetDirections);

        Bundle args = getArguments();
        if (args != null) {
            View footer = new View(getActivity());
            // Adds a 16dp blank footer as spacing after the last row; passing false keeps it
            // unselectable.
            footer.setLayoutParams(new AbsListView.LayoutParams(16, (int) ImageUtils.convertDpToPixel(16)));
            listView.addFooterView(footer, "footer", false);
            // A null label leaves the list without an adapter and the directions button without a
            // listener.
            final CLabel label = (CLabel) args.getSerializable(BUNDLE_KEY_LABEL);
            if (label != null) {
                llGetDirections.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A path needs a selected building, the user's position in it, the label
                        // position and a selected floor. If any is missing nothing is posted, but
                        // the dialog is still dismissed.
                        CBuilding building = CApplication.state().selectedBuilding();
                        if (building != null) {
                            LatLng labelLatLng = label.getPosition();
                            LatLng user = CUser.getPositionInBuilding(building);
                            CFloor selectedFloor = building.getSelectedFloor();
                            if (user != null && labelLatLng != null && selectedFloor != null) {
                                // Start and end floors are both the selected floor, so the
                                // requested path stays on one floor.
                                CApplication.BUS.post(new DrawPathEvent(user, labelLatLng, selectedFloor, selectedFloor));
                            }
                        }
                        dialog.dismiss();
                    }
                });

                // Rows are added in a fixed order and only for non-empty fields, so a label with
                // only a title and URL yields two rows.
                List<HeaderStringItem> itemList = new ArrayList<>();
                if (!TextUtils.isEmpty(label.getText()))
                    itemList.add(new HeaderStringItem(getString(R.string.et_hint_title), label.getText()));

                if (!TextUtils.isEmpty(label.getDescription()))
                    itemList.add(new HeaderStringItem(getString(R.string.et_hint_description), label.getDescription()));

                if (!TextUtils.isEmpty(label.getTags()))
                    itemList.add(new HeaderStringItem(getString(R.string.et_hint_tags), label.getTags()));

                if (!TextUtils.isEmpty(label.getPeople()))
                    itemList.add(new HeaderStringItem(getString(R.string.et_hint_people), label.getPeople()));

                if (!TextUtils.isEmpty(label.getUrl()))
                    itemList.add(new HeaderStringItem(getString(R.string.et_hint_url), label.getUrl()));

                String imageUrl = label.getImageUrl();
                // Image visibility follows the load: shown on success, hidden on failure or when
                // the label has no image URL.
                if (!TextUtils.isEmpty(imageUrl))
                    BitmapFactory.loadImageAsync(imageUrl, new BitmapFactory.IImageLoadedCallback() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ivPoiImage.setImageBitmap(loadedImage);
                            ivPoiImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ivPoiImage.setVisibility(View.GONE);
                        }
                    });
                else
                    ivPoiImage.setVisibility(View.GONE);

                listView.setAdapter(new LabelDialogMelvolorAdapter(getActivity(), itemList));
            }
        }
    }

    /**
     * Matches an optional http, https or mailto scheme with //, then a host of 2 to 256 letters,
     * digits, dots, hyphens or @ ending in a dot and a 2 to 4 lowercase-letter suffix, then an
     * optional path starting with a slash.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("(?:(?:http|https|mailto):\\/\\/)?([-a-zA-Z0-9.@]{2,256}\\.[a-z]{2,4})\\b(?:\\/[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?");

    public class LabelDialogMelvolorAdapter extends BaseMelvolorAdapter<HeaderStringItem> {
        LabelDialogMelvolorAdapter(Context context, List<HeaderStringItem> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            // View-holder pattern: lookups and link setup happen only when a row is inflated, and
            // recycled rows reuse the tagged Holder.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.dialog_header_item, parent, false);
                viewHolder = new Holder();
                viewHolder.headerView = (TextView) convertView.findViewById(R.id.header);
                viewHolder.valueView = (TextView) convertView.findViewById(R.id.value);
                // LinkMovementMethod is what makes the anchor spans set below respond to taps.
                viewHolder.valueView.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.valueView.setLinksClickable(true);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            HeaderStringItem item = getItem(position);
            // Text is reset from the item before link processing, so a recycled row does not carry
            // links from its previous item.
            if (item != null) {
                viewHolder.headerView.setText(item.getHeader());
                viewHolder.valueView.setText(item.getValue());
            }

            // Turn URLs and e-mail addresses in the URL field into clickable links
            if (viewHolder.headerView.getText().equals(getString(R.string.et_hint_url))) {
                // The row is recognized by its header text, so it must match the same string
                // resource used when the item was built.
                Matcher matcher = URL_PATTERN.matcher(viewHolder.valueView.getText().toString());


                String schemePrefix;
                String html = viewHolder.valueView.getText().toString();
                while (matcher.find()) {
                    String url = matcher.group();
                    if (url.contains("@"))
                        schemePrefix = "mailto:";
                    else if (url.contains("://"))
                        schemePrefix = "";
                    else
                        schemePrefix = "https://";

                    html = html.replace(url, String.format("<a href=\"%s\">%s</a>", schemePrefix + url, url));
                    // Re-renders the text from the accumulated HTML after each match; when nothing
                    // matches, the plain value set above stays.
                    viewHolder.valueView.setText(Html.fromHtml(html));

                }
            }

            return convertView;
        }

        private class Holder {
            TextView headerView;
            TextView valueView;
        }
    }
}
