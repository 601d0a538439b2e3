package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Contract implemented by GeneratedVideoWebServiceAPI: the how-to video services. Each call returns
 * an unstarted web service.
 */
public interface IVideoWebServiceAPI {
    IWebService<VideoResponse> getVideoLink(UserContext userContext, String platform, String name);

    IWebService<VideoResponse> logVideoView(UserContext userContext, String platform, String name);

    IWebService<VideoResponse> setVideoHandled(UserContext userContext, String platform, String name);
}
