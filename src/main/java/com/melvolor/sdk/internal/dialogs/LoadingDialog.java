/*
 * Full-screen progress dialog that plays a frame animation while it is shown. onCreate builds the
 * view and window appearance, and it blocks back presses and outside touches. Show and dismiss
 * listeners start and stop the animation. dismiss does nothing while the application reports it is
 * loading, so the loading state must end before a dismiss call can close it.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;

public class LoadingDialog extends Dialog
{

    public LoadingDialog(Context context)
    {
        super(context, R.style.FullScreenDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_progress, null);
        ImageView progressImage = view.findViewById(R.id.progressImage);

        // The cast requires the loading_animation resource to be an animation list; the animation
        // is started in onShow, once the window is showing, rather than here.
        final AnimationDrawable animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading_animation);
        progressImage.setImageDrawable(animationDrawable);

        // Neither back nor an outside touch can close the dialog; only dismiss can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Drawing system bar backgrounds is what lets the following status bar colour take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.theme_color_accent));

        setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                if (animationDrawable != null)
                {
                    animationDrawable.start();
                }
            }
        });

        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (animationDrawable != null)
                {
                    animationDrawable.stop();
                }
            }
        });
    }

    @Override
    public void dismiss()
    {
        // While loading, the call is dropped: the dialog stays up and its animation keeps running,
        // so a later dismiss is needed once loading has ended.
        if (!CApplication.getInstance().isLoading())
        {
            super.dismiss();
        }
    }
}
