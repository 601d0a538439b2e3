/*
 * Screen that lets the user either save an attachment named by dcsId to the device or preview it
 * in another feature. onCreate sets the loading layout, reads dcsId, org or orgId and
 * useSourceEncryption, and shows an alert with a Download, a Preview and a cancel path. Download
 * fetches the attachment through AttachmentFetcher and hands its bytes to DeviceUtil's save flow.
 * Preview builds a TIFF attachment deep link and starts the generic jump feature with it.
 * Cancelling the alert finishes the screen. handleActivityResult writes the kept bytes to the
 * chosen URI and finishes once the save flow has reported success.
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

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class TiffLauncherActivity extends TitledMyChartActivity {
    private View loadingContainer;
    private Attachment attachment;
    private String dcsId = "";
    private String dcsExt = "";
    private String org = "";
    private boolean useSourceEncryption = false;

    private Context context;

    // Set once the file was saved to the device; the activity then finishes after a successful export.
    private boolean finishWhenSaved;

    //region AppCompatActivity Methods

    @Override
    public void finish() {
        super.finish();
        // No null check here, so loadingContainer must be assigned before any call to finish;
        // onCreate does this first.
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the intent checks so the early finish calls below can
        // hide the loading view.
        setContentView(R.layout.wp_loading_dialog);
        loadingContainer = findViewById(R.id.Loading_Container);
        TextView loadingMessage = (TextView) findViewById(R.id.wp_loading_message);
        loadingMessage.setText(R.string.wp_document_loading_title);

        if (getIntent() == null) {
            finish();
            return;
        }

        // Assigned before parameter parsing because the alert callbacks and fetch callbacks use
        // it.
        context = this;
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
            } else if ("org".equalsIgnoreCase(param.getName()) || "orgId".equalsIgnoreCase(param.getName())) {
                this.org = param.getValue();
            } else if ("useSourceEncryption".equalsIgnoreCase(param.getName())) {
                this.useSourceEncryption = Boolean.parseBoolean(param.getValue());
            }
        }

        // dcsId is the only required parameter; without it the screen closes before the prompt
        // appears.
        if (StringUtils.isNullOrWhiteSpace(dcsId)) {
            finish();
            return;
        }

        // Loading stays visible behind the prompt, and the error path in fetchAndDownload depends
        // on this visibility.
        loadingContainer.setVisibility(View.VISIBLE);
        // Prompts user to decide if they want to download the file or open the file preview
        String prompt = getString(R.string.wp_generic_preview_or_download_document, getString(R.string.wp_generic_download).toLowerCase());
        AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(this, WebServer.getActiveTheme(), "", prompt, Boolean.TRUE);
        fragment.addPositiveButton(getString(R.string.wp_generic_download), (dialog, which) -> {
            fetchAndDownload();
        });

        fragment.addNeutralButton(getString(R.string.wp_generic_preview), (dialog, which) -> {
            openPreview();
        });

        // Cancelling the prompt closes the screen without fetching anything.
        fragment.addCancelListener(dialog -> {
            finish();
        });

        fragment.show(getSupportFragmentManager(),null);
    }

    /**
     * Empty because all setup, including the prompt, happens in onCreate.
     */
    @Override
    protected void onInitialize() {}

    @Override
    protected int getLayoutId() {
        return R.layout.wp_general_fragment_container;
    }

    //endregion

    //region MyChartActivity Methods

    @Override
    protected void loadContent() { }

    /**
     * Left empty so the base class hooks start no fetch; only the Download button does.
     */
    @Override
    protected void showEmptyState() {
    }

    // endregion

    // region Private
    // Fetches the attachment, keeps it for the export result and hands it to the device save flow
    private void fetchAndDownload() {
        // Shown again because the prompt callbacks may run after something hid it.
        loadingContainer.setVisibility(View.VISIBLE);

        // Fetch Attachment
        AttachmentFetcher.fetchAttachment(dcsId, org, useSourceEncryption, new AttachmentFetcher.AttachmentListener() {
            @Override
            public void onAttachmentLoaded(Attachment attachment) {
                TiffLauncherActivity.this.attachment = attachment;

                // dcsExt is used only when the attachment has no extension of its own.
                if (StringUtil.isNullOrEmpty(attachment.getExtension()) && !StringUtil.isNullOrEmpty(dcsExt)) {
                    attachment.setExtension(dcsExt);
                }
                attachment.prepare(getApplicationContext());

                // Hidden before the save flow starts, which also keeps onError from showing a
                // dialog afterwards.
                if (loadingContainer.getVisibility() == View.VISIBLE) {
                    loadingContainer.setVisibility(View.GONE);
                }

                DeviceUtil.saveBytesToDevice((MyChartActivity) context, null, attachment.getName(), attachment.getExtension(), attachment.getData(), new DeviceUtil.FileSaveCallback() {
                    @Override
                    public void onSuccess() {
                        ActivityUtils.logDocumentSaved(attachment.getId());
                        // Only records success; the finish happens in handleActivityResult after
                        // the bytes are written.
                        finishWhenSaved = true;
                    }

                    @Override
                    public void onFailure() {
                        // A failed save leaves the screen open and shows only a toast.
                        ToastUtil.makeText(context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNoClicked() {
                        // Declining the save closes the screen.
                        finish();
                    }
                });

            }
            @Override
            public void onError(WebServiceFailedException e) {
                // The dialog appears only while loading is visible; the view is then hidden, and
                // either alert action finishes the screen.
                if (loadingContainer.getVisibility() == View.VISIBLE) {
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
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    // Opens the attachment preview through the generic MO jump feature
    private void openPreview() {
        PatientContext patientContext = MyChartSession.getPatientContext();
        HashMap<String, String> tiffParameters = new HashMap<>();
        // dcsId is always included; org is added only when it has non-whitespace text.
        tiffParameters.put("dcsId", dcsId);
        if (!StringUtils.isNullOrWhiteSpace(org)) {
            tiffParameters.put("org", org);
        }

        Intent callingIntent = BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        ComponentActivity.addExtra(callingIntent, "KEY_GENERIC_LINK",
                DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, tiffParameters));

        if (loadingContainer.getVisibility() == View.VISIBLE) {
            loadingContainer.setVisibility(View.GONE);
        }

        startActivity(callingIntent);
        // The view is logged against dcsId, since no attachment is fetched on this path.
        ActivityUtils.logDocumentViewed(dcsId);
        // Finishing right after launch leaves only the preview feature on the stack.
        finish();
    }

    protected static final int WEB_DOWNLOAD_RESULT_CODE = 733;
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);

        // A non-OK result or another request code writes nothing and does not finish the screen.
        if (requestCode == WEB_DOWNLOAD_RESULT_CODE && resultCode == RESULT_OK) {
            // The user has chosen to export the file --> write that file
            Uri uri;
            if (data != null) {
                uri = data.getData();
            } else {
                uri = null;
            }

            // All three must be present; a missing URI or bytes means nothing is written and no
            // toast appears.
            if (uri != null && attachment != null && attachment.getData() != null) {
                // Write the file to persistent storage
                try {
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
                    // The screen closes only after the bytes were written and the save flow had
                    // reported success; otherwise it stays open.
                    if (finishWhenSaved) {
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    // FileNotFoundException from opening the URI shows an error toast and leaves
                    // the screen open.
                    ToastUtil.makeText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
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
        // Returns false, so no retained data is accepted.
        return false;
    }

    @Override
    protected void restoreCustomState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isDataAvailable() { return false; }

    /**
     * Both report nothing loaded, in line with the empty loadContent.
     */
    @Override
    protected boolean isContentLoaded() { return false; }

    //endregion
}
