/*
 * Activity that shows a PDF in a PdfFragment and can offer a menu item to save it. The static
 * factories write the PDF bytes to a temporary file and pass its URI along with the name, download
 * flags, document id and banner text as intent extras. readIntentExtras reads the file back into
 * fileData, copies the other extras into fields and adds the fragment. onCreate then applies the
 * title and the themed banner. Saving writes fileData to the device, and patient documents are
 * also reported as downloaded. The first downward scroll collapses the app bar.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.DeviceUtil;

import java.io.File;
import java.io.IOException;

/**
 * Activity that displays a PDF file and optionally offers a menu item to download it.
 */
public class PdfViewerActivity extends MediaDownloadActivity implements IOnPdfScrollChangeListener {

    private PdfFragment pdfFragment;

    private String pdfName;
    private boolean allowDownload;
    private boolean isPatientDocument;
    private String dcsId;
    private String bannerMessage;
    TextView messageBanner;

    /**
     * Static method creates and returns an intent for the PdfViewerActivity
     *
     * @return Intent
     */
    public static Intent createIntent(Context context, byte[] pdfContents, String pdfName, boolean allowDownload, boolean isPatientDocument, String dcsId) {
        // An empty banner string is passed, which onCreate treats as no banner.
        return buildIntent(context, pdfContents, pdfName, allowDownload, isPatientDocument, dcsId, "");
    }

    /**
     * Static method creates and returns an intent for the PdfViewerActivity with a banner message
     *
     * @return Intent
     */
    public static Intent createIntentWithBanner(Context context,
                                                byte[] pdfContents,
                                                String pdfName,
                                                boolean allowDownload,
                                                boolean isPatientDocument,
                                                String dcsId,
                                                String bannerMessage) {
        return buildIntent(context, pdfContents, pdfName, allowDownload, isPatientDocument, dcsId, bannerMessage);
    }

    private static Intent buildIntent(Context context,
                                      byte[] pdfContents,
                                      String pdfName,
                                      boolean allowDownload,
                                      boolean isPatientDocument,
                                      String dcsId,
                                      String bannerMessage) {
        Intent intent = new Intent(context, PdfViewerActivity.class);
        // With null contents no URI extra is written, and readIntentExtras then shows the
        // missing-file alert instead of loading anything.
        if (pdfContents != null) {
            intent.putExtra("pdfURIExtra", ActivityUtils.createTempFileUri(context, pdfContents));
        }
        intent.putExtra("pdfNameExtra", pdfName);
        intent.putExtra("allowDownloadExtra", allowDownload);
        intent.putExtra("isPatientDocumentExtra", isPatientDocument);
        intent.putExtra("dcsIdExtra", dcsId);
        intent.putExtra("bannerMessageExtra", bannerMessage);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_pdf_viewer_activity;
    }

    @Override
    protected void initCustomViews() {
        super.initCustomViews();
        ActivityLayoutHelper.setUpLayout(this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_content_container));
    }

    /**
     * Saves the PDF file to the device.
     */
    protected void saveFile() {
        // fileData stays unset when the temp file could not be read, and the save option then does
        // nothing.
        if (fileData != null) {
            // The file is saved under pdfName with a pdf extension, and the callback tells apart
            // failure, success and the user declining.
            DeviceUtil.saveBytesToDevice(this, null, pdfName, "pdf", fileData, new DeviceUtil.FileSaveCallback() {
                @Override
                public void onFailure() {
                    ToastUtil.makeErrorText(
                            PdfViewerActivity.this,
                            R.string.wp_file_download_error,
                            Toast.LENGTH_SHORT
                    ).show();
                }

                @Override
                public void onSuccess() {
                    onDownloadSuccess();
                }

                @Override
                public void onNoClicked() {
                }
            });
        }
    }

    protected void onDownloadSuccess() {
        // Only patient documents report a download, keyed by dcsId.
        if (isPatientDocument) {
            ActivityUtils.reportDocumentDownloaded(dcsId);
        }
    }

    @Override
    protected void readIntentExtras(Bundle savedInstanceState) {
        super.readIntentExtras(savedInstanceState);
        if (getIntent() != null) {
            Uri pdfURI = getIntent().getParcelableExtra("pdfURIExtra");
            // A missing URI skips reading every other extra, so pdfName, allowDownload and
            // bannerMessage keep their defaults.
            if (pdfURI == null) {
                showAlertWithTitle(getBaseContext().getString(R.string.wp_file_missing_error), "", true);
            } else {
                try {
                    // The bytes are read from the URI's path; if this fails, fileData is not set
                    // but the fragment still loads the PDF from the URI.
                    fileData = DeviceUtil.readFileBytes(new File(pdfURI.getPath()));
                } catch (IOException ignore) {
                    // File could not be read. Moving on...
                }
                pdfName = getIntent().getStringExtra("pdfNameExtra");
                // Absent boolean extras default to false, which hides the save option.
                allowDownload = getIntent().getBooleanExtra("allowDownloadExtra", false);
                isPatientDocument = getIntent().getBooleanExtra("isPatientDocumentExtra", false);
                dcsId = getIntent().getStringExtra("dcsIdExtra");
                bannerMessage = getIntent().getStringExtra("bannerMessageExtra");
                loadPdfFragment(pdfURI);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        if (pdfFragment != null) {
            // Passes configuration changes to the fragment, since the activity handles them itself
            // rather than being recreated.
            pdfFragment.onRetainedConfigurationChange();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and banner come from fields set in readIntentExtras, so they apply only if that
        // has run by the time super.onCreate returns.
        if (!StringUtils.isNullOrWhiteSpace(pdfName)) {
            setTitle(pdfName);
        }
        messageBanner = findViewById(R.id.wp_message_banner);
        // Blank or null banner text leaves the banner at its layout's default visibility.
        if (!StringUtils.isNullOrWhiteSpace(bannerMessage)) {
            messageBanner.setText(bannerMessage);
            messageBanner.setVisibility(View.VISIBLE);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // The themed warning color is applied even when the banner is not shown.
            messageBanner.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Looking for an existing save item keeps the option from being added twice when the menu
        // is built again.
        if (allowDownload && menu.findItem(R.id.wp_menu_save) == null) {
            getMenuInflater().inflate(R.menu.wp_save_option, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_save) {
            saveFile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Collapse the action bar the first time the user scrolls
        if (scrollY > 0) {
            AppBarLayout appBar = appBarLayout;
            if (appBar != null && !appBarCollapsed) {
                appBarCollapsed = true;
                appBar.setExpanded(false, true);
            }
        }
    }

    private void loadPdfFragment(Uri pdfUri) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Reuses a fragment already in the frame, for example after the activity is recreated, so
        // a second PdfFragment is not stacked on top.
        pdfFragment = (PdfFragment) fragmentManager.findFragmentById(R.id.wp_frame);
        if (pdfFragment == null) {
            pdfFragment = PdfFragment.newInstance(pdfUri, null, false);
        }

        if (!pdfFragment.isAdded()) {
            fragmentTransaction.add(R.id.wp_frame, pdfFragment);
        }

        // commitNow runs only when the fragment was actually added, and it applies the change at
        // once instead of scheduling it.
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commitNow();
        }
    }

    /**
     * Creates a temp PDF file that can be used as the destination of an intent
     *
     * @param context CallerContext
     * @return temp PDF file
     * @throws IOException if the file could not be created
     */
    public static File createTempPdfFile(Context context) throws IOException {
        // Each call creates a new, uniquely named file starting with PDF_ in the internal cache
        // directory.
        return File.createTempFile(
                "PDF_",  /* prefix */
                null,         /* suffix to end, defaults to .tmp */
                FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE) /* directory */
        );
    }
}
