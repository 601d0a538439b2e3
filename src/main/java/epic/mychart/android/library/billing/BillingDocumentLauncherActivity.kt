package epic.mychart.android.library.billing

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.compat.getParcelableArrayListExtraCompat
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.customviews.PdfViewerActivity
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ActivityUtils
import epic.mychart.android.library.webapp.Parameter

class BillingDocumentLauncherActivity : TitledMyChartActivity() {
    private var fileName: String? = null
    private lateinit var docID: String
    private lateinit var blobKey: String
    private var pesId: String? = null

    private lateinit var earId: String
    private lateinit var docType: String
    private lateinit var billSys: String

    private lateinit var loadingView: View
    /**
     * The layout returned by getScreenLayoutId must contain both views looked up here.
     */
    override fun setUpCustomViews() {
        loadingView = findViewById(R.id.Loading_Container)
        findViewById<TextView>(R.id.wp_loading_message).setText(R.string.wp_document_loading_title)
        showLoading()
    }

    override fun getScreenLayoutId(): Int {
        return R.layout.wp_general_fragment_container
    }

    /**
     * Loads any UI fragments that might be necessary.
     */
    override fun setUpFragments() {

    }

    /**
     * Assigns appropriate handlers to any fragments which require them.
     */
    override fun saveScreenState(savedInstanceState: Bundle) {

    }

    override fun restoreScreenState(savedInstanceState: Bundle) {

    }

    /**
     * Handles data from either the data accessors or a closing page
     * @param data
     * @return True if the data requires a refresh of data in this activity, False if not
     */
    override fun canReuseRetainedData(data: Any?): Boolean {
        return false
    }

    /**
     * Reloads data in this activity.
     */
    override fun reloadScreenData() {
        loadDocument()
    }

    /**
     * Indicates if this activity should enable the refresh button in the titlebar. If this method returns
     * true an additional abstract method will need to be overridden to handle the actual refresh of data.
     * @return True if this activity should show the refresh button in the titlebar, False if not
     */
    override fun isRefreshButtonShown(): Boolean {
        return false
    }

    /**
     * Indicates if this activity should show the progress indicator when performing a refresh of it's data or not.
     * @return True if this activity should show the progress indicator on a refresh, False if not
     */
    override fun isRefreshProgressShown(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Grab the parameters we care about, the rest we don't.
        val parameters = intent?.getParcelableArrayListExtraCompat("queryparameters", Parameter::class.java)
        // Names must match exactly, including case. Parameters not listed are ignored.
        parameters?.filterNotNull()?.forEach {
            when(it.name){
                "fileName"-> fileName = it.value
                "id" -> docID = it.value
                "fileKey" -> blobKey = it.value
                "PesId" -> pesId = it.value
                "earId" -> earId = it.value
                "type" -> docType = it.value
                "billSys" -> billSys = it.value
            }
        }

        // Lets finish the activity if we dont have the parameters which we need.
        if (!::blobKey.isInitialized || !::docType.isInitialized || !::docID.isInitialized ||
            !::billSys.isInitialized || !::earId.isInitialized ||
            listOf(blobKey, docType, docID, billSys, earId).any { StringUtils.isNullOrWhiteSpace(it) }) {
            finish()
        }
    }

    ////////////////////////////////////////
    // Helper functions
    ////////////////////////////////////////
    /**
     * Loads the document from the service and attempts to display it.
     */
    private fun loadDocument() {
        val session = MyChartSession.Companion
        // When a proxy context exists for the current patient, it takes precedence over the user's
        // own context.
        var context: UserContext? = ContextProvider.get().getContext(WebServer.selectedServer, session.user)
        val proxyContext = ContextProvider.get().getContext(WebServer.selectedServer, session.user, session.patient)
        if (proxyContext != null) context = proxyContext

        val billingDcoumentService =  BillingDocumentWebServiceAPI.getApi().getBillingDocument(context, blobKey, docType, docID, billSys, earId, pesId, true)
        billingDcoumentService.setCompleteListener(OnWebServiceCompleteListener<GetBillingDocumentResponse> { response ->
            when (response.format?.lowercase()) {
                "pdf" -> {
                    // If the response includes the document data we are good to go.
                    // Else the response will include a file key which we would need to use to get the document from the Generated Blob API.
                    if(response.data != null) {
                        showPdf(response.data, response.decryptedDocId)
                    } else if(!StringUtils.isNullOrWhiteSpace(response.fileKey)){
                        GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(context, response.fileKey, null)
                            .setCompleteListener { bytes: ByteArray? -> if (bytes != null) showPdf(bytes, response.decryptedDocId) else handleError(null) }
                            .setErrorListener {
                                handleError(null)
                            }
                            .run()
                    } else {
                        // With neither inline data nor a file key, there is nothing to display.
                        handleError(null)
                    }
                }
                else -> {
                    handleError(null)
                }
            }
        }
        )
        billingDcoumentService.setErrorListener { wsException: WebServiceFailedException ->
            handleError(wsException)
        }
        billingDcoumentService.run()
    }

    private fun showPdf(byteArray: ByteArray, decryptedDocID: String?) {
        // Responses can arrive after the user has left. Nothing is shown once the activity is
        // finishing or destroyed.
        if (guard(!isFinishing && !isDestroyed) != null) return

        // Type "2" is titled as a dental estimate when a PesId was given, and as a letter
        // otherwise. Type "3" puts the decrypted document ID in the receipt title when one is
        // present.
        val title = when (docType) {
            "1" -> getString(R.string.wp_billing_document_statement_title)
            "2" -> if (StringUtils.isNullOrWhiteSpace(pesId))
                getString(R.string.wp_billing_document_letter_title)
            else
                getString(R.string.wp_billing_document_dental_estimate_title)
            "3" -> if (!StringUtils.isNullOrWhiteSpace(decryptedDocID))
                getString(R.string.wp_billing_document_receipt_title, decryptedDocID)
            else
                getString(R.string.wp_billing_document_receipt_default_title)
            else -> getString(R.string.wp_billing_document_default_title)
        }

        hideLoading()
        startActivity(
            PdfViewerActivity.createIntent(
                baseContext,
                byteArray,
                title,
                true,
                true,
                ""
            )
        )
        setTitle(title)
        ActivityUtils.setStatusMessage("")
        // The PDF viewer replaces this screen, so Back does not return to the loading launcher.
        finish()
    }

    /**
     * Handles a failure to load the document.
     */
    private fun handleError(error: WebServiceFailedException?) {
        // This is the same lifecycle check as in showPdf, so no alert is shown on a closing
        // activity.
        if (guard(!isFinishing && !isDestroyed) != null) return
        showLoadError()
    }

    private fun showLoadError() {
        hideLoading()
        val errorText =
            getString(R.string.wp_document_center_load_Failed, WebServer.getCurrentServer().myChartBrandName)
        val alertFragment = AlertUtil.makeAlertFragment(
            this,
            ContextProvider.getThemeForCurrentOrganization(), null, errorText, true
        )
        // Closing the alert also finishes the activity, since there is no document left to show.
        alertFragment.addOKButton(this) { _, _ ->
            alertFragment.dismiss()
            finish()
        }
        alertFragment.show(supportFragmentManager, null)
    }

    /**
     * Shows the loading screen.
     */
    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    /**
     * Hides the loading screen.
     */
    private fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    /**
     * Gets a extra page related data object. Used to pass data from pages which are creating this
     * activity for another page to it.
     * @return The data, null if no data can or should be returned
     */
    override fun getRetainedScreenData(): Any? {
        return null
    }
}
