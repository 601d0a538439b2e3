package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app-wide server addresses, used when a call has no signed-in user whose own address applies.
 * The part that picks the server sets them.
 */
public class UrlProvider {
    private static final UrlProvider _instance = new UrlProvider();

    private final Map<UrlType, String> _urls = new EnumMap<>(UrlType.class);

    private UrlProvider() {
    }

    public static UrlProvider getInstance() {
        return _instance;
    }

    /**
     * @return the address set for the type, or "" when none is set
     */
    public synchronized String getUrlString(UrlType urlType) {
        String url = _urls.get(urlType);
        return url != null ? url : "";
    }

    public synchronized void setUrlString(UrlType urlType, String url) {
        if (url == null) {
            _urls.remove(urlType);
        } else {
            _urls.put(urlType, url);
        }
    }
}
