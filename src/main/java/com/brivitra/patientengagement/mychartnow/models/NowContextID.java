/*
 * Maps three enum constants to delegate objects that supply the drawables, colors, animations and
 * text for the screens of each constant. Every public instance method forwards to the constant's
 * delegate. The delegates form an inheritance chain: the base class gives empty defaults and is
 * used by None, InpatientDelegate overrides most of them, and EmergencyDelegate extends
 * InpatientDelegate and replaces mainly wording and the problem-list text. Many inpatient and
 * emergency results depend on the current hour through getTimeOfDay, which reads the clock on each
 * call. Gson reads and writes a constant through its SerializedName value, and getValueFromString
 * uses the same value through reflection.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each constant holds an identifier string and one delegate instance, built once when the enum is
 * initialized and shared by every caller. The Gson form of a constant is its SerializedName digit,
 * not its name or its identifier string.
 */
public enum NowContextID {

    /**
     * getValueFromString and getStringFromValue both use these digits, so "0" maps to None, "1" to
     * Inpatient and "2" to Emergency.
     */
    @SerializedName("0")
    None("NONE", new ContextDelegate()),
    @SerializedName("1")
    Inpatient("INPATIENT", new InpatientDelegate()),
    @SerializedName("2")
    Emergency("EMERGENCY", new EmergencyDelegate());

    /**
     * Returned only by uniqueIdentifier(). getValueFromString never compares against this field,
     * so "INPATIENT" does not resolve to a constant there.
     */
    private final String _uniqueIdentifier;

    /**
     * Decides all per-constant behavior. Adding a constant means choosing or writing a delegate,
     * because no accessor here has its own fallback.
     */
    private final ContextDelegate _delegate;
    NowContextID(@NonNull String uniqueIdentifier, @NonNull ContextDelegate delegate) {
        this._delegate = delegate;
        this._uniqueIdentifier = uniqueIdentifier;

    }

    private ContextDelegate getDelegate() {
        return _delegate;
    }

    @NonNull
    public String uniqueIdentifier() {
        return _uniqueIdentifier;
    }

    /**
     * Finds the constant whose SerializedName value equals the input exactly. For example, "2"
     * returns Emergency, while "Emergency" and " 2" return null. The whitespace check runs first,
     * so value.equals in the loop is never called on null. The loop makes one reflective lookup
     * per constant on each call.
     */
    @Nullable
    public static NowContextID getValueFromString(@Nullable String value) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }
        for (NowContextID r : NowContextID.values()) {
            String serializedValue = getStringFromValue(r);
            if (value.equals(serializedValue)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Each enum constant is a public static field named after the constant, so
     * getField(value.name()) finds it and reads its SerializedName annotation. Gson keeps that
     * annotation at runtime. A constant without the annotation gives null here, and
     * getValueFromString can then never return it.
     */
    @Nullable
    public static String getStringFromValue(@NonNull  NowContextID value) {
        SerializedName serializedName = null;
        try {
            serializedName = NowContextID.class.getField(value.name()).getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException ignored) {
        }
        if (serializedName != null) {
            return serializedName.value();
        }
        return null;
    }

    /**
     * Each of these forwards to the delegate. For None the base delegate returns 0, which is not a
     * valid resource id, so callers must treat 0 as "no icon".
     */
    public int getIcon(){
        return getDelegate().getIcon();
    }

    /**
     * Returns a resolved color value, not a resource id. For Inpatient and Emergency it depends on
     * the hour, and a null context gives 0. None always gives 0.
     */
    public int getHeaderBackgroundColor(@Nullable Context context) {
        return getDelegate().getHeaderBackgroundColor(context);
    }

    public int getHeaderIcon(){
        return getDelegate().getHeaderIcon();
    }

    public int getFooterImageLeft(){
        return getDelegate().getFooterImageLeft();
    }

    public int getFooterImageRight(){
        return getDelegate().getFooterImageRight();
    }

    /**
     * Inpatient and Emergency return a raw animation resource picked by the hour. None returns 0.
     */
    public int getHeaderBackgroundAnimation() { return  getDelegate().getHeaderBackgroundAnimation();}

    public int getWelcomeHeaderAnimation() { return getDelegate().getWelcomeHeaderAnimation();}

    /**
     * None and Inpatient return true for any count, including 0. Emergency returns true only above
     * three problems, which matches the point where its primary problem text stops naming every
     * problem.
     */
    public boolean shouldShowProblemsLearnMoreButtonInHeader(int problemCount) {
        return getDelegate().shouldShowProblemsLearnMoreButtonInHeader(problemCount); }

    /**
     * None gives a separate icon per feature type, and 0 for types it does not list. Inpatient and
     * Emergency return the same inpatient drawable for every feature type.
     */
    @DrawableRes
    public int getTabIcon(@NonNull MyChartNowFeatureType featureType) { return getDelegate().getTabIcon(featureType); }

    @StringRes
    public int getTabName(@NonNull MyChartNowFeatureType featureType) { return getDelegate().getTabName(featureType); }

    /**
     * None and Inpatient use proxy-aware wording. Emergency returns one fixed hint whatever the
     * patient context.
     */
    @NonNull
    public String getProblemButtonAccessibilityHint(@NonNull Context context, @NonNull PatientContext patientContext) {
        return getDelegate().getProblemButtonAccessibilityHint(context, patientContext);
    }

    @StringRes
    public int getProblemButtonTitle() {
        return getDelegate().getProblemButtonTitle();
    }

    @DrawableRes
    public int getItemFeedEndBackgroundImage() {
        return getDelegate().getItemFeedEndBackgroundImage();
    }

    @Nullable
    public Drawable getItemFeedHeaderBackgroundImage(@NonNull Context context) {
        return getDelegate().getItemFeedHeaderBackgroundImage(context);
    }

    @DrawableRes
    public int getItemFeedLocationIcon() {
        return getDelegate().getItemFeedLocationIcon();
    }

    @DrawableRes
    public int getItemFeedStartBackgroundImage() {
        return getDelegate().getItemFeedStartBackgroundImage();
    }

    /**
     * Builds the text from the organization brand name and, for a proxy, the patient nickname.
     * Emergency keeps the same branching but supplies its own format strings through the protected
     * hooks.
     */
    @Nullable
    public String getEncounterCloseButtonDescription(@NonNull Context context, @NonNull PatientContext patientContext) {
        return getDelegate().getEncounterCloseButtonDescription(context, patientContext);
    }

    @NonNull
    public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
        return getDelegate().getActivityHeader(context, patientContext);
    }

    @NonNull
    public CharSequence getOtherActivityListTitle(Context context) {
        return getDelegate().getOtherActivityListTitle(context);
    }

    @DrawableRes
    public int getEndDateIcon() {
        return getDelegate().getEndDateIcon();
    }

    @NonNull
    public CharSequence getEndDateLabel(Context context, boolean isAccessibilityLabel) {
        return getDelegate().getEndDateLabel(context, isAccessibilityLabel);
    }

    /**
     * Inpatient and Emergency return "" for a null date or for a date before midnight today. None
     * always returns "".
     */
    @NonNull
    public CharSequence getEndDateString(@NonNull Context context, @Nullable Date endDate) {
        return getDelegate().getEndDateString(context, endDate);
    }

    @DrawableRes
    public int getStartDateIcon() {
        return getDelegate().getStartDateIcon();
    }

    @NonNull
    public CharSequence getStartDateLabel(Context context, boolean isAccessibilityLabel) {
        return getDelegate().getStartDateLabel(context, isAccessibilityLabel);
    }

    /**
     * Inpatient formats any non-null date. Emergency also returns "" when the date falls on
     * today's calendar day.
     */
    @NonNull
    public CharSequence getStartDateString(@NonNull Context context, @Nullable Date startDate) {
        return getDelegate().getStartDateString(context, startDate);
    }

    public int getItemFeedHeaderTextColor(@NonNull Context context) {
        return getDelegate().getItemFeedHeaderTextColor(context);
    }

    /**
     * patientContext is dereferenced by every delegate, so it must be non-null. For None and
     * Inpatient, a list with no principal problem must hold at least one entry, because the first
     * entry is read.
     */
    @Nullable
    public String getPrimaryProblemText(@NonNull ArrayList<EncounterReason> problems, @NonNull Context context, PatientContext patientContext) {
        return getDelegate().getPrimaryProblemText(problems, context, patientContext);
    }


    /**
     * Meant to be shown next to getPrimaryProblemText. It gives the count of the problems that
     * text leaves unnamed, or "".
     */
    @Nullable
    public String getSecondaryProblemText(@NonNull ArrayList<EncounterReason> problems, @NonNull Context context, Resources resources) {
        return getDelegate().getSecondaryProblemText(problems, context, resources);
    }

    /**
     * None and Inpatient share the base title and details strings. Emergency uses its own pair.
     */
    @Nullable
    public String getVisitEndedTitleText(@NonNull Context context) { return getDelegate().getVisitEndedTitleText(context);}

    @Nullable
    public String getVisitEndedDetailsText(@NonNull Context context) { return getDelegate().getVisitEndedDetailsText(context);}

    /**
     * None returns 0, so callers need their own message when this is not a valid string id.
     */
    @StringRes
    public int getGenericErrorMessage() {
        return getDelegate().getGenericErrorMessage();
    }

    /**
     * None and Inpatient share the bedside key. Emergency overrides it with its own key.
     */
    @Nullable
    public String getOnboardingVideoKey() {
        return getDelegate().getOnboardingVideoKey();
    }

    @NonNull
    public CharSequence getShortDescription(@NonNull Context context, @NonNull PatientContext patientContext) {
        return getDelegate().getShortDescription(context, patientContext);
    }

    @NonNull
    public CharSequence getWelcomeHeader(@NonNull Context context, @NonNull PatientContext patientContext, @Nullable NowEncounter currentEncounter){
        return getDelegate().getWelcomeHeader(context, patientContext, currentEncounter);
    }

    @NonNull
    public CharSequence getWelcomeGreeting( @NonNull Context context, @NonNull PatientContext patientContext, @Nullable NowEncounter currentEncounter){
        return getDelegate().getWelcomeGreeting(context, patientContext, currentEncounter);
    }

    /**
     * The same for every constant, because it is not delegated. Between 05:00 and 17:59 it returns
     * the light-status-bar flag, so the system draws dark status icons; in the evening it returns
     * 0. From API 30 the value is a WindowInsetsController appearance constant, and below that a
     * View system-UI flag, so the caller must apply it through the matching API for the running
     * version.
     */
    public int getStatusBarIconColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            switch (getTimeOfDay()) {
                case Morning:
                case Afternoon:
                    return WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                case Evening:
                    return 0;
            }
        } else {
            switch (getTimeOfDay()) {
                case Morning:
                case Afternoon:
                    return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                case Evening:
                    return 0;
            }
        }
        // Reached only because Java requires a return after the switch, even though every
        // TimeOfDay value is handled above.
        return 0;
    }

    private enum TimeOfDay{
        Morning,
        Afternoon,
        Evening
    }
    /**
     * Uses the 24-hour field in the device's default time zone. Hours 5 to 9 are Morning, 10 to 17
     * are Afternoon, and 18 to 23 and 0 to 4 are Evening. For example, 04:59 gives Evening, 05:00
     * Morning, 10:00 Afternoon and 18:00 Evening. Each caller reads the clock again, so results
     * gathered across an hour boundary can disagree.
     */
    private static TimeOfDay getTimeOfDay(){
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if(hourOfDay >= 5 && hourOfDay < 10){
            return TimeOfDay.Morning;
        } else if(hourOfDay >= 10 && hourOfDay < 18){
            return TimeOfDay.Afternoon;
        } else{
            return TimeOfDay.Evening;
        }
    }

    /**
     * Used as is by None and as the superclass of the other delegates. Resource getters return 0,
     * text getters return "", and the drawable getter returns null unless a subclass overrides it.
     * The text methods that are implemented here return the base wording for None and Inpatient.
     */
    private static class ContextDelegate{
        public int getIcon() {
            return 0;
        }

        public int getHeaderBackgroundColor(@Nullable Context context){
            return 0;
        }

        /**
         * These three protected hooks are called only by getEncounterCloseButtonDescription.
         * EmergencyDelegate overrides all three to swap in its own resources. The brand name is
         * passed before the patient name, so the format strings must use that placeholder order.
         */
        @NonNull
        protected String getHomeDescriptionForProxy(@NonNull Context context, @NonNull String patientName, @NonNull String brandName) {
            return context.getString(R.string.wp_now_home_desc_proxy, brandName, patientName);
        }

        @NonNull
        protected String getHomeDescription(@NonNull Context context, @NonNull String brandName) {
            return context.getString(R.string.wp_now_home_desc, brandName);
        }

        @NonNull
        protected String getHomeDescriptionNoName(@NonNull Context context, @NonNull String brandName) {
            return context.getString(R.string.wp_now_home_desc_proxy_no_name, brandName);
        }

        public int getHeaderIcon() {
            return 0;
        }

        public int getFooterImageLeft() {
            return 0;
        }

        public int getFooterImageRight() {
            return 0;
        }

        public int getHeaderBackgroundAnimation() {
            return 0;
        }

        public int getWelcomeHeaderAnimation() {
            return 0;
        }

        /**
         * Returns true for every count, including zero and negative values.
         */
        public boolean shouldShowProblemsLearnMoreButtonInHeader(int problemCount) {
            return true;
        }

        @DrawableRes
        public int getTabIcon(@NonNull MyChartNowFeatureType featureType) {
            // Only the five listed feature types get an icon; any other type gets 0.
            switch (featureType) {
                case CareTeam:
                    return R.drawable.wp_now_tab_icon_careteam;
                case Medications:
                    return R.drawable.wp_now_tab_icon_medications;
                case Education:
                    return R.drawable.wp_now_tab_icon_education;
                case Results:
                    return R.drawable.wp_now_tab_icon_testresults;
                case Problems:
                    return R.drawable.wp_now_tab_icon_problems;
                default:
                    return 0;
            }
        }

        @StringRes
        public int getTabName(@NonNull MyChartNowFeatureType featureType) {
            // Education has no case here, so its label falls to the default string even though
            // getTabIcon gives it its own icon.
            switch (featureType) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_no_context;
                case Medications:
                    return R.string.wp_now_tab_label_medications_no_context;
                case Results:
                    return R.string.wp_now_tab_label_test_results_no_context;
                case Problems:
                    return R.string.wp_now_tab_label_problems_list_no_context;
                default:
                    return R.string.wp_now_tab_label_default_no_context;
            }
        }

        /**
         * Proxy wording is used only when the proxy flag is set and the nickname is not blank. A
         * proxy with a blank or missing nickname gets the self-view hint.
         */
        @NonNull
        public String getProblemButtonAccessibilityHint(@NonNull Context context, @NonNull PatientContext patientContext) {
            IPEPatient patient = patientContext.getPatient();
            String patientName = patient != null ? patient.getNickname() : null;
            boolean patientIsProxy = patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(patientName);

            String problemsButtonAccessibilityHint;
            if (patientIsProxy) {
                problemsButtonAccessibilityHint = context.getString(R.string.wp_now_problem_button_acc_hint_proxy, patientName);
            } else {
                problemsButtonAccessibilityHint = context.getString(R.string.wp_now_problem_button_acc_hint);
            }

            return problemsButtonAccessibilityHint;
        }

        public int getProblemButtonTitle() {
            return R.string.wp_now_problem_button_label;
        }

        public int getItemFeedEndBackgroundImage(){
            return 0;
        }

        @Nullable
        public Drawable getItemFeedHeaderBackgroundImage(@NonNull Context context){
            return null;
        }

        public int getItemFeedLocationIcon(){
            return 0;
        }

        public int getItemFeedStartBackgroundImage(){
            return 0;
        }

        @Nullable
        public String getEncounterCloseButtonDescription(@NonNull Context context, @Nullable PatientContext patientContext){
            if (patientContext != null) {
                IPEOrganization organization = patientContext.getOrganization();
                // A missing organization gives "" as the brand name, so each format string below
                // still receives an argument.
                String brandName = organization != null ? organization.getMyChartBrandName() : "";
                if (patientContext.isPatientProxy()) {
                    // A missing patient gives "", and a missing or blank nickname also takes the
                    // no-name branch.
                    String patientName = patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : "";
                    if (StringUtils.isNullOrWhiteSpace(patientName)) {
                        return getHomeDescriptionNoName(context, brandName);
                    } else {
                        return getHomeDescriptionForProxy(context, patientName, brandName);
                    }
                } else {
                    return getHomeDescription(context, brandName);
                }
            }

            return context.getString(R.string.wp_now_home_desc);
        }

        @NonNull
        public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
            return "";
        }

        @NonNull
        public CharSequence getOtherActivityListTitle(Context context) {
            return "";
        }

        public int getEndDateIcon() {
            return 0;
        }

        @NonNull
        public CharSequence getEndDateLabel(Context context, boolean isAccessibilityLabel) {
            return "";
        }

        @NonNull
        public CharSequence getEndDateString(@NonNull Context context, @Nullable Date endDate) {
            return "";
        }

        public int getStartDateIcon() {
            return 0;
        }

        @NonNull
        public CharSequence getStartDateLabel(Context context, boolean isAccessibilityLabel) {
            return "";
        }

        @NonNull
        public CharSequence getStartDateString(@NonNull Context context, @Nullable Date startDate) {
            return "";
        }

        public int getItemFeedHeaderTextColor(@NonNull Context context) {
            return 0;
        }

        @Nullable
        public String getPrimaryProblemText(@NonNull ArrayList<EncounterReason> problems, @NonNull Context context, PatientContext patientContext) {
            // The patient fields are read before the null-context check, so the patient context
            // must be non-null even when the context is null.
            IPEPatient patient = patientContext.getPatient();
            String patientName = patient != null ? patient.getNickname() : null;
            boolean patientIsProxy = patientContext.isPatientProxy() &&
                    !StringUtils.isNullOrWhiteSpace(patientName);

            if(context == null) {
                return "";
            }

            @Nullable String primaryProblemName = null;
            // Takes the first principal problem in list order. For example, with [A, B
            // (principal), C (principal)] the name B is shown.
            for (EncounterReason problem : problems) {
                if (problem.isPrincipal()) {
                    primaryProblemName = problem.getName();
                    break;
                }
            }

            // A proxy uses the same proxy resource whether or not the named problem is principal.
            // Only the self view switches to the non-principal wording.
            if (primaryProblemName != null) {
                if (patientIsProxy) {
                    return StringUtils.getBidiStringFromResources(context, R.string.wp_now_problem_label_one_problem_name_proxy, patientName, primaryProblemName);
                } else {
                    return StringUtils.getBidiStringFromResources(context, R.string.wp_now_problem_label_one_problem_name, primaryProblemName);
                }
            } else {
                if (patientIsProxy) {
                    // With no principal problem, the first entry is named, so an empty list fails
                    // here with IndexOutOfBoundsException.
                    return StringUtils.getBidiStringFromResources(context, R.string.wp_now_problem_label_one_problem_name_proxy, patientName, problems.get(0).getName());
                } else {
                    return StringUtils.getBidiStringFromResources(context, R.string.wp_now_problem_label_one_problem_nonprincipal_name, problems.get(0).getName());
                }
            }
        }

        @Nullable
        public String getSecondaryProblemText(@NonNull ArrayList<EncounterReason> problems, @NonNull Context context, Resources resources) {

            if(context == null) {
                return "";
            }

            // Counts the problems not named by the primary text. For example, three problems give
            // a plural quantity of 2, with "2" passed as the format argument. Lists of zero or one
            // give "", and resources is used only on the counting branch.
            if(problems.size() > 1){
                return resources.getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, problems.size() - 1, Integer.toString(problems.size() - 1));
            }else{
                return "";
            }
        }

        @Nullable
        public String getVisitEndedTitleText(@NonNull Context context) {
            return context.getString(R.string.wp_now_visit_ended_title);
        }

        @NonNull
        public String getVisitEndedDetailsText(@NonNull Context context) {
            return context.getString(R.string.wp_now_visit_ended_text);
        }


        @StringRes
        public int getGenericErrorMessage() {
            return 0;
        }

        /**
         * Protected, but still callable from the enum's forwarding method because nested classes
         * share access inside the enum.
         */
        @Nullable
        protected String getOnboardingVideoKey() {
            return "OnboardingVideoBedsideMobile";
        }

        @NonNull
        public CharSequence getShortDescription(@NonNull Context context, @NonNull PatientContext patientContext){
            return "";
        }

        @NonNull
        public CharSequence getWelcomeHeader(@NonNull Context context, @NonNull PatientContext patientContext, @Nullable NowEncounter currentEncounter){
            return "";
        }

        @NonNull
        public CharSequence getWelcomeGreeting( @NonNull Context context, @NonNull PatientContext patientContext, @Nullable NowEncounter currentEncounter){
            return "";
        }
    }

    /**
     * Adds time-of-day theming and inpatient wording. EmergencyDelegate inherits everything it
     * does not override, including colors, animations, date icons and the end-date rule, so
     * changes here also affect Emergency.
     */
    private static class InpatientDelegate extends ContextDelegate{

        public int getIcon(){
            return R.drawable.wp_now_context_inpatient;
        }

        @Override
        public int getWelcomeHeaderAnimation() {
            return R.raw.inpatient_welcome_header_reveal_animation;
        }

        /**
         * Uses the light color variants. getItemFeedHeaderBackgroundImage tints with the dark
         * variants of the same period.
         */
        @Override
        public int getHeaderBackgroundColor(@Nullable Context context) {
            if(context == null || context.getResources() == null) {
                return 0;
            }

            // Afternoon shares its branch with default, which gives the method a return on every
            // path so it compiles.
            switch(NowContextID.getTimeOfDay()){
                case Morning:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_morning_light);
                case Afternoon:
                default:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_afternoon_light);
                case Evening:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_evening_light);
            }
        }

        @Override
        public int getHeaderIcon() {
            return R.drawable.wp_now_icon;
        }

        @Override
        public int getFooterImageLeft() {
            return R.drawable.wp_now_context_inpatient_footer_left;
        }

        @Override
        public int getFooterImageRight() {
            return R.drawable.wp_now_context_inpatient_footer_right;
        }

        @Override
        public int getHeaderBackgroundAnimation() {
            // The chosen animation follows the hour at the moment of the call, so a screen that
            // reloads it across a boundary gets a different animation.
            switch(NowContextID.getTimeOfDay()){
                case Morning:
                    return R.raw.inpatient_header_animation_morning;
                case Afternoon:
                default:
                    return R.raw.inpatient_header_animation_afternoon;
                case Evening:
                    return R.raw.inpatient_header_animation_evening;
            }
        }

        @Override
        public int getTabIcon(@NonNull MyChartNowFeatureType featureType) {
            // Every feature type gets the same inpatient drawable.
            return R.drawable.wp_now_context_inpatient;
        }

        @Override
        public int getTabName(@NonNull MyChartNowFeatureType featureType) {
            switch (featureType) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_inpatient;
                case Medications:
                    return R.string.wp_now_tab_label_medications_inpatient;
                case Results:
                    return R.string.wp_now_tab_label_test_results_inpatient;
                case Problems:
                    return R.string.wp_now_tab_label_problems_list_inpatient;
                default:
                    return R.string.wp_now_tab_label_default_inpatient;
            }
        }


        @Override
        public int getItemFeedEndBackgroundImage(){
            // getItemFeedStartBackgroundImage and getItemFeedHeaderBackgroundImage choose by the
            // same hour buckets. Each reads the clock separately, so calls made across a boundary
            // can mix periods.
            switch(NowContextID.getTimeOfDay()){
                case Morning:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_morning;
                case Afternoon:
                default:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_afternoon;
                case Evening:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_evening;
            }
        }

        @Nullable
        @Override
        public Drawable getItemFeedHeaderBackgroundImage(@NonNull Context context){
            if (context == null) {
                return null;
            }

            // A resource that cannot be loaded gives null, and setColorFilter is not reached.
            Drawable drawable = context.getDrawable(R.drawable.wp_now_context_inpatient_item_feed_header_background);
            if(drawable == null){
                return null;
            }
            // SRC_IN keeps the drawable's shape (alpha) and replaces its color with the tint.
            // Evening is handled by the default branch.
            switch(NowContextID.getTimeOfDay()){
                case Morning:
                    drawable.setColorFilter(context.getResources().getColor(R.color.wp_inpatient_header_background_morning_dark), PorterDuff.Mode.SRC_IN);
                    break;
                case Afternoon:
                    drawable.setColorFilter(context.getResources().getColor(R.color.wp_inpatient_header_background_afternoon_dark), PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    drawable.setColorFilter(context.getResources().getColor(R.color.wp_inpatient_header_background_evening_dark), PorterDuff.Mode.SRC_IN);

            }
            return drawable;
        }

        @Override
        public int getItemFeedLocationIcon(){
            return R.drawable.wp_now_icon_inpatient_location;
        }

        @Override
        public int getItemFeedStartBackgroundImage(){
            switch(NowContextID.getTimeOfDay()){
                case Morning:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_morning;
                case Afternoon:
                default:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_afternoon;
                case Evening:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_evening;
            }

        }

        @NonNull
        @Override
        public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
            if (context == null) {
                return "";
            }

            // Proxy wording is chosen by the flag alone. A blank or missing nickname switches to
            // the no-name proxy string, not to the self-view header.
            if(patientContext != null && patientContext.isPatientProxy()){
                String patientName = patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : "";
                if(!StringUtils.isNullOrWhiteSpace(patientName)){
                    return context.getString(R.string.wp_now_inpatient_activities_header_proxy, patientName);
                }else{
                    return context.getString(R.string.wp_now_inpatient_activities_header_proxy_no_name);
                }
            }

            return context.getString(R.string.wp_now_inpatient_activities_header);
        }

        @NonNull
        @Override
        public CharSequence getOtherActivityListTitle(Context context) {
            if (context == null) {
                return "";
            }
            return context.getString(R.string.wp_now_inpatient_other_activities_header);
        }

        @DrawableRes
        public int getEndDateIcon() {
            return R.drawable.wp_now_icon_inpatient_end;
        }

        @NonNull
        @Override
        public CharSequence getEndDateLabel(Context context, boolean isAccessibilityLabel) {
            // The accessibility label and the visible label come from separate strings, so screen
            // readers can get fuller wording than the screen shows.
            if(isAccessibilityLabel){
                return context.getString(R.string.wp_now_est_discharge_acc_label);
            } else {
                return context.getString(R.string.wp_now_est_discharge);
            }
        }

        @NonNull
        public CharSequence getEndDateString(@NonNull Context context, @Nullable Date dischargeDate) {

            if (dischargeDate == null) {
                return "";
            }

            // Builds midnight at the start of today in the default time zone. A discharge at 08:00
            // today is still shown, while one at 23:00 yesterday gives "". after() is strict, so
            // exactly midnight today is still shown.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Date today = cal.getTime();

            if(today.after(dischargeDate) ){
                return "";
            }

            return DateUtil.getDateString(dischargeDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }

        @DrawableRes
        public int getStartDateIcon() {
            return R.drawable.wp_now_icon_inpatient_start;
        }

        @NonNull
        @Override
        public CharSequence getStartDateLabel(Context context, boolean isAccessibilityLabel) {
            // The accessibility flag is ignored, so both uses get the same string.
            return context.getString(R.string.wp_now_admitted);
        }

        @NonNull
        public CharSequence getStartDateString(@NonNull Context context, @Nullable Date admissionDate) {

            if (admissionDate == null) {
                return "";
            }

            // Unlike the end date, a past admission date is still formatted.
            return DateUtil.getDateString(admissionDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }

        @Override
        public int getItemFeedHeaderTextColor(@NonNull Context context) {

            if(context == null || context.getResources() == null) {
                return 0;
            }

            // Picks the text color for the same hour bucket as the header art, but reads the clock
            // on its own.
            switch(NowContextID.getTimeOfDay()){
                case Morning:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_morning);
                case Afternoon:
                default:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_afternoon);
                case Evening:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_evening);
            }
        }

        @Nullable
        @Override
        public CharSequence getShortDescription(@NonNull Context context, @NonNull PatientContext patientContext) {
            if (context == null) {
                return "";
            }

            // A named proxy gets the bidi-aware helper with the nickname. The other branches fetch
            // fixed strings.
            if(patientContext != null && patientContext.isPatientProxy()){
                String patientName = patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : "";
                if(!StringUtils.isNullOrWhiteSpace(patientName)){
                    return StringUtils.getBidiStringFromResources(context, R.string.wp_now_encounter_short_description_inpatient_proxy, patientName);
                }else{
                    return context.getString(R.string.wp_now_encounter_short_description_inpatient_proxy_no_name);
                }
            }

            return context.getString(R.string.wp_now_encounter_short_description_inpatient);
        }

        @Nullable
        @Override
        public CharSequence getWelcomeHeader(@NonNull Context context, @NonNull PatientContext patientContext, @Nullable NowEncounter currentEncounter) {
            if (context == null) {
                return "";
            }

            // A null encounter gives a null location, which takes the no-location branch for a
            // patient viewing their own record.
            String location = currentEncounter != null ? currentEncounter.getDepartment() : null;
            boolean isProxy = patientContext.isPatientProxy();

            // The proxy check here ignores the nickname. Any proxy gets the department text as is,
            // without the welcome format.
            if(isProxy){
                return location;
            } else if(StringUtils.isNullOrWhiteSpace(location)){
                return context.getString(R.string.wp_now_welcome_header_no_location);
            } else{
                return context.getString(R.string.wp_now_welcome_header, location);
            }
        }

        @Nullable
        @Override
        public CharSequence getWelcomeGreeting( @NonNull Context context, @NonNull PatientContext patientContext, @Nullable NowEncounter currentEncounter) {
            // isProxy starts as true, so a null patient context gives the generic greeting. The
            // greeting is personal only for a non-proxy patient with a non-blank nickname.
            String firstName = "";
            boolean isProxy = true;
            if(patientContext != null){
                firstName = patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : "";
                isProxy = patientContext.isPatientProxy();
            }

            if(StringUtils.isNullOrWhiteSpace(firstName) || isProxy){
                return context.getString(R.string.wp_now_welcome_greeting_no_patient);
            } else{
                return context.getString(R.string.wp_now_welcome_greeting, firstName);
            }
        }

        @Override
        public int getGenericErrorMessage() {
            return R.string.wp_now_context_inpatient_generic_error;
        }
    }

    /**
     * Emergency wording on top of the inpatient visuals. The hour-based colors, animations and
     * images, the date icons and the end-date rule all come from InpatientDelegate unchanged.
     */
    private static class EmergencyDelegate extends InpatientDelegate{

        @Override
        public int getTabName(@NonNull MyChartNowFeatureType featureType) {
            // Uses generic labels, except Problems, which keeps the inpatient label.
            switch (featureType) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_generic;
                case Medications:
                    return R.string.wp_now_tab_label_medications_generic;
                case Results:
                    return R.string.wp_now_tab_label_test_results_generic;
                case Problems:
                    return R.string.wp_now_tab_label_problems_list_inpatient;
                default:
                    return R.string.wp_now_tab_label_default_generic;
            }
        }

        @NonNull
        @Override
        public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
            if (context == null) {
                return "";
            }

            if(patientContext != null && patientContext.isPatientProxy()){
                String patientName = patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : "";
                if(!StringUtils.isNullOrWhiteSpace(patientName)){
                    return context.getString(R.string.wp_now_emergency_activities_header_proxy, patientName);
                }else{
                    return context.getString(R.string.wp_now_emergency_activities_header_proxy_no_name);
                }
            }

            return context.getString(R.string.wp_now_emergency_activities_header);
        }

        @NonNull
        @Override
        public CharSequence getOtherActivityListTitle(Context context) {
            if (context == null) {
                return "";
            }

            return context.getString(R.string.wp_now_emergency_other_activities_header);
        }

        @Nullable
        @Override
        public String getPrimaryProblemText(@NonNull ArrayList<EncounterReason> problems, @NonNull Context context, PatientContext patientContext) {
            // As in the base class, the patient context must be non-null, because it is read
            // before context is checked.
            IPEPatient patient = patientContext.getPatient();
            String patientName = patient != null ? patient.getNickname() : null;
            boolean patientIsProxy = patientContext.isPatientProxy() &&
                    !StringUtils.isNullOrWhiteSpace(patientName);

            if(context == null) {
                return "";
            }

            // Emergency lists up to three problem names inline. With four or more, only the first
            // is named and getSecondaryProblemText supplies the count of the rest. An empty list
            // gives "".
            switch (problems.size()) {
                case 0:
                    return "";
                case 1:
                    if(patientIsProxy){
                        // Names are passed in list order. Unlike the base class, principal status
                        // is never consulted.
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_one_problem_label_proxy, patientName,  problems.get(0).getName());
                    }else{
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_one_problem_label, problems.get(0).getName());
                    }
                case 2:
                    if (patientIsProxy) {
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_two_problem_label_proxy, patientName, problems.get(0).getName(), problems.get(1).getName());
                    } else {
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_two_problem_label, problems.get(0).getName(), problems.get(1).getName());
                    }
                case 3:
                    if (patientIsProxy) {
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_three_problem_label_proxy, patientName, problems.get(0).getName(), problems.get(1).getName(), problems.get(2).getName());
                    } else {
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_three_problem_label, problems.get(0).getName(), problems.get(1).getName(), problems.get(2).getName());
                    }
                default:
                    if(patientIsProxy){
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_one_problem_label_proxy, patientName,  problems.get(0).getName());
                    }else{
                        return StringUtils.getBidiStringFromResources(context, R.string.wp_now_ed_one_problem_label,  problems.get(0).getName());
                    }
            }
        }

        @Override
        public String getSecondaryProblemText(@NonNull ArrayList<EncounterReason> problems, @NonNull Context context, Resources resources) {

            if(context == null) {
                return "";
            }

            // Gives a count only when the primary text named just the first problem. For example,
            // five problems give a plural quantity of 4 with "4" as the argument. Three or fewer
            // give "", because all of them are already named.
            if(problems.size() > 3){
                return resources.getQuantityString(R.plurals.wp_now_ed_many_problem_label, problems.size() - 1, Integer.toString(problems.size() - 1));
            }else{
                return "";
            }
        }

        @Override
        public int getGenericErrorMessage() {
            return R.string.wp_now_context_emergency_generic_error;
        }

        @Nullable
        @Override
        public String getOnboardingVideoKey() {
            return "OnboardingVideoEDBedsideMobile";
        }

        @NonNull
        @Override
        protected String getHomeDescriptionForProxy(@NonNull Context context, @NonNull String patientName, @NonNull String brandName) {
            return context.getString(R.string.wp_now_home_desc_proxy_emergency, brandName, patientName);
        }

        @NonNull
        @Override
        protected String getHomeDescription(@NonNull Context context, @NonNull String brandName) {
            return context.getString(R.string.wp_now_home_desc_emergency, brandName);
        }

        @NonNull
        @Override
        protected String getHomeDescriptionNoName(@NonNull Context context, @NonNull String brandName) {
            return context.getString(R.string.wp_now_home_desc_proxy_no_name_emergency, brandName);
        }

        @Nullable
        @Override
        public CharSequence getShortDescription(@NonNull Context context, @NonNull PatientContext patientContext) {
            if (context == null) {
                return "";
            }

            if(patientContext != null && patientContext.isPatientProxy()){
                String patientName = patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : "";
                if(!StringUtils.isNullOrWhiteSpace(patientName)){
                    return StringUtils.getBidiStringFromResources(context, R.string.wp_now_encounter_short_description_emergency_proxy, patientName);
                }else{
                    return context.getString(R.string.wp_now_encounter_short_description_emergency_proxy_no_name);
                }
            }

            return context.getString(R.string.wp_now_encounter_short_description_emergency);
        }

        @Override
        public boolean shouldShowProblemsLearnMoreButtonInHeader(int problemCount) {
            // Follows the same threshold as getSecondaryProblemText: more than three problems
            // means only the first is named.
            return problemCount > 3;
        }

        // No start date is shown for a visit that began today
        @Override
        public CharSequence getStartDateString(@NonNull Context context, @Nullable Date startDate) {
            // A null date is passed up the chain, where it gives "".
            if (startDate == null) {
                return super.getStartDateString(context, startDate);
            }
            // Compares calendar days by formatting both dates as yyyyMMdd in the default time
            // zone; Locale.US keeps the digits consistent. For example, a start at 00:15 today
            // gives "" at 23:50 today, while a start at 23:50 yesterday is formatted.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String admStart = sdf.format(startDate);
            String admToday = sdf.format(new Date());
            if(admStart.equals(admToday)) {
                return "";
            }
            return super.getStartDateString(context, startDate);
        }

        @Nullable
        @Override
        public String getVisitEndedTitleText(@NonNull Context context) {
            return context.getString(R.string.wp_now_visit_ended_title_emergency);
        }

        @NonNull
        @Override
        public String getVisitEndedDetailsText(@NonNull Context context) {
            return context.getString(R.string.wp_now_visit_ended_text_emergency);
        }

        @StringRes
        public int getProblemButtonTitle() {
            return R.string.wp_now_ed_problem_button_label;
        }

        @NonNull
        @Override
        public String getProblemButtonAccessibilityHint(@NonNull Context context, @NonNull PatientContext patientContext) {
            // Ignores proxy status and the patient name, unlike the base hint used by None and
            // Inpatient.
            return context.getString(R.string.wp_now_ed_problem_button_acc_hint);
        }
    }
}
