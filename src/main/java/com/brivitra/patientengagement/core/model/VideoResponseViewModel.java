package com.brivitra.patientengagement.core.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;

/**
 * Loads how-to videos, and tells the server when the user has watched a video or set it aside.
 */
public class VideoResponseViewModel extends ViewModel {
    /** The platform the server picks the video's format for. */
    static final String PLATFORM = "Android";

    /**
     * @return the video of the given name; its value stays null when the video cannot be loaded
     */
    public LiveData<VideoResponse> loadVideoLink(UserContext userContext, String videoName) {
        MutableLiveData<VideoResponse> video = new MutableLiveData<>();
        GeneratedVideoWebServiceAPI.getApi().getVideoLink(userContext, PLATFORM, videoName)
                .setCompleteListener(video::setValue)
                .setErrorListener(exception -> video.setValue(null))
                .run();
        return video;
    }

    /**
     * Tells the server that the signed-in user has seen the video, so it is shown collapsed.
     */
    public static void setVideoHandled(String videoName) {
        UserContext userContext = currentUserContext();
        if (userContext != null) {
            GeneratedVideoWebServiceAPI.getApi().setVideoHandled(userContext, PLATFORM, videoName).run();
        }
    }

    /**
     * Tells the server that the signed-in user watched the video.
     */
    public static void logVideoView(String videoName) {
        UserContext userContext = currentUserContext();
        if (userContext != null) {
            GeneratedVideoWebServiceAPI.getApi().logVideoView(userContext, PLATFORM, videoName).run();
        }
    }

    private static UserContext currentUserContext() {
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        if (applicationApi == null) {
            return null;
        }
        UserContext patientContext = applicationApi.getCurrentPatientContext();
        return patientContext != null ? patientContext : applicationApi.getCurrentUserContext();
    }
}
