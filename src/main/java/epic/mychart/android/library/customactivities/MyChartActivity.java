package epic.mychart.android.library.customactivities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.custominterfaces.ActivityCallbacks;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.dialogs.MyChartDialogBuilder;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.fragments.PhotoOptionsFragment;
import epic.mychart.android.library.general.MyChartTheme;
import epic.mychart.android.library.general.ProfileSource;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.api.classes.WPAPIIdleTimer;
import epic.mychart.android.library.utilities.AccountColorUtils;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base activity for MyChart screens.
 */
public abstract class MyChartActivity extends CoreActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, ActivityCallbacks, AppBarLayout.OnOffsetChangedListener, PermissionUtil.PermissionListener {
    protected ActionBar actionBar;
    protected TextView titleView;
    protected ImageView actionBarIcon;
    protected ImageView combinedLogo;
    protected RelativeLayout titleContainer;
    protected RelativeLayout rightSpacer;

    /**
     * Set once by handleLoadState after onInitialize runs.
     */
    private boolean initialized;
    /**
     * True while the progress fragment has been shown and not yet dismissed.
     */
    private final AtomicBoolean dialogShowing = new AtomicBoolean();
    private PhotoOptionsFragment progressDialog;
    private SharedPreferences sharedPrefs = null;
    private PermissionUtil.PermissionRequest2 permissionCallback;

    protected AppBarLayout appBarLayout;
    protected ImageView titleIcon;
    protected TextView titleText;
    protected Toolbar toolbar;
    protected boolean appBarExpanded = true;
    protected boolean autoHideActionBar = false;

    // Tracks whether the activity is currently resumed.
    private final AtomicBoolean isResumed = new AtomicBoolean(false);

    /**
     * Field initialization runs during construction, before onCreate.
     */
    private final ActivityResultLauncher permissionLauncher = PermissionUtil.createPermissionLauncher(this);

    public OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true /* enabled by default */) {
        @Override
        public void handleOnBackPressed() {
            // If back is handled(ex: hamburger menu opened then close it) then don't finish this activity
            if(isBackHandled())
                return;
            finish();
        }
    };

    protected abstract Object getCustomRetainedState();

    /**
     * Initialize the application.  Create data models, etc.
     */
    protected abstract void onInitialize();

    /**
     * Handle any state data that needs to be saved
     *
     * @param outState
     *         The bundle to save state data to
     */
    protected abstract void saveCustomState(Bundle outState);

    /**
     * @return true if we should show an action bar for this activity
     */
    protected boolean shouldShowActionBar() {
        return false;
    }

    /**
     * Initialize the action bar for this activity
     */
    protected void configureActionBar(IPETheme theme) {
        // getSupportActionBar is null when the theme has no action bar. In that case no view
        // fields are set, and later methods skip their work.
        actionBar = getSupportActionBar();

        // don't bother continuing if the action bar isn't supported
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setCustomView(R.layout.wp_action_bar);

        // Modify the padding on the custom action bar layout
        Toolbar parent = ((Toolbar)actionBar.getCustomView().getParent());
        // Zero content insets let the custom layout span the full width of the toolbar.
        if (parent != null)
        {
            parent.setContentInsetsAbsolute(0, 0);
        }

        // Set the background
        final int mainColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
        actionBar.setBackgroundDrawable(new ColorDrawable(mainColor));

        // Configure the action bar
        titleView = (TextView)actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
        actionBarIcon = (ImageView)actionBar.getCustomView().findViewById(R.id.wp_actionbar_icon);
        titleContainer = (RelativeLayout)actionBar.getCustomView().findViewById(R.id.wp_actionbar_title_container);
        rightSpacer = (RelativeLayout)actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_spacer);
        int textColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);

        titleView.setTextColor(textColor);
    }

    /**
     * Called as a part of {@link #handleLoadState()}.  Checks if we have content loaded into the
     * screen, and loads it if it needs to be.  If your subclass prepares any data by calling
     * {@link #checkRetainedData(Object)} or reads in the saved bundle in {@link #restoreCustomState(Bundle)}
     * then it is probably much easer to just reload the data here.  If the data has not been
     * prepared than you need to start the async task that will fetch the data.
     */
    protected abstract void loadContent();

    /**
     * Called as a part of {@link #handleLoadState()}.  Checks if there is any data to be loaded
     * so that we do not create a blank screen.
     *
     * @return Whether or not data is available for creating the layout
     */
    protected abstract boolean isDataAvailable();

    /**
     * Called as a part of {@link #handleLoadState()}.  Checks if we have tried to load content
     * already so that we do not load it again if the state changed, but we still had data.
     *
     * @return Whether or not the content has already been loaded
     */
    protected abstract boolean isContentLoaded();

    /**
     * Called as a part of {@link #handleLoadState()}.  This should display a blank "no data"
     * screen in the event that no data is available.
     */
    protected abstract void showEmptyState();

    /**
     * Restores the state of the activity from the bundle.
     *
     * @param savedInstanceState
     *         The bundle to grab data from
     */
    protected abstract void restoreCustomState(Bundle savedInstanceState);

    /**
     * Pareses any saved data given by the result of calling {@link #getCustomRetainedState()}.
     *
     * @param lastState
     *         The object returned by {@link #getCustomRetainedState()}
     *
     * @return Whether or not data was available for loading
     */
    protected abstract boolean checkRetainedData(Object lastState);


    /**
     * Initialize the action bar views.
     */
    protected void initActionBarViews() {
        // This depends on configureActionBar having run with a non-null action bar.
        if (actionBar == null) {
            return;
        }

        // Remove the elevation from the action bar so the status bar blends in with it
        actionBar.setElevation(0);

        appBarLayout = findViewById(R.id.appBarLayout);
        titleText = findViewById(R.id.wp_actionbar_title);
        titleIcon = findViewById(R.id.wp_actionbar_icon);
        toolbar = findViewById(R.id.toolbar);
        View actionBarView = actionBar.getCustomView();
        combinedLogo = actionBarView.findViewById(R.id.wp_actionbar_combined_logo);
        // The combined logo starts hidden until the first offset change sets its alpha.
        combinedLogo.setAlpha(0f);

        IPETheme theme;
        theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            theme = MyChartTheme.getInstance();
        }

        int textColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);

        final WebServer server = WebServer.currentServer;
        // The logo is shown only when the toolbar is not hidden and a current server exists. A
        // remote logo URL is preferred, and otherwise the bundled brand logo is used.
        if (!MyChartManager.shouldHideToolBar() && server != null) {
            //If Org Logo is not set up go back to default Brand Logo.
            if (!StringUtil.isNullOrEmpty(server.getLogoUrl())) {
                final IPETheme finalTheme = theme;
                ImageLoader.loadImage(this, new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return server.getLogoUrl();
                    }
                }, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                        Bitmap logoBitmap = image.getBitmap();
                        logoBitmap = BitmapUtil.combineEpicLogoWithBrandLogo(logoBitmap, finalTheme, MyChartActivity.this);
                        combinedLogo.setImageBitmap(logoBitmap);
                    }

                    // If the load fails, the combined logo stays empty.
                    @Override
                    public void onImageLoadFailed(IImageDataSource source) {

                    }
                });
            } else {
                Bitmap bitmap = WebServer.currentServer.getBrandLogo(this, false);
                bitmap = BitmapUtil.combineEpicLogoWithBrandLogo(bitmap, theme, this);
                combinedLogo.setImageBitmap(bitmap);
            }
        }

        AvatarDrawable avatar;
        // The listener swaps in a later drawable when the avatar updates. The icon stays GONE
        // until setActionBarAvatar shows it.
        avatar = AccountColorUtils.getPersonAvatar(this, MyChartSession.getCurrentPerson(),
                drawable -> titleIcon.setImageDrawable(drawable));
        titleIcon.setImageDrawable(avatar);
        titleIcon.setVisibility(View.GONE);

        if (appBarLayout != null) {
            appBarLayout.setVisibility(View.VISIBLE);
            titleText.setTextColor(textColor);
            int mainColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            appBarLayout.setBackgroundColor(mainColor);

            AppBarLayout layout = appBarLayout;
            if (layout != null) {
                // This activity receives every offset change, which drives the fades in
                // onOffsetChanged.
                layout.addOnOffsetChangedListener(MyChartActivity.this);
            }
        }
    }

    // region ActivityCallbacks

    @Override
    public PermissionUtil.PermissionRequest2 getPermissionListener()
    {
        return permissionCallback;
    }

    @Override
    public void showAlertMessage(String message) {
        showMessage(message);
    }

    /**
     * Tells the user the message in an alert that stays open until dismissed.
     */
    public void showAlertMessage(int messageResourceId) {
        showAlert(getString(messageResourceId), null, false);
    }

    /**
     * Display a message in a progress dialog.
     *
     * @param message
     *            The message to display.
     */
    public void showMessage(String message) {
        // This shows a progress dialog with no cancel button. Cancelling it finishes the activity,
        // because no listener is given.
        showProgressDialog(message, null, false, null);
    }

    /**
     * Shows an error dialog with the message retrieved from the specified resource id.
     *
     * @param messageResourceId
     *            The id of the resource which will be used as the message of the error.
     * @param titleResourceId
     *            The id of the resource used as the title, or 0 for no title.
     * @param finish
     *            If true, this activity will be closed when the error dialog is dismissed.
     * @param objects
     *            The format arguments for the message resource.
     */
    public void showErrorDialog(int messageResourceId, int titleResourceId, boolean finish, Object... objects) {
        // A title id of 0 gives a null title, which becomes an empty dialog title.
        showAlertWithTitle(getString(messageResourceId, objects), (titleResourceId != 0 ? getString(titleResourceId) : null), finish);
    }

    @Override
    public void showErrorAlert(int messageResourceId, int titleResourceId, boolean finish, Object... objects) {
        showErrorDialog(messageResourceId, titleResourceId, finish, objects);
    }

    @Override
    public void showAlert(String messageText, String title, boolean finish) {
        showAlertWithTitle(messageText, title, finish);
    }

    /**
     * Shows an error dialog.
     *
     * @param finish
     *            If true, this activity will be closed when the error dialog is dismissed.
     * @param messageText
     *            The message shown in the error dialog.
     *
     */
    public void showAlertWithTitle(String messageText, String title, final boolean finish) {
        // If we aren't running anymore, don't show any error
        if (isFinishing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With finish set, both OK and cancel (back or outside tap) close the activity.
        builder.setMessage(messageText).setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    finish();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (finish) {
                    finish();
                }
            }
        });

        // An empty string is set rather than no title at all.
        if (StringUtil.isNullOrEmpty(title)) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }

        Dialog d = builder.create();
        // The window token may already be gone. cancel() still fires the cancel listener, so the
        // activity finishes if requested.
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            // Do nothing since the Activity the dialog is running in is no longer active
            d.cancel();
        }
    }

    public void showConfirmDialog(int message, int title, int positiveText, int negativeText, Object... objects) {
        // If we aren't running anymore, don't show any dialog
        if (isFinishing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each button dismisses the dialog, then calls its hook. Back or outside tap calls
        // onCancelled instead. All three hooks do nothing unless overridden.
        builder.setMessage(getString(message, objects))
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                       public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onConfirmed();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        onNegativeClicked();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelled();
                    }
                });
        if (title != 0) {
            builder.setTitle(title);
        }
        else {
            builder.setTitle("");
        }

        Dialog d = builder.create();
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            // Do nothing since the Activity the dialog is running in is no longer active
            d.cancel();
        }
    }

    protected void onNegativeClicked()
    {

    }

    protected void onConfirmed() {

    }

    protected void onCancelled() {

    }

    public void showCancelableAlert(String message, String title, final boolean closeActivity, boolean cancelable) {
        // If we aren't running anymore, don't show any error
        if (isFinishing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // When not cancelable, back and outside taps are ignored and only OK closes the dialog.
        builder.setCancelable(cancelable);
        builder.setMessage(message).setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closeActivity) {
                    finish();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (closeActivity) {
                    finish();
                }
            }
        });

        if (StringUtil.isNullOrEmpty(title)) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }

        Dialog d = builder.create();
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            // Do nothing since the Activity the dialog is running in is no longer active
            d.cancel();
        }
    }

    /**
     * Shows an error dialog with the given message and title, finishing the activity when it is dismissed.
     */
    public void showDefaultError(int messageResourceId, int titleResourceId) {
        // Always finishes the activity when the dialog is dismissed.
        showErrorDialog(messageResourceId, titleResourceId, true);
    }

    public void showWarning(int warningResourceId) {
        showDefaultError(warningResourceId, R.string.wp_generic_warning);
    }

    /**
     * Show or hide the action bar icon.
     */
    protected void setActionBarIconVisibility(final int visibility) {
        if (actionBarIcon != null) {
            actionBarIcon.setVisibility(visibility);
        }
        // titleContainer must already be set by configureActionBar.
        titleContainer.requestLayout();
    }

    /**
     * Shows the avatar for the given profile source, or for the given person when there is no
     * source, or the launcher icon when there is neither.
     */
    protected void setActionBarAvatar(ProfileSource source, IWPPerson person) {
        // Precedence: profile source first, then person, then the launcher icon when both are
        // null. Both icons always receive the same image.
        if (shouldShowActionBar() && actionBar != null) {
            if (actionBarIcon != null) {
                actionBarIcon.setVisibility(View.VISIBLE);
                if (titleIcon != null) {
                    titleIcon.setVisibility(View.VISIBLE);
                }
                int padding = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
                actionBarIcon.setPadding(padding, padding, padding, padding);
                if (source == null) {
                    if (person == null) {
                        actionBarIcon.setImageResource(R.mipmap.branding_launcher_icon);
                        if (titleIcon != null) {
                            titleIcon.setImageResource(R.mipmap.branding_launcher_icon);
                        }
                    } else {
                        // The drawable is shown at once. The listener replaces it in both views
                        // when a new drawable is supplied.
                        AvatarDrawable avatar = AccountColorUtils.getPersonAvatar(this, (IPEPerson) person, drawable -> {
                            actionBarIcon.setImageDrawable(drawable);
                            if (titleIcon != null) {
                                titleIcon.setImageDrawable(drawable);
                            }
                        });
                        actionBarIcon.setImageDrawable(avatar);
                        if (titleIcon != null) {
                            titleIcon.setImageDrawable(avatar);
                        }
                    }
                } else {
                    AvatarDrawable avatar = AccountColorUtils.getProfileAvatar(this, source, drawable -> {
                        actionBarIcon.setImageDrawable(drawable);
                        if (titleIcon != null) {
                            titleIcon.setImageDrawable(drawable);
                        }
                    });
                    actionBarIcon.setImageDrawable(avatar);
                    if (titleIcon != null) {
                        titleIcon.setImageDrawable(avatar);
                    }
                }
                titleContainer.requestLayout();
            }
        }
    }

    /**
     * Set the current title for the action bar and title text.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // titleView is only set when configureActionBar found an action bar. The check on
        // actionBar covers it.
        if (shouldShowActionBar() && actionBar != null) {
            titleView.setText(title);
            titleContainer.requestLayout();

            if (titleText != null) {
                titleText.setText(title);
                titleText.requestLayout();
            }

            //  Set the accessibility announcement, first preference is Activity title (if previously set),
            //  followed by user nickname.
            String userNickName = "";
            // Web-account screens use the signed-in user's nickname. Other screens prefer the
            // patient nickname over the person nickname.
            if (this instanceof TitledWebViewActivity && ((TitledWebViewActivity) this).isWebAccountContext()) {
                IPEUser webAccountUser = MyChartSession.getCurrentUser();
                if (webAccountUser != null) {
                    userNickName = webAccountUser.getNickname();
                }
            } else {
                IPEPerson wpPerson = MyChartSession.getCurrentPerson();
                MyChartPatient mcPatient = MyChartSession.getCurrentPatient();
                if (mcPatient != null && !StringUtil.isNullOrEmpty(mcPatient.getNickname())) {
                    userNickName = mcPatient.getNickname();
                } else if (wpPerson != null && !StringUtil.isNullOrEmpty(wpPerson.getNickname())) {
                    userNickName = wpPerson.getNickname();
                }
            }

            String contentDescription;
            // With title "Messages" and nickname "Sam", both are announced. A title equal to the
            // nickname, or a blank title, uses the nickname-only text. With no nickname, the raw
            // title is used.
            if (!StringUtils.isNullOrWhiteSpace(title) && !StringUtils.isEqual(title.toString(), userNickName)) {
                contentDescription = getString(R.string.wp_content_description_action_bar_title, title, userNickName);
            } else if (!StringUtils.isNullOrWhiteSpace(userNickName)) {
                contentDescription = getString(R.string.wp_content_description_action_bar_no_title, userNickName);
            } else {
                contentDescription = title.toString();
            }

            titleView.setContentDescription(contentDescription);
            if (titleText != null) {
                titleText.setContentDescription(contentDescription);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        String title = getString(titleId);
        setTitle(title);
    }

    @Override
    public void finishFromFragment(MyChartFragment fragment) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add the Preference menu option when app preferences are enabled
        if (menu.findItem(R.id.Menu_Preferences) == null && getResources().getBoolean(R.bool.Branding_Enable_App_Preferences)) {
            getMenuInflater().inflate(R.menu.wp_preferences, menu);
        }
        // The spacer is visible only when the menu has no visible items.
        if (!menu.hasVisibleItems())
        {
            rightSpacer.setVisibility(View.VISIBLE);
        }
        else
        {
            rightSpacer.setVisibility(View.GONE);
        }
        titleContainer.invalidate();

        // Force a theme change on the menu
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            theme = MyChartTheme.getInstance();
        }

        UiUtil.applyThemeToMenuItems(this, menu, theme);

        // The theme falls back to MyChartTheme when no organization theme is set, so it is never
        // null when passed to applyThemeToMenuItems.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        // Only an offset of exactly 0 counts as expanded. Any partial scroll clears the flag.
        appBarExpanded = verticalOffset == 0;
        if (appBarLayout != null && titleText != null && titleIcon != null) {
            // Fraction of the collapse, from 0 when expanded to 1 when fully scrolled. An offset
            // of -30 with a total range of 120 gives 0.25.
            float percentage = (float) Math.abs(verticalOffset) / (float) layout.getTotalScrollRange();
            // The bar is hidden only at exactly full collapse; any smaller fraction shows it
            // again.
            if (percentage == 1.0000f) {
                appBarLayout.setVisibility(View.GONE);
            } else {
                appBarLayout.setVisibility(View.VISIBLE);
            }
            // The expanded title, icon and logo fade out over the first quarter of the collapse.
            // At 0.1 the alpha is 0.6, and from 0.25 on it is 0.
            titleText.setAlpha(Math.max((1 - (percentage * 4f)), 0f));
            titleIcon.setAlpha(Math.max((1 - (percentage * 4f)), 0f));
            combinedLogo.setAlpha(Math.max((1 - (percentage * 4f)), 0f));
            // The compact icon and title fade in over the second quarter. At 0.25 the alpha is 0
            // and at 0.5 it is 1. The value is negative before that and above 1 after, and it is
            // not clamped here.
            actionBarIcon.setAlpha(-1 + (percentage * 4f));
            titleView.setAlpha(-1 + (percentage * 4f));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Menu_Preferences) {
            openPreferences();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * @return An integer corresponding to the request code that should be returned when the
     * preferences event is done.  This value is compared with <code>0</code> to determine weather
     * to call <code>startActivity</code> or <code>startActivityForResult</code>
     */
    protected int getPreferencesRequestCode() {
        // The default of -1 opens preferences without expecting a result.
        return -1;
    }

    protected void openPreferences() {
        int requestCode = getPreferencesRequestCode();
        Intent intent = new Intent(this, MyChartPreferencesActivity.class);
        // Only negative codes use startActivity. A code of 0 or more, including 0, is passed to
        // startActivityForResult.
        if (requestCode < 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Same fallback, so configureActionBar always receives a non-null theme.
        if (theme == null)
            theme = MyChartTheme.getInstance();

        configureActionBar(theme);

        final Window w = getWindow();
        if (w != null) {
            View v = w.getDecorView().getRootView();
            if (v != null) {
                // Accessibility events, such as those from a screen reader, also reset the
                // inactivity timer, in addition to onUserInteraction.
                v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                        WPAPIIdleTimer.resetTimer();
                        return super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                });
                // The back callback is registered only when the window and its root view exist.
                getOnBackPressedDispatcher().addCallback(backPressedCallback);
            }
        }
    }

    /**
     * Returning true leaves the activity open after a back press.
     */
    public boolean isBackHandled() {
        return false;
    }

    @Override
    protected void onPause() {
        // Dismiss any progress dialogs that are showing
        if (progressDialog != null && dialogShowing.get()) {
            progressDialog.dismiss();
        }

        isResumed.set(false);
        super.onPause();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Context getRequiredContext() {
        return this;
    }

    @Override
    public ComponentActivity getComponentActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are reloaded on every resume so that changes made in the preferences screen
        // take effect on return.
        PreferenceStore.initialize(this);
        isResumed.set(true);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This object comes back through getLastCustomNonConfigurationInstance in
        // handleRestoredState.
        return getCustomRetainedState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save any other relevant data to the bundle
        saveCustomState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Hide the action bar unless it is explicitly enabled for this activity.
        if (!shouldShowActionBar() && actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        WPAPIIdleTimer.resetTimer();
    }

    @Override
    public void hideProgressDialog() {
        dismissProgressDialog();
    }

    /**
     * Dismiss the current progress dialog that is showing, if there is one
     */
    public void dismissProgressDialog() {
        // The dismiss runs only while resumed. A dialog still up at pause time was already
        // dismissed by onPause.
        if (isResumed.get()) {
            if (progressDialog != null && dialogShowing.get()) {
                progressDialog.dismiss();
            }
        }
    }

    protected void handleLoadState() {
        // Later calls load content only if it is not loaded yet, so a state change that keeps the
        // data does not reload it.
        if (initialized) {
            if (isDataAvailable()) {
                if (!isContentLoaded()) {
                    loadContent();
                }
            } else {
                showEmptyState();
            }
        } else {
            // On the first call, onInitialize runs before the data check. When data is available,
            // content then loads regardless of isContentLoaded.
            onInitialize();
            initialized = true;

            if (isDataAvailable()) {
                loadContent();
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Shows an error dialog with the given message and no title.
     */
    public void showErrorMessage(int msgResourceId) {
        // The activity stays open after this error.
        showErrorDialog(msgResourceId, 0, false);
    }

    /**
     * Display a message in a progress.
     *
     * @param message
     *            The message to display.
     * @param cancelListener
     *            (optional) A listener invoked when the progress dialog is cancelled (either by backkey,or cancel touch)
     * @param showCancelButton
     *            Whether or not to display a "Cancel" button for the progress dialog
     * @param clickListener
     *            (optional) A listener invoked when the cancel button is pressed on the progress dialog
     */
    public void showProgressDialog(final String message, final DialogInterface.OnCancelListener cancelListener, final boolean showCancelButton,
            final DialogInterface.OnClickListener clickListener) {
        // Always bound to the lifecycle, so the progress fragment is cancelable.
        showProgressDialogInternal(message, cancelListener, showCancelButton, clickListener, true);
    }

    /**
     * Called to make the UI respond for an error in a server response or an error processing (or formatting) a response.
     *
     * @param finish
     *            Whether or not to finish this activity after the error is handled.
     * @param info
     *            The ErrorInfo that was returned or believed to be responsible for the exception.
     */
    protected void showServerError(boolean finish, ErrorInfo info) {
        showErrorWithCallback(R.string.wp_generic_servererror, R.string.wp_generic_servererrortitle, finish, info);
    }

    /**
     * Bundle state is restored only when ActivityUtils allows it. Retained data is still checked
     * either way, and the boolean it returns is ignored here.
     */
    protected void handleRestoredState(Bundle instanceState) {
        if (ActivityUtils.shouldRestoreState(instanceState, this)) {
            // Restore necessary state data
            restoreCustomState(instanceState);
        }

        // Handle any retained state
        checkRetainedData(getLastCustomNonConfigurationInstance());
    }

    /**
     * Called to make the UI respond to an error from a failing device action. This can be thought of as a 500 error
     * in the 'webpage' world (e.g. out of memory, or, exception).
     *
     * @param finish
     *            Whether or not to finish this activity after the error is handled.
     * @param info
     *            The ErrorInfo that was returned or believed to be responsible for the exception.
     */
    protected void showDeviceError(boolean finish, ErrorInfo info) {
        showErrorWithCallback(R.string.wp_generic_deviceerror, R.string.wp_generic_deviceerrortitle, finish, info);
    }

    /**
     * Called to make the UI respond for an unknown/uncategorizable error in a server response.
     *
     * @param finish
     *            Whether or not to finish this activity after the error is handled.
     * @param info
     *            The ErrorInfo that was returned or believed to be responsible for the exception.
     * @param showLoading
     *            Whether to show a progress dialog while the connection is checked.
     */
    protected void showUnknownError(boolean finish, ErrorInfo info, boolean showLoading) {
        checkConnectionThenRetry(R.string.wp_generic_unknownerror, R.string.wp_generic_unknownerrortitle, finish, info, showLoading);
    }

    /**
     * Called to make the UI respond to an issue accessing the network.
     *
     * @param finish
     *            Whether or not to finish this activity after the error is handled.
     * @param info
     *            The ErrorInfo that was returned or believed to be responsible for the exception.
     * @param showLoading
     *            Whether to show a progress dialog while the connection is checked.
     */
    protected void handleNetworkError(boolean finish, ErrorInfo info, boolean showLoading) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showAlertWithTitle(getString(R.string.wp_generic_networkerror), getString(R.string.wp_generic_networkerrortitle), finish);
        } else {
            checkConnectionThenRetry(R.string.wp_generic_servererror, R.string.wp_generic_servererrortitle, finish, info, showLoading);
        }
    }

    @Override
    public void handleError(ErrorInfo info, boolean finish) {
        showError(info, finish);
    }

    public void showError(ErrorInfo info, boolean finish) {
        handleErrorResult(info, finish, false);
    }

    /**
     * Show the error returned from an async task.
     *
     * @param info
     *            The container for the error to display.
     * @param finish
     *            Indicates if the activity should finish after dialoge is completed.
     * @param showLoading
     *            Whether to show a progress dialog while the connection is checked.
     */
    public void handleErrorResult(ErrorInfo info, boolean finish, boolean showLoading) {
        // A null error shows only a short toast, never a dialog. The activity still finishes if
        // requested.
        if (info == null) {
            // Display a "Server Error" message then finish the activity, or return
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            if (finish) {
                finish();
            }

            return;
        }

        // If the error happened on the device...
        if (info.isLocalError()) {
            // The security check must come before the exception-type checks, which would otherwise
            // classify the same error first.
            if (info.isBadSecurityError()) {
                handleBadSecurityError(finish, info);

                return;
            }

            // ClassCastException is itself a RuntimeException, so the RuntimeException test alone
            // covers it. Any runtime failure lands here before the IOException check.
            if ((info.getException() instanceof ClassCastException) || (info.getException() instanceof RuntimeException)
                    || (info.getException() instanceof XmlPullParserException) || (info.getException() instanceof VirtualMachineError)) {

                // The device or the app is probably in a bad state. Show a "Device Error" message.
                showDeviceError(finish, info);

                return;
            }

            if (info.getException() instanceof IOException) {
                // The error was due to an inability to contact the server.
                handleNetworkError(finish, info, showLoading);

                return;
            }

            showUnknownError(finish, info, showLoading);

            return;
        }

        // Get the response status code from the response
        int responseStatus = info.getStatusCode();

        // Mapping: 400 is a device error, 401 a security error, 402–499 a network problem, and
        // 500–599 a server error. Any other code, including 0, 2xx and 3xx, falls through to the
        // unknown-error connection check.
        if ((responseStatus >= 400) && (responseStatus < 600)) {
            if (responseStatus == 400) {
                // The request itself was malformed. Show a "Device Error" message.
                showDeviceError(finish, info);

                return;
            }

            if (responseStatus == 401) {
                // If this response failed with 401 Unauthorized Access, show a security error.
                handleBadSecurityError(finish, info);

                return;
            }

            // This branch sees only 402–499, because 400 and 401 have already returned.
            if (responseStatus < 500) {
                // The error was due to an inability to contact the correct resource on the server and we should treat it like
                // a missing network connection
                handleNetworkError(finish, info, showLoading);

                return;
            }

            // Request was understood by the server, but it could not handle it properly.
            // Show a "Server Error" message.
            showServerError(finish, info);

            return;
        }

        // Some other kind of error occurred.
        showUnknownError(finish, info, showLoading);
    }

    public void showProgressDialogInternal(final String aMessage, final DialogInterface.OnCancelListener cancelListener, final boolean showCancelButton,
            final DialogInterface.OnClickListener clickListener, final boolean bindToActivityLifecycle) {
        // Only show the progress dialog while the activity is resumed
        if (isResumed.get()) {
            // The message, buttons and listener are used only when a new fragment is built. While
            // one exists, a later call with a different message or listener changes nothing.
            if (progressDialog == null) {
                MyChartDialogBuilder epicDialogBuilder = new MyChartDialogBuilder(this);
                if (showCancelButton && clickListener != null) {
                    epicDialogBuilder.setPositiveButton(R.string.wp_generic_cancel, clickListener);
                }

                epicDialogBuilder.setShowProgress(true);

                epicDialogBuilder.setMessage(aMessage);

                epicDialogBuilder.setCancelable(true);

                progressDialog = PhotoOptionsFragment.newInstance();
                progressDialog.setBuilder(epicDialogBuilder);
                // showProgressDialog always passes true, so only direct callers of this method can
                // make the dialog non-cancelable.
                progressDialog.setCancelable(bindToActivityLifecycle);

                progressDialog.setDialogListener(new PhotoOptionsFragment.ProgressDialogListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Use the given cancel listener, or finish the activity when there is none
                        if (cancelListener != null) {
                            cancelListener.onCancel(dialog);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing.set(false);
                        // Clearing the reference together with the flag lets the next call build a
                        // fresh fragment carrying its own message.
                        progressDialog = null;
                    }
                });
            }

            // getAndSet claims the showing flag atomically, so repeated calls show the fragment
            // only once. The isAdded check also skips a fragment that is already attached. The
            // flag goes back to false only in onDismiss.
            if (!dialogShowing.getAndSet(true) && !progressDialog.isAdded()) {
                progressDialog.show(getSupportFragmentManager(),
                        "epic.mychart.android.customactiviies.MyChartActivity#progressDialog");
            }
        }
    }

    /**
     * Called to make the UI respond for a detectable bad security exception.
     *
     * @param finish
     *            Whether or not to finish this activity after the error is handled.
     * @param info
     *            The ErrorInfo that was returned or believed to be responsible for the exception.
     */
    protected void handleBadSecurityError(boolean finish, ErrorInfo info) {
        showErrorWithCallback(R.string.wp_generic_badsecurityerror_report, R.string.wp_generic_badsecurityerrortitle, finish, info);
    }

    /**
     * Attaches this activity to the error and shows the given error dialog.
     *
     * @param finish
     *            Whether or not to finish this activity after the error is handled.
     * @param info
     *            The ErrorInfo that was returned or believed to be responsible for the exception.
     */
    private void showErrorWithCallback(int message, int title, boolean finish, ErrorInfo info) {
        // If we aren't running anymore, don't show any error
        if (isFinishing()) {
            return;
        }

        // info must be non-null here. handleErrorResult returns on null before any path that
        // reaches this method.
        info.attachActivity(this);

        showErrorDialog(message, title, finish);
    }

    /**
     * Makes a quick request to a known URL to test the connection.  Shows the given error when the request
     * succeeds, or a network error if the connection test fails.
     */
    private void checkConnectionThenRetry(final int message, final int title, final boolean finish, final ErrorInfo info, final boolean showLoading) {
        // Before reporting, the server is probed. If the probe succeeds, the original error is
        // shown, since the connection works. If it fails, the generic network error is shown
        // instead.
        CustomAsyncTask
                connection = new CustomAsyncTask(this, new AsyncTaskCallback() {

            @Override
            public void onResult(Object output) {
                // The task's output is expected to be a String. Any other type fails this cast.
                onConnectionSucceeded((String) output);
            }

            public void onConnectionSucceeded(String result) {
                showErrorWithCallback(message, title, finish, info);
            }

            @Override
            public void onError(ErrorInfo error) {
                // There was some issue contacting the server
                showAlertWithTitle(getString(R.string.wp_generic_networkerror),
                        getString(R.string.wp_generic_networkerrortitle), finish);
            }
        });

        // set to show a progress dialog as we make our comparison
        connection.setShowProgress(showLoading);

        String url = "https://connection-test.example/orginfo.xml";

        // The timeout comes from the preference key "ConnectionTestTimeout", defaulting to 500.
        // PreferenceStore is reloaded on every onResume.
        connection.execute(url, PreferenceStore.getInt("ConnectionTestTimeout", 500));
    }

    @Override
    public ActivityResultLauncher registerPermissionLauncher(ActivityResultContracts.RequestMultiplePermissions input, ActivityResultCallback callback) {
        return registerForActivityResult(input, callback);
    }

    @Override
    public void requestPermissions(String[] permissions, PermissionUtil.PermissionRequest2 runnable)
    {
        // The callback is stored before launching so getPermissionCallback returns it when the
        // result arrives.
        permissionCallback = runnable;
        permissionLauncher.launch(permissions);
    }

}
