package com.brivitra.patientengagement.core.session;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.general.MyChartSession;
import portalserver.PortalServer;

/**
 * The rules of the session contexts, over the session of lee, signed in through MyChartLogin (the
 * hub of lee's stay, which opens by itself, registers the stay's encounter): a context that
 * travels in a bundle is found again while its people are signed in, an encounter's context exists
 * only for an encounter registered for the patient, and after sign-out a context comes back empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ContextProviderTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    private static <T> T throughParcel(String key, android.os.Parcelable value, Class<T> type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, value);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(type.getClassLoader());
        parcel.recycle();
        return read.getParcelable(key, type);
    }

    @Test
    public void contextsInABundleAreFoundAgainOnlyWhileTheirPeopleAndEncountersAreRegistered() {
        PortalServer.shared().reset();
        AppUser.next(AppUser.signInToHome("lee", "Quiet-River-7"));
        PatientContext patient = MyChartSession.getCurrentPatientContext();
        String organization = patient.getOrganization().getIdentifier();
        String user = patient.getUser().getIdentifier();
        String lee = patient.getPatient().getIdentifier();
        UserContext[] bedside = new UserContext[1];
        awaitOnMain(() -> (bedside[0] = ContextProvider.get().findContext(organization, user, lee, "CSN-7001")) != null);

        PatientContext read = throughParcel("patient", patient, PatientContext.class);
        assertSame(patient.getUser(), read.getUser());
        assertSame(patient.getPatient(), read.getPatient());
        assertTrue(read.isSamePatient(patient));
        assertFalse(read.isPatientProxy());
        BedsideContext stay = (BedsideContext) bedside[0];
        assertTrue(stay.isSameEncounter(throughParcel("bedside", stay, BedsideContext.class)));
        assertNull(ContextProvider.get().findContext(organization, user, lee, "CSN-0000"));

        AppUser.signOut();
        read = throughParcel("patient", patient, PatientContext.class);
        assertNull(read.getUser());
        assertNull(read.getPatient());
        assertNull(ContextProvider.get().getContext());
    }
}
