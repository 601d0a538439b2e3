/*
 * Fetches an extensible link from the server and launches it, reporting progress to an optional
 * listener. runExtensibilityLinkService chooses the encounter or the patient endpoint from the
 * runtime type of the patient context. It adds the stored identifiers as request parameters and
 * registers this object for both success and error. The response is then routed by launch type: an
 * external app is started through an intent, an internal web page is handed to the listener with
 * its allowed hosts, and an external web page opens in a browser. When a screen reader is on, an
 * external web page first goes through a confirmation dialog whose Yes callback also comes back
 * here.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.extensibility.interfaces.GeneratedExtensibilityWebServiceAPI;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.extensibility.models.SmartStyleModel;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Class that handles interacting with the web service and launch logic
 */

public class ExtensibilityLaunchManager implements IExtensibilityWebServiceListener, ExternalJumpDialogFragment.Listener {

    /**
     * Constructor arguments are kept as given and read only when the request is built or the
     * result is launched. _context is used only to build the external-app intent, and
     * _parentActivity is used for starting activities and showing the dialog.
     */
    private final Context _context;
    private final FragmentActivity _parentActivity;
    private final PatientContext _patientContext;
    private final String _fdiID;
    private final Boolean _fdiIDEncrypted;
    private final String _documentID;
    private final String _ltkID;
    private final String _ltkInst;
    private final SmartStyleModel _smartStyle;

    /**
     * This listener is optional, and every notice and every internal launch is skipped while it is
     * null. Set it before calling runExtensibilityLinkService, or the started notice is lost.
     */
    private IOnExtensibilityActionListener _extensibilityActionListener = null;

    /**
     * These are internal events, and notifyListener maps each one onto its own listener callback.
     */
    private enum ExtensibilityAction {
        WEB_SERVICE_STARTED,
        WEB_SERVICE_COMPLETE,
        LAUNCH_FAILURE
    }

    public ExtensibilityLaunchManager(Context context, FragmentActivity activity, PatientContext patientContext, String fdiID, Boolean fdiIDEncrypted, String documentID, String ltkID, String ltkInst, SmartStyleModel smartStyle) {
        _context = context;
        _parentActivity = activity;
        _patientContext = patientContext;
        _fdiID = fdiID;
        _fdiIDEncrypted = fdiIDEncrypted;
        _documentID = documentID;
        _ltkID = ltkID;
        _ltkInst = ltkInst;
        _smartStyle = smartStyle;
    }

    public void setExtensibilityActionListener(IOnExtensibilityActionListener actionListener) { _extensibilityActionListener = actionListener; }

    /**
     * Starts the request; the result comes back through onWebServiceComplete or onWebServiceError.
     * The started notice is sent first, so a caller can show progress even when building the
     * request throws.
     */
    public void runExtensibilityLinkService(){
        notifyListener(ExtensibilityAction.WEB_SERVICE_STARTED);

        try {
            IWebService<GetExtensibleLinkResponse> webService;
            //Determines whether we are using the patient context endpoint (either don't have a valid encounter to pass in the service call or the FDI ID could be tied to non-encounter data)
            if (_patientContext instanceof EncounterContext) {
                // Only an EncounterContext takes the encounter endpoint. Any other context,
                // including null, goes to the patient endpoint in the else branch.
                EncounterContext encounterContext = (EncounterContext) _patientContext;
                webService = GeneratedExtensibilityWebServiceAPI.getApi().getExtensibleLinkEncounterContext(encounterContext);

                // The endpoint is already fixed by the context type. The current encounter's
                // identifiers are added only when the context actually holds an encounter.
                IPEEncounter nowEncounter = encounterContext.getEncounter();
                if (nowEncounter != null) {
                    webService.addParameter("NowEncounterCSN", nowEncounter.getIdentifier())
                            .addParameter("NowEncounterUCI", nowEncounter.getUniversalIdentifier());
                }
            } else {
                webService = GeneratedExtensibilityWebServiceAPI.getApi()
                        .getExtensibleLinkPatientContext(_patientContext);
            }

            // These parameters are shared by both endpoints. The type and server-unique fields are
            // always sent empty, and the style model is passed as an object to the JSON request
            // processor that the API sets.
            webService.addParameter("fdiID", _fdiID)
                    .addParameter("fdiIDType", "")
                    .addParameter("serverUniqueID", "")
                    .addParameter("FDIIDEncrypted", _fdiIDEncrypted)
                    .addParameter("DocumentID", _documentID)
                    .addParameter("SmartStyleModel", _smartStyle);

            // The ltk values are optional: a null or blank value is left out rather than sent
            // empty.
            if(!StringUtils.isNullOrWhiteSpace(_ltkID)){
                webService.addParameter("ltkID", _ltkID);
            }

            if(!StringUtils.isNullOrWhiteSpace(_ltkInst)){
                webService.addParameter("ltkInst", _ltkInst);
            }

            // Registers this object for both outcomes before starting, so the completion and error
            // callbacks below receive the result.
            webService.setCompleteListener(this).setErrorListener(this).run();
        } catch (Exception e) {
            // Any exception raised while building or starting the request takes the same path as a
            // server error: a complete notice followed by a launch failure.
            onWebServiceError(null);
        }
    }

    @Override
    public void onWebServiceComplete(GetExtensibleLinkResponse response) {
        // Complete is reported before any launch attempt, so the caller can dismiss its progress
        // display. A null response then counts as a launch failure.
        notifyListener(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        if(response == null){
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }

        // Any launch type other than the three handled here reports a launch failure.
        switch (response.launchType()) {
            case APP_EXTERNAL: {
                String url = response.getUrl();

                // An app link falls back to the store URL when no direct URL is given. For
                // example, a blank url with a store URL set builds the intent from the store URL.
                if(StringUtils.isNullOrWhiteSpace(url)){
                    url = response.getAppStoreUrl();
                }

                // A null intent from getExternalAppIntent is reported as a failure by
                // tryStartExternalApp.
                tryStartExternalApp(IntentUtil.getExternalAppIntent(_context, url));
                break;
            }
            case WEB_INTERNAL: {
                // Internal pages are not opened here. The listener performs the launch, limited to
                // the hosts the server returned.
                handleInternalUrl(response.getUrl(), response.getAllowedHosts());
                break;
            }
            case WEB_EXTERNAL: {
                handleExternalUrl(response.getUrl());
                break;
            }
            default: {
                notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
            }
        }
    }

    /**
     * This receives null from the catch block in runExtensibilityLinkService; the exception is
     * never inspected.
     */
    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        notifyListener(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
    }

    /**
     * Reports failure when no intent could be built or when no installed activity can handle it. A
     * successful start sends no further notice.
     */
    private void tryStartExternalApp(Intent intent) {
        if (intent != null) {
            try {
                _parentActivity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
            }
        } else {
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
        }
    }

    /**
     * With no parent activity, nothing happens and no notice is sent. With a screen reader on, the
     * user is asked before leaving the app; otherwise the browser opens at once.
     */
    private void handleExternalUrl(String url) {
        if (_parentActivity == null) {
            return;
        }
        if (AccessibilityUtil.isTalkBackEnabled(_parentActivity)) {
            ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, Uri.parse(url), null);
            dialog.setListener(this);
            dialog.show(_parentActivity.getSupportFragmentManager(), null);
        } else {
            Intent intent = IntentUtil.getExternalBrowserIntent(Uri.parse(url));
            _parentActivity.startActivity(intent);
        }
    }

    /**
     * With no listener set, the URL is dropped and no failure notice is sent.
     */
    private void handleInternalUrl(String url, ArrayList<String> allowedHosts) {
        if(_extensibilityActionListener != null) {
            _extensibilityActionListener.performInternalLaunch(url, allowedHosts);
        }
    }

    /**
     * Called by the dialog shown in handleExternalUrl. The action and download arguments are
     * ignored, and the URL always goes to the external browser.
     */
    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri url, FileDownloadArgs fileDownloadArgs) {
        Intent intent = IntentUtil.getExternalBrowserIntent(url);
        if (_parentActivity != null) {
            _parentActivity.startActivity(intent);
        }
    }

    @Override
    public void onNoClicked(Uri url) {
        // nothing to do here.
    }

    /**
     * Each enum constant has a case, so every action reaches exactly one callback when a listener
     * is set.
     */
    private void notifyListener(ExtensibilityAction action){
        if(_extensibilityActionListener != null) {
            switch (action) {
                case WEB_SERVICE_STARTED: {
                   _extensibilityActionListener.onExtensibilityWebServiceStarted();
                    break;
                }

                case WEB_SERVICE_COMPLETE: {
                    _extensibilityActionListener.onExtensibilityWebServiceComplete();
                    break;
                }

                case LAUNCH_FAILURE: {
                    _extensibilityActionListener.onLaunchFailure();
                    break;
                }
            }
        }
    }
}
