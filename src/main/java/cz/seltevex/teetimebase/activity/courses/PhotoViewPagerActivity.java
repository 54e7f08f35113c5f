/*
 * Shows full-screen, zoomable photos in a pager, using the GalleryData passed in the intent as a
 * serializable extra, and opens at its stored image position. Each page is a PhotoView. It takes
 * its picture from the in-memory bitmap cache when one is stored for that position, and otherwise
 * loads it with Picasso from a URL built by gallery type. For webcam galleries, the action bar
 * title follows the image on screen; other types keep the gallery title. On destroy, every
 * non-null BitmapDownloaderTask in the list is cancelled.
 */
package cz.seltevex.teetimebase.activity.courses;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.HackyViewPager;
import cz.seltevex.teetimebase.asynch.BitmapDownloaderTask;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.SettingManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Aktivita pro zobrazenih fotek pres widget {@link PhotoView}
 */
public class PhotoViewPagerActivity extends BaseFlurryActivity {
    /**
     * Id pozice nactene v intentu
     */
    public static String IMAGE_POSITION_TAG = "IMAGE_POSITION_TAG";

    /**
     * View pager
     */
    private ViewPager mViewPager;

    @Override
    protected String getScreenName() {
        return "PhotoViewPagerActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galeryData = (GalleryData) getIntent().getSerializableExtra("cz.seltevex.teetimebase.model.Photos");
        mViewPager = new HackyViewPager(this);
        // The margin is in pixels: an 8 px gap of the black background between pages.
        mViewPager.setPageMargin(8);
        mViewPager.setBackgroundColor(getResources().getColor(android.R.color.black));
        setContentView(mViewPager);
        getSupportActionBar().setTitle(galeryData.getGaleryTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mViewPager.setAdapter(new SamplePagerAdapter(galeryData));
        // The adapter is set first, since without one the pager would ignore the starting
        // position.
        mViewPager.setCurrentItem(galeryData.getImagePosition());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (galeryData.getType() == PhotoViewPagerActivity.Type.WEBCAM) {
                    getSupportActionBar().setTitle(((Image) galeryData.getCourseDetailPhotos().get(position)).getTitle());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private GalleryData galeryData;

    private int imagePosition = 0;
    private List<BitmapDownloaderTask> bitmapDownloaderTasks = new ArrayList<BitmapDownloaderTask>();
    /**
     * Cached bitmaps are keyed by page position. downloadCoursePhoto checks this cache before
     * going to the network.
     */
    private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    /**
     * Adapk z page
     */
    class SamplePagerAdapter extends PagerAdapter {
        private GalleryData photos;

        public SamplePagerAdapter(GalleryData photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // There is one page per Image in the gallery, so an empty list gives a pager with no
            // pages.
            return photos.getCourseDetailPhotos().size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            // For webcams, the action bar title is the title of the page shown first; later
            // pages set it when selected.
            if (galeryData.getType() == PhotoViewPagerActivity.Type.WEBCAM && position == mViewPager.getCurrentItem()) {
                String text = ((Image) photos.getCourseDetailPhotos().get(position)).getTitle();
                getSupportActionBar().setTitle(text);
            }

            downloadCoursePhoto(position, photoView, container.getContext());

            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same PhotoView that instantiateItem returned, which isViewFromObject
            // matches by identity.
            container.removeView((View) object);
        }

        private String getImgUrl(Integer imagePotition, Context context) {
            String imgUrl = ((Image) photos.getCourseDetailPhotos().get(imagePotition)).getFullURL();
            SettingManager settingManager = new SettingManager(context);

            // Paths that do not start with "http" get the picture storage URL from settings in
            // front. For example, "img/a b.jpg" becomes the storage URL followed by
            // "img/a%20b.jpg" after the space replacement.
            if(!imgUrl.startsWith("http"))
                imgUrl = String.format("%s%s", settingManager.getPictureStorageURL(), imgUrl);

            return imgUrl.replaceAll(" ", "%20");
        }

        private void downloadCoursePhoto(final Integer imagePotition, final PhotoView imageView, Context context) {

            String imgUrl;

            // PLAYER and NEWS images use their full URL as given. Every other type goes through
            // getImgUrl, which can add the storage prefix.
            if (PhotoViewPagerActivity.this.galeryData.getType() == PhotoViewPagerActivity.Type.PLAYER || PhotoViewPagerActivity.this.galeryData.getType() == PhotoViewPagerActivity.Type.NEWS)
                imgUrl = ((Image) photos.getCourseDetailPhotos().get(imagePotition)).getFullURL(); //načtení url hráče
            else
                imgUrl = getImgUrl(imagePotition, context); //načtení url hřiště

            if (!TextUtils.isEmpty(imgUrl)) {
                final String url = imgUrl.replaceAll(" ", "%20");
                // A URL that URLUtil rejects leaves the page empty, with no error shown.
                if (!URLUtil.isValidUrl(url))
                    return;

                Bitmap bitmap = bitmaps.get(imagePotition);

                if (bitmap == null) {
                    // Picasso loads the image off the main thread and sets it into the view when
                    // it arrives.
                    Picasso.with(context).load(url).into(imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

    @Override
    protected void onDestroy() {
        // Null entries are skipped. cancel(true) also interrupts a task that is already running.
        for (BitmapDownloaderTask aTask : bitmapDownloaderTasks) {
            if (aTask != null)
                aTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The gallery type decides how image URLs are built and whether the title follows the page.
     * Only WEBCAM, PLAYER and NEWS are checked in this activity.
     */
    public enum Type {WEBCAM, GALERY, MAP, PLAYER, NEWS, BIRDIE}
}
