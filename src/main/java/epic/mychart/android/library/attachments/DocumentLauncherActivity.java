/*
 * Screen that downloads a document attachment by dcsId and opens it, with or without a preview,
 * through AttachmentViewer. onCreate reads dcsId, dcsExt, org or orgId and useSourceEncryption
 * from the "queryparameters" extra; dcsId is the only required one. showEmptyState starts the
 * fetch, and a success stores and prepares the attachment and then calls loadContent, which opens
 * it. When the open succeeds, the screen stays alive until the next activity result. That result
 * may write the attachment bytes to a URI the user chose and then finishes the screen.
 */
package epic.mychart.android.library.attachments;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.AttachmentViewer;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class DocumentLauncherActivity extends TitledMyChartActivity {
    private View loadingContainer;
    private Attachment attachment;
    /**
     * These defaults apply when a parameter is absent: org "" means the attachment is fetched as
     * same-organization.
     */
    private String dcsId = "";
    private String dcsExt = "";
    private String org = "";
    private boolean useSourceEncryption = false;
    private Context context;
    /**
     * Set from the intent extra; it decides in loadContent whether the preview step is skipped.
     */
    private boolean skipPreview;
    // Set once the attachment was opened; the activity then finishes on the next activity result.
    private boolean shouldFinish;

    //region AppCompatActivity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            finish();
            return;
        }

        ArrayList<Parameter> parameters = getIntent().getParcelableArrayListExtra("queryparameters");

        if (parameters == null) {
            finish();
            return;
        }
        for (Parameter param : parameters) {
            if ("dcsId".equalsIgnoreCase(param.getName())) {
                this.dcsId = param.getValue();
                // Each space becomes '+', so "ab cd" is used as "ab+cd".
                this.dcsId = this.dcsId.replaceAll(" ", "+");
            } else if ("dcsExt".equalsIgnoreCase(param.getName())) {
                this.dcsExt = param.getValue();
            } else if ("org".equalsIgnoreCase(param.getName()) || "orgId".equalsIgnoreCase(param.getName())) {
                this.org = param.getValue();
            } else if ("useSourceEncryption".equalsIgnoreCase(param.getName())) {
                // parseBoolean gives true only for "true" in any case; "yes", "1" or null give
                // false.
                this.useSourceEncryption = Boolean.parseBoolean(param.getValue());
            }
        }

        if (StringUtils.isNullOrWhiteSpace(dcsId)) {
            finish();
            return;
        }

        this.context = this;
        // Read only after validation, since an invalid launch has already finished.
        skipPreview = getIntent().getBooleanExtra("DocumentLauncherActivity.SKIP_PREVIEW", false);

    }

    @Override
    protected void onInitialize() {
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
    protected void configureLayout() {
        super.configureLayout();
        ActivityLayoutHelper.adjustViewsForSystemBars(this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_general_fragment_container));
    }

    @Override
    public void finish() {
        super.finish();
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    //endregion

    //region MyChartActivity Methods

    @Override
    protected void loadContent() {

        // Expects attachment to be set, which holds when onAttachmentLoaded makes the call.
        ActivityUtils.logDocumentViewed(attachment.getId());

        // A visible loading view acts as a once-only latch: hideLoading sets it to GONE, so a
        // second call logs the view again but does not reopen the attachment.
        if (loadingContainer != null && loadingContainer.getVisibility() != View.GONE) {
            hideLoading();

            if (skipPreview) {
                AttachmentViewer.openAttachment(attachment, context, success -> {
                    if (success) {
                        // Success only records that the screen should close; handleActivityResult
                        // does the finish on the next result.
                        shouldFinish = true;
                    } else {
                        finish();
                    }
                });
            }
            else {
                AttachmentViewer.openAttachmentWithPreview(attachment, context, success -> {
                    if (success) {
                        shouldFinish = true;
                    } else {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void showEmptyState() {
        // Fetch Attachment
        AttachmentFetcher.fetchAttachment(dcsId, org, useSourceEncryption, new AttachmentFetcher.AttachmentListener() {
            @Override
            public void onAttachmentLoaded(Attachment attachment) {
                DocumentLauncherActivity.this.attachment = attachment;

                // dcsExt is used only when the attachment came back without an extension, for
                // example "" with dcsExt "pdf" gives "pdf".
                if (StringUtil.isNullOrEmpty(attachment.getExtension()) && !StringUtil.isNullOrEmpty(dcsExt)) {
                    DocumentLauncherActivity.this.attachment.setExtension(dcsExt);
                }
                // The attachment is prepared before loadContent so the viewer gets a ready
                // attachment.
                DocumentLauncherActivity.this.attachment.prepare(getApplicationContext());

                loadContent();
            }

            @Override
            public void onError(WebServiceFailedException e) {
                // The dialog appears only while loading is visible; after content was opened or
                // the screen finished, errors are ignored.
                if (loadingContainer.getVisibility() == View.VISIBLE) {
                    hideLoading();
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
            }
        });
    }

    // endregion

    // region Private
    // Hides the loading dialog
    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    protected void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Results from other request codes skip the file write, but they can still finish the screen
     * below.
     */
    protected static final int WEB_DOWNLOAD_RESULT_CODE = 733;
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK for the export request, including a cancel, writes
        // nothing.
        if (requestCode == WEB_DOWNLOAD_RESULT_CODE && resultCode == RESULT_OK) {
            // The user has chosen to export the file --> write that file
            Uri uri;
            if (data != null) {
                uri = data.getData();
            } else {
                uri = null;
            }

            // All three must be present; a null URI or an attachment without bytes is skipped with
            // no toast.
            if (uri != null && attachment != null && attachment.getData() != null) {
                // Write the file to persistent storage
                try {
                    // The chosen URI is opened in "w" mode and the attachment bytes are written
                    // through the descriptor.
                    ParcelFileDescriptor file = getContentResolver().openFileDescriptor(uri, "w");
                    FileUtil.writeDataToFile(file, attachment.getData());
                    ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    NotificationUtil.sendNotificationWithDefaultOrg(
                            this,
                            50002,
                            new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                            PendingIntent.FLAG_UPDATE_CURRENT,
                            getString(R.string.app_name),
                            getString(R.string.wp_file_download_success_message));
                } catch (FileNotFoundException e) {
                    // Only FileNotFoundException from opening the URI is caught here; the user
                    // sees an error toast.
                    ToastUtil.makeErrorText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Finish the Activity if appropriate.
        if (shouldFinish) {
            finish();
        }
    }

    //endregion

    //region Abstract Method overrides
    @Override
    protected Object getCustomRetainedState() {
        return null;
    }

    @Override
    protected void saveCustomState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean checkRetainedData(Object retainedData) {
        return false;
    }

    @Override
    protected void restoreCustomState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isDataAvailable() { return false; }

    @Override
    protected boolean isContentLoaded() { return false; }

    //endregion
}
