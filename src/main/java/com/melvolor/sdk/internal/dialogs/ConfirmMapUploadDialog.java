/*
 * Shows a bitmap preview in a full-screen dialog with two buttons. The left button reports
 * onPositiveButtonClick, the right onNegativeButtonClick, and each then dismisses. Back and
 * outside touch also close it, but no cancel listener is set, so that route reports to neither
 * callback.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.sdk.R;

public class ConfirmMapUploadDialog extends Dialog {
    public interface IDialogButtonListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }

    private ImageView image;
    private IDialogButtonListener listener;
    private Button okBtn;
    private Button cancelBtn;
    private TextView titleTV;
    private View divider;

    /**
     * A null bitmap leaves the image view showing whatever the layout defines.
     */
    private Bitmap bitmap;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btnLeft) {
                if(listener != null) listener.onPositiveButtonClick();
                dismiss();
            } else if(v.getId() == R.id.btnRight) {
                if(listener != null) listener.onNegativeButtonClick();
                dismiss();
            }
        }
    };

    public ConfirmMapUploadDialog(Context context, Bitmap bitmap, IDialogButtonListener listener) {
        super(context, R.style.FullScreenDialog);
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The inflater is used without a null check, unlike the colour picker dialog.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_map_preview, null);

        okBtn = (Button) view.findViewById(R.id.btnLeft);
        cancelBtn = (Button) view.findViewById(R.id.btnRight);
        image = (ImageView) view.findViewById(R.id.image);
        titleTV = (TextView) view.findViewById(R.id.titleText);
        divider = view.findViewById(R.id.horizontalLine);

        if (bitmap != null)
            image.setImageBitmap(bitmap);

        okBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The fullscreen flag is set before setContentView and the size after it, so the window
        // covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


}
