/*
 * Shows who shared a label, in a full-screen dialog with the user's display name, avatar and view
 * and cancel buttons. View reports onPositiveButtonClick, cancel reports onNegativeButtonClick,
 * and both then dismiss. The display name is chosen from the user's fields and its first letter
 * becomes the avatar placeholder, while Universal Image Loader loads the avatar image in the
 * background when a URL exists. Closing by back or outside touch calls neither callback, since no
 * cancel listener is set.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.ui.widgets.LetterImageView;
import com.melvolor.sdk.models.CUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IncomingShareLabelDialog extends Dialog {
    public interface IDialogButtonListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }

    private IDialogButtonListener listener;
    /**
     * Must be non-null; onCreate reads it with no check.
     */
    private CUser user;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btnView) {
                if(listener != null) listener.onPositiveButtonClick();
                dismiss();
            } else if(v.getId() == R.id.btnCancel) {
                if(listener != null) listener.onNegativeButtonClick();
                dismiss();
            }
        }
    };

    public IncomingShareLabelDialog(Context context, CUser user, IDialogButtonListener listener) {
        super(context, R.style.FullScreenDialog);
        this.user = user;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            View view = inflater.inflate(R.layout.dialog_incoming_share_label, null);
            Button okBtn = (Button) view.findViewById(R.id.btnView);
            ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.btnCancel);

            TextView nameTV = (TextView) view.findViewById(R.id.nameTV);
            LetterImageView avatarIV = (LetterImageView) view.findViewById(R.id.avatar);

            // Name rule: with both name parts empty, the username, else the email; otherwise
            // "first last", the first name alone or the last name alone, so an empty first name
            // with a last name set shows just the last name.
            if (TextUtils.isEmpty(user.getFirstName()) && TextUtils.isEmpty(user.getLastName())){
                if (!TextUtils.isEmpty(user.getUsername())) {
                    nameTV.setText(user.getUsername());
                } else {
                    nameTV.setText(user.getEmail());
                }
            } else {
                // Resets the text before the appends below build the name.
                nameTV.setText(R.string.empty_string);

                if (!TextUtils.isEmpty(user.getFirstName())) {
                    nameTV.append(user.getFirstName());

                    if (!TextUtils.isEmpty(user.getLastName())) {
                        nameTV.append((" " + user.getLastName()));
                    }
                } else {
                    if (!TextUtils.isEmpty(user.getLastName())) {
                        nameTV.append((user.getLastName()));
                    }
                }
            }

            // The avatar letter is the first character of the shown name, upper-cased; the name
            // text must be non-empty here.
            avatarIV.setLetter(nameTV.getText().toString().toUpperCase().charAt(0));

            String avatarUrl = NetworkModule.get().generateImageUrl(user.getAvatar());

            if (!TextUtils.isEmpty(avatarUrl)) {
                // The loader clears the view before loading and caches in memory and on disk; with
                // an empty URL the letter set above stays.
                ImageLoader.getInstance().displayImage(avatarUrl, avatarIV, new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build());
            }

            okBtn.setOnClickListener(clickListener);
            cancelBtn.setOnClickListener(clickListener);

            setContentView(view);
        }

        // Window sizing runs even when no content was set because the inflater was null.
        Window window = getWindow();
        if(window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
