/*
 * Shows a PDF inside a host screen, whether it comes from a local file, a web link or a byte array
 * copied to a cache file. A factory stores the Uri, title and delete flag in the arguments.
 * onCreate hands the Uri to a view model and observes the file that the view model publishes. When
 * a file is available and the view exists, a child viewer fragment is added under a fixed tag, or
 * told to reload if it already exists. The viewer calls back on load, error and scroll, which
 * drives the spinner, optional deletion of the file, error dialogs and collapsing the host
 * toolbar.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * This fragment renders a PDF viewer with branded chrome.
 */
public class PdfFragment extends Fragment implements IComponentFragment, IOnPdfLoadListener, IOnPdfScrollChangeListener, Observer<File> {

    /**
     * These are argument bundle keys; the delete flag is read back only in onLoaded, once the
     * viewer has rendered the file.
     */
    private static final String KEY_PDF_URI = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_URI";
    private static final String KEY_TITLE = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_TITLE";
    private static final String KEY_DELETE_AFTER_DISPLAY = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_DELETE_AFTER_DISPLAY";
    /**
     * Finding the child viewer by this tag after recreation lets onFileReady reload the existing
     * viewer instead of adding another.
     */
    private static final String TAG_PDF_VIEWER = "com.brivitra.patientengagement.core.pdf.PdfFragment#TAG_PDF_VIEWER";

    /**
     * The spinner is shown while waiting for a file and hidden by onLoaded or onError.
     */
    private View _loadingView;
    /**
     * This is the argument Uri as text, or null when none was given; the download-failed dialog
     * offers to open it in a browser and is skipped when it is null.
     */
    private String _originalPdfLink;
    /**
     * This is the Uri most recently handed to the viewer, set only in onFileReady; the save-copy
     * dialog needs it because downloadPdf reads its path.
     */
    private Uri _fileUri;

    /**
     * Creates the fragment for a PDF given by a local file or a web link.
     *
     * @param fileUri Uri of the Pdf to show
     * @param title   Title window should take on
     * @return fragment
     */
    public static PdfFragment newInstance(Uri fileUri, String title, boolean shouldDeleteAfterDisplay) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable so the Uri survives fragment recreation along with the other
        // arguments.
        args.putParcelable(KEY_PDF_URI, fileUri);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_DELETE_AFTER_DISPLAY, shouldDeleteAfterDisplay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor that accepts a raw byte array stream to show.
     *
     * @return fragment
     */
    public static PdfFragment newInstance(Context context, byte[] pdfBytes, String title, boolean shouldDeleteAfterDisplay){
        ByteArrayInputStream byteStream = new ByteArrayInputStream(pdfBytes);
        // The bytes are written to a new "PDF_" temp file in the internal cache directory; if
        // writing fails the returned Uri is null and is passed on unchanged.
        Uri fileUri = PdfViewModel.byteStreamToTempFile(
                new ByteArrayInputStream(pdfBytes),
                FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE));
        try{
            byteStream.close();
        }catch (IOException ioe){}

        // Delegating to the Uri factory keeps one argument layout for both entry points.
        return newInstance(fileUri, title, shouldDeleteAfterDisplay);
    }

    /**
     * Called by android when the fragment is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is bound to the fragment lifecycle, not the view's, so onChanged can run
        // while no view exists; onFileReady guards for that.
        getViewModel().getPdfFileHolder().observe(this, this);

        //Initialize view model
        Bundle args = getArguments();
        if (args != null) {
            Uri fileUri = args.getParcelable(KEY_PDF_URI);
            // The view model outlives configuration changes, and setUri ignores a Uri equal to the
            // one it already holds, so rotating does not restart a download.
            getViewModel().setUri(fileUri, getContext());
            _originalPdfLink = fileUri != null ? fileUri.toString() : null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_pdf_fragment, container, false);
        // If no organization theme is available, the layout's own background is kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _loadingView = view.findViewById(R.id.wp_pdf_display_loading);

        //Initialize title
        Bundle args = getArguments();
        // The title is only pushed to a component host, and only when it is not blank.
        if (args != null && getComponentHost() != null) {
            String title = args.getString(KEY_TITLE);
            if (!StringUtils.isNullOrWhiteSpace(title)) {
                getComponentHost().setComponentTitle(title);
            }
        }

        //If we have a local file that's already downloaded, just reuse it
        File pdfFile = getViewModel().getPdfFileHolder().getValue();
        // A file the view model already holds, for example after rotation, is shown at once;
        // otherwise the spinner stays up until onChanged delivers a file.
        if(pdfFile != null && pdfFile.exists()){
            onFileReady(Uri.fromFile(pdfFile));
        }
        else {
            if (_loadingView != null) {
                _loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onChanged(File file) {
        // The view model posts null for a failed download or copy, a malformed URL or an
        // unsupported scheme, and all of these are reported as DOWNLOAD_FAILED.
        if(file == null){
            this.onError(PdfErrorCode.DOWNLOAD_FAILED);
            return;
        }

        Uri fileUri = Uri.fromFile(file);
        if(fileUri != null){
            onFileReady(fileUri);
        }
    }

    @Override
    public void onLoaded() {
        // Viewer callbacks can arrive after this fragment is detached, so UI and argument work is
        // skipped then.
        if(isAdded()) {
            if (_loadingView != null) {
                _loadingView.setVisibility(View.GONE);
            }
            // When the flag is set, the file is removed from disk after its first render; the view
            // model still holds the File, but onViewCreated will not reuse it because it no longer
            // exists.
            boolean shouldDelete = getArguments() != null && getArguments().getBoolean(KEY_DELETE_AFTER_DISPLAY);
            if(shouldDelete){
                getViewModel().deleteFile();
            }
        }
    }

    @Override
    public void onError(IOnPdfLoadListener.PdfErrorCode errorCode) {
        // Only hiding the spinner depends on being added; the dialog branches below guard on
        // context themselves.
        if(isAdded()) {
            if (_loadingView != null) {
                _loadingView.setVisibility(View.GONE);
            }
        }

        // For a file the viewer cannot render, the user is offered a saved copy instead; this
        // needs _fileUri because downloadPdf reads its path.
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED
                || errorCode == PdfErrorCode.PASSWORD_PROTECTED) {
            if (_fileUri == null) {
                return;
            }
            Context context = getContext();
            if(context == null){
                return;
            }

            IApplicationComponentAPI applicationComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // An empty app name is used in the message when no application component API is
            // registered.
            String appName = applicationComponentAPI != null ? applicationComponentAPI.getAppDisplayName(context) : "";
            AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(context, ContextProvider.get().getContext(),
                    getString(R.string.wp_pdf_download_title),
                    getString(R.string.wp_pdf_download_message, appName), true);
            fragment.addPositiveButton(getString(R.string.wp_pdf_yes_download), (dialogInterface, i) -> downloadPdf());
            // Cancel only closes the dialog.
            fragment.addNegativeButton(getString(R.string.wp_generic_cancel), (dialogInterface, i) -> {});
            fragment.show(getParentFragmentManager(), null);
        } else if (errorCode == PdfErrorCode.DOWNLOAD_FAILED) {
            // The download-failed dialog offers to open the original link in a browser, and every
            // outcome, whether yes, no or any dismissal, finishes the hosting activity.
            if (_originalPdfLink == null) {
                return;
            }
            Context context = getContext();
            if(context == null){
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getString(R.string.wp_pdf_download_error))
                    .setMessage(context.getString(R.string.wp_core_mychartweb_opennewapp, _originalPdfLink))
                    .setPositiveButton(context.getString(R.string.wp_core_mychartweb_opennewapp_yes),
                            (dialog, id) -> {
                                WebUtil.launchBrowser(getActivity(), _originalPdfLink);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            })
                    .setNegativeButton(context.getString(R.string.wp_core_mychartweb_opennewapp_no), (dialog, id) -> {    // User did not want to open the link, so close the activity.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    })
                    .setOnDismissListener(dialog -> {
                        // This dismiss listener also runs on back press or an outside tap, so the
                        // screen closes even without a button choice.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // collapse our toolbar once the user scrolls the document
        if (getComponentHost() == null) {
            // Without a component host, the scroll position is forwarded to the activity if it
            // listens for it.
            if (getActivity() instanceof IOnPdfScrollChangeListener) {
                ((IOnPdfScrollChangeListener) getActivity()).onScrollChanged(scrollY);
            }
            return;
        }

        // Scrolling only collapses the toolbar; nothing here expands it again, even at scrollY 0.
        if (scrollY > 0) {
            getComponentHost().setToolBarExpanded(false);
        }
    }

    @Override
    public boolean handleBackNavigation() {
        // Returning false leaves back navigation to the host.
        return false;
    }

    @Override
    public void onRetainedConfigurationChange() {
        // The existing viewer is asked to refresh after a retained configuration change so it
        // re-renders at the new size.
        PdfViewerFragment viewerFragment = getViewerFragment();
        if(viewerFragment != null){
            viewerFragment.refreshView();
        }
    }

    private void onFileReady(Uri fileUri){
        //Only call this if we have an attached view
        if(getView() == null){
            return;
        }

        _fileUri = fileUri;

        PdfViewerFragment viewerFragment = getViewerFragment();
        if(viewerFragment == null){
            // The first file adds the viewer, and later files reuse it; for example, a view model
            // posting a new file after rotation leads to reloadPdfFile.
            addViewerFragment(fileUri);
        }
        else{
            viewerFragment.reloadPdfFile(fileUri);
        }
    }

    private PdfViewerFragment getViewerFragment(){
        return (PdfViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER);
    }

    private void addViewerFragment(Uri pdfFileUri){
        PdfViewerFragment viewerFragment = PdfViewerFragment.newInstance(pdfFileUri);
        // The viewer is placed in the wp_pdf_viewer container under the tag that getViewerFragment
        // searches for.
        getChildFragmentManager().beginTransaction()
                .add(R.id.wp_pdf_viewer, viewerFragment, TAG_PDF_VIEWER)
                .commit();
    }

    private PdfViewModel getViewModel() {
        // A new provider is created on each call, but it returns the same view model scoped to
        // this fragment, so every call shares one state.
        return new ViewModelProvider(this).get(PdfViewModel.class);
    }

    /**
     * Returns the parent fragment or activity acting as component host, or null if there is none.
     */
    private IComponentHost getComponentHost() {
        // A parent fragment that is a host takes precedence over the activity.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }

    private void downloadPdf() {
        // This is reached only from the dialog that requires a non-null _fileUri.
        String fileName = _fileUri.getPath();
        final FragmentActivity activity = getActivity();
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null && fileName != null && activity != null) {
            try {
                File myChartPdf = new File(fileName);
                String fileDisplayName = myChartPdf.getName();
                // The display name drops the last extension, so "PDF_123.tmp" becomes "PDF_123"
                // and is saved with ".pdf"; the whole file is read into memory first.
                myChartRefComponentAPI.tryDownloadFileWithPermissionCheck(
                        activity,
                        null, fileDisplayName.lastIndexOf(".") >= 0 ? fileDisplayName.substring(0, fileDisplayName.lastIndexOf(".")) : fileDisplayName, ".pdf",
                        Files.readAllBytes(myChartPdf.toPath()),
                        true, new IOnDownloadFileListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                // A failed save shows the same error toast as the other failure
                                // paths.
                                ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNoClicked() {}
                        }
                );
            } catch (IOException e) {
                // A file that cannot be read shows the error toast.
                ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The toast is also shown when the component API is missing, the path is null or the
            // activity is gone.
            ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
