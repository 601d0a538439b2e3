package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

/**
 * An {@link IComponentAPI} for the popup about linked organizations whose data could not be loaded.
 */
public interface IH2GOrgPopupComponentAPI extends IComponentAPI {

    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> failedOrganizations, String title, boolean dedupDataSource);
}
