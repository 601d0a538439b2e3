package com.brivitra.patientengagement.core.utilities;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import portalserver.CoreBaseEndpoints;

/**
 * B33: audit and feature-use logging reach the organization's server for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditLoggingTest {

    @Test
    public void featureUseIsCountedAtTheServerForThePatient() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        int metric = AuditUtil.FeatureTrackingMetric.MOBILE_PRINT.getValue();
        int before = CoreBaseEndpoints.current().featureUseCount("A1001", metric, "A1001");

        AtomicBoolean answered = new AtomicBoolean();
        GeneratedAuditWebServiceAPI.getApi()
                .logFeatureUse(portal.patientContext, metric, Collections.singletonList(
                        new AuditUtil.SummaryLevelTargetAndCount(AuditUtil.SummaryLevelTargetAndCount.SUMMARY_LEVEL_PATIENT, "A1001", 1)))
                .setCompleteListener(response -> answered.set(true))
                .run();
        awaitOnMain(answered::get);

        assertEquals(before + 1, CoreBaseEndpoints.current().featureUseCount("A1001", metric, "A1001"));
    }

    @Test
    public void eventLogEntriesReachTheUsersAuditTrail() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        int before = CoreBaseEndpoints.current().auditTrail("A1001").size();

        AtomicBoolean answered = new AtomicBoolean();
        GeneratedAuditWebServiceAPI.getApi()
                .logE1MAudits(portal.userContext, Collections.singletonList(AuditUtil.createEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER)))
                .setCompleteListener(response -> answered.set(true))
                .run();
        awaitOnMain(answered::get);

        assertEquals(before + 1, CoreBaseEndpoints.current().auditTrail("A1001").size());
        assertEquals(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER.getValue(),
                CoreBaseEndpoints.current().auditTrail("A1001").get(before).entryType);
    }

    @Test
    public void anEndedSessionsAuditIsRefusedAndNotRecorded() {
        SignedInPortal portal = new SignedInPortal("1001", "lee");
        portal.server.data().endSession(portal.session);

        AtomicReference<WebServiceFailedException> failure = new AtomicReference<>();
        AtomicBoolean completed = new AtomicBoolean();
        GeneratedAuditWebServiceAPI.getApi()
                .logE1MAudits(portal.userContext, Collections.singletonList(AuditUtil.createEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER)))
                .setCompleteListener(response -> completed.set(true))
                .setErrorListener(failure::set)
                .run();
        awaitOnMain(() -> failure.get() != null || completed.get());

        assertEquals(WebServiceExceptionType.WebServerError, failure.get().getType());
        assertEquals(0, CoreBaseEndpoints.current().auditTrail("A1002").size());
    }
}
