package edu.ucsd.myucsdhealth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the employee SAML login in a WebView and returns the result to the MyChartLogin that
 * started it for a result.
 */
@SuppressWarnings({"NonAtomicOperationOnVolatileField", "FieldAccessedSynchronizedAndUnsynchronized"})
public class SsoActivity extends AppCompatActivity {

    private Boolean isPrd = true;

    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, SsoActivity.class);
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

    // Sets the result, then closes this screen and returns to the login screen.
    public void handleSsoResult(int resultCode, String uri) {
        setResult(resultCode, new Intent().setData(Uri.parse(uri)));
        finish();
    }
}
