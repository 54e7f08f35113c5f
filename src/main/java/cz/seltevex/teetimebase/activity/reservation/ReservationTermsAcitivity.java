package cz.seltevex.teetimebase.activity.reservation;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;

/**
 * Shows terms under the "title" extra: the HTML of the "html" extra, or else the page of the "url"
 * extra.
 */
public class ReservationTermsAcitivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        // Links open inside the view instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));

        String html = getIntent().getStringExtra("html");
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ReservationTermsAcitivity";
    }
}
