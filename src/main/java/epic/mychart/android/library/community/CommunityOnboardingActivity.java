/*
 * Shows a static onboarding screen that introduces community account linking: a title and optional
 * subtitle taken from string resource IDs in the launching intent, an intro image drawn at half
 * its bitmap size, and a grid with one icon-and-label tile per feature in a fixed list. Callers
 * build the intent with createIntent. initViews reads those extras, applies the organization's
 * branded colors when a theme exists, then loads the image and fills the grid.
 * checkExternalAccounts updates community status and raises a new-feature alert only when the
 * external-account management service is unavailable.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DeviceAuthManager;

/**
 * Activity containing the community-specific onboarding flow.
 */
public class CommunityOnboardingActivity extends TitledMyChartActivity {

    /**
     * Set in populateActivitiesGrid before any tiles are inflated, because createFeatureItemView
     * uses it as the inflation parent.
     */
    private SmartGridLayout activitiesGrid = null;
    /**
     * Tiles appear in the grid in this array order, one per entry.
     */
    private final BaseFeatureType[] features = new BaseFeatureType[]{BaseFeatureType.TEST_RESULTS_LIST, BaseFeatureType.MESSAGES_LIST,
            BaseFeatureType.APPOINTMENTS_LIST, BaseFeatureType.MEDICATIONS_LIST, BaseFeatureType.HEALTH_SUMMARY, BaseFeatureType.CARE_TEAM};

    private void populateActivitiesGrid() {
        activitiesGrid = findViewById(R.id.wp_community_onboarding_activities_item_grid);
        // getDimension gives a float pixel size, which is rounded to whole pixels, so 96.6 becomes
        // an item width of 97 px.
        activitiesGrid.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_community_onboarding_feature_list_item_width)));
        for(BaseFeatureType feature : features){
            View featureView = createFeatureItemView(R.layout.wp_community_onboarding_feature_list_item, feature);
            activitiesGrid.addView(featureView);
        }
        // The grid is revealed only after every tile has been added.
        activitiesGrid.setVisibility(View.VISIBLE);

    }

    /**
     * The drawable must be a BitmapDrawable, because scaleDrawableHalf casts it before halving.
     */
    private void loadIntroImage(){
        ImageView introImage = findViewById(R.id.wp_community_onboarding_introduction_image);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.wp_happy_together_intro);
        introImage.setImageDrawable(scaleDrawableHalf(drawable));
    }

    @Override
    protected void onPrepareLayout() {
    }

    @Override
    protected void initViews() {

        // Expects the extras written by createIntent. The subtitle key falls back to 0, meaning no
        // subtitle, and the title key falls back to the generic onboarding title.
        Bundle intentExtras = getIntent().getExtras();
        int subtitleResource = intentExtras.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", 0);
        int titleResource = intentExtras.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", R.string.wp_community_onboarding_title_generic);

        // The subtitle view is filled and made visible only when a real resource ID was passed, so
        // createIntent with 0 leaves it untouched.
        if (subtitleResource != 0) {
            TextView subtitleView = findViewById(R.id.wp_community_onboarding_subtitle);
            subtitleView.setText(subtitleResource);
            subtitleView.setVisibility(View.VISIBLE);
        }

        TextView titleView = findViewById(R.id.wp_community_onboarding_title);
        titleView.setText(titleResource);

        setTitle(getString(R.string.wp_community_link_my_accounts_title));
        // With no theme for the current organization, the container background and title color
        // stay as the layout defines them.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            ScrollView container = findViewById(R.id.wp_community_onboarding_container);
            container.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // Override the default title
        this.setTitle("");

        loadIntroImage();
        populateActivitiesGrid();
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected boolean isSessionValid(Object contextObj) {
        return false;
    }

    @Override
    protected void onSaveState(Bundle bundle) {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected Object getExtraData() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_community_onboarding;
    }

    @Override
    protected void checkExternalAccounts() {
        // Only applies when managing external accounts isn't available
        if (!MyChartSession.isServiceAvailable(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)) {
            // Refreshes the stored community status first, then keys the new-feature alert by the
            // HAPPY_TOGETHER service value converted with String.valueOf.
            CommunityUtil.updateCommunityStatus(this);
            DeviceAuthManager.setNewFeatureAlert(String.valueOf(EpicServicesAvailable2017.HAPPY_TOGETHER));
        }
    }

    /**
     * connectionUpdateMessage becomes the title extra and connectionDisableMessage the subtitle
     * extra, the reverse of the putExtra order below. Pass 0 as the second message to show no
     * subtitle, as the manage-accounts help button does.
     */
    public static Intent createIntent(Context context, int connectionUpdateMessage, int connectionDisableMessage) {
        Intent intent = new Intent(context, CommunityOnboardingActivity.class);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", connectionDisableMessage);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", connectionUpdateMessage);
        return intent;
    }

    private View createFeatureItemView(int itemLayoutId, BaseFeatureType feature) {
        // Inflates against the grid so its layout params apply, but with attachToRoot false,
        // because populateActivitiesGrid adds the returned view itself.
        View rowView = LayoutInflater.from(this).inflate(itemLayoutId, activitiesGrid, false);

        ImageView imageView = rowView.findViewById(R.id.wp_community_onboarding_activities_item_image);
        // Icon and label both come from the feature type, resolved against this activity's
        // resources.
        imageView.setImageDrawable(feature.getIcon(this));


        TextView textView = rowView.findViewById(R.id.wp_community_onboarding_activities_item_label);
        textView.setText(feature.getName(this));

        return rowView;
    }

    private Drawable scaleDrawableHalf(Drawable drawable) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable, for example a vector
        // drawable.
        Bitmap intro = ((BitmapDrawable) drawable).getBitmap();
        int introWidth = intro.getWidth();
        int introHeight = intro.getHeight();
        double introScaleWidth = 0.5;
        double introScaleHeight = 0.5;
        // Sizes are halved and truncated, so an 801 by 600 bitmap becomes 400 by 300. A 1 px side
        // would truncate to 0, which createScaledBitmap rejects. Passing filter false scales
        // without bilinear filtering.
        Bitmap resizedWelcome = Bitmap.createScaledBitmap(intro, (int) (introWidth * introScaleWidth),
                (int) (introHeight * introScaleHeight), false);
        // Wrapping with the activity's resources gives the new drawable the display density of
        // those resources.
        return new BitmapDrawable(getResources(), resizedWelcome);
    }
}
