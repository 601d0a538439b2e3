package com.brivitra.patientengagement.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * B32: the linked organizations a feature's data comes from, each with its status, as the server
 * describes them.
 */
@RunWith(RobolectricTestRunner.class)
public class H2GDataSourceTest {
    private static final String ORGS = "[{\"OrganizationID\":\"1002\",\"OrganizationName\":\"Lakeside Clinics\",\"LinkStatus\":1000,\"OrganizationLinkType\":2},"
            + "{\"OrganizationID\":\"1003\",\"OrganizationName\":\"Hilltop Hospital\",\"LinkStatus\":1,\"OrganizationLinkType\":1}]";

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void eachSourceShowsItsStatus() {
        assertEquals(List.of("Your account at Lakeside Clinics is inactive.", "We couldn't connect to Hilltop Hospital."),
                shownSources(H2GDataSourceFragment.newInstance(organizations(), "Missing data")));
        // Merged records: a source with a refresh date shows it, another is up to date.
        assertEquals(List.of("Lakeside Clinics\n" + activity.getString(R.string.wp_community_organization_out_of_date_missing), "Hilltop Hospital\nUp to date"),
                shownSources(H2GDataSourceFragment.newInstance(organizations(), "Sources", true)));
    }

    private static ArrayList<PEOrganizationInfo> organizations() {
        ArrayList<PEOrganizationInfo> list = new ArrayList<>();
        for (PEOrganizationInfo org : new Gson().fromJson(ORGS, PEOrganizationInfo[].class)) {
            list.add(org);
        }
        return list;
    }

    private List<String> shownSources(H2GDataSourceFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.wp_community_datasource_listroot);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.wp_community_datasource_name)).getText().toString());
        }
        dialog.dismiss();
        return names;
    }
}
