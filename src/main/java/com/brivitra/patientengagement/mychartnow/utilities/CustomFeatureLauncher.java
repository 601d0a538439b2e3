package com.brivitra.patientengagement.mychartnow.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens an organization's custom feature from MyChartNow, for the encounter on screen: the feature
 * (by its identifier) opens as the custom feature deep link, with the encounter's identifiers. A
 * feature asked for before the encounter is known opens once it is.
 */
public final class CustomFeatureLauncher {

    @Nullable
    private static BedsideContext bedsideContext;
    @Nullable
    private static String pendingLaunchData;

    private CustomFeatureLauncher() {
    }

    /**
     * The encounter the custom features are opened for.
     */
    public static void configure(Context context, UserContext userContext, PatientContext patientContext, BedsideContext bedside) {
        bedsideContext = bedside;
    }

    /**
     * The encounter changed: the features open for the new one, and a feature that waited for
     * it opens now.
     */
    public static void launch(Context context, UserContext userContext, PatientContext patientContext, BedsideContext bedside) {
        configure(context, userContext, patientContext, bedside);
        if (pendingLaunchData != null && bedside.getPatient() != null) {
            String launchData = pendingLaunchData;
            pendingLaunchData = null;
            launch(context, bedside.getPatient(), launchData);
        }
    }

    public static void launch(Context context, IPEPatient patient, String launchData) {
        IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinks == null) {
            return;
        }
        BedsideContext encounter = bedsideContext;
        if (encounter == null || encounter.getEncounter() == null) {
            pendingLaunchData = launchData;
            return;
        }
        Map<String, String> query = new HashMap<>();
        query.put("androidid", launchData);
        query.put("nowencountercsn", encounter.getEncounter().getIdentifier());
        query.put("nowencounteruci", encounter.getEncounter().getUniversalIdentifier());
        String url = deepLinks.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.FDI, query).getUrl();
        Map<DeepLinkParam, Serializable> params = new HashMap<>();
        params.put(DeepLinkParam.WprId, patient.getIdentifier());
        deepLinks.execute(context, url, params, Collections.singleton(DeepLinkOption.SwitchPersonContext));
    }
}
