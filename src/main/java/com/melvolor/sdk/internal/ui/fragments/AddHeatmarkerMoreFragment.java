/*
 * Edits the look of a heatmarker: either five image URLs or five gradient colours, one per
 * device-count band. A radio group switches which of two layouts is visible. onCreate takes the
 * parent fragment as the IAddHeatmarker source when the parent implements that interface.
 * onCreateView binds the views and seeds colorMap with resource colours, and onViewCreated
 * attaches the listeners and then calls fillView with the parent's heatmarker. fillHeatmarker,
 * checkData and promptOnExit read whichever layout is visible, so the visibility of llImageUrls is
 * the shared state that decides the mode, and setMenuVisibility relabels the bands from the
 * heatmarker's thresholds.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.dialogs.ColorPickerDialog;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CHeatmarker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

public class AddHeatmarkerMoreFragment extends AddFloorItemFragment implements AddHeatmarkerFragment.IAddHeatmarkerCallback {
    private RadioGroup rgDevicesDensity;
    private LinearLayout llImageUrls;
    private LinearLayout llColorGradients;

    private EditText etImageUrl1;
    private EditText etImageUrl2;
    private EditText etImageUrl3;
    private EditText etImageUrl4;
    private EditText etImageUrl5;

    private TextView tvColorgradient1;
    private TextView tvColorgradient2;
    private TextView tvColorgradient3;
    private TextView tvColorgradient4;
    private TextView tvColorgradient5;

    private FloatingActionButton fbColorgradient1;
    private FloatingActionButton fbColorgradient2;
    private FloatingActionButton fbColorgradient3;
    private FloatingActionButton fbColorgradient4;
    private FloatingActionButton fbColorgradient5;

    /**
     * Current colour for each gradient button, keyed by the button instance. It is seeded in
     * onCreateView with resource defaults, replaced by the picker or by fillView, and read by
     * fillHeatmarker.
     */
    private Map<FloatingActionButton, Integer> colorMap;
    /**
     * The five gradient buttons in band order; used only to attach one click listener to each.
     */
    private FloatingActionButton[] colors;

    /**
     * Parent fragment that supplies the heatmarker; stays null if the parent does not implement
     * IAddHeatmarker.
     */
    private IAddHeatmarker listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof IAddHeatmarker) {
            this.listener = (IAddHeatmarker) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heatmarker_more, container, false);
        rgDevicesDensity = (RadioGroup) view.findViewById(R.id.rgDevicesDensity);
        llImageUrls = (LinearLayout) view.findViewById(R.id.llImageUrls);
        llColorGradients = (LinearLayout) view.findViewById(R.id.llColorGradients);
        etImageUrl1 = (EditText) view.findViewById(R.id.etImageUrl1);
        etImageUrl2 = (EditText) view.findViewById(R.id.etImageUrl2);
        etImageUrl3 = (EditText) view.findViewById(R.id.etImageUrl3);
        etImageUrl4 = (EditText) view.findViewById(R.id.etImageUrl4);
        etImageUrl5 = (EditText) view.findViewById(R.id.etImageUrl5);

        tvColorgradient1 = (TextView) view.findViewById(R.id.tvColorgradient1);
        tvColorgradient2 = (TextView) view.findViewById(R.id.tvColorgradient2);
        tvColorgradient3 = (TextView) view.findViewById(R.id.tvColorgradient3);
        tvColorgradient4 = (TextView) view.findViewById(R.id.tvColorgradient4);
        tvColorgradient5 = (TextView) view.findViewById(R.id.tvColorgradient5);

        fbColorgradient1 = (FloatingActionButton) view.findViewById(R.id.fbColorgradient1);
        fbColorgradient2 = (FloatingActionButton) view.findViewById(R.id.fbColorgradient2);
        fbColorgradient3 = (FloatingActionButton) view.findViewById(R.id.fbColorgradient3);
        fbColorgradient4 = (FloatingActionButton) view.findViewById(R.id.fbColorgradient4);
        fbColorgradient5 = (FloatingActionButton) view.findViewById(R.id.fbColorgradient5);
        colors = new FloatingActionButton[]{fbColorgradient1, fbColorgradient2, fbColorgradient3, fbColorgradient4, fbColorgradient5};
        // Defaults are set here, before fillView runs, so a heatmarker with no stored gradient
        // still saves the resource colours if the user switches to colour mode.
        colorMap = new HashMap<>();
        colorMap.put(fbColorgradient1, getResources().getColor(R.color.heatmarker_colorgradietn_1));
        colorMap.put(fbColorgradient2, getResources().getColor(R.color.heatmarker_colorgradietn_2));
        colorMap.put(fbColorgradient3, getResources().getColor(R.color.heatmarker_colorgradietn_3));
        colorMap.put(fbColorgradient4, getResources().getColor(R.color.heatmarker_colorgradietn_4));
        colorMap.put(fbColorgradient5, getResources().getColor(R.color.heatmarker_colorgradietn_5));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //ChangeImages
        rgDevicesDensity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rbColorgradient shows the URL fields.
                showImagesUrls(checkedId);
            }
        });

        // One listener is shared by all five URL fields and picks the field by the focused view's
        // id.
        View.OnFocusChangeListener phoneListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus clears that field's error so the user can edit without the old
                // message; losing focus checks that field's text against WEB again.
                if (b) {
                    if (view.getId() == R.id.etImageUrl1) {
                        etImageUrl1.setError(null);
                    } else if (view.getId() == R.id.etImageUrl2) {
                        etImageUrl2.setError(null);
                    } else if (view.getId() == R.id.etImageUrl3) {
                        etImageUrl3.setError(null);
                    } else if (view.getId() == R.id.etImageUrl4) {
                        etImageUrl4.setError(null);
                    } else if (view.getId() == R.id.etImageUrl5) {
                        etImageUrl5.setError(null);
                    }
                } else {
                    // Only the field that lost focus is checked; the other fields keep their
                    // current error state.
                    if (view.getId() == R.id.etImageUrl1) {
                        if (!WEB.matcher(etImageUrl1.getText().toString()).matches()) {
                            etImageUrl1.setError("Invalid url");
                        }
                    } else if (view.getId() == R.id.etImageUrl2) {
                        if (!WEB.matcher(etImageUrl2.getText().toString()).matches()) {
                            etImageUrl2.setError("Invalid url");
                        }
                    } else if (view.getId() == R.id.etImageUrl3) {
                        if (!WEB.matcher(etImageUrl3.getText().toString()).matches()) {
                            etImageUrl3.setError("Invalid url");
                        }
                    } else if (view.getId() == R.id.etImageUrl4) {
                        if (!WEB.matcher(etImageUrl4.getText().toString()).matches()) {
                            etImageUrl4.setError("Invalid url");
                        }
                    } else if (view.getId() == R.id.etImageUrl5) {
                        if (!WEB.matcher(etImageUrl5.getText().toString()).matches()) {
                            etImageUrl5.setError("Invalid url");
                        }
                    }
                }
            }
        };
        // Each button gets its own listener, and the clicked view is captured so the dialog
        // callback knows which band to update.
        for (FloatingActionButton colorview : colors) {
            colorview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), "", "", "", true, new ColorPickerDialog.IDialogButtonListener() {
                        @Override
                        public void onPositiveButtonClick(int color) {
                            FloatingActionButton colorView = (FloatingActionButton) view;
                            // A ColorStateList with a single entry tints the button with the
                            // picked colour.
                            colorView.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));
                            // Writing to colorMap is what carries the choice into fillHeatmarker;
                            // the tint alone only changes what is shown.
                            colorMap.put(colorView, color);
                        }

                        // Cancelling leaves both the tint and colorMap as they were.
                        @Override
                        public void onNegativeButtonClick() {

                        }
                    });
                    colorPickerDialog.show();
                }
            });
        }
        etImageUrl1.setOnFocusChangeListener(phoneListener);
        etImageUrl2.setOnFocusChangeListener(phoneListener);
        etImageUrl3.setOnFocusChangeListener(phoneListener);
        etImageUrl4.setOnFocusChangeListener(phoneListener);
        etImageUrl5.setOnFocusChangeListener(phoneListener);

        // Runs after every listener is attached, so the radio check done inside fillView also
        // reaches the checked-change listener.
        fillView(this.listener.getHeatmarker());
    }

    @Override
    protected String getScreenName() {
        return "Add Heatmarker Screen";
    }

    /**
     * Chooses the mode from the stored data. Image URLs win when all five are non-null and
     * non-empty; otherwise gradients are used when all five are set; otherwise URL mode is shown
     * with empty fields. A partial set, such as four URLs and one empty, does not count and falls
     * through to the next case.
     */
    @Override
    public void fillView(CHeatmarker heatmarker) {
        if (heatmarker.getImageurl1() != null && heatmarker.getImageurl2() != null && heatmarker.getImageurl3() != null
                && heatmarker.getImageurl4() != null && heatmarker.getImageurl5() != null
                &&
                (!heatmarker.getImageurl1().isEmpty() && !heatmarker.getImageurl2().isEmpty() && !heatmarker.getImageurl3().isEmpty()
                        && !heatmarker.getImageurl4().isEmpty() && !heatmarker.getImageurl5().isEmpty())) {
            etImageUrl1.setText(heatmarker.getImageurl1());
            etImageUrl2.setText(heatmarker.getImageurl2());
            etImageUrl3.setText(heatmarker.getImageurl3());
            etImageUrl4.setText(heatmarker.getImageurl4());
            etImageUrl5.setText(heatmarker.getImageurl5());
            rgDevicesDensity.check(R.id.rbImageUrls);
            // Called directly because RadioGroup.check does not notify the listener when that id
            // is already checked, so visibility would otherwise not be refreshed.
            showImagesUrls(R.id.rbImageUrls);
        } else if (heatmarker.getColorgradient1() != null && heatmarker.getColorgradient2() != null && heatmarker.getColorgradient3() != null
                && heatmarker.getColorgradient4() != null && heatmarker.getColorgradient5() != null
                &&
                (!heatmarker.getColorgradient1().isEmpty() && !heatmarker.getColorgradient2().isEmpty() && !heatmarker.getColorgradient3().isEmpty()
                        && !heatmarker.getColorgradient4().isEmpty() && !heatmarker.getColorgradient5().isEmpty())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // each stored gradient must be a colour string it accepts.
            fbColorgradient1.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.parseColor(heatmarker.getColorgradient1())}));
            fbColorgradient2.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.parseColor(heatmarker.getColorgradient2())}));
            fbColorgradient3.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.parseColor(heatmarker.getColorgradient3())}));
            fbColorgradient4.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.parseColor(heatmarker.getColorgradient4())}));
            fbColorgradient5.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.parseColor(heatmarker.getColorgradient5())}));
            // colorMap gets the same parsed values, so saving without touching a button keeps the
            // loaded colours rather than the resource defaults.
            colorMap.put(fbColorgradient1, Color.parseColor(heatmarker.getColorgradient1()));
            colorMap.put(fbColorgradient2, Color.parseColor(heatmarker.getColorgradient2()));
            colorMap.put(fbColorgradient3, Color.parseColor(heatmarker.getColorgradient3()));
            colorMap.put(fbColorgradient4, Color.parseColor(heatmarker.getColorgradient4()));
            colorMap.put(fbColorgradient5, Color.parseColor(heatmarker.getColorgradient5()));
            rgDevicesDensity.check(R.id.rbColorgradient);
            showImagesUrls(R.id.rbColorgradient);
        } else {
            rgDevicesDensity.check(R.id.rbImageUrls);
            showImagesUrls(R.id.rbImageUrls);
        }
    }

    @Override
    public void fillHeatmarker(CHeatmarker heatmarker) {
        // Only the visible group is written. In colour mode the image URLs are cleared, since
        // they would otherwise take precedence on reload.
        if (llImageUrls.getVisibility() == View.VISIBLE) {
            // In URL mode the heatmarker's gradient fields are left as they were.
            heatmarker.setImageurl1(etImageUrl1.getText().toString());
            heatmarker.setImageurl2(etImageUrl2.getText().toString());
            heatmarker.setImageurl3(etImageUrl3.getText().toString());
            heatmarker.setImageurl4(etImageUrl4.getText().toString());
            heatmarker.setImageurl5(etImageUrl5.getText().toString());
        } else {
            heatmarker.setImageurl1("");
            heatmarker.setImageurl2("");
            heatmarker.setImageurl3("");
            heatmarker.setImageurl4("");
            heatmarker.setImageurl5("");
            // After onCreateView colorMap holds an entry for every button, so each lookup returns
            // that band's default, loaded or picked colour.
            heatmarker.setColorgradient1(ImageUtils.encodeColorWithAlpha(colorMap.get(fbColorgradient1)));
            heatmarker.setColorgradient2(ImageUtils.encodeColorWithAlpha(colorMap.get(fbColorgradient2)));
            heatmarker.setColorgradient3(ImageUtils.encodeColorWithAlpha(colorMap.get(fbColorgradient3)));
            heatmarker.setColorgradient4(ImageUtils.encodeColorWithAlpha(colorMap.get(fbColorgradient4)));
            heatmarker.setColorgradient5(ImageUtils.encodeColorWithAlpha(colorMap.get(fbColorgradient5)));
        }
    }

    @Override
    public boolean checkData() {
        // Every field is checked with no early return, so all invalid URLs show their errors at
        // once. Colour mode has nothing to validate and passes.
        boolean correct = true;
        if (llImageUrls.getVisibility() == View.VISIBLE) {
            if (!WEB.matcher(etImageUrl1.getText().toString()).matches()) {
                etImageUrl1.setError("Invalid url");
                correct = false;
            }
            if (!WEB.matcher(etImageUrl2.getText().toString()).matches()) {
                etImageUrl2.setError("Invalid url");
                correct = false;
            }
            if (!WEB.matcher(etImageUrl3.getText().toString()).matches()) {
                etImageUrl3.setError("Invalid url");
                correct = false;
            }
            if (!WEB.matcher(etImageUrl4.getText().toString()).matches()) {
                etImageUrl4.setError("Invalid url");
                correct = false;
            }
            if (!WEB.matcher(etImageUrl5.getText().toString()).matches()) {
                etImageUrl5.setError("Invalid url");
                correct = false;
            }
        }
        return correct;
    }

    @Override
    protected boolean promptOnExit() {
        // Always true in colour mode; in URL mode, true when any of the five fields has text.
        return llImageUrls.getVisibility() != View.VISIBLE || !isEmpty(etImageUrl1) || !isEmpty(etImageUrl2) || !isEmpty(etImageUrl3)
                || !isEmpty(etImageUrl4) || !isEmpty(etImageUrl5);
    }

    /**
     * Leaves exactly one of the two layouts visible, and the other methods read llImageUrls'
     * visibility to know the mode.
     */
    private void showImagesUrls(int checkedId) {
        if (checkedId == R.id.rbColorgradient) {
            llImageUrls.setVisibility(View.GONE);
            llColorGradients.setVisibility(View.VISIBLE);
        } else {
            llColorGradients.setVisibility(View.GONE);
            llImageUrls.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Labels are rebuilt each time the page becomes visible, so threshold changes made
        // elsewhere show up here. Each band runs from its threshold to one below the next:
        // thresholds 0, 10, 20, 50 and 100 give "From 0 to 9 devices", "From 10 to 19 devices",
        // "From 20 to 49 devices", "From 50 to 99 devices" and "100+ devices".
        if (visible) {
            if (this.listener != null) {
                CHeatmarker heatmarker = this.listener.getHeatmarker();
                String threshold1 = String.format("From %s to %s devices", heatmarker.getNumericThreshold1MinValue(), heatmarker.getNumericThreshold2() - 1);
                String threshold2 = String.format("From %s to %s devices", heatmarker.getNumericThreshold2(), heatmarker.getNumericThreshold3() - 1);
                String threshold3 = String.format("From %s to %s devices", heatmarker.getNumericThreshold3(), heatmarker.getNumericThreshold4() - 1);
                String threshold4 = String.format("From %s to %s devices", heatmarker.getNumericThreshold4(), heatmarker.getNumericThreshold5MaxValue() - 1);
                String threshold5 = String.format("%s+ devices", heatmarker.getNumericThreshold5MaxValue());

                tvColorgradient1.setText(threshold1);
                tvColorgradient2.setText(threshold2);
                tvColorgradient3.setText(threshold3);
                tvColorgradient4.setText(threshold4);
                tvColorgradient5.setText(threshold5);

                // The same labels become hints on the URL fields, so each URL shows which band it
                // belongs to.
                etImageUrl1.setHint(threshold1);
                etImageUrl2.setHint(threshold2);
                etImageUrl3.setHint(threshold3);
                etImageUrl4.setHint(threshold4);
                etImageUrl5.setHint(threshold5);
            }
        }
    }
}
