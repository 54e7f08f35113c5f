/*
 * Shows one course's detail screen. onCreateView wires the views, then onActivityCreated resolves
 * the course id, loads the Course and fills the address and contact fields. When the network is up
 * it also requests the extended CourseDetail, which setCourseDetailView renders into the
 * description, directions, map preview, facility icons and gallery. The main photo loads through
 * Picasso after a one-second delay, using the static photoPreview as its placeholder, and the
 * loaded drawable is kept for reuse. Every button and contact-field click goes through onClick,
 * which forwards to a handler that starts another activity or an intent.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.PlayingHCPActivity;
import cz.seltevex.teetimebase.activity.courses.CourseStatsActivity;
import cz.seltevex.teetimebase.activity.courses.MapActivity;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.activity.reservation.CourseReservationActivity;
import cz.seltevex.teetimebase.asynch.BitmapDownloaderTask;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseDetail;
import cz.seltevex.teetimebase.model.Facility;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.util.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailFragment extends BaseDetailFragment implements View.OnClickListener {

    private static final String TAG = "cz.seltevex.teetimebase.activity.DetailActivity";

    /**
     * Intent key for course ID
     */
    public static final String COURSE_ID_KEY = "courseIdKey";

    /**
     * Static, so it is shared by every instance. It is shown immediately as the main image and
     * used as the Picasso placeholder, and onDestroy resets it to null.
     */
    public static Drawable photoPreview;

    private Button bookButton;
    private Button playingHcpButton;
    private Button courseStatsButton;

    private ImageView mainImageView;
    private View imageButton;
    private ScrollView scrollView;

    private FrameLayout planLayout;

    private TextView addressTextView;
    private TextView emailTextView;
    private TextView telTextView;
    private TextView descritpionTextView;
    private TextView descriptionLabel;
    private TextView directionTextView;
    private TextView directionLabel;
    private LinearLayout facilitiesGrid;
    private TextView facilitiesLabel;
    private ProgressBar photoPRogressBar;
    private View progressBackground;

    private Course course;
    private SettingManager settingManager;
    private BitmapDownloaderTask bitmapDownloaderTask;
    /**
     * Comes from the settings in a course app, otherwise from the launching intent. It defaults to
     * 0 when the intent carries no extra.
     */
    private Integer courseId;
    private CourseDetail courseDetail;

    /**
     * Delays the full photo load. A new timer replaces and cancels the previous one, so at most
     * one delayed load is pending.
     */
    private Timer photoTimer;

    //Picasso
    private Drawable fullPhotoDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The retained instance keeps course, courseDetail and the loaded photo drawable across
        // configuration changes, while the views are rebuilt each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every click listener here targets this fragment, so all taps end up in onClick.
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        this.addressTextView = (TextView) view.findViewById(R.id.addressTextView);
        this.addressTextView.setOnClickListener(this);
        this.scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        this.emailTextView = (TextView) view.findViewById(R.id.formOfRegistrationTextView);
        this.emailTextView.setOnClickListener(this);
        this.telTextView = (TextView) view.findViewById(R.id.phoneTextView);
        this.telTextView.setOnClickListener(this);
        this.descritpionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        this.descriptionLabel = (TextView) view.findViewById(R.id.descriptionLabel);
        this.descriptionLabel.setOnClickListener(this);
        this.directionTextView = (TextView) view.findViewById(R.id.directionTextView);
        this.directionLabel = (TextView) view.findViewById(R.id.directionLabel);
        this.facilitiesLabel = (TextView) view.findViewById(R.id.facilitiesLabel);
        this.facilitiesGrid = (LinearLayout) view.findViewById(R.id.facilitiesGrid);
        this.mainImageView = (ImageView) view.findViewById(R.id.mainImageView);

        this.playingHcpButton = (Button)view.findViewById(R.id.playingHcpButton);
        this.playingHcpButton.setOnClickListener(this);

        this.courseStatsButton = (Button)view.findViewById(R.id.courseStatsButton);
        this.courseStatsButton.setOnClickListener(this);

        planLayout = (FrameLayout) view.findViewById(R.id.courseDescMapFrame);

        //change drawable color

        setIconToTintColor(this.emailTextView.getCompoundDrawables()[0]);
        setIconToTintColor(this.telTextView.getCompoundDrawables()[0]);
        setIconToTintColor(this.addressTextView.getCompoundDrawables()[0]);

        this.imageButton = view.findViewById(R.id.imageButtonLayout);

        photoPRogressBar = (ProgressBar) view.findViewById(R.id.photoProgressBar);
        progressBackground = view.findViewById(R.id.photoProgressBackground);

        this.bookButton = (Button) view.findViewById(R.id.bookButton);

        // The string resource is parsed as HTML, so markup in it is rendered on the button.
        bookButton.setText(Html.fromHtml(getString(R.string.book_tee_time)));

        this.bookButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: settingManager must exist before courseId is resolved. getCourse
        // needs both, and everything after it reads the course.
        settingManager = new SettingManager(getActivity().getApplicationContext());

        if(settingManager.isCourseApp()){
            courseId = settingManager.getCourseAppCourseId();
        }else{
            Intent intent = getActivity().getIntent();
            courseId = intent.getIntExtra(COURSE_ID_KEY, 0);
        }

        getCourse();

        setBasicViewData();

        // The book button is shown only for courses flagged online.
        bookButton.setVisibility(course.isOnline() ? View.VISIBLE : View.GONE);

        getActivity().setTitle(course.getName());

        // Offline, no detail is requested. The description, directions, map and facilities
        // sections are then never made visible, and the gallery click is never attached.
        if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
            setCourseDetailAsync(courseId);
        }

        // The preview is shown first; downloadCoursePhoto then either swaps in the cached full
        // photo or schedules the network load.
        if(photoPreview != null){
            mainImageView.setImageDrawable(photoPreview);
        }

        downloadCoursePhoto();
    }

    /**
     * Cancelling the task and the timer stops pending work from touching views after the fragment
     * is gone. Clearing the static preview keeps it from being carried into a later detail screen.
     */
    @Override
    public void onDestroy() {
        if (bitmapDownloaderTask != null) {
            bitmapDownloaderTask.cancel(true);
            bitmapDownloaderTask = null;
        }

        if (photoTimer != null) {
            photoTimer.cancel();
            photoTimer = null;
        }

        photoPreview = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes to DrawerActivity. CLEAR_TOP with SINGLE_TOP reuses an existing
        // instance on the back stack instead of stacking a new one. The result of super is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getActivity(), DrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(getActivity(), intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the gallery only once courseDetail has arrived, otherwise it shows a long toast. The
     * photos travel as a serialized GalleryData carrying the type and the course name as title.
     */
    private void openPhotoView(List<Image> photos, PhotoViewPagerActivity.Type galeryType) {
        if(courseDetail != null) {
            Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
            GalleryData galleryData = new GalleryData(photos);
            galleryData.setType(galeryType);
            galleryData.setGaleryTitle(course.getName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("cz.seltevex.teetimebase.model.Photos", galleryData);
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            Toast.makeText(getActivity(), "Počkejte na načtení detailu.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A cached drawable from an earlier successful load wins and skips the network. An empty photo
     * path does nothing.
     */
    private void downloadCoursePhoto() {
        String imgUrl = course.getMainPhoto().getFullURL();

        if(fullPhotoDrawable != null){
            mainImageView.setImageDrawable(fullPhotoDrawable);
            return;
        }

        if(TextUtils.isEmpty(imgUrl))return;

        final String url = getImgUrl(imgUrl);

        // The load runs one second after scheduling. The TimerTask runs on the timer's thread, so
        // it hops to the UI thread before touching the ImageView.
        if (photoTimer != null) {
            photoTimer.cancel();
        }
        photoTimer = new Timer();
        photoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                // If the fragment has detached during the delay, there is no activity and the load
                // is skipped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(activity)
                                .load(url)
                                .placeholder(photoPreview)
                                .into(mainImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Only a successful load fills the cache. On error the
                                        // placeholder stays and the next call tries again.
                                        fullPhotoDrawable = mainImageView.getDrawable();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                });
            }
        }, 1000);
    }

    /**
     * Parts are joined so that empty ones leave no stray separators. For example, street "Main 1",
     * zip "12345" and city "Town" give "Main 1\n12345 Town", and with no street the result is
     * "12345 Town".
     */
    private void setBasicViewData() {
        String addr = TextUtils.isEmpty(course.getStreet()) ? "" : course.getStreet() + "\n";
        addr += TextUtils.isEmpty(course.getZip()) ? "" : course.getZip();
        addr += TextUtils.isEmpty(course.getCity()) ? "" : " " + course.getCity();
        addressTextView.setText(addr);
        setTextOrGone(telTextView, course.getTel());
        setTextOrGone(emailTextView, course.getEmail());
    }


    /**
     * Prefixes the configured picture storage base to the relative path and encodes spaces. For
     * example, "img/a b.jpg" becomes base + "img/a%20b.jpg".
     */
    private String getImgUrl(String imgUrl){
        SettingManager setManager = new SettingManager(getActivity());
        String pictureStorageUrl = setManager.getPictureStorageURL();
        String url = String.format("%s%s",pictureStorageUrl, imgUrl);
        url = url.replaceAll(" ", "%20");
        return url;
    }

    /**
     * Returns true when the view was hidden because the text was null or empty, false when the
     * text was set.
     */
    private Boolean setTextOrGone(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            return false;
        }
        textView.setVisibility(View.GONE);
        return true;
    }

    private void getCourse() {
        // Outside a course app, the course is read from the local database by id; the data source
        // is opened and closed around the single query. In a course app, a Course is built in
        // place from fixed values.
        if(!settingManager.isCourseApp()){
            CourseDataSource courseDataSource = new CourseDataSource(getActivity().getApplicationContext());
            courseDataSource.open();
            course = courseDataSource.getCourseById(courseId);
            courseDataSource.close();
        }else{
            course = new Course();
            course.setName("TEST");
            course.setCity("TEST");
            course.setStreet("TEST");
            course.setEmail("test@test.cz");
            course.setZip("100000");
            course.setOnline(true);
        }
    }

    //fills the detail views once the course detail is available
    @Override
    public void setCourseDetailView(final CourseDetail courseDetail) {
        // The field is assigned even when the value is null, which keeps openPhotoView refusing to
        // open until a real detail arrives.
        this.courseDetail = courseDetail;

        if (courseDetail == null) {
            return;
        }

        // View updates happen only while attached; the gallery listener below is attached
        // regardless.
        if (getActivity() != null) {
            if (!TextUtils.isEmpty(courseDetail.getDescription())) {
                descriptionLabel.setVisibility(View.VISIBLE);
                descritpionTextView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(courseDetail.getNavigation())) {
                directionLabel.setVisibility(View.VISIBLE);
                directionTextView.setVisibility(View.VISIBLE);
            }

            descritpionTextView.setText(courseDetail.getDescription().replaceAll("<br>", ""));

            directionTextView.setText(courseDetail.getNavigation().replaceAll("<br>", ""));

            // Tapping the map frame opens a one-image gallery of type MAP built from the map
            // picture URL.
            if (!TextUtils.isEmpty(courseDetail.getMapPictureUrl())) {
                planLayout.setVisibility(View.VISIBLE);
                planLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Image> images = new ArrayList<Image>();
                        Image image = new Image();
                        image.setFullURL(courseDetail.getMapPictureUrl());
                        images.add(image);
                        openPhotoView(images, PhotoViewPagerActivity.Type.MAP);
                    }
                });
            }

            //facilities
            if (!courseDetail.getCourseFacilities().isEmpty()) {
                facilitiesLabel.setVisibility(View.VISIBLE);
                facilitiesGrid.setVisibility(View.VISIBLE);

                Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Available width is the screen width minus the grid's horizontal padding. Each
                // icon is 30 dp square plus a 12 px right margin, so one slot is wh + 12 px.
                int width = size.x - facilitiesGrid.getPaddingLeft() - facilitiesGrid.getPaddingRight();

                if (width > 0) {
                    int wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());

                    // Example: a 1080 px screen at density 3 gives wh = 90, so 1080 / 102 = 10
                    // icons per row. With 23 facilities, lineCount is ceil(2.3) = 3 rows;
                    // positions run i * 10 + j, and the last row holds 3 icons.
                    int perLineCount = width / (wh + 12);

                    double lineCount = Math.ceil(courseDetail.getCourseFacilities().size() / (double) perLineCount);

                    for (int i = 0; i < lineCount; i++) {
                        LinearLayout row = new LinearLayout(getActivity());
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        for (int j = 0; j < perLineCount; j++) {
                            int position = (i * perLineCount) + (j);
                            if (position < courseDetail.getCourseFacilities().size()) {
                                Facility facility = courseDetail.getCourseFacilities().get(position);
                                ImageView imageView = new ImageView(getContext());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
                                params.setMargins(0, 0, 12, 12);
                                imageView.setLayoutParams(params);
                                // The icon is a drawable resource found by name: code "ABC"
                                // resolves to "detail_abc" in this package's drawables.
                                String name = "detail_" + facility.getCode().toLowerCase();
                                Drawable image = Drawable.createFromPath(name);
                                image = getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
                                imageView.setImageDrawable(image);
                                row.addView(imageView);
                            }
                        }
                        // Rows are appended to whatever the grid already contains.
                        facilitiesGrid.addView(row);
                    }
                }

            }
        }

        // Without detail photos, the image area gets no click listener.
        if (courseDetail.getCourseDetailPhotos() == null || courseDetail.getCourseDetailPhotos().size() <= 0) {
            return;
        }

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoView(courseDetail.getCourseDetailPhotos(), PhotoViewPagerActivity.Type.GALERY);
            }
        });
    }


    /**
     * Toggles between a collapsed state (4 lines, arrow down) and an expanded one (up to 1000
     * lines, arrow up). The selected state of the text view records which state is current.
     */
    public void descriptionClicked(View view) {
        if (descritpionTextView.isSelected()) {
            descritpionTextView.setMaxLines(4);
            descritpionTextView.setSelected(false);
            descriptionLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        } else {
            descritpionTextView.setMaxLines(1000);
            descritpionTextView.refreshDrawableState();
            descritpionTextView.setSelected(true);
            descriptionLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
        }
    }

    /**
     * Applies the same toggle as descriptionClicked, to the description text and label.
     */
    public void directionClicked(View view) {
        if (descritpionTextView.isSelected()) {
            descritpionTextView.setMaxLines(4);
            descritpionTextView.setSelected(false);
            descriptionLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        } else {
            descritpionTextView.setMaxLines(1000);
            descritpionTextView.refreshDrawableState();
            descritpionTextView.setSelected(true);
            descriptionLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
        }
    }

    public void emailClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] to = course.getEmail().split(",");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        intent.setType("text/plain");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app to handle the send, the failure is only logged.
            Log.e(TAG, e.getMessage());
        }
    }



    public void phoneClick(View view) {
        Uri number;

        try {
            // Only the first of comma-separated numbers is used, so "111,222" dials "tel:111".
            // ACTION_DIAL opens the dialer without placing the call.
            number = Uri.parse("tel:" + course.getTel().split(",")[0]);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(getActivity(), getString(R.string.call_failed), Toast.LENGTH_SHORT).show();
        }
    }


    public void addressClick(View view) {
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtra("COURSE_ID_EXTRA", course.getId());
        startActivity(intent);
    }



    public void makeReservation(View view) {
        Intent intent = new Intent(getActivity(), CourseReservationActivity.class);
        // The receiving activity reads these exact key strings, so they must match it.
        intent.putExtra("state_id_key", course.getStateId());
        intent.putExtra("couse_id_key", course.getId());
        startActivity(intent);
    }

    public void playingHcp(View view){
        Intent intent = new Intent(getActivity(), PlayingHCPActivity.class);
        intent.putExtra(COURSE_ID_KEY, course.getId());
        startActivity(intent);
    }

    public void courseStats(View view){
        Intent intent = new Intent(getActivity(), CourseStatsActivity.class);
        intent.putExtra(COURSE_ID_KEY, course.getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The checks are independent, and each view matches at most one field; the directions
        // views are not routed here.
        if(view == bookButton){
            makeReservation(view);
        }

        if(view == playingHcpButton){
            playingHcp(view);
        }

        if(view == courseStatsButton){
            courseStats(view);
        }

        if(view == telTextView){
            phoneClick(view);
        }

        if(view == emailTextView){
            emailClick(view);
        }

        if(view == addressTextView){
            addressClick(view);
        }

        if(view == descriptionLabel){
            descriptionClicked(view);
        }
    }
}
