/*
 * Shows one news item fetched from the server by the id and URL given in the starting intent.
 * onCreate binds the views, sizes the main image to a 4:3 box once layout is known, and then calls
 * initData. initData requests the detail asynchronously and, on success, fills the HTML body,
 * gallery thumbnails, main picture and action-bar title. On failure it shows a dialog that closes
 * the screen. Each thumbnail opens PhotoViewPagerActivity at its own index, reading the gallery
 * from the stored newDetail.
 */
package cz.seltevex.teetimebase.activity.miniApps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.util.StringHelper;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.NewDetail;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

public class NewsDetailActivity extends BaseFlurryActivity {

    /**
     * Intent extra keys that callers must use; onCreate reads the id and the URL under them.
     */
    public static String NEWS_ID_TAG = "NEWS_ID_TAG";
    public static String NEWS_URL_TAG = "NEWS_URL_TAG";

    private static final String TAG = "cz.seltevex.teetimebase.activity.NewsDetailActivity";
    // description news web view
    WebView descriptionWebView;
    // main image view
    ImageView imageView;
    // actual showed news - received news from server
    NewDetail newDetail;
    // url - server url
    String url;
    // news id
    int id;

    /**
     * MIME type and charset passed to loadDataWithBaseURL when the news body is rendered.
     */
    String mime = "text/html";
    String encoding = "utf-8";
    // view to load gallery image
    LinearLayout imagesLinearLayout;

    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_news_detail);

        this.descriptionWebView = (WebView) findViewById(R.id.descriptionWebView);
        imagesLinearLayout = (LinearLayout)findViewById(R.id.imagesLinearLayout);
        imageView = (ImageView) findViewById(R.id.imageView);
        loadingView = findViewById(R.id.loadingView);

        // A missing id extra falls back to -1 and is passed to the request unchanged.
        id = getIntent().getIntExtra(NEWS_ID_TAG, -1);
        url = getIntent().getStringExtra(NEWS_URL_TAG);


        // The width is only known after the first layout pass, so the height is set from inside a
        // global-layout callback.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize runs once; setLayoutParams triggers another layout
                // that would otherwise call this again.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Gives a 4:3 image box; for example, a width of 400 px becomes a height of 300 px
                // (400 * 0.75, truncated by the int cast).
                layoutParams.height = (int)(imageView.getWidth() * 0.75);
                imageView.setLayoutParams(layoutParams);
            }
        });


        initData();
    }

    /**
     * download and set data
     */
    private void initData() {
        new TeeTimeRestClientProxyAsynch().getNewsDetailAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {
                // While the request runs, the loading view replaces the web view; Completed swaps
                // them back on success.
                descriptionWebView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void Completed(OperationResult operationResult) {
                // Success needs both no exception and a non-null result; anything else goes to the
                // error dialog.
                if (operationResult.Exception == null && operationResult.Result != null) {
                    newDetail = (NewDetail) operationResult.Result;
                    descriptionWebView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);

                    // set description webView
                    if (!TextUtils.isEmpty(newDetail.getBody())) {
                        descriptionWebView.getSettings().setJavaScriptEnabled(true);
                        // A null base URL loads the HTML as raw data, with no page address for
                        // relative links to resolve against.
                        descriptionWebView.loadDataWithBaseURL(null, newDetail.getBody(), mime, encoding, null);
                    }

                    // add gallery images
                    int i = 0;
                    for (Image image : newDetail.getGalleryImageList()) {
                        imagesLinearLayout.addView(getImageView(image, i));
                        i++;
                    }

                    // set main picture
                    if (newDetail.getMainImage() != null) {
                        // The full-size URL is passed through StringHelper.encodeUrl before
                        // loading; thumbnail preview URLs are loaded as they are.
                        Picasso.with(getApplicationContext()).load(StringHelper.encodeUrl(newDetail.getMainImage().getFullURL()))
                                .into(imageView);
                    } else
                        imageView.setVisibility(View.GONE);
                    getSupportActionBar().setTitle(newDetail.getTitle());
                } else {
                    // If the activity's window is already gone when the result arrives, showing
                    // the dialog throws BadTokenException; it is caught and only printed.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this);
                        builder.setMessage(getApplicationContext().getString(R.string.error_news_download));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the error closes this screen, because there is
                                // nothing to show without the detail.
                                finish();
                            }
                        });
                        builder.show();
                    } catch (WindowManager.BadTokenException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, url, id,getApplicationContext());
    }

    /**
     *
     * @param image a image from gatlery
     * @param position position of actual image in gallery
     * @return ImageView from gallery with click event from open image gallery
     */
    private ImageView getImageView(final Image image,final int position) {
        // Inflated with attachToRoot false so the view gets the container's layout params but is
        // added by the caller.
        ImageView imageView = (ImageView)getLayoutInflater().inflate(R.layout.image_view_gallery, imagesLinearLayout, false);
        Picasso.with(getApplicationContext()).load(image.getPreviewURL()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewsDetailActivity.this, PhotoViewPagerActivity.class);
                // The whole gallery list is sent each time; only the start position differs
                // between thumbnails.
                GalleryData galleryData = new GalleryData(newDetail.getGalleryImageList());
                galleryData.setType(PhotoViewPagerActivity.Type.NEWS);
                galleryData.setImagePosition(position);
                galleryData.setGaleryTitle("");
                Bundle b = new Bundle();
                b.putSerializable("cz.seltevex.teetimebase.model.Photos", galleryData);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        return imageView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_detail, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
      if (item.getItemId() == android.R.id.home)
        {
            // CLEAR_TOP with SINGLE_TOP returns to an existing DrawerActivity in the task,
            // dropping the activities above it and delivering the intent to that instance.
            Intent intent = new Intent(this, DrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "NewsDetailActivity";
    }
}
