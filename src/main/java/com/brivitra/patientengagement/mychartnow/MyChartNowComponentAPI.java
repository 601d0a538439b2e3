/*
 * Implements the hub's component API and keeps two pieces of in-memory state: encounter info
 * cached per patient identifier, and the identifiers of patients whose hub was already shown.
 * loadNowInfo serves the cache unless a refresh is asked for. Otherwise it runs the GetNowInfo
 * service from MyChartNowServices and stores a non-null result, and getNowInfo always refreshes.
 * The shown-flag methods key on the application's current patient, while the cache keys on the
 * patient of the context passed in. Badge changes go out as a local broadcast with
 * ACTION_BADGE_INVALIDATED.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFullscreenFragment;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MyChartNow, the hub of a hospital stay or emergency visit: the screen, the encounter in progress
 * (loaded from the server and kept per patient), and whether it was already shown.
 */
public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {

    /**
     * Action of the local broadcast sent by invalidateFeatureBadge. It is package-visible so that
     * code in this package can match on it.
     */
    static final String ACTION_BADGE_INVALIDATED = "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED";

    /**
     * Encounter info by patient identifier. It is filled only by successful loads, and no method
     * here removes entries.
     */
    private final Map<String, NowInfo> nowInfoByPatient = new HashMap<>();
    /**
     * Identifiers of patients whose hub was shown. setMyChartNowHasShownForCurrPatient keeps each
     * identifier at most once.
     */
    private final List<String> shownForPatients = new ArrayList<>();
    @Nullable
    private String onboardingUrl;

    @Override
    public Fragment getMyChartNowFullscreenFragment(PatientContext patientContext, String activityTitle, boolean showHeader) {
        return MyChartNowFullscreenFragment.newInstance(patientContext, "", showHeader);
    }

    @Override
    public List<String> getMyChartNowAvailableContexts() {
        // Collects every context ID except None, in declaration order, each in its string form.
        List<String> contexts = new ArrayList<>();
        for (NowContextID context : NowContextID.values()) {
            if (context != NowContextID.None) {
                contexts.add(NowContextID.getStringFromValue(context));
            }
        }
        return contexts;
    }

    /**
     * Returns the identifier of the application's current patient. If there is no application API,
     * no current context or no patient, it returns an empty string, so all of those cases share
     * one key.
     */
    private static String currentPatientKey() {
        IApplicationComponentAPI app = ComponentAPIGlobalsKt.getApplicationApi();
        PatientContext patientContext = app != null ? app.getCurrentPatientContext() : null;
        return patientContext != null && patientContext.getPatient() != null ? patientContext.getPatient().getIdentifier() : "";
    }

    @Override
    public boolean getMyChartNowHasShownForCurrPatient() {
        return shownForPatients.contains(currentPatientKey());
    }

    @Override
    public void setMyChartNowHasShownForCurrPatient(boolean hasShown) {
        String key = currentPatientKey();
        // Removing before adding keeps one entry per patient. Setting true twice leaves a single
        // copy, and setting false removes it.
        shownForPatients.remove(key);
        if (hasShown) {
            shownForPatients.add(key);
        }
    }

    /**
     * Forgets for whom the screen was shown, as the session ends.
     */
    public void clearShown() {
        shownForPatients.clear();
    }

    @Override
    public String getMyChartNowOnboardingURL() {
        return onboardingUrl;
    }

    @Override
    public void setMyChartNowOnboardingURL(String url) {
        onboardingUrl = url;
    }

    /**
     * Tells the encounter's MyChartNow screen that a feature's badge is out of date.
     */
    @Override
    public void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String featureKey) {
        // The extras carry the feature key and the encounter context under fixed names, and a
        // receiver must use the same names to read them.
        Intent intent = new Intent(ACTION_BADGE_INVALIDATED);
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY", featureKey);
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT", encounterContext);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    @Override
    public ArrayList<?> getListOfProblems(IPEEncounter encounter) {
        // Only a NowEncounter yields problem names. Any other encounter, or null, gives an empty
        // list rather than null.
        ArrayList<String> names = new ArrayList<>();
        if (encounter instanceof NowEncounter) {
            for (EncounterReason problem : ((NowEncounter) encounter).getProblems()) {
                names.add(problem.getName());
            }
        }
        return names;
    }

    /**
     * Whether the patient is in an encounter MyChartNow can show.
     */
    public boolean canGetNowInfo(@Nullable PatientContext patientContext) {
        return patientContext != null && patientContext.getPatient() != null
                && !StringUtils.isNullOrWhiteSpace(patientContext.getPatient().getNowContextId());
    }

    /**
     * The patient's encounter in progress: the one loaded before unless a fresh one is asked for.
     */
    public void loadNowInfo(boolean refresh, PatientContext patientContext, OnWebServiceCompleteListener<NowInfo> listener,
                            OnWebServiceErrorListener errorListener) {
        // The key comes from the given context and is taken before the request. A result is
        // therefore cached for the patient it was requested for, whoever is current when it
        // arrives.
        String key = patientContext.getPatient() != null ? patientContext.getPatient().getIdentifier() : "";
        NowInfo cached = nowInfoByPatient.get(key);
        // A cached value is delivered at once, within this call, and no request is made.
        if (!refresh && cached != null) {
            listener.onWebServiceComplete(cached);
            return;
        }
        MyChartNowServices.getInstance().getNowInfo(patientContext)
                .setCompleteListener(nowInfo -> {
                    // A null body is reported as an error with no detail and is not cached.
                    if (nowInfo == null) {
                        errorListener.onWebServiceError(null);
                        return;
                    }
                    nowInfoByPatient.put(key, nowInfo);
                    listener.onWebServiceComplete(nowInfo);
                })
                .setErrorListener(errorListener)
                .run();
    }

    /**
     * Loads the patient's encounter in progress afresh.
     */
    public void getNowInfo(PatientContext patientContext, OnWebServiceCompleteListener<NowInfo> listener, OnWebServiceErrorListener errorListener) {
        loadNowInfo(true, patientContext, listener, errorListener);
    }
}
