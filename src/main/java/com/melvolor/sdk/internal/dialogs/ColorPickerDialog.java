/*
 * Shows a full-screen colour picker in which a picker image, a hex text field and an opacity seek
 * bar all feed one preview and the color field. Picking in the image writes its hex into the text
 * field and resets opacity to 100; text edits parse "#" plus the text; seek-bar moves put an alpha
 * value in front of six-digit hex text. Each path ends in setShowColor, so the last writer decides
 * the colour. The left button passes color to onPositiveButtonClick; the right button and
 * cancelling call onNegativeButtonClick.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.widgets.ColorPickerImageView;
import com.melvolor.sdk.internal.utils.ImageUtils;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    public interface IDialogButtonListener {
        void onPositiveButtonClick(int color);
        void onNegativeButtonClick();
    }

    private ColorPickerImageView pickerIV;
    private IDialogButtonListener listener;
    private Button okBtn;
    private Button cancelBtn;
    private TextView titleTV;
    /**
     * Colour reported on confirm; stays white if nothing is picked, typed or slid.
     */
    private int color = Color.WHITE;

    private String title;
    private String leftButton;
    private String rightButton;
    private boolean isCancelable;
    /**
     * Starting colour from the first constructor; 0, also the value the second constructor leaves,
     * means the hex field starts empty.
     */
    private int getHexColor;
    private ImageView colorPreviewIV;
    private EditText etHexColor;
    private int currentColor;
    private SeekBar sbOpacity;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btnLeft) {
                // Only this button returns a colour; either button dismisses without going through
                // cancel, so the OnCancelListener does not fire a second callback.
                if(listener != null) listener.onPositiveButtonClick(color);
                dismiss();
            } else if(v.getId() == R.id.btnRight) {
                if(listener != null) listener.onNegativeButtonClick();
                dismiss();
            }
        }
    };

    public ColorPickerDialog(Context context, String title,
                                    String positiveButtonText, String negativeButtonText, int getHexColor, boolean isCancelable,
                                    IDialogButtonListener listener) {
        super(context, R.style.FullScreenDialog);
        this.title = title;
        this.leftButton = positiveButtonText;
        this.rightButton = negativeButtonText;
        this.isCancelable = isCancelable;
        this.listener = listener;
        this.getHexColor = getHexColor;
    }

    public ColorPickerDialog(Context context, String title,
                             String positiveButtonText, String negativeButtonText, boolean isCancelable,
                             IDialogButtonListener listener) {
        super(context, R.style.FullScreenDialog);
        this.title = title;
        this.leftButton = positiveButtonText;
        this.rightButton = negativeButtonText;
        this.isCancelable = isCancelable;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since the window's title feature must be set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater no content is set and every view field stays null.
        if(inflater != null) {
            View view = inflater.inflate(R.layout.dialog_color_picker, null);

            okBtn = (Button) view.findViewById(R.id.btnLeft);
            cancelBtn = (Button) view.findViewById(R.id.btnRight);
            pickerIV = (ColorPickerImageView) view.findViewById(R.id.colorHoneycomb);
            titleTV = (TextView) view.findViewById(R.id.titleText);
            colorPreviewIV = (ImageView) view.findViewById(R.id.colorPreview);
            etHexColor = (EditText) view.findViewById(R.id.etHexColor);
            sbOpacity = (SeekBar) view.findViewById(R.id.sb_opacity);
            // Starts at 100, the same value every new picked or typed colour resets to.
            sbOpacity.setProgress(100);
            // Keyboard steps of 5 match the rounding to multiples of 5 in onProgressChanged.
            sbOpacity.setKeyProgressIncrement(5);
            sbOpacity.setOnSeekBarChangeListener(this);

            pickerIV.setListener(new ColorPickerImageView.IColorChangeListener() {
                @Override
                public void onColorChanged(int color) {
                    String hexColor = ImageUtils.encodeColor(color).replace("#", "").toUpperCase();

                    // setText fires afterTextChanged, which parses the text and resets the seek
                    // bar; the later setShowColor call makes the picker's own int, alpha included,
                    // the final colour.
                    etHexColor.setText(hexColor);
                    sbOpacity.setProgress(100);
                    setShowColor(color);
                }
            });

            etHexColor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // If the progress actually changes, onProgressChanged runs now and reads the
                    // new text, applying alpha only to six-digit input.
                    sbOpacity.setProgress(100);
                    String colorString = "#" + s.toString();

                    try {
                        // Color.parseColor takes #RRGGBB or #AARRGGBB; partial input such as "3F"
                        // throws, the exception is swallowed and the previous colour stays.
                        currentColor = Color.parseColor(colorString);

                        // A zero result comes only from eight zero digits, and leaves the preview
                        // unchanged.
                        if (currentColor != 0) {
                            setShowColor(currentColor);
                        }
                    } catch (IllegalArgumentException ex) {

                    }
                }
            });

            if (getHexColor != 0) {
                // Masks off the alpha byte, so 0x803366CC becomes "3366CC"; setting the text runs
                // afterTextChanged, which shows that colour at full alpha.
                String hexValue = String.format("#%06X", (0xFFFFFF & getHexColor));
                hexValue = hexValue.replace("#", "");
                etHexColor.setText(hexValue);
            }
            if(!TextUtils.isEmpty(title)) titleTV.setText(title);
            if(TextUtils.isEmpty(leftButton)) okBtn.setText(getContext().getString(R.string.ok));
            else okBtn.setText(leftButton);
            if(TextUtils.isEmpty(rightButton)) cancelBtn.setText(getContext().getString(R.string.cancel));
            else cancelBtn.setText(rightButton);

            okBtn.setOnClickListener(clickListener);
            cancelBtn.setOnClickListener(clickListener);

            // Back and outside touch cancel only when isCancelable is true, and the cancel path
            // reports onNegativeButtonClick through the listener below.
            setCancelable(isCancelable);
            setCanceledOnTouchOutside(isCancelable);

            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(listener != null) listener.onNegativeButtonClick();
                }
            });

            setContentView(view);

            Window window = getWindow();
            if(window != null) {
                // Window flags and size are applied after setContentView so the dialog fills the
                // screen.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * The one place color changes, keeping the preview and the confirmed colour in step.
     */
    private void setShowColor(int color) {
        this.color = color;
        colorPreviewIV.setBackgroundColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_opacity) {
            // Rounds progress down to a multiple of 5: 47 gives 45, 100 stays 100.
            String opacity = ImageUtils.convertOpacity((progress / 5) * 5);

            String hexColor = etHexColor.getText().toString();

            // Only six-digit text gets the alpha prefix; partial or eight-digit text leaves the
            // preview as it was, and an unparsable combined string is ignored.
            if (hexColor.length() == 6) {
                String colorString = "#" + opacity + hexColor;

                try {
                    setShowColor(Color.parseColor(colorString));
                } catch (IllegalArgumentException ex) {

                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
