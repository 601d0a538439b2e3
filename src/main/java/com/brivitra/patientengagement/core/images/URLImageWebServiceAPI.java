package com.brivitra.patientengagement.core.images;

import android.util.Size;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;

/**
 * Downloads images from their URL.
 */
public class URLImageWebServiceAPI {
    private static URLImageWebServiceAPI _instance;

    public static URLImageWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new URLImageWebServiceAPI();
        }
        return _instance;
    }

    /**
     * @param maxSize the size to decode the image within, or null to decode it as it is
     * @return an unstarted GET of the image
     */
    public WebService<BitmapUtil.DecodedBitmap> getURLPhoto(String url, Size maxSize) {
        WebService<BitmapUtil.DecodedBitmap> webService = new WebService<>(true);
        webService.setUrl(url);
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        webService.setRequestProcessor(new GetRequestProcessor());
        webService.setResponseProcessor(new ImageResponseProcessor(maxSize));
        return webService;
    }
}
