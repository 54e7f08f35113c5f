package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.WebViewFragment;

/**
 * Shows the page of the URL_TAG extra under the title of the TITLE_TAG_STRING extra.
 */
public class WebViewActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return WebViewFragment.getInstance(getIntent().getStringExtra(WebViewFragment.URL_TAG), getIntent().getStringExtra(WebViewFragment.TITLE_STRING_TAG));
    }

    @Override
    protected String getScreenName() {
        return "WebViewActivity";
    }
}
