/*
 * Fetches the current patient's insurance coverages and one coverage's ID card from the portal.
 * Each public method builds a WebService for its result type and lets FeedRequestFactory prepare
 * it with the current patient context, the "_2019" namespace and the path. It then passes the
 * service to run, which attaches the caller's callback methods and starts the request. Failures
 * reach the caller's onError as ErrorInfo.
 */
package epic.mychart.android.library.insurance;

import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedRequestFactory;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;

/**
 * The portal's insurance services for the open patient: the coverages
 * ({@code _2019/{index}/Insurance/GetCoverages}) and a coverage's ID card as HTML
 * ({@code _2019/{index}/Insurance/GetCoverageIdCard}).
 */
public final class CoverageService {
    private CoverageService() {
    }

    public interface ListCallback {
        void onCoveragesLoaded(CoverageList coverageList);

        void onError(ErrorInfo errorInfo);
    }

    public interface CardCallback {
        void onIdCardLoaded(CoverageIdCard idCard);

        void onError(ErrorInfo errorInfo);
    }

    public static void fetchCoverages(final ListCallback callback) {
        WebService<CoverageList> service = new WebService<>(false);
        FeedRequestFactory.prepare(service, MyChartSession.getCurrentPatientContext(), "_2019", "{PatientIndex}/Insurance/GetCoverages", CoverageList.class);
        run(service, callback::onCoveragesLoaded, callback::onError);
    }

    public static void fetchIdCard(String coverageId, final CardCallback callback) {
        WebService<CoverageIdCard> service = new WebService<>(false);
        FeedRequestFactory.prepare(service, MyChartSession.getCurrentPatientContext(), "_2019", "{PatientIndex}/Insurance/GetCoverageIdCard", CoverageIdCard.class);
        // The card request differs from the list request only by this CoverageID parameter, which
        // names the coverage whose card is fetched.
        service.addParameter("CoverageID", coverageId);
        run(service, callback::onIdCardLoaded, callback::onError);
    }

    /**
     * Lets run take either callback's methods as method references of one shape.
     */
    private interface Result<T> {
        void accept(T value);
    }

    private static <T> void run(IWebService<T> service, Result<T> onLoaded, Result<ErrorInfo> onError) {
        // The listeners are attached before run() starts the request, so a result that arrives is
        // already routed to the caller.
        service.setCompleteListener(onLoaded::accept);
        service.setErrorListener(exception -> onError.accept(new ErrorInfo(exception)));
        service.run();
    }
}
