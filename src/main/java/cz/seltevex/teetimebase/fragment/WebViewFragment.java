/*
 * Shows a web page in a WebView, with the address and title passed through fragment arguments from
 * one of the two getInstance factories. onCreateView creates the WebView and spinner before
 * onActivityCreated reads the arguments, sets the activity title and calls initWebView, which
 * configures the view and loads the page. set can load a different address later. Page start and
 * finish events toggle the spinner and rebuild the options menu, so the back and forward items
 * follow the WebView's history. Downloads are passed to another app through an ACTION_VIEW intent.
 */
package cz.seltevex.teetimebase.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.seltevex.teetimebase.R;

/**
 * Fragment displaying WebView containing page loaded from URL.
 * More info about WebView:
 * http://developer.android.com/reference/android/webkit/WebView.html
 */
public class WebViewFragment extends Fragment {
    /**
     * Argument keys: TITLE_TAG holds a string resource id as an int, while TITLE_STRING_TAG holds
     * literal title text.
     */
    public static final String URL_TAG = "URL_TAG";
    public static final String TITLE_TAG = "TITLE_TAG";
    public static final String TITLE_STRING_TAG = "TITLE_TAG_STRING";

    private WebView webView;
    private ProgressBar loadingSpinner;
    private String url;

    /**
     * Factory for a title given as a string resource; onActivityCreated uses it when the id is
     * greater than 0.
     */
    public static Fragment getInstance(String url, @StringRes int resourceTitleId) {
        Fragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL_TAG, url);
        args.putInt(TITLE_TAG, resourceTitleId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for a literal title; TITLE_TAG is then absent and reads as 0, so the string is used.
     */
    public static Fragment getInstance(String url, String title) {
        Fragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL_TAG, url);
        args.putString(TITLE_STRING_TAG, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked and the back and forward
        // items would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        // Links that start a download are not handled in the WebView but handed to any app that
        // can view the address.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back and forward act only when the WebView has history in that direction; the item is
        // still passed to the superclass.
        if (item.getItemId() == R.id.action_next && webView.canGoForward()) {
            webView.goForward();
        }
        if (item.getItemId() == R.id.action_previous && webView.canGoBack()) {
            webView.goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_view, menu);
        // Expects the web_view menu to list previous first and next second; their visibility is
        // recomputed on each invalidateOptionsMenu call from the page callbacks.
        menu.getItem(0).setVisible(webView.canGoBack());
        menu.getItem(1).setVisible(webView.canGoForward());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(URL_TAG);

            // Example: getInstance(url, "News") stores no TITLE_TAG, so title is 0 and "News"
            // becomes the activity title; with neither key set, the title is empty.
            int title = getArguments().getInt(TITLE_TAG, 0);

            if (title > 0) {
                getActivity().setTitle(title);
            } else {
                getActivity().setTitle(getArguments().getString(TITLE_STRING_TAG, ""));
            }
            initWebView();
        }
    }

    /**
     * Loads a new address into the existing view; it needs an attached activity and a view that
     * has already been created.
     */
    public void set(String url, String title) {
        this.url = url;
        getActivity().setTitle(title);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Turns on JavaScript, zoom, overview mode and plugins before the page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors can arrive after the fragment is detached, so the toast is shown only
                // while it is attached to an activity.
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is shown on every page start, but it is hidden in onPageFinished
                // only while the fragment is attached.
                loadingSpinner.setVisibility(View.VISIBLE);
                if (getActivity() != null && isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() != null && isAdded()) {
                    loadingSpinner.setVisibility(View.GONE);
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
        // The page is loaded last, after the client is set, so the start, finish and error
        // callbacks apply to this load.
        webView.loadUrl(url);
    }
}
