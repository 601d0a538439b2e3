/*
 * Renders a PDF from a content URI as a vertical stack of page images inside a scroll view built
 * in code. renderPages opens the file through the content resolver and the platform PdfRenderer,
 * draws each page into a bitmap as wide as the view, and adds one ImageView per page. _pdfUri,
 * _pageContainer and _showSnackbar are shared by the lifecycle callbacks and the public methods.
 * Rendering happens only while the view exists, so calls before onCreateView or after
 * onDestroyView do nothing. Load results, errors and scroll offsets go to whichever of the parent
 * fragment or activity implements the matching listener.
 */
package com.brivitra.patientengagement.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

/**
 * Shows the pages of a PDF file one below the other, drawn to the width of the view by the platform's
 * PDF renderer. The parent fragment (or else the activity) hears about loading and scrolling when it
 * implements {@link IOnPdfLoadListener} or {@link IOnPdfScrollChangeListener}.
 */
public class PdfViewerFragment extends Fragment {
    /**
     * Key under which the PDF URI is kept in the fragment arguments, so the URI is still there
     * when the fragment is recreated.
     */
    private static final String KEY_PDF_URI = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_URI";

    /**
     * Taken from the arguments in onCreate and replaced by reloadPdfFile.
     */
    @Nullable
    private Uri _pdfUri;
    private boolean _showSnackbar = true;
    /**
     * Non-null only between onCreateView and onDestroyView; renderPages uses it to tell whether
     * there is a view to fill.
     */
    @Nullable
    private LinearLayout _pageContainer;

    public static PdfViewerFragment newInstance(Uri pdfUri) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_URI, pdfUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A URI that is already set, such as one passed to reloadPdfFile before onCreate, is kept
        // rather than overwritten by the arguments.
        if (getArguments() != null && _pdfUri == null) {
            _pdfUri = getArguments().getParcelable(KEY_PDF_URI);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        _pageContainer = new LinearLayout(inflater.getContext());
        _pageContainer.setOrientation(LinearLayout.VERTICAL);
        _pageContainer.setBackgroundColor(Color.LTGRAY);
        // The container matches the scroll view's width and wraps its height, so tall documents
        // scroll vertically.
        scrollView.addView(_pageContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The listener is looked up on every scroll event rather than cached, so it follows
            // the current parent.
            IOnPdfScrollChangeListener listener = findListener(IOnPdfScrollChangeListener.class);
            if (listener != null) {
                listener.onScrollChanged(scrollY);
            }
        });
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view may not be laid out yet at this point; renderPages then falls back to the
        // display width.
        renderPages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes later renderPages calls return early instead of drawing
        // into a detached layout.
        _pageContainer = null;
    }

    /** Shows another PDF file in place of the current one. */
    public void reloadPdfFile(Uri pdfUri) {
        _pdfUri = pdfUri;
        // The arguments are updated as well, so a recreated fragment opens the new file rather
        // than the first one.
        if (getArguments() != null) {
            getArguments().putParcelable(KEY_PDF_URI, pdfUri);
        }
        renderPages();
    }

    /** Draws the pages again, for example after the screen turned and the width changed. */
    public void refreshView() {
        renderPages();
    }

    /** Stops the page count message from showing when a PDF has loaded. */
    public void disableSnackbar() {
        _showSnackbar = false;
    }

    private void renderPages() {
        LinearLayout container = _pageContainer;
        // Returns quietly when there is no view, no URI, or no attached context.
        if (container == null || _pdfUri == null || getContext() == null) {
            return;
        }
        // Old pages are removed first, so a reload or refresh replaces pages rather than
        // appending; after an error the container stays empty or partly filled.
        container.removeAllViews();
        // Before layout, getWidth is 0, so the display width (for example 1080) is used instead.
        int width = getView() != null && getView().getWidth() > 0 ? getView().getWidth() : getResources().getDisplayMetrics().widthPixels;
        int pageCount;
        // try-with-resources closes each page, the renderer and the descriptor in turn;
        // PdfRenderer allows only one open page at a time, so each page is closed before the next
        // opens.
        try (ParcelFileDescriptor descriptor = requireContext().getContentResolver().openFileDescriptor(_pdfUri, "r")) {
            if (descriptor == null) {
                reportError(IOnPdfLoadListener.PdfErrorCode.DOWNLOAD_FAILED);
                return;
            }
            try (PdfRenderer renderer = new PdfRenderer(descriptor)) {
                pageCount = renderer.getPageCount();
                for (int i = 0; i < pageCount; i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        // Keeps the page's aspect ratio at the chosen width, for example 1080 ×
                        // 792 / 612 = 1397 px for a 612×792 page; Math.max guards against zero
                        // sizes.
                        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // A new bitmap starts transparent, so it is painted white first to keep
                        // the gray container from showing through the page.
                        bitmap.eraseColor(Color.WHITE);
                        // With a null clip and null transform, the renderer scales the page to
                        // fill the whole bitmap.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView pageView = new ImageView(getContext());
                        pageView.setAdjustViewBounds(true);
                        pageView.setImageBitmap(bitmap);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The bottom margin leaves a gap between pages through which the gray
                        // background shows.
                        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.wp_general_padding_half);
                        container.addView(pageView, params);
                    }
                }
            }
        } catch (SecurityException e) {
            reportError(IOnPdfLoadListener.PdfErrorCode.PASSWORD_PROTECTED);
            return;
        } catch (IOException | RuntimeException e) {
            // Any other I/O or runtime failure, including one raised while opening the descriptor,
            // is reported with this single code.
            reportError(IOnPdfLoadListener.PdfErrorCode.VERSION_NOT_SUPPORTED);
            return;
        }
        // Reached only after every page rendered; getQuantityString picks the plural form for
        // pageCount and also formats the number.
        if (_showSnackbar && getView() != null) {
            Snackbar.make(getView(), getResources().getQuantityString(R.plurals.wp_pdf_page_count, pageCount, pageCount), Snackbar.LENGTH_SHORT).show();
        }
        IOnPdfLoadListener listener = findListener(IOnPdfLoadListener.class);
        if (listener != null) {
            listener.onLoaded();
        }
    }

    private void reportError(IOnPdfLoadListener.PdfErrorCode errorCode) {
        IOnPdfLoadListener listener = findListener(IOnPdfLoadListener.class);
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    /**
     * The parent fragment takes precedence over the activity; when neither implements the type,
     * the result is null and the event is dropped.
     */
    @Nullable
    private <T> T findListener(Class<T> type) {
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }
}
