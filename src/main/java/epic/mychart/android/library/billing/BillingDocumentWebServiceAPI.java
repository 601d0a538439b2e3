/*
 * A single shared instance builds the billing-document request. getBillingDocument makes a
 * WebService and lets the feed request factory set its version, its path under the patient index
 * and its response type. It then adds the document's identifiers and the blob-ticket flag as
 * parameters. The service is only returned here, not sent; the caller runs it to get a
 * GetBillingDocumentResponse.
 */
package epic.mychart.android.library.billing;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedRequestFactory;

/**
 * The portal's billing-document service ({@code _2023/{index}/Billing/GetBillingDocument}): a
 * statement, letter, estimate or receipt of a billing account, inline or by the key the blob
 * service gives it under.
 */
public final class BillingDocumentWebServiceAPI {
    private static final BillingDocumentWebServiceAPI API = new BillingDocumentWebServiceAPI();

    private BillingDocumentWebServiceAPI() {
    }

    public static BillingDocumentWebServiceAPI getApi() {
        return API;
    }

    public IWebService<GetBillingDocumentResponse> getBillingDocument(UserContext context, String blobKey, String docType, String docId,
                                                                    String billingSystem, String earId, String pesId,
                                                                    boolean useBlobResourceTicket) {
        WebService<GetBillingDocumentResponse> webService = new WebService<>(true);
        FeedRequestFactory.prepare(webService, context, "_2023", "{PatientIndex}/Billing/GetBillingDocument", GetBillingDocumentResponse.class);
        // The blob key goes in as FileKey, the same name as the response field that carries the
        // key for content held by the blob service.
        webService.addParameter("FileKey", blobKey);
        webService.addParameter("DocumentType", docType);
        webService.addParameter("DocumentID", docId);
        webService.addParameter("BillingSystem", billingSystem);
        webService.addParameter("EarID", earId);
        webService.addParameter("PesID", pesId);
        webService.addParameter("UseBlobResourceTicket", useBlobResourceTicket);
        return webService;
    }
}
