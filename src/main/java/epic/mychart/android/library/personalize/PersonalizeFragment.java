/*
 * Shows an editable grid of personal preferences and saves the ones that changed. onCreate builds
 * one PersonalPreferences item for each person in the user context, skipping persons whose account
 * ID type is REL_ID, and a RecyclerView adapter binds them in list order. Tapping a photo opens an
 * options dialog and records the item in selectedPreferences. The chosen source (camera or
 * existing image) fills photoFile, the crop activity runs on that file, and the cropped bitmap is
 * applied to selectedPreferences. Both fields go into the saved instance state so the flow can
 * finish after recreation. Saving hands the changed items to PreferenceSaver, and on success
 * resets their changes, sends a local broadcast and finishes the activity.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.FileAttachment;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.fragments.PhotoOptionsFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartDeepLink;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.utilities.CropIntentBuilder;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * An android fragment class representing the Personalize screen
 */
public class PersonalizeFragment extends Fragment implements IComponentFragment, FileUtil.FileChooserTypeSelectionListener {
    /**
     * Set in onAttach only when the hosting context implements IComponentHost. While it is null,
     * the title update, the photo options dialog and the unsaved-changes dialog all return without
     * showing anything.
     */
    private IComponentHost componentHost;
    private RecyclerView recyclerView;
    /**
     * Set once the disclaimer alert has been shown. It is not written to the saved state, so after
     * recreation the disclaimer can appear again.
     */
    private boolean photoDisclaimerShown; //Tracks whether or not the photo disclaimer alert has been shown.
    /**
     * Assigned in showPhotoOptions before any camera, picker or delete action starts. The later
     * crop result applies its bitmap to this item, so it must stay set across the external
     * activities. It is persisted as its index in preferencesList.
     */
    private PersonalPreferences selectedPreferences; // Tracks selected Personal Preferences item.
    /**
     * Created empty in launchImageTaker as the camera's output file, or copied from the picked Uri
     * in the chooser callback. startPhotoCrop reads it, and it is parcelled into the saved state
     * so a recreated fragment can still crop it.
     */
    protected StoredFile photoFile; //Temporary file holding the photo being processed.
    /**
     * Filled once in onCreate. Its order is both the adapter's position order and the index scheme
     * used to save and restore selectedPreferences.
     */
    private final ArrayList<PersonalPreferences> preferencesList = new ArrayList<>();

    /**
     * Instantiates a PersonalizeFragment and returns it.
     *
     * @param userContext The UserContext object.
     * @return A new PersonalizeFragment object.
     */
    public static PersonalizeFragment newInstance(@NonNull UserContext userContext) {
        // The argument key "userContext" must match the key getUserContext reads back. Without it,
        // every method that needs the user context quietly skips its work.
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userContext", userContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Callback used to handle the result of selecting a photo.
     */
    ActivityResultLauncher<Intent> imageChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The Activity Result API requires launchers to be registered before the fragment
                // is created, which these field initializers satisfy. Each callback runs when the
                // external activity returns.
                final Context context = getContext();

                // A canceled picker, or a fragment no longer attached to a context, ends the flow
                // here. It dismisses the spinner that launchImageChooser showed.
                if (result.getResultCode() != Activity.RESULT_OK || context == null) {
                    hideLoadingIndicator();
                    return;
                }

                // Get the image Uri and open it as a Bitmap.
                Optional<Uri> uriOptional = Optional.ofNullable(result.getData()).map(Intent::getData);
                // The picked content is copied into a temporary external file so the crop step
                // works on a local file. If the intent carries no Uri or the copy returns null,
                // control falls through to hide the indicator.
                if (result.getResultCode() == Activity.RESULT_OK && uriOptional.isPresent()) {
                    photoFile = StoredFile.fromUri(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, uriOptional.get());
                    if (photoFile != null) {
                        startPhotoCrop();
                        return;
                    }
                }
                // Reached only when the picker returned OK but no usable file could be made from
                // its result.
                hideLoadingIndicator();
            });

    /**
     * Callback used to get information about what happened when starting the ImageTaker.
     */
    ActivityResultLauncher<Intent> imageTakerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The camera writes into photoFile's Uri, which was passed in the launch intent,
                // so the result carries nothing to read. On success the flow goes straight to
                // cropping that file.
                if (result.getResultCode() != Activity.RESULT_OK) {
                    hideLoadingIndicator();
                    return;
                }

                startPhotoCrop();
            });

    /**
     * Callback used to get the cropped image and call onPhotoReceived to set up the photo on the UI
     */
    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), (result) -> {
                // The context is needed both to decode a Uri and for the disclaimer, so a detached
                // fragment or a canceled crop stops the flow here.
                final Context context = getContext();

                if (result.getResultCode() != Activity.RESULT_OK || context == null) {
                    hideLoadingIndicator();
                    return;
                }

                // The crop result can deliver the image inline as a "data" extra or as a Uri. The
                // inline bitmap wins, the Uri is decoded only as a fallback, and if neither works
                // bitmap is null.
                Optional<Bitmap> bitmapOptional = getBitmapFromResult(result);
                Uri uri = Optional.ofNullable(result.getData())
                        .map(Intent::getData)
                        .orElse(null);
                Bitmap bitmap = bitmapOptional
                        .orElseGet(() -> decodeBitmapFromUri(context, uri)
                                .orElse(null));

                // With a null bitmap this only dismisses the loading indicator, and the item keeps
                // its old photo.
                onPhotoReceived(context, bitmap);
            });

    /**
     * Returns empty for a null Uri, and also when decoding throws for any reason, such as
     * unreadable content or an unsupported format. Callers therefore never see an exception.
     */
    private static Optional<Bitmap> decodeBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return Optional.empty();
        }

        try {
            // The software allocator forces a normal heap-backed bitmap instead of a hardware
            // bitmap, whose pixels cannot be read directly.
            return Optional.of(ImageDecoder.decodeBitmap(ImageDecoder.createSource(
                    context.getContentResolver(), uri), (imageDecoder, imageInfo, source) -> {
                        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                    }));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Empty when the result has no intent, the intent has no extras, or the "data" entry is
     * missing or not a Bitmap.
     */
    private static Optional<Bitmap> getBitmapFromResult(ActivityResult result) {
        return Optional.ofNullable(result.getData())
                .map(Intent::getExtras)
                .map(bundle -> BundleCompat.getParcelable(bundle, "data", Bitmap.class));
    }

    /**
     * An enumeration describing the items of the edit photo popup
     */
    private enum EditPhotoPromptItem {
        /**
         * Rows of the photo options dialog. showPhotoOptions builds a per-call list of these, so a
         * tapped row index maps through that list, not through the enum's ordinal.
         */
        TAKE_NEW_PHOTO(R.string.wp_personalize_take_photo_button),
        SELECT_EXISTING_PHOTO(R.string.wp_personalize_select_photo_button),
        DELETE_PHOTO(R.string.wp_personalize_delete_photo_button);

        final int stringResource;

        EditPhotoPromptItem(int stringResource) {
            this.stringResource = stringResource;
        }

        /**
         * Resolves the label at display time so it follows the context's current locale.
         */
        public String getString(Context context) {
            return context.getString(stringResource);
        }
    }

    /**
     * No retained state needs adjusting here. Orientation changes are handled in
     * onConfigurationChanged.
     */
    @Override
    public void onRetainedConfigurationChange() {

    }

    /**
     * Returning true consumes the back press while there are unsaved edits. The dialog then either
     * saves, or discards by finishing the activity. With no edits, false lets the host navigate
     * normally.
     */
    @Override
    public boolean handleBackNavigation() {
        if (hasChangedPreferences()) {
            showUnsavedChangesDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switches between one and two columns to match the new orientation without recreating the
        // view.
        updateSpanCount(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the session is not logged in, onCreate stops early. The list stays empty, no
        // options menu is added, and no saved state is restored.
        if (!MyChartSession.getInstance().isLoggedIn()) {
            return;
        }

        setHasOptionsMenu(true);

        // getUserContext returns null without the argument, and the person list may also be null.
        // Either case leaves the grid empty.
        if (getUserContext() != null && getUserContext().getPersonList() != null) {
            for (IPEPerson person : getUserContext().getPersonList()) {
                // Persons with the REL_ID account type get no preferences card at all.
                if (Objects.equals(person.getAccountIdType(), IAuthenticationComponentAPI.IDType.REL_ID)) {
                    continue;
                }

                PersonalPreferences item = new PersonalPreferences(getContext(), person);
                preferencesList.add(item);
            }
        }

        // This must run after preferencesList is filled, because the saved selection is an index
        // into that list.
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.wp_personalize, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, as the fragment framework
        // requires. The recycler view reference is kept for later span-count changes.
        View fragmentView = inflater.inflate(R.layout.wp_personalize_fragment, container, false);
        recyclerView = fragmentView.findViewById(R.id.wp_recycler_view);

        updateTitle();
        applyThemeBackground(fragmentView);
        setupRecyclerView();
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_personalize_save) {
            // The list passed to PreferenceSaver may be empty or null if nothing changed or the
            // fragment is detached. Save is only enabled when hasChangedPreferences is true.
            savePreferences(getChangedPreferences());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The save button's enabled state is recomputed whenever the menu is prepared.
        // onPreferencesChanged invalidates the menu after each edit, so it tracks the latest
        // state.
        MenuItem saveItem = menu.findItem(R.id.wp_menu_personalize_save);

        // Determine whether or not the save menu button should be enabled or disabled.
        saveItem.setEnabled(hasChangedPreferences());

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Menu items take the current organization's theme colors each time the menu is prepared.
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getUserContext() != null) {
            // Passes the permission outcome to FileUtil along with this fragment, which implements
            // the chooser-type listener interface. This is skipped when the arguments carry no
            // user context.
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, getUserContext());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the selection index and the temporary photo file are persisted. The preference
        // edits themselves are held in the PersonalPreferences items.
        saveState(outState);
    }

    @Override
    public void onUserChoseType(FileChooserType type) {
        // Each branch shows the loading indicator itself. Every later exit path in the photo flow
        // must dismiss it.
        switch (type) {
            case ImageTaker:
                launchImageTaker();
                break;

            case ImageChooser:
                launchImageChooser();
                break;
        }
    }

    /**
     * Nothing to undo here, because the loading indicator is only shown after a type is chosen.
     */
    @Override
    public void onUserCanceledTypeSelection() {

    }

    /**
     * Gets the UserContext object from the PersonalizeFragment's arguments.
     *
     * @return A UserContext object stored in the PersonalizeFragment's arguments
     */
    private UserContext getUserContext() {
        // Returns null when there are no arguments or the key is absent. Callers check for null
        // before use.
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    /**
     * @param view The background view that the organization's theme should be applied to.
     */
    private void applyThemeBackground(View view) {
        // Any missing link in the context, user context, organization or theme chain leaves the
        // layout's own background unchanged.
        Context context = getContext();
        if (context == null) {
            return;
        }

        UserContext userContext = getUserContext();
        if (userContext == null) {
            return;
        }

        IPEOrganization organization = userContext.getOrganization();
        if (organization == null) {
            return;
        }

        IPETheme theme = organization.getTheme();

        if (theme == null) {
            return;
        }

        view.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    /**
     * Saves the state of the PersonalizeFragment.
     *
     * @param bundle A Bundle used to save the state of objects relevant to the PersonalizeFragment.
     */
    private void saveState(Bundle bundle) {
        if (selectedPreferences != null) {
            // indexOf gives -1 when the item is no longer in the list. restoreState treats that as
            // no selection.
            int indexOfSelectedPreferences = preferencesList.indexOf(selectedPreferences);
            bundle.putInt("personalPreferencesIndexUndergoingPhotoUpdate", indexOfSelectedPreferences);
        }

        // Skipped when no photo flow is in progress, so restoreState then reads null for
        // photoFile.
        if (photoFile != null) {
            bundle.putParcelable("temporaryPhotoFile", photoFile);
        }
    }

    /**
     * Updates the screen title.
     */
    private void updateTitle() {
        // Without a host, the screen keeps whatever title it already had.
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_personalize_title));
        }
    }

    /**
     * Tells the recyclerview's adapter to update a PersonalPreferences item after an update.
     *
     * @param personalPreferences The personalPreferences object to be updated.
     */
    private void refreshPreferenceItem(PersonalPreferences personalPreferences) {
        // Notify the recycler view that a specific item has been changed.
        int indexOfUpdatedPreferences = preferencesList.indexOf(personalPreferences);
        // Refreshes only the changed card instead of the whole grid. onPreferencesChanged then
        // re-evaluates the save button.
        adapter.notifyItemChanged(indexOfUpdatedPreferences);
        preferenceListener.onPreferencesChanged();
    }

    /**
     * Displays an alert explaining photo acceptance under certain conditions.
     *
     * @param context A Context object.
     */
    private void showPhotoDisclaimer(Context context) {
        // The alert is shown at most once per fragment instance, on the first successfully
        // received photo.
        if (photoDisclaimerShown) {
            return;
        }

        String message = CustomStrings.getString(context, CustomStrings.StringType.PERSONALIZE_PHOTO_DISCLAIMER);

        // If no disclaimer text is configured, nothing is shown and the flag stays false, so the
        // text is checked again for the next photo.
        if (StringUtils.isNullOrWhiteSpace(message)) {
            return;
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        AlertUtil.AlertDialogFragment photoDisclaimerAlert = AlertUtil.makeAlertFragment(context, theme, null, message, true);
        photoDisclaimerAlert.addOKButton(context, null);
        photoDisclaimerAlert.show(getChildFragmentManager(), null);
        // Set only after the alert is actually shown.
        photoDisclaimerShown = true;
    }

    //Applies the photo decoded from the given image Uri.
    private void applyPhotoFromUri(Context context, Uri imageUri) {
        // Used when the crop activity cannot be launched. It applies the uncropped image decoded
        // from the file's Uri instead, and a decode failure just dismisses the indicator.
        Bitmap bitmap = decodeBitmapFromUri(context, imageUri)
                .orElse(null);
        onPhotoReceived(context, bitmap);
    }

    /**
     * Called when a photo has been processed and is ready to be set.
     *
     * @param context The context used to process the photo.
     * @param photo   The photo.
     */
    private void onPhotoReceived(Context context, Bitmap photo) {
        // A null photo leaves the preference untouched. Only a real bitmap triggers the disclaimer
        // and the update.
        if (photo != null) {
            showPhotoDisclaimer(context);
            setPreferencePhoto(selectedPreferences, photo);
        }

        // Dismissed on every call, ending the loading indicator started when the camera or picker
        // was launched.
        LoadingDialog.dismissLoadingIndicator(this);
    }

    /**
     * Restores the state of the PersonalizeFragment if it was saved.
     *
     * @param bundle A Bundle used to restore the state of objects relevant to the PersonalizeFragment.
     */
    private void restoreState(Bundle bundle) {
        // A null bundle means a fresh start with no selection or photo file.
        if (bundle == null) {
            return;
        }

        // A missing key yields -1. The range check also rejects indexes that no longer fit a list
        // rebuilt with fewer persons.
        int preferencesIndex = bundle.getInt("personalPreferencesIndexUndergoingPhotoUpdate", -1);
        if (preferencesIndex >= 0 && preferencesIndex < preferencesList.size()) {
            selectedPreferences = preferencesList.get(preferencesIndex);
        }

        // Returns null when the key is absent, which clears photoFile.
        photoFile = bundle.getParcelable("temporaryPhotoFile");
    }

    /**
     * Presents a loading indicator and saves personal preference changes.
     *
     * @param preferences The list of PersonalPreferences objects to be saved.
     */
    private void savePreferences(List<PersonalPreferences> preferences) {
        // The callback routes the outcome to showSaveError or onSaveSuccess. Both dismiss the
        // indicator that is shown right after the save starts.
        PreferenceSaver.INSTANCE.savePreferences(preferences, new PreferenceSaver.SaveCallback() {
            @Override
            public void onFailure() {
                showSaveError();
            }

            @Override
            public void onSuccess() {
                onSaveSuccess();
            }
        });
        LoadingDialog.showLoadingIndicator(this);
    }

    /**
     * Creates and displays an alert with photo options such as delete, take new photo, and select new photo.
     *
     * @param preferences The PersonalPreferences object being modified.
     */
    private void showPhotoOptions(PersonalPreferences preferences) {
        // Needs both a context to build the dialog and a host to display it. Otherwise the tap
        // does nothing and selectedPreferences is left unchanged.
        Context context = getContext();
        if (context == null || componentHost == null) {
            return;
        }

        PhotoOptionsFragment alertFragment = PhotoOptionsFragment.newInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertFragment.setBuilder(builder);

        builder.setTitle(R.string.wp_personalize_photo_options_alert_title);

        List<EditPhotoPromptItem> items = new ArrayList<>();
        // Rows depend on device state. Selecting a photo needs mounted external storage, taking
        // one needs that plus a camera, and deleting needs a photo already set. For example, with
        // storage mounted, no camera and a photo set, the rows are [SELECT_EXISTING_PHOTO,
        // DELETE_PHOTO], so tapping row 1 deletes.
        if (DeviceUtil.isExternalStorageMounted()) {
            items.add(EditPhotoPromptItem.SELECT_EXISTING_PHOTO);

            if (DeviceUtil.hasCamera(context)) {
                items.add(EditPhotoPromptItem.TAKE_NEW_PHOTO);
            }
        }

        if (preferences.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET) {
            items.add(EditPhotoPromptItem.DELETE_PHOTO);
        }

        builder.setNegativeButton(getString(R.string.wp_generic_cancel), null);

        // Recorded before the dialog opens so the later camera, picker or crop callbacks know
        // which card to update.
        selectedPreferences = preferences;

        // which is the tapped row's position, which indexes items in the same order the labels
        // were added.
        DialogInterface.OnClickListener optionsListener = (dialog, which) -> {
            switch (items.get(which)) {
                case TAKE_NEW_PHOTO: {
                    // Asks FileUtil for the camera type only. The choice comes back through
                    // onUserChoseType.
                    FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageTaker));
                    break;
                }
                case SELECT_EXISTING_PHOTO: {
                    FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageChooser));
                    break;
                }
                case DELETE_PHOTO: {
                    deletePhoto(selectedPreferences);
                    break;
                }
            }
        };

        builder.setItems(items.stream()
                .map(item -> item.getString(context))
                .toArray(CharSequence[]::new),
                        optionsListener);

        // The builder is fully configured before the host launches the alert fragment that owns
        // it.
        componentHost.launchComponentFragment(alertFragment, NavigationType.ALERT);
    }

    /**
     * Returns null when detached, because hasChanges needs a context. Otherwise it returns a
     * possibly empty list of the items whose current values differ from their originals.
     */
    private List<PersonalPreferences> getChangedPreferences() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        List<PersonalPreferences> modifiedItems = new ArrayList<>();

        for (PersonalPreferences item : preferencesList) {
            if (item.hasChanges(context)) {
                modifiedItems.add(item);
            }
        }

        return modifiedItems;
    }

    /**
     * Determines if personal preferences have changed.
     *
     * @return A boolean indicating whether or not personal preferences have changed.
     */
    private boolean hasChangedPreferences() {
        // A detached fragment reports no changes, so back navigation is not blocked and save stays
        // disabled.
        if (getChangedPreferences() == null) {
            return false;
        }

        return getChangedPreferences().size() > 0;
    }

    /**
     * Tells the activity to hide its spinner loading overlay.
     */
    private void hideLoadingIndicator() {
        LoadingDialog.dismissLoadingIndicator(this);
    }

    /**
     * Called when personal preferences updates are done saving to indicate that the operation completed successfully.
     */
    private void onSaveSuccess() {
        // After a successful save, each changed item is reset so it no longer reports changes.
        // Listeners are told through a local broadcast, and the activity closes.
        LoadingDialog.dismissLoadingIndicator(this);

        // reset changed Preferences
        List<PersonalPreferences> modifiedItems = getChangedPreferences();
        if (modifiedItems != null) {
            for (PersonalPreferences item : modifiedItems) {
                item.resetChanges();
            }
        }

        //Notify listeners that personal preferences were updated
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED"));

        // finish is skipped if the fragment has already lost its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Hides the loading indicator and shows a save error message.
     */
    private void showSaveError() {
        // The edits stay in the items, so the user can try saving again.
        LoadingDialog.dismissLoadingIndicator(this);
        ToastUtil.makeText(getContext(),
                getString(R.string.wp_personalize_error_failed_save),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Displays a dialog asking the user if they want to save or discard changes made.
     */
    private void showUnsavedChangesDialog() {
        // Without a context, no dialog appears even though the back press was already consumed.
        Context context = getContext();
        if (context != null) {
            String title = getString(R.string.wp_personalize_unsaved_updates_title);
            String message = getString(R.string.wp_personalize_unsaved_updates_message);

            AlertUtil.AlertDialogFragment alertDialog = AlertUtil.makeAlertFragment(context, getUserContext(), title, message, true);
            alertDialog.addPositiveButton(getString(R.string.wp_personalize_unsaved_updates_save_button), (dialogInterface, i) ->
                    savePreferences(getChangedPreferences()));
            alertDialog.addNegativeButton(getString(R.string.wp_personalize_unsaved_updates_discard_button), (dialogInterface, i) -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });

            if (componentHost != null) {
                componentHost.launchComponentFragment(alertDialog, NavigationType.ALERT);
            }
        }
    }

    /**
     * Shows a spinner dialog and launches the activity to choose an existing image.
     */
    private void launchImageChooser() {
        // The indicator stays up until the picker callback, or the crop step after it, dismisses
        // it.
        LoadingDialog.showLoadingIndicator(this);
        imageChooserLauncher.launch(FileUtil.getImageChooserIntent());
    }

    /**
     * Updates a preference's photo.
     *
     * @param preferences The PersonalPreferences object being updated.
     * @param photo       The photo being set.
     */
    private void setPreferencePhoto(PersonalPreferences preferences, Bitmap photo) {
        // refreshPreferenceItem follows so the card redraws and the save button state updates.
        preferences.setPhoto(photo);
        refreshPreferenceItem(preferences);
    }

    /**
     * Deletes a preference's photo.
     *
     * @param preferences The PersonalPreferences object being updated.
     */
    private void deletePhoto(PersonalPreferences preferences) {
        // The card refresh and the TalkBack announcement give both visual and spoken confirmation
        // of the deletion.
        preferences.deletePhoto();
        refreshPreferenceItem(preferences);

        Optional.ofNullable(getContext())
                .ifPresent(context -> AccessibilityUtil.announceWithTalkBack(context, R.string.wp_personalize_delete_photo_accessibility_text));
    }

    /**
     * Shows a spinner dialog and launches the activity to take a new image.
     */
    private void launchImageTaker() {
        // Nothing happens when detached, so no indicator is left showing.
        Optional.ofNullable(getContext())
                .ifPresent(context -> {
                    LoadingDialog.showLoadingIndicator(this);
                    // The camera writes into this new temporary file, whose Uri goes into the
                    // capture intent.
                    photoFile = new StoredFile(
                            context,
                            FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY,
                            "jpg");

                    // When the file cannot be created, the flow stops with a toast and the
                    // indicator is dismissed, so no camera is opened.
                    if (!photoFile.createFile()) {
                        hideLoadingIndicator();
                        ToastUtil.makeText(context,
                                getString(R.string.wp_generic_toast_extstoragenotavailable),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    imageTakerLauncher.launch(FileUtil.getImageTakerIntent(photoFile.getUri(context)));
                });
    }

    /**
     * Wraps the photo file as an image attachment and starts the photo crop intent with it.
     */
    private void startPhotoCrop() {
        // Wraps photoFile as an image attachment because the crop intent builder takes an
        // attachment rather than a raw file.
        Optional.ofNullable(getContext())
                .ifPresent(context -> {
                    FileAttachment fileAttachment = new FileAttachment(
                            context,
                            photoFile);

                    fileAttachment.setAttachmentType(Attachment.AttachmentType.IMAGE);

                    AccessibilityUtil.announceWithTalkBack(context, R.string.wp_personalize_crop_photo_accessibility_text);

                    try {
                        // If building or launching the crop intent throws, for example when no
                        // activity can handle it, the catch falls back to using the uncropped
                        // image.
                        cropLauncher.launch(
                                CropIntentBuilder.createCropIntent(
                                        context,
                                        fileAttachment,
                                        1024,
                                        1024,
                                        null,
                                        true));
                    } catch (Exception e) {
                        e.printStackTrace();
                        applyPhotoFromUri(context, fileAttachment.getUri(context));
                    }
                });
    }

    /**
     * Sets up the RecyclerView adapter and styles the recycler view.
     */
    private void setupRecyclerView() {
        // The adapter is a field that reads preferencesList directly, so there is no separate data
        // copy to keep in sync.
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Scale the offset according to the display metrics
            private final int horizontalSpacing = (int) UiUtil.convertDPtoPX(PersonalizeFragment.this.getContext(),10);
            private final int verticalSpacing = (int) UiUtil.convertDPtoPX(PersonalizeFragment.this.getContext(), 20);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each side gets half the gap, so two neighbours together add up to the full
                // spacing. For example, 10dp horizontal gives 5dp on each side and 10dp between
                // adjacent cards.
                outRect.right = outRect.left = horizontalSpacing / 2;
                outRect.top = outRect.bottom = verticalSpacing / 2;
            }
        };

        recyclerView.addItemDecoration(itemDecoration);

        if (getContext() != null) {
            // Sets the initial column count. onConfigurationChanged keeps it in step after
            // rotation.
            updateSpanCount(getContext().getResources().getConfiguration().orientation);
        }
    }

    /**
     * Adjust the RecyclerView span count so that it will expand if the Device is landscape and
     * shrink if the device is portrait.
     */
    private void updateSpanCount(int orientation) {
        // Portrait gets one column. Landscape, or any other orientation value, gets two.
        int spanCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The raw Adapter type makes the framework call the generic onBindViewHolder, which casts the
     * holder and forwards to the typed overload below.
     */
    private final RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((PreferenceViewHolder) holder, position);
        }

        public void onBindViewHolder(@NonNull PreferenceViewHolder holder, int position) {
            // Binding is skipped while detached, because the holder needs a context to render.
            if (getContext() == null) {
                return;
            }

            PersonalPreferences personalPreferences = preferencesList.get(position);
            holder.bind(PersonalizeFragment.this.getContext(), personalPreferences, getUserContext());
            // Each holder reports edits, photo taps and shortcut taps back to preferenceListener.
            holder.setActionListener(preferenceListener);
        }

        @NonNull
        @Override
        public PreferenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view is inflated without a parent, so the item layout's root layout parameters
            // are not applied from a parent.
            View preferenceView = View.inflate(PersonalizeFragment.this.getContext(), R.layout.wp_personal_preferences_item, null);
            return new PreferenceViewHolder(PersonalizeFragment.this.getContext(), preferenceView);
        }

        @Override
        public int getItemCount() {
            // The count equals the list size. The list is only filled in onCreate, before the view
            // is created.
            return preferencesList.size();
        }
    };

    private final PreferenceActionListener preferenceListener = new PreferenceActionListener() {
        @Override
        public void onPreferencesChanged() {
            // Called when data in an item changes.
            if (getActivity() != null) {
                // invalidateOptionsMenu makes onPrepareOptionsMenu run again and recompute whether
                // save is enabled.
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onPhotoClicked(PersonalPreferences personalPreferences) {
            if (personalPreferences == null) {
                return;
            }

            // Opens the photo options for the tapped card, which also makes it the selected item.
            showPhotoOptions(personalPreferences);
        }

        @Override
        public void onChangeShortcutsClicked(PersonalPreferences personalPreferences) {
            if (personalPreferences == null) {
                return;
            }

            IPEPerson associatedPerson = personalPreferences.getPerson();
            // The deep link carries the person's identifier and the SwitchPersonContext option, so
            // the shortcut screen opens for that person.
            Map<DeepLinkParam, Object> paramMap = new HashMap<>();
            paramMap.put(DeepLinkParam.WprId, associatedPerson.getIdentifier());
            Set<DeepLinkOption> optionSet = new HashSet<>();
            optionSet.add(DeepLinkOption.SwitchPersonContext);
            String url = new WPAPIActivityIdentifier.ChangeShortcuts().deepLinkUrl();

            // If the shortcuts activity has no deep-link URL, the tap does nothing.
            if (url != null) {
                executeDeepLink(getContext(), new MyChartDeepLink(url, paramMap, optionSet));
            }
        }
    };

    /**
     * Executes the given deep link and shows an error alert if it fails.
     *
     * @param context  The context.
     * @param deepLink The deep link to be executed.
     */
    private void executeDeepLink(Context context, MyChartDeepLink deepLink) {
        // Execute the deep link.
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.execute(context, deepLink);
        // Any result other than success shows an alert, but only when the result supplies a
        // non-empty error message.
        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            String error = result.getErrorMessage(context);
            if (!StringUtil.isNullOrEmpty(error)) {
                AlertDialogHelper.showAlert(context,
                        context.getString(R.string.wp_generic_failure_title),
                        error);
            }
        }
    }
}
