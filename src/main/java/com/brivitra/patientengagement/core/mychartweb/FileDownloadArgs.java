/*
 * Captures what a WebView's download callback reports for a file: its address, user agent, content
 * disposition, MIME type and length. This lets the file's details travel in a Parcel and later
 * become a DownloadManager request. getDownloadRequest builds that request from the stored fields
 * plus the cookies held at the moment it is called.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * A file a web page offers for download, as the WebView reported it.
 */
public class FileDownloadArgs implements Parcelable {
    private final Uri _downloadUri;
    private final String _userAgent;
    private final String _contentDisposition;
    private final String _mimeType;
    private final long _contentLength;

    public FileDownloadArgs(Uri downloadUri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        _downloadUri = downloadUri;
        _userAgent = userAgent;
        _contentDisposition = contentDisposition;
        _mimeType = mimeType;
        _contentLength = contentLength;
    }

    protected FileDownloadArgs(Parcel in) {
        _downloadUri = in.readParcelable(Uri.class.getClassLoader());
        _userAgent = in.readString();
        _contentDisposition = in.readString();
        _mimeType = in.readString();
        _contentLength = in.readLong();
    }

    /**
     * A request for the system download manager that fetches the file with the page's cookies and user agent
     * into the Downloads folder, described with the organization's name.
     */
    @NonNull
    public DownloadManager.Request getDownloadRequest(@NonNull Context context, @Nullable OrganizationContext organizationContext) {
        // URLUtil.guessFileName takes the name from the Content-Disposition header if it can,
        // otherwise from the URL path, and adds an extension from the MIME type. The same name is
        // used as the title and as the file name in Downloads.
        String fileName = URLUtil.guessFileName(_downloadUri.toString(), _contentDisposition, _mimeType);
        DownloadManager.Request request = new DownloadManager.Request(_downloadUri);
        // Cookies are read from the WebView cookie store when this is called, so the download
        // manager, which makes its own HTTP request, sends the session cookies the page had. No
        // header is added when the store has no cookie for this URL.
        String cookies = CookieManager.getInstance().getCookie(_downloadUri.toString());
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        if (_userAgent != null) {
            request.addRequestHeader("User-Agent", _userAgent);
        }
        request.setMimeType(_mimeType);
        request.setTitle(fileName);
        // The description is set only when the context and its organization are both present;
        // otherwise no description is set.
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            request.setDescription(organizationContext.getOrganization().getMyChartBrandName());
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        return request;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them: URI, user agent,
     * disposition, MIME type, length.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(_downloadUri, flags);
        dest.writeString(_userAgent);
        dest.writeString(_contentDisposition);
        dest.writeString(_mimeType);
        dest.writeLong(_contentLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileDownloadArgs> CREATOR = new Creator<FileDownloadArgs>() {
        @Override
        public FileDownloadArgs createFromParcel(Parcel in) {
            return new FileDownloadArgs(in);
        }

        @Override
        public FileDownloadArgs[] newArray(int size) {
            return new FileDownloadArgs[size];
        }
    };
}
