package com.brivitra.patientengagement.core.webservice;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import portalserver.PortalRequest;

/**
 * The web service layer: a call carries the user's session and parameters to the server at the
 * address the session gives, and each kind of failure reaches the error listener as its type.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Test
    public void aCallCarriesTheSessionAndItsParametersAndParsesTheAnswer() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");

        AtomicReference<VideoResponse> video = new AtomicReference<>();
        GeneratedVideoWebServiceAPI.getApi().getVideoLink(portal.patientContext, "Android", "VideoVisitHowToMobile")
                .setCompleteListener(video::set)
                .run();
        awaitOnMain(() -> video.get() != null);

        assertEquals("https://videos.example/video-visit-how-to.mp4", video.get().getVideoURL());
        PortalRequest request = portal.server.requests().get(portal.server.requests().size() - 1);
        assertEquals("/1001/api_2020/0/GetVideoLink", request.path);
        assertEquals("MyChart pat:" + portal.session.ticket + ":0", request.header("Authorization"));
        assertEquals("harborvalley", request.header("X-Epic-WebsiteName"));
        assertEquals("VideoVisitHowToMobile", request.param("Name"));
    }

    @Test
    public void aMissingServiceIsAServerError() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        WebService<EmptyResponse> service = new WebService<>(true);
        service.setUrl(portal.server.apiUrl("1001") + "/NoSuchService");
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class));

        WebServiceFailedException failure = failureOf(service);

        assertEquals(WebServiceExceptionType.WebServerError, failure.getType());
        assertNotNull(failure.getConnection());
    }

    @Test
    public void anUnreachableServerIsAConnectionError() {
        WebService<EmptyResponse> service = new WebService<>(true);
        service.setUrl("http://127.0.0.1:1/api/Nothing");
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class));

        WebServiceFailedException failure = failureOf(service);

        assertEquals(WebServiceExceptionType.WebClientConnectionError, failure.getType());
        assertTrue(failure.getSourceException() instanceof IOException);
    }

    private static WebServiceFailedException failureOf(WebService<EmptyResponse> service) {
        AtomicReference<WebServiceFailedException> failure = new AtomicReference<>();
        service.setErrorListener(failure::set).run();
        awaitOnMain(() -> failure.get() != null);
        return failure.get();
    }
}
