/*
 * Screen that loads a scanned PDF named by query parameters and hands its bytes to
 * PdfViewerActivity. onCreate reads blobKey, eordId, displayName and h2g_org_id from the
 * "queryparameters" extra and closes the screen if the intent, the list, blobKey or eordId is
 * missing. onInitialize shows the loading view. The fetch starts from showEmptyState, not
 * loadContent. A successful fetch opens the viewer and finishes this screen; a failure shows an
 * alert that finishes it when the alert is answered or dismissed.
 */
package epic.mychart.android.library.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class BlobScanLauncherActivity extends TitledMyChartActivity implements IRemoteOrganizationSupport {
    private View loadingContainer;
    private String blobKey;
    private String eordId;
    private String displayName;
    /**
     * Starts as "" so fetchPdf gets a non-null org even when no h2g_org_id parameter is present.
     */
    private String h2gOrgId = "";
    /**
     * Kept for the alert dialog in showLoadError.
     */
    private Context context;

    //region AppCompatActivity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            finish();
            return;
        }
        boolean hasInvalidParameters = false;

        ArrayList<Parameter> parameters = getIntent().getParcelableArrayListExtra("queryparameters");

        if (parameters == null) {
            finish();
            return;
        }
        // Names are matched without regard to case, and a repeated name overwrites the earlier
        // value. Unknown names are ignored.
        for (Parameter param : parameters) {
            String key = param.getName();
            if ("blobKey".equalsIgnoreCase(key)) {
                this.blobKey = param.getValue();
            } else if ("eordId".equalsIgnoreCase(key)) {
                this.eordId = param.getValue();
            } else if ("displayName".equalsIgnoreCase(key)) {
                this.displayName = param.getValue();
            } else if ("h2g_org_id".equalsIgnoreCase(key)) {
                this.h2gOrgId = param.getValue();
            }
        }

        // blobKey and eordId are both required; displayName may stay null and is passed to the
        // viewer as is.
        if (StringUtils.isNullOrWhiteSpace(blobKey) || StringUtils.isNullOrWhiteSpace(eordId)) {
            hasInvalidParameters = true;
        }

        if(hasInvalidParameters) {
            finish();
            return;
        }

        // Assigned only after validation, so showLoadError relies on onCreate having completed.
        this.context = this;
    }

    @Override
    protected void onInitialize() {
        // showLoading and hideLoading dereference loadingContainer, so they depend on this
        // assignment.
        loadingContainer = findViewById(R.id.Loading_Container);
        TextView loadingMessage = (TextView) findViewById(R.id.wp_loading_message);
        loadingMessage.setText(R.string.wp_document_loading_title);
        showLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Override
    public void finish() {
        // The null check is needed because onCreate can call finish before onInitialize assigns
        // loadingContainer.
        super.finish();
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    //endregion

    //region MyChartActivity Methods

    @Override
    protected void loadContent() {
        // Do nothing. Showing the no results view should fetch the pdf.
    }

    // Fetch PDF, if successful view the document and finish the activity
    @Override
    protected void showEmptyState() {
        // loadDocument is the only path that starts the fetch.
        loadDocument();
    }

    //endregion

    // region Private
    // Hides the loading dialog
    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    // Fetch the document, show the PDF, dismiss loading
    private void loadDocument() {
        final AttachmentFetcher.PdfListener listener = new AttachmentFetcher.PdfListener() {
            @Override
            public void onPdfLoaded(byte[] data) {
                // The result arrives asynchronously; if the screen is already closing or
                // destroyed, the bytes are dropped and no viewer is started.
                if (!isFinishing() && !isDestroyed()) {
                    hideLoading();
                    // The PDF bytes are passed in the intent, with displayName as the title
                    // argument.
                    startActivity(PdfViewerActivity.createIntent(getBaseContext(), data, displayName, true, true, ""));
                    ActivityUtils.logDocumentViewed("");
                    // Finishing after startActivity leaves only the viewer on the stack.
                    finish();
                }
            }

            @Override
            public void onError(WebServiceFailedException ex) {
                // As with success, no error UI is shown once the activity is closing.
                if (!isFinishing() && !isDestroyed()) {
                    showLoadError();
                }
            }
        };

        // h2gOrgId is used as the org for both the scan request and any blob follow-up.
        AttachmentFetcher.fetchPdf(blobKey, eordId, h2gOrgId, listener);
    }

    // Hides the loading message and shows a failed to load message
    private void showLoadError() {
        hideLoading();
        // Both the button and a plain dismissal finish the screen, so it closes however the alert
        // goes away.
        AlertDialogHelper.showAlertDialog(context, null,
                getString(epic.mychart.android.library.R.string.wp_document_center_load_Failed, WebServer.getActiveServer().getMyChartBrandName()),
                getString(R.string.wp_generic_ok),
                new AlertDialogHelper.DialogDismissListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int id) {
                        finish();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    protected void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    //endregion

    //region Abstract Method overrides

    @Override
    protected Object getCustomRetainedState() { return null; }

    @Override
    protected void saveCustomState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean checkRetainedData(Object retainedData) {
        // Returns false, so no retained data is accepted.
        return false;
    }

    @Override
    protected void restoreCustomState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isDataAvailable() { return false; }

    /**
     * Both report nothing loaded; this screen keeps no content of its own.
     */
    @Override
    protected boolean isContentLoaded() { return false; }

    //endregion
}
