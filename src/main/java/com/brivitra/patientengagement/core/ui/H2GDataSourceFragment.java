/*
 * Shows a dialog that lists organizations as data sources, one row each, with a logo, a name and
 * either a status line or an error badge. The factory methods store the list, title and three
 * flags in the arguments; onCreate copies them into fields, and onCreateDialog, which the
 * framework calls after onCreate, reads those fields to build the rows. The dedup flag picks one
 * of two row styles: text status under the name, or a visible error indicator with an error-worded
 * name.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class H2GDataSourceFragment extends DialogFragment{

    /**
     * Maps the integer link status codes to named values; codes are not contiguous, since the
     * inactive-account case is 1000.
     */
    private enum CommunityLinkStatus{

        Blank(0),
        Success(1),
        SessionTokenRequested(2),
        SessionTokenObtained(3),
        SessionTokenFailed(4),
        TicketObtained(5),
        TicketFailed(6),
        DataRequestFailed(7),
        MissingDataDueToInactiveAccount(1000);

        private final int _value;
        CommunityLinkStatus(int value){
            this._value = value;
        }
        public int getValue(){
            return _value;
        }

        /**
         * Linear scan over all constants; any code that matches none, such as 42, gives Blank
         * rather than null.
         */
        public static CommunityLinkStatus getEnum(int value){
            for(CommunityLinkStatus v : values())
                if(v.getValue() == value) return v;
            return Blank;
        }
    }

    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DEDUP_DATA_SOURCE = "ARG_DEDUP_DATA_SOURCE";
    private static final String ARG_SHOULD_SHOW_UPTODATE_STRING = "ARG_SHOULD_SHOW_UPTODATE_STRING";
    private static final String ARG_SHOULD_SHOW_ORG_ERROR_TEXT = "ARG_SHOULD_SHOW_ORG_ERROR_TEXT";


    private List<PEOrganizationInfo> _orgInfo;
    private String _title;
    private boolean _dedupDataSource;
    private boolean _shouldShowUpToDateString;
    private boolean _shouldShowOrgErrorText;

    /**
     * Defaults to no dedup, showing the up-to-date text and showing the error text.
     */
    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title){
        return newInstance(orgInfo, title, false, true);
    }
    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource) {
        return newInstance(orgInfo, title, dedupDataSource, true);
    }
    /**
     * Keeps the caller's dedup and up-to-date choices and turns the error text on.
     */
    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource, boolean shouldShowUpToDateString) {
        return newInstance(orgInfo, title, dedupDataSource, shouldShowUpToDateString, true);
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource, boolean shouldShowUpToDateString, boolean shouldShowOrgErrorText) {
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        Bundle args = new Bundle();
        // The cast needs the caller's list to be an ArrayList, because putParcelableArrayList
        // takes only that type; any other List implementation throws ClassCastException here.
        args.putParcelableArrayList(ARG_ORGINFO, (ArrayList<PEOrganizationInfo>) orgInfo);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_DEDUP_DATA_SOURCE, dedupDataSource);
        args.putBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING, shouldShowUpToDateString);
        args.putBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT, shouldShowOrgErrorText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the fields filled in onCreate; if the fragment was made without arguments, _orgInfo is
     * still null and the loop below throws.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Inflated with no parent because the AlertDialog builder supplies the container
            // through setView later.
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_fragment, null);
            TextView titleTextView = (TextView)dialogView.findViewById(R.id.wp_community_datasource_title);
            titleTextView.setText(_title);
            LinearLayout communityDataSourceList = (LinearLayout)dialogView.findViewById(R.id.wp_community_datasource_listroot);
            for(PEOrganizationInfo orgInfo : _orgInfo){
                // Not attached to the list here, so the row can be filled in first; it is added at
                // the end of each iteration.
                LinearLayout dataSourceItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_item, communityDataSourceList, false);
                // The logo is set only while a context exists; without one, the row keeps whatever
                // image the layout defines.
                if(getContext() != null) {
                    ImageView orgLogoImage = (ImageView) dataSourceItem.findViewById(R.id.wp_community_datasource_logo);
                    byte[] orgLogoBytes = orgInfo.getPayerLogoData();
                    // Logo bytes carried on the organization win; a null or empty array falls back
                    // to ImageLoader, which gets the logo from the organization info.
                    if ( orgLogoBytes != null && orgLogoBytes.length > 0 ) {
                       Bitmap decodedBytes = BitmapFactory.decodeByteArray(orgLogoBytes, 0, orgLogoBytes.length);
                        int contrastColor = getResources().getColor(R.color.wp_portrait_default_background);
                        CircularBitmapDrawable defaultPortrait = new CircularBitmapDrawable(getContext(), decodedBytes, ' ', contrastColor, 1.0f);
                        orgLogoImage.setImageDrawable(defaultPortrait);
                    }
                    else{
                        ImageLoader.displayOrganizationLogo(getContext(), orgInfo, orgLogoImage);
                    }
                }
                TextView orgNameTextView = (TextView)dataSourceItem.findViewById(R.id.wp_community_datasource_name);
                // The payer name is preferred, and the organization name is used only when it is
                // null; an empty payer name is kept as it is.
                String organizationName = orgInfo.getPayerName();
                if(organizationName == null){
                    organizationName = orgInfo.getOrganizationName();
                }
                Date lastRefreshDateTime = orgInfo.getLastRefreshDate();
                // Dedup rows get a text status under the name and no error badge; the else branch
                // shows an error badge instead.
                if(_dedupDataSource){
                    String statusItemText = "";
                    // Dxr-linked organizations show their last refresh date, or the
                    // out-of-date-missing text when no date is known. Others show the up-to-date
                    // text only when that flag is set, so with the flag off their status stays
                    // empty.
                    if(orgInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()){
                        if(lastRefreshDateTime != null) {
                            statusItemText = getString(R.string.wp_community_organization_last_refresh_date, DateUtil.getDateString(lastRefreshDateTime, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR));
                        }
                        else{
                           statusItemText = getString(R.string.wp_community_organization_out_of_date_missing);
                        }
                    }
                    else{
                        if(_shouldShowUpToDateString) {
                            statusItemText = getString(R.string.wp_community_organization_up_to_date);
                        }
                    }
                    // An empty or blank status leaves the name alone instead of adding a bare
                    // trailing newline. For example, a Dxr organization with no refresh date gets
                    // its name, then a newline, then the missing-data text.
                    if(!StringUtils.isNullOrWhiteSpace(statusItemText)){
                        organizationName = organizationName + "\n" + statusItemText;
                    }
                    orgNameTextView.setText(organizationName);
                }
                else {
                    // In non-dedup mode every row shows the badge: the yield icon by default, and
                    // the broken-link badge only when the link status equals the inactive-account
                    // code, 1000.
                    ImageView errorIndicator = (ImageView) dataSourceItem.findViewById(R.id.wp_community_datasource_error_indicator);
                    int communityError = R.drawable.yield_yellow;
                    if (orgInfo.getLinkStatus() == CommunityLinkStatus.MissingDataDueToInactiveAccount.getValue()) {
                        communityError = R.drawable.wp_brokenlink_badge;
                        // The inactive-account text always wraps the name, whatever the error-text
                        // flag says.
                        organizationName = getString(R.string.wp_community_inactive_account_error, organizationName);
                    } else {
                        if (_shouldShowOrgErrorText) {
                            organizationName = getString(R.string.wp_community_generic_connection_error, organizationName);
                        }
                        //align the indicator to the top of the logo
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams )errorIndicator.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);
                        params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        errorIndicator.setLayoutParams(params);
                    }
                    errorIndicator.setImageResource(communityError);
                    errorIndicator.setVisibility(View.VISIBLE);
                    orgNameTextView.setText(organizationName);
                }
                communityDataSourceList.addView(dataSourceItem);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The only button just dismisses, so closing the dialog has no other effect.
            builder.setPositiveButton(R.string.wp_generic_ok, (dialog, id) -> dialog.dismiss());
            builder.setView(dialogView);
            return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the values out of the arguments.
        Bundle extraInfo = getArguments();
        // With no arguments the fields keep their defaults: null list and title, and all flags
        // false. Arguments made by newInstance always hold every key.
        if(extraInfo != null){
            _orgInfo = extraInfo.getParcelableArrayList(ARG_ORGINFO);
            _title = extraInfo.getString(ARG_TITLE);
            _dedupDataSource = extraInfo.getBoolean(ARG_DEDUP_DATA_SOURCE);
            _shouldShowUpToDateString = extraInfo.getBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING);
            _shouldShowOrgErrorText = extraInfo.getBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
