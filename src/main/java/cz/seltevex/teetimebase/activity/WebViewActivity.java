package cz.seltevex.teetimebase.activity;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.fragment.WebViewFragment;

/**
 * Shows the page of the URL_TAG extra under the title of the TITLE_TAG_STRING extra.
 */
public class WebViewActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    WebViewFragment.getInstance(getIntent().getStringExtra(WebViewFragment.URL_TAG),
                            getIntent().getStringExtra(WebViewFragment.TITLE_STRING_TAG))).commit();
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
        return "WebViewActivity";
    }
}
