package com.brivitra.patientengagement.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.brivitra.patientengagement.core.SignedInPortal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The rules of the session contexts: a context that travels in a bundle is found again among the
 * signed-in users, and an encounter's context exists only for an encounter registered for the
 * patient.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextProviderTest {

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
    public void aPatientContextInABundleIsFoundAgainAmongTheSignedInUsers() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");

        PatientContext read = throughParcel("patient", portal.patientContext, PatientContext.class);

        assertSame(portal.user, read.getUser());
        assertSame(portal.patient, read.getPatient());
        assertTrue(read.isSamePatient(portal.patientContext));
        assertFalse(read.isPatientProxy());
    }

    @Test
    public void aContextOfSomeoneNoLongerSignedInComesBackEmpty() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        PatientContext context = portal.patientContext;
        ContextProvider.get().updateUsers(null, null);

        PatientContext read = throughParcel("patient", context, PatientContext.class);

        assertNull(read.getUser());
        assertNull(read.getPatient());
        assertNull(ContextProvider.get().getContext());
    }

    @Test
    public void anEncounterHasABedsideContextOnlyOnceItIsRegistered() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        IPEEncounter stay = new IPEEncounter() {
            @Override
            public String getIdentifier() {
                return "CSN-77";
            }

            @Override
            public String getUniversalIdentifier() {
                return "UCI-77";
            }

            @Override
            public String getNowContext() {
                return "1";
            }
        };

        assertNull(ContextProvider.get().getContext(portal.organization, portal.user, portal.patient, stay));

        ContextProvider.get().updateEncounters(portal.organization, portal.user, portal.patient, Collections.singletonList(stay));
        BedsideContext bedside = ContextProvider.get().getContext(portal.organization, portal.user, portal.patient, stay);

        assertNotNull(bedside);
        assertEquals("CSN-77", bedside.getEncounter().getIdentifier());
        assertTrue(bedside.isSameEncounter(throughParcel("bedside", bedside, BedsideContext.class)));
    }
}
