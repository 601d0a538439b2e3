/*
 * Displays a coverage's insurance ID card as HTML in a WebView. newInstance packs the coverage ID
 * and any preloaded card HTML into the arguments, and onActivityCreated either renders that HTML
 * directly or fetches the card through CoverageService and renders it on success. Errors and
 * toasts go through the host activity captured in onAttach, so the fragment only works inside a
 * MyChartActivity. Links tapped in the card are handled outside the WebView: phone links open the
 * dialer and all others open a browser.
 */
package epic.mychart.android.library.insurance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;

import java.util.Locale;

public class CoverageIdCardFragment extends Fragment {
    private MyChartActivity hostActivity;
    private String htmlContent;

    public static CoverageIdCardFragment newInstance(String coverageId, String idCard) {
        CoverageIdCardFragment fragment = new CoverageIdCardFragment();

        Bundle args = new Bundle();
        args.putString("coverageId", coverageId);
        args.putString("htmlContent", idCard);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null value means no card was supplied, so the card is fetched. Any non-null value,
        // even a blank one, goes straight to renderCard.
        htmlContent = getArguments().getString("htmlContent");

        if (htmlContent == null) {
            String coverageId = getArguments().getString("coverageId");
            loadCoverageIdCard(coverageId);
        } else {
            renderCard();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MyChartActivity) {
            hostActivity = (MyChartActivity)activity;
        } else {
            throw new ClassCastException(
                "This fragment must be hosted in a MyChartActivity activity.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so htmlContent and a fetch in
        // progress survive a rotation instead of starting over.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater
            .inflate(R.layout.wp_ins_coverage_id_card, container, false);
        // The web view stays hidden until renderCard chooses between it and the no-card label.
        rootView.findViewById(R.id.wp_idCard).setVisibility(View.GONE);

        return rootView;
    }

    private void loadCoverageIdCard(String coverageId) {
        CoverageService.fetchIdCard(coverageId, new CoverageService.CardCallback() {
            @Override
            public void onIdCardLoaded(CoverageIdCard idCard) {
                htmlContent = idCard.getHtmlContent();
                renderCard();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                hostActivity.showError(errorInfo, true);
            }
        });
    }

    private void renderCard() {
        // The fetch callback can arrive after the view is destroyed, and without this check the
        // findViewById calls below would fail.
        if (getView() == null) {
            return;
        }

        View loading = getView().findViewById(R.id.Loading_Container);
        loading.setVisibility(View.GONE);

        // Null, empty or whitespace-only HTML shows the no-card label rather than an empty web
        // view.
        if (StringUtils.isNullOrWhiteSpace(htmlContent)) {
            TextView noIdCardLabel = ((TextView)getView().findViewById(R.id.wp_idCard_no_card));
            noIdCardLabel.setVisibility(View.VISIBLE);
        } else {
            WebView idCard = (WebView)getView().findViewById(R.id.wp_idCard);
            idCard.setVisibility(View.VISIBLE);
            configureWebView(idCard);
        }
    }

    private void configureWebView(WebView displayView) {
        displayView.setWebViewClient(new CoreWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Lowercasing with Locale.US makes "TEL:" match too and avoids locale-specific
                // case rules.
                if (url.toLowerCase(Locale.US).startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(hostActivity, R.string.wp_generic_toast_nophoneavailable,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    WebUtil.launchBrowser(getActivity(), url);
                }

                // Returning true for every URL keeps the WebView from navigating away from the
                // card.
                return true;
            }
        });

        displayView.getSettings().setJavaScriptEnabled(true);
        displayView.loadData(WebUtil.safeEncode(htmlContent), "text/html", null);
    }
}
