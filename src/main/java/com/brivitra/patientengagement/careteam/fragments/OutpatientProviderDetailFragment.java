/*
 * Shows a dialog of actions for one outpatient provider and carries out whichever action the
 * embedded ProviderActionsView reports. The patient context, provider and hide flag come from the
 * arguments read in onCreate, and onCreateDialog builds the view from them. Detail, scheduling and
 * URL actions go out as deep links, and messaging goes to a web or native messaging component. The
 * hide/unhide toggle calls the care team web service and reports back to the target fragment's
 * CareTeamActionListener. Each action dismisses the dialog once it has been started.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.CareTeamApiProvider;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.views.ProviderActionsView;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;

import java.util.HashMap;

public class OutpatientProviderDetailFragment extends DialogFragment implements ProviderActionsView.ProviderActionsListener {

    /**
     * Argument keys written by the three-argument newInstance and read back in onCreate.
     */
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PROVIDER";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_CAN_HIDE_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_CAN_HIDE_PROVIDER";

    private PatientContext patientContext;
    private OutpatientProvider provider;
    /**
     * Read from the arguments and handed to ProviderActionsView unchanged.
     */
    private boolean canHideProvider;
    /**
     * The target fragment, cast in onAttach. It is null when no target fragment is set, and toggle
     * results then go unreported.
     */
    private CareTeamActionListener listener;

    /**
     * Set only by the four-argument factory and not stored in the arguments; messageProvider
     * launches the web messaging screen only when it is non-null.
     */
    IComponentHost componentHost;

    public static OutpatientProviderDetailFragment newInstance(@NonNull PatientContext patientContext, @NonNull OutpatientProvider provider, boolean canHideProvider, @NonNull IComponentHost componentHost) {
        OutpatientProviderDetailFragment fragment = newInstance(patientContext, provider, canHideProvider);
        fragment.componentHost = componentHost;
        return fragment;
    }

    public static OutpatientProviderDetailFragment newInstance(@NonNull PatientContext patientContext, @NonNull OutpatientProvider provider, boolean canHideProvider) {
        OutpatientProviderDetailFragment fragment = new OutpatientProviderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_PROVIDER, provider);
        args.putBoolean(KEY_CAN_HIDE_PROVIDER, canHideProvider);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment target = getTargetFragment();
        if (target == null) {
            return;
        }

        // A target that does not implement the listener fails at attach time with
        // IllegalArgumentException, not at the first toggle.
        if (target instanceof CareTeamActionListener) {
            listener = (CareTeamActionListener) target;
        } else {
            throw new IllegalArgumentException(target.toString() + " must implement " + CareTeamActionListener.class.getName() );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            provider = args.getParcelable(KEY_PROVIDER);
            canHideProvider = args.getBoolean(KEY_CAN_HIDE_PROVIDER);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        Context context = getContext();
        // Without a context, provider or patient context, the dialog gets neither the actions view
        // nor the close button.
        if (context != null && provider != null && patientContext != null) {
            ProviderActionsView actionsView = new ProviderActionsView(context, provider, patientContext, canHideProvider);
            actionsView.setActionsListener(this);
            builder.setPositiveButton(R.string.wp_care_team_close_button_title, (dialog, which) -> dialog.dismiss());
            builder.setView(actionsView.getView());
        }

        AlertDialog dialog = builder.create();
        // The positive button is read once the dialog is shown, and tinting happens there. The
        // button keeps its default colour when there is no close button or no organization theme.
        dialog.setOnShowListener(dialog1 -> {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            TextView dismissButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (dismissButton != null && theme != null) {
                dismissButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
        });

        return dialog;
    }

    @Override
    public void openProviderDetails(OutpatientProvider provider) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        IDeepLink deepLink;
        HashMap<String, String> params = new HashMap<>();
        if (deepLinkComponentAPI != null) {
            // Builds one of two link shapes. With no provider URL it is a provider-details link
            // keyed by ID and encryption flag, plus h2g_org_id for an external organization. With
            // a URL it is an open-URL link carrying the URL and mode "mychart".
            if (StringUtils.isNullOrEmpty(provider.getUrl())) {
                params.put("id", provider.getId());
                params.put("isIdEncrypted", String.valueOf(provider.isIdEncrypted()));
                if (provider.isExternalOrganization()) {
                    params.put("h2g_org_id", provider.getOrganization().getOrganizationID());
                }
                deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.PROVIDER_DETAILS, params);
            } else {
                params.put("url", provider.getUrl());
                params.put("mode", "mychart");
                deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.OPEN_URL, params, true);
            }
            Context context = getContext();
            deepLinkComponentAPI.execute(context, deepLink);
        }
        // Dismissed whether or not a deep link component was found.
        dismiss();
    }

    @Override
    public void openScheduling(OutpatientProvider provider) {
        // Scheduling reads the ID, direct-schedule flag and organization from the provider
        // returned by withDirectSchedule, not from the argument itself.
        OutpatientProvider providerWithSchedule = provider.withDirectSchedule();
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        IDeepLink deepLink;
        HashMap<String, String> params = new HashMap<>();
        if (deepLinkComponentAPI != null) {
            params.put("prov", providerWithSchedule.getProviderID());
            // canDirectSchedule is sent only as "1"; when the flag is false the key is left out
            // rather than sent as "0".
            if (providerWithSchedule.canDirectSchedule()) {
                params.put("canDirectSchedule", "1");
            }
            PEOrganizationInfo organizationInfo = providerWithSchedule.getPEOrganization();
            // h2g_org_id is added only for an external organization whose ID is not blank.
            if (organizationInfo != null && organizationInfo.isExternal() && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationID())) {
                params.put("h2g_org_id", organizationInfo.getOrganizationID());
            }
            deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, params);
            Context context = getContext();
            deepLinkComponentAPI.execute(context, deepLink);
        }
        dismiss();
    }

    @Override
    public void messageProvider(OutpatientProvider provider) {
        IMessagingComponentAPI messagingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        // Web messaging needs all three conditions: the messaging component, ACCESS_ALLOWED for
        // this patient, and provider access to the comm center. Failing any of them falls back to
        // the native messages component, and if that is also absent nothing opens.
        if (messagingAPI != null && messagingAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED && provider.hasAccessToCommCenter()) {
            MyChartWebViewFragment providerMessageFragment = messagingAPI.getProviderMessageFragment(patientContext, getContext(), provider.withMessage());
            if (componentHost != null) {
                componentHost.launchComponentFragment(providerMessageFragment, NavigationType.NEW_WORKFLOW);
            }
        } else {
            INativeMessagesComponentAPI nativeMessagingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.NativeMessages, INativeMessagesComponentAPI.class);
            if (nativeMessagingAPI != null) {
                Intent intent = nativeMessagingAPI.getNativeProviderMessageIntent(patientContext, getContext(), provider.withMessage());
                startActivity(intent);
            }
        }
        dismiss();
    }

    @Override
    public void toggleCareTeamStatus(OutpatientProvider provider) {
        ProviderCareTeamStatus toggledStatus;
        // Hidden becomes NoStatus and every other status becomes Hidden, so the action works as a
        // show/hide toggle.
        if (provider.getProviderCareTeamStatus() == ProviderCareTeamStatus.Hidden) {
            toggledStatus = ProviderCareTeamStatus.NoStatus;
        } else {
            toggledStatus = ProviderCareTeamStatus.Hidden;
        }

        // Wrapped so we can pass it on in the async listener.
        final ProviderCareTeamStatus finalStatus = toggledStatus;
        ((WebService) CareTeamApiProvider.getInstance().updateProviderCareTeamStatus(patientContext, provider.getProviderID(), toggledStatus))
                .setCompleteListener((OnWebServiceCompleteListener<ICareTeamWebServiceAPI.UpdateProviderCareTeamStatusResponse>) response -> {
                    // The local provider's status changes only after the request succeeds, so an
                    // error leaves it as it was.
                    provider.setProviderCareTeamStatus(finalStatus);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }).setErrorListener(error -> {
                    if (listener != null) {
                        listener.onError();
                    }
                })
                .run();
        // The dialog closes right after the request starts, so success or error reaches the
        // listener after the dialog is gone.
        dismiss();
    }

    /**
     * Implemented by the target fragment to learn the outcome of a care team status toggle.
     */
    public interface CareTeamActionListener {
        void onSuccess();
        void onError();
    }
}
