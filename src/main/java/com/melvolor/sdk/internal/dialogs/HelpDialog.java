/*
 * Shows one drawable resource as a help image in a dialog sized to fill the window. Tapping the
 * image dismisses the dialog and then calls the optional listener. The dialog cannot be cancelled,
 * so that tap is the only way to close it.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvolor.sdk.R;

public class HelpDialog extends Dialog {
    public interface IHelpDialogListener {
        void onClick();
    }

    private ImageView imageView;
    private int resId;
    private IHelpDialogListener listener;

    /**
     * Without a listener the tap only dismisses.
     */
    public HelpDialog(Context context, int resId) {
        super(context, R.style.HelpDialog);
        this.resId = resId;
    }

    public HelpDialog(Context context, int resId, IHelpDialogListener listener) {
        super(context, R.style.HelpDialog);
        this.resId = resId;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_help, null);

        imageView = (ImageView) view.findViewById(R.id.help1);
        // resId must name a drawable; Resources.getDrawable throws Resources.NotFoundException for
        // an unknown id.
        imageView.setImageDrawable(getContext().getResources().getDrawable(resId));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs after the dialog is already closing.
                HelpDialog.this.dismiss();

                if (listener != null)
                    listener.onClick();
            }
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
