package edu.ucsd.myucsdhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import edu.ucsd.myucsdhealth.databinding.WebPageBinding;

/**
 * Shows one web page under a title. The page is either a web address or, for generated pages such
 * as the SSO error page, the HTML itself.
 */
public class WebPageActivity extends MyHealthBaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static Intent makeIntent(Context context, String title, String url) {
        return new Intent(context, WebPageActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebPageBinding binding = WebPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        String page = getIntent().getStringExtra(EXTRA_URL);
        binding.WebPageView.setWebViewClient(new WebViewClient());
        if (page.startsWith("http://") || page.startsWith("https://")) {
            binding.WebPageView.loadUrl(page);
        } else {
            binding.WebPageView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
        }
    }
}
