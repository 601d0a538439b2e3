/*
 * Shows a dialog form that creates a new ad or edits an existing one, then saves it to the server
 * and the local database. initView sets up the toolbar, fields and spinners, then calls populate,
 * which loads the ad and fills the form. When the user picks an image, onActivityResult stores its
 * file path in imageUrl. onDone validates the input, copies it into the shared ad field, and on
 * the network executor uploads any newly picked image before nextStep creates or updates the ad.
 * On success onSavingFinished hands the ad to the target fragment on the UI thread; on failure
 * onError hides progress and posts a toast.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdChangeDialogFragment extends BaseDialogFragment {

    /**
     * Argument key for the ad id; initView reads it with -1 as the default when it is absent.
     */
    private static final String EXTRA_AD_ID = "com.melvolor.sdk.EXTRA_AD_ID";

    /**
     * Lets onActivityResult tell the image picker's result apart from other results.
     */
    private static final int UPLOAD_IMAGE_REQUEST_CODE = 23;

    /**
     * Set in onAttach and cleared in onDetach, so it is null after detach; adapters, keyboard
     * hiding and path resolution all use it.
     */
    private FragmentActivity activity;
    private Toolbar toolbar;

    private ImageView image;
    private EditText name;
    private EditText ageLower;
    private EditText ageUpper;
    private Spinner gender;
    private Spinner hasKids;
    private Spinner isMarried;

    /**
     * Local file path of a newly picked image. When it is non-empty, the image is uploaded before
     * saving and the returned URL replaces the ad's existing one.
     */
    private String imageUrl;

    /**
     * Ad being edited, shared with the background save task; stays null for a new ad until onDone
     * creates one.
     */
    private CAd ad;

    public static AdChangeDialogFragment instance(long adId) {
        AdChangeDialogFragment fragment = new AdChangeDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_AD_ID, adId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_fragment_ad_change;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the done item is handled, and onDone's return value decides whether the
                // click counts as consumed.
                return menuItem.getItemId() == R.id.action_done && onDone();
            }
        });

        image = dialog.findViewById(R.id.image);
        name = dialog.findViewById(R.id.name);
        ageLower = dialog.findViewById(R.id.lower_age);
        ageUpper = dialog.findViewById(R.id.upper_age);
        gender = dialog.findViewById(R.id.gender);
        hasKids = dialog.findViewById(R.id.has_kids);
        isMarried = dialog.findViewById(R.id.is_married);

        // Tapping the image opens the system picker for any openable image type.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, UPLOAD_IMAGE_REQUEST_CODE);
            }
        });

        // Position 0 ("Any") means no filter (null). onDone and populate both rely on this
        // position order.
        gender.setAdapter(getAdapter(new String[]{"Any", "Male", "Female"}));
        hasKids.setAdapter(getAdapter(new String[]{"Any", "Yes", "No"}));
        isMarried.setAdapter(getAdapter(new String[]{"Any", "Yes", "No"}));

        // When there are no arguments, -1 is passed to populate.
        long id = -1;
        if (getArguments() != null) {
            id = getArguments().getLong(EXTRA_AD_ID, -1);
        }

        populate(id);
    }

    @Override
    protected String getScreenName() {
        return "Add / Edit Ad Screen";
    }

    /**
     * Returns true after the image and name checks, even when they fail and show a toast. An
     * unparsable age posts a toast and returns false. Otherwise it starts the save and returns
     * true immediately, while the save itself finishes on a background thread.
     */
    private boolean onDone() {
        // An image is required: either a newly picked one or one the existing ad already has.
        if (TextUtils.isEmpty(imageUrl) && (ad == null || TextUtils.isEmpty(ad.getImageUrl()))) {
            CApplication.BUS.post(new ToastEvent("Choose image of ad.", 0));
            return true;
        }
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            CApplication.BUS.post(new ToastEvent("Ad name is empty.", 0));
            return true;
        }

        final String name = AdChangeDialogFragment.this.name.getText().toString().trim();
        final String ageLower = this.ageLower.getText().toString().trim();
        final String ageUpper = this.ageUpper.getText().toString().trim();

        // An empty field gives a null target. Text such as "12a" fails the parse and aborts with a
        // toast.
        Integer lowerAge;
        if (TextUtils.isEmpty(ageLower)) {
            lowerAge = null;
        } else {
            try {
                lowerAge = Integer.parseInt(ageLower);
            } catch (NumberFormatException e) {
                CApplication.BUS.post(new ToastEvent("Lower age is invalid.", 0));
                return false;
            }
        }

        Integer upperAge;
        if (TextUtils.isEmpty(ageUpper)) {
            upperAge = null;
        } else {
            try {
                upperAge = Integer.parseInt(ageUpper);
            } catch (NumberFormatException e) {
                CApplication.BUS.post(new ToastEvent("Upper age is invalid.", 0));
                return false;
            }
        }

        // A new ad is tied to the server id of the currently selected building.
        if (ad == null) {
            ad = new CAd(CApplication.state().selectedBuilding().getServerId());
        }

        ad.setName(name);
        // Maps spinner position 0 to null, 1 to "male", and any other position to "female".
        ad.setGender(
                gender.getSelectedItemPosition() == 0
                        ? null
                        : gender.getSelectedItemPosition() == 1
                            ? "male"
                            : "female"
        );
        ad.setLowerAgeTarget(lowerAge);
        ad.setUpperAgeTarget(upperAge);

        // Tri-state value: position 0 gives null, 1 gives true, and 2 gives false.
        ad.setHasKids(hasKids.getSelectedItemPosition() == 0
                ? null
                : hasKids.getSelectedItemPosition() == 1);
        ad.setIsMarried(isMarried.getSelectedItemPosition() == 0
                ? null
                : isMarried.getSelectedItemPosition() == 1);

        // With no new pick, the ad keeps its current image URL.
        if (!TextUtils.isEmpty(imageUrl)) {
            ad.setImageUrl(imageUrl);
        }

        KeyboardUtils.hideKeyboard(activity, this.name);
        KeyboardUtils.hideKeyboard(activity, this.ageLower);
        KeyboardUtils.hideKeyboard(activity, this.ageUpper);

        // The progress dialog shown here is hidden either by nextStep on success or by onError.
        CApplication.BUS.post(ProgressDialogEvent.show());

        // A newly picked local image is uploaded first, then the ad itself is saved
        NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // The local file is sent as base64 text. The URL the server returns replaces the
                // local path on the ad before the ad itself is saved.
                if (!TextUtils.isEmpty(imageUrl)) {
                    try {
                        String newImageUrl = NetworkModule.v1()
                                .base()
                                .uploadImage(ImageUtils.imageToBase64(imageUrl));
                        ad.setImageUrl(newImageUrl);
                        nextStep();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        onError(e);
                    }
                } else {
                    nextStep();
                }
            }
        });

        return true;
    }

    /**
     * Runs on the network executor thread. A server id of zero or less means the ad is not yet on
     * the server, so it is created and given the returned id; otherwise it is updated. The local
     * database is written only after the server call returns, so a failed call leaves it
     * unchanged.
     */
    private void nextStep() {
        if (ad.getServerId() <= 0) {
            try {
                long id = NetworkModule.v1().ads().create(ad);
                ad.setServerId(id);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .adDao().insert(ad);
                CApplication.BUS.post(ProgressDialogEvent.hide());
                onSavingFinished();
            } catch (Throwable e) {
                onError(e);
            }
        } else {
            try {
                NetworkModule.v1().ads().update(ad);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .adDao().insert(ad);
                CApplication.BUS.post(ProgressDialogEvent.hide());
                onSavingFinished();
            } catch (Throwable e) {
                onError(e);
            }
        }
    }

    /**
     * May run on the background thread; it reports only through bus events and does not touch
     * views.
     */
    private void onError(Throwable e) {
        e.printStackTrace();
        CApplication.BUS.post(ProgressDialogEvent.hide());
        CApplication.BUS.post(ToastEvent.from(e));
    }

    /**
     * Switches to the UI thread before calling the listener. The dialog is dismissed only when the
     * target fragment implements OnAdChangedListener; otherwise it stays open.
     */
    private void onSavingFinished() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getTargetFragment() instanceof OnAdChangedListener) {
                    ((OnAdChangedListener) getTargetFragment()).onAdChanged(ad);
                    dismiss();
                }
            }
        });
    }

    /**
     * When CAd.load returns null, the form stays empty in add mode. A non-empty gender other than
     * "male" selects position 2, and a null value leaves the spinner at "Any".
     */
    private void populate(long id) {
        if ((ad = CAd.load(id)) == null) {
            toolbar.setTitle("Add Ad");
            return;
        }
        toolbar.setTitle("Edit Ad");
        name.setText(ad.getName());
        if (ad.getLowerAgeTarget() != null) {
            this.ageLower.setText(ad.getLowerAgeTarget().toString());
        }
        if (ad.getUpperAgeTarget() != null) {
            this.ageUpper.setText(ad.getUpperAgeTarget().toString());
        }
        if (!TextUtils.isEmpty(ad.getGender())) {
            gender.setSelection(TextUtils.equals("male", ad.getGender()) ? 1 : 2);
        }
        if (ad.hasKids() != null) {
            hasKids.setSelection(ad.hasKids() ? 1 : 2);
        }
        if (ad.isMarried() != null) {
            isMarried.setSelection(ad.isMarried() ? 1 : 2);
        }
        // The stored image URL is turned into a displayable address by generateImageUrl.
        ImageLoader.getInstance().displayImage(NetworkModule.get().generateImageUrl(ad.getImageUrl()), image);
    }

    /**
     * Needs activity to be non-null, so it only works while the fragment is attached.
     */
    private ArrayAdapter<String> getAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked content Uri is shown directly for preview. It is also resolved to a file path
        // that the save later uploads.
        if (requestCode == UPLOAD_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                ImageLoader.getInstance().displayImage(uri.toString(), image);
                imageUrl = Utils.getPath(activity, uri);
            }
        }
    }

    /**
     * Implemented by the target fragment to receive the ad after it is saved.
     */
    public interface OnAdChangedListener {

        void onAdChanged(CAd ad);

    }

}
