/*
 * Keeps the PDF file for the fragment across configuration changes in a LiveData, where null means
 * failure. setUri maps a file Uri straight to a File, starts a background download for http or
 * https, and posts null for any other scheme. The download writes the response into a temp file in
 * the cache directory and posts it only if it is still the active download; otherwise its file is
 * deleted. onCleared cancels a running download and deletes the current file.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//Holds the PDF file so it is kept across configuration changes.
public class PdfViewModel extends ViewModel {

    /**
     * This is the last Uri accepted, compared in setUri to skip repeated calls with the same Uri.
     */
    private Uri _fileUri;
    /**
     * This is the running download, or null; onPostExecute compares itself to it to discard
     * superseded results.
     */
    private PdfDownload _activeDownload;
    /**
     * Observers receive the ready File, or null for any failure.
     */
    private MutableLiveData<File> _pdfFile = new MutableLiveData<>();

    @Override
    protected void onCleared() {
        super.onCleared();
        if(_activeDownload != null){
            // Cancelling routes the task to onCancelled instead of onPostExecute, which deletes
            // any file it produced.
            _activeDownload.cancel(true);
            _activeDownload = null;
        }
        // Whatever file is current is deleted, whether it was downloaded, copied from bytes or
        // passed in as a file Uri.
        deleteFile();
    }

    void setUri(Uri fileUri, Context context){
        //If we got bad news on a download, forget about it completely
        if(_pdfFile.getValue() != null && !_pdfFile.getValue().exists() && _activeDownload == null){
            _pdfFile.postValue(null);
            _fileUri = null;
        }

        if(fileUri == null){
            _fileUri = null;
            // Null is posted only if something was held, so an empty holder does not trigger a
            // failure callback.
            if(_pdfFile.getValue() != null) {
                _pdfFile.postValue(null);
            }
        }
        else if(!fileUri.equals(_fileUri)){
            _fileUri = fileUri;
            if(("file".equals(fileUri.getScheme()))
                    && fileUri.getPath() != null) {
                // The path is wrapped without checking that the file exists.
                File file = new File(fileUri.getPath());
                _pdfFile.postValue(file);
            } else if (("http".equals(fileUri.getScheme())
                    || "https".equals(fileUri.getScheme()))) {
                doAsyncDownload(fileUri, context);
            } else {
                // Any other scheme, such as content, is posted as null and so reported as a failed
                // download.
                _pdfFile.postValue(null);
            }
        }
    }

    MutableLiveData<File> getPdfFileHolder(){
        return _pdfFile;
    }

    //Delete the current PDF file.
    void deleteFile(){
        File pdf = _pdfFile.getValue();
        if(pdf != null && pdf.exists()){

            // The result of delete is ignored, and the holder keeps the File object.
            pdf.delete();
        }
    }

    static Uri byteStreamToTempFile(InputStream modelInputStream, File outputFolder){
        final int bufLen = 16 * 1024;
        byte[] buf = new byte[bufLen];
        Uri uri = null;
        File tempFile = null;
        BufferedOutputStream outputStream = null;
        try {
            // A null suffix gives a ".tmp" name starting with "PDF_" in the output folder.
            tempFile = File.createTempFile("PDF_", null, outputFolder);
            outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));

            int readLen;
            // Copies in 16 KiB chunks until read returns -1 at end of stream; the caller keeps
            // ownership of the input stream.
            while ((readLen = modelInputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, readLen);
            }
            outputStream.flush();
            uri = Uri.fromFile(tempFile);
        } catch (Exception e) {
            // On any failure the partial file is removed and a null Uri is returned.
            if(tempFile != null){
                tempFile.delete();
            }
        } finally {
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                }
            }
        }
        return uri;
    }

    private void doAsyncDownload(Uri fileUri, Context context){
        // The cache directory is resolved on the calling thread before the task runs.
        _activeDownload = new PdfDownload(this, FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE));
        try {
            URL url = new URL(fileUri.toString());
            _activeDownload.execute(url);
        } catch (MalformedURLException e) {
            // A malformed URL is reported at once as a null file.
            _activeDownload = null;
            _pdfFile.postValue(null);
        }
    }

    private static class PdfDownload extends AsyncTask<URL, Void, File>  {

        private File _cacheDirectory;
        private PdfViewModel _viewModel;

        PdfDownload(PdfViewModel viewModel, File cacheDirectory){
            _viewModel = viewModel;
            _cacheDirectory = cacheDirectory;
        }

        @Override
        protected File doInBackground(URL... urls) {
            if(urls.length == 0){
                return null;
            }
            URL url = urls[0];

            Uri fileUri = null;
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Cookies the app holds for the URL's domain are sent with the request.
                String cookie = WebUtil.getCookiesForDomain(WebUtil.getDomainFromUrl(url.toString()));
                urlConnection.setRequestProperty("Cookie", cookie);
                urlConnection.connect();
                // An IOException here, including from getInputStream on an error response, leaves
                // fileUri null, so null is returned.
                fileUri = byteStreamToTempFile(urlConnection.getInputStream(), _cacheDirectory);
            } catch (IOException e) {
                // If we can't download the PDF, return null and let onError handle it
            } finally {
                if(urlConnection != null) {
                    try {
                        // The input stream is fetched again only to close it; an exception from
                        // that is ignored before disconnecting.
                        urlConnection.getInputStream().close();
                    } catch (IOException ioe) {}
                    urlConnection.disconnect();
                }
            }

            if(fileUri != null && fileUri.getPath() != null) {
                return new File(fileUri.getPath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(File pdfFile){
            // Only the current download posts its result; a superseded task deletes its own file.
            if(_viewModel != null && _viewModel._activeDownload == this){
                _viewModel._activeDownload = null;
                _viewModel.getPdfFileHolder().postValue(pdfFile);
            } else if(pdfFile != null){
                pdfFile.delete();
            }
        }

        @Override
        protected void onCancelled(File pdfFile){
            // A file written by a cancelled task is deleted.
            if(pdfFile != null){
                pdfFile.delete();
            }
        }
    }
}
