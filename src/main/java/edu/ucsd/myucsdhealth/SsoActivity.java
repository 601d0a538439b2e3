package edu.ucsd.myucsdhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the employee SAML login in a WebView and passes the result to the MyChartLogin that built
 * the intent.
 */
@SuppressWarnings({"NonAtomicOperationOnVolatileField", "FieldAccessedSynchronizedAndUnsynchronized"})
public class SsoActivity extends AppCompatActivity {

    private Boolean isPrd = true;
    // Static, set by makeIntent to the last MyChartLogin that started SSO, and never cleared.
    static MyChartLogin myChartLoginDelegate;

    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, SsoActivity.class);
        // Any context other than a MyChartLogin throws ClassCastException here.
        myChartLoginDelegate = (MyChartLogin) context;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);
        OpenWeb();
    }

    public Boolean IsPRD() {
        // Recomputed on every call. A branding URL containing "mychart-np" selects the
        // non-production portal.
        isPrd = !getString(R.string.Branding_URL).contains("mychart-np");
        return isPrd;
    }

    public void OpenWeb() {
        WebView webView = findViewById(R.id.WebPageView);
        webView.getSettings().setJavaScriptEnabled(true);
        CustomWebViewClient customClient = new CustomWebViewClient(this);
        webView.setWebViewClient(customClient);
        if (IsPRD()) {
            webView.loadUrl("https://chart.example/Portal/Authentication/Saml/Login?IdP=UCSD_EMPLOYEE_AD_LOGIN&mobile=true");
        } else {
            webView.loadUrl("https://chart-np.example/Portal/Authentication/Saml/Login?IdP=UCSD_EMPLOYEE_AD_LOGIN&mobile=true");
        }
    }

    // Forwards the result, then closes this screen and returns to the login screen.
    public void handleSsoResult(int resultCode, String uri) {
        myChartLoginDelegate.handleSsoResult(resultCode, uri);
        finish();
    }
}
