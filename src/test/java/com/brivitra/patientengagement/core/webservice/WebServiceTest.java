/*
 * Checks that a failed WebService call reaches its error listener with an exception type that
 * matches how it failed. Each test builds a service from a URL, a request processor and a JSON
 * response processor. failureOf then runs the service and returns the first
 * WebServiceFailedException the listener receives.
 */
package com.brivitra.patientengagement.core.webservice;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import portalserver.PortalServer;

/**
 * The web service layer: each kind of failure reaches the error listener as its type (a call
 * carrying the session and its parameters is what every feature's test goes through).
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Test
    public void aMissingServiceIsAServerError() {
        WebService<EmptyResponse> service = new WebService<>(true);
        // The path names a service the PortalServer does not serve, so the request gets an answer,
        // but an error one.
        service.setUrl(PortalServer.shared().apiUrl("1001") + "/NoSuchService");
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class));

        WebServiceFailedException failure = failureOf(service);

        assertEquals(WebServiceExceptionType.WebServerError, failure.getType());
        // The server did answer, so the failure still holds the connection the answer came over.
        assertNotNull(failure.getConnection());
    }

    @Test
    public void anUnreachableServerIsAConnectionError() {
        WebService<EmptyResponse> service = new WebService<>(true);
        // Nothing is expected to listen on port 1 of the loopback address, so the connection
        // itself fails; the asserts below expect this as a client connection error wrapping an
        // IOException.
        service.setUrl("http://127.0.0.1:1/api/Nothing");
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class));

        WebServiceFailedException failure = failureOf(service);

        assertEquals(WebServiceExceptionType.WebClientConnectionError, failure.getType());
        assertTrue(failure.getSourceException() instanceof IOException);
    }

    private static WebServiceFailedException failureOf(WebService<EmptyResponse> service) {
        // The holder lets the method reference fill in the failure and the wait below read it, and
        // a write from another thread stays visible.
        AtomicReference<WebServiceFailedException> failure = new AtomicReference<>();
        // setErrorListener returns the service, so run is chained; the listener is set before run
        // so no failure is missed.
        service.setErrorListener(failure::set).run();
        awaitOnMain(() -> failure.get() != null);
        return failure.get();
    }
}
