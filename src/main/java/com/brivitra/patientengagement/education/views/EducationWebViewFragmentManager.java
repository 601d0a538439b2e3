package com.brivitra.patientengagement.education.views;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * Manages the page of an education point in a book. The page's response buttons answer with an
 * epichttp://educationpoint link that carries the point's IED id and the chosen PointStatus code
 * (the page gets both from the book); that answer goes to the book as a local status update
 * broadcast instead of opening the point again. Other links are handled as usual.
 */
public class EducationWebViewFragmentManager extends MyChartWebViewFragmentManager {

    @Override
    public void onEpicHttpRequest(@NonNull MyChartWebViewFragment fragment, @NonNull IDeepLink deepLink, @Nullable PEOrganizationInfo externalOrgInfo) {
        Uri uri = Uri.parse(deepLink.getUrl());
        String status = uri.getQueryParameter("PointStatus");
        if (fragment.getContext() == null || status == null || !DeepLinkFeatureIdentifier.EDUCATION_POINT.getFeatureString().equalsIgnoreCase(uri.getHost())) {
            super.onEpicHttpRequest(fragment, deepLink, externalOrgInfo);
            return;
        }
        Intent update = new Intent("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE");
        update.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", Integer.parseInt(status));
        update.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_IED_ID", uri.getQueryParameter("iedID"));
        BroadcastManager.sendLocalBroadcast(fragment.getContext(), update);
    }
}
