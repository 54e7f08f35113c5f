/*
 * Shows a golf course's detail screen: contact rows filled from CourseData, and ratings,
 * description, directions, facility icons and a main photo filled from a CourseDetail.
 * onViewCreated binds the views and fills the contact text. onActivityCreated loads the Course
 * from the database and calls setCourseDetailAsync with the course id from SettingManager.
 * setCourseDetailView, overriding the base class, fills the detail part when it is given a
 * CourseDetail. Tapping a contact row starts a dial, map, browser or email intent. The main photo
 * shows the static preview first, and the full image loads after a one-second timer and is cached.
 */
package cz.seltevex.teetimebase.fragment.courseApps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.fragment.BaseDetailFragment;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseDetail;
import cz.seltevex.teetimebase.model.Facility;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.CourseData;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail golfoveho klubu, aktualne v podobe hodnoceni, popisu, smerovani, vybaveni a fotodetailu.
 */
public class CourseInfoFragment extends BaseDetailFragment implements View.OnClickListener {
	private ImageView mainImageView;
	/**
	 * Static, so it is shared by every instance of the fragment. When it is non-null,
	 * onViewCreated shows it at once, and it is the Picasso placeholder while the full photo
	 * loads.
	 */
	public static Drawable photoPreview;
	private RatingBar baseRatingBar;
	private RatingBar facilityRatingBar;

	private TextView addressTextView;
	private TextView emailTextView;
	private TextView phoneTextView;
	private TextView phone2TextView;
	private TextView facebookTextView;

	private View imageButton;

	private TextView descriptionLabel;
	private TextView descriptionTextView;

	private TextView directionLabel;
	private TextView directionTextView;

	/**
	 * Set only after Picasso succeeds, so a later setCourseDetailView call shows this drawable
	 * instead of downloading again.
	 */
	private Drawable fullPhotoDrawable;
	/**
	 * Holds the pending delayed download; it is cancelled when a new one is scheduled and in
	 * onDestroy.
	 */
	private Timer photoTimer;

	private TextView facilitiesLabel;
	private LinearLayout facilitiesGrid;

	private Course course;
	/**
	 * Set in initTextData; every click handler reads it, so the handlers rely on onViewCreated
	 * having run.
	 */
	private CourseData courseData;

	/**
	 * Stays null until setCourseDetailView runs; openPhotoView checks it before opening the
	 * gallery.
	 */
	private CourseDetail courseDetail;

	public CourseInfoFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_course_info, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mainImageView = (ImageView) view.findViewById(R.id.mainImageView);

		addressTextView = (TextView) view.findViewById(R.id.addressTextView);
		addressTextView.setOnClickListener(this);

		// The email row is bound to the layout id formOfRegistrationTextView.
		emailTextView = (TextView) view.findViewById(R.id.formOfRegistrationTextView);
		emailTextView.setOnClickListener(this);

		phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
		phoneTextView.setOnClickListener(this);

		phone2TextView = (TextView) view.findViewById(R.id.phone2TextView);
		phone2TextView.setOnClickListener(this);

		facebookTextView = (TextView) view.findViewById(R.id.facebookTextView);
		facebookTextView.setOnClickListener(this);

		baseRatingBar = (RatingBar) view.findViewById(R.id.userRatingBar);

		facilityRatingBar = (RatingBar) view.findViewById(R.id.equipmnetRatingBar);

		descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
		descriptionLabel = (TextView) view.findViewById(R.id.descriptionLabel);

		directionTextView = (TextView) view.findViewById(R.id.directionTextView);
		directionLabel = (TextView) view.findViewById(R.id.directionLabel);

		facilitiesLabel = (TextView) view.findViewById(R.id.facilitiesLabel);
		facilitiesGrid = (LinearLayout) view.findViewById(R.id.facilitiesGrid);

		imageButton = view.findViewById(R.id.imageButtonLayout);

		// Index 0 of getCompoundDrawables is each row's left drawable.
		setIconToTintColor(phoneTextView.getCompoundDrawables()[0]);
		setIconToTintColor(phone2TextView.getCompoundDrawables()[0]);
		setIconToTintColor(emailTextView.getCompoundDrawables()[0]);
		setIconToTintColor(addressTextView.getCompoundDrawables()[0]);
		setIconToTintColor(facebookTextView.getCompoundDrawables()[0]);

		// The static preview appears before the detail has loaded.
		if (photoPreview != null) {
			mainImageView.setImageDrawable(photoPreview);
		}

		// Must run after the lookups above, because it writes into those views.
		initTextData();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nacti detail hriste a refreshni view
		getCourse();
		// Nastav do view
		setCourseDetailAsync(new SettingManager(getActivity().getApplicationContext()).getCourseAppCourseId());

		getActivity().setTitle(R.string.drawer_course_info);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops the delayed photo task from running after the fragment is destroyed.
		if (photoTimer != null) {
			photoTimer.cancel();
			photoTimer = null;
		}
		super.onDestroy();
	}



	private void initTextData(){
		courseData = CourseData.getInstance(getActivity().getApplicationContext());

		addressTextView.setText(courseData.getAddress());

		emailTextView.setText(courseData.getEmail());

		phoneTextView.setText(courseData.getPhone1());

		// Only the second phone is hidden when empty; the other rows are set even with empty text.
		if(!TextUtils.isEmpty(courseData.getPhone2())){
			phone2TextView.setText(courseData.getPhone2());
		} else {
			phone2TextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The views are distinct objects, so at most one branch runs per click.
		if(v == phoneTextView || v == phone2TextView){
			phoneClick(v);
		}
		if(v == emailTextView){
			emailClick(v);
		}
		if(v == addressTextView){
			addressClick(v);
		}
		if(v == facebookTextView){
			facebookClick(v);
		}
	}

	//call
	public void phoneClick(View v){
		try {
			// The clicked row's own text becomes the tel: URI, so both phone rows share this
			// handler. ACTION_DIAL opens the dialer without placing the call, and a missing dialer
			// app shows a toast.
			Uri number = Uri.parse("tel:" + ((TextView)v).getText());
			Intent dial = new Intent(Intent.ACTION_DIAL, number);
			startActivity(dial);
		}
		catch (ActivityNotFoundException activityException) {
			Toast.makeText(getActivity(), getString(R.string.call_failed), Toast.LENGTH_SHORT).show();
		}
	}

	public void addressClick(View v){

		// For example, latitude 50.1 and longitude 14.4 give the URI geo:50.1,14.4.
		String strUri = String.format(Locale.ENGLISH, "geo:%s,%s", courseData.getLatitude(), courseData.getLongitude());

		Uri locationCourse = Uri.parse(strUri);

		Intent mapIntent = new Intent(Intent.ACTION_VIEW, locationCourse);
		startActivity(mapIntent);
	}

	public void facebookClick(View v){
		// The stored URL is parsed as it stands, with no checking.
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(courseData.getFacebookUrl()));
		startActivity(webIntent);
	}

	public void emailClick(View v){
		Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
		// Splits on commas into several recipients; a value with one comma gives two addresses,
		// and any spaces around the commas are kept.
		String emails[] = courseData.getEmail().split(",");
		emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
		// The subject string is formatted with the app name.
		emailIntent2.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.course_email_subject, getString(R.string.app_name)));
		emailIntent2.setType("text/plain");
		try {
			startActivity(emailIntent2);
		} catch (ActivityNotFoundException activityException) {
			activityException.printStackTrace();
		}
	}

	private String getImgUrl(String path) {
		// Prefixes the storage base URL and turns spaces into %20; the path "a b.jpg" becomes base
		// + "a%20b.jpg".
		return String.format("%s%s", new SettingManager(getActivity()).getPictureStorageURL(), path).replaceAll(" ", "%20");
	}

	private void downloadCoursePhoto(CourseDetail courseDetail) {
		// Only the first photo is loaded; setCourseDetailView calls this only when the list has at
		// least one entry.
		final String imageLink = courseDetail.getCourseDetailPhotos().get(0).getFullURL();
		// v pripade, ze je fotka nactena
		if (fullPhotoDrawable != null) {
			// A cached full photo is reused without a new download.
			mainImageView.setImageDrawable(fullPhotoDrawable);
		} else {
			// v pripade, ze existuje link
			if (!TextUtils.isEmpty(imageLink)) {
				// odstranit mezery
				final String url = getImgUrl(imageLink);

				// zpozdit nacitani
				if (photoTimer != null) {
					// Cancelling the previous timer makes only the latest request fire.
					photoTimer.cancel();
				}
				photoTimer = new Timer();
				// Runs on the Timer's background thread after 1000 ms. The getActivity null check
				// skips the load if the fragment is no longer attached, and runOnUiThread moves
				// the Picasso call onto the UI thread, which owns mainImageView.
				photoTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The preview shows as the placeholder until the download
								// finishes; on success the loaded drawable is cached in
								// fullPhotoDrawable.
								Picasso.with(activity).load(url).placeholder(photoPreview)
										.into(mainImageView, new Callback() {
											@Override
											public void onSuccess() {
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
		}
	}

	private void getCourse() {
		// The data source is opened only for this single lookup. The course id comes from the same
		// SettingManager setting that is passed to setCourseDetailAsync.
		CourseDataSource datasource = new CourseDataSource(getActivity().getApplicationContext());
		datasource.open();
		course = datasource.getCourseById(new SettingManager(getContext()).getCourseAppCourseId());
		datasource.close();
	}

	@SuppressWarnings("unchecked")
	private void openPhotoView(List<Image> photos, PhotoViewPagerActivity.Type type) {
		// Tapping the photo before the detail is set shows a wait message instead.
		if (courseDetail != null) {
			Intent photoIntent = new Intent(getActivity(), PhotoViewPagerActivity.class);
			GalleryData galleryData = new GalleryData(photos);
			galleryData.setType(type);
			Bundle b = new Bundle();
			// The gallery is passed as a Serializable extra under this key.
			b.putSerializable("cz.seltevex.teetimebase.model.Photos", galleryData);
			photoIntent.putExtras(b);
			startActivity(photoIntent);
		} else {
			Toast.makeText(getActivity(), "Počkejte na načtení detailu.", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void setCourseDetailView(final CourseDetail courseDetail){
		this.courseDetail = courseDetail;
		if (courseDetail != null) {
			// Each label and text pair becomes visible only when its text is non-empty; otherwise
			// it keeps the visibility set in the layout.
			if (!TextUtils.isEmpty(courseDetail.getDescription())) {
				descriptionLabel.setVisibility(View.VISIBLE);
				descriptionTextView.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(courseDetail.getNavigation())) {
				directionLabel.setVisibility(View.VISIBLE);
				directionTextView.setVisibility(View.VISIBLE);
			}
			// Line-break tags are stripped rather than rendered.
			descriptionTextView.setText(courseDetail.getDescription().replaceAll("<br>", ""));
			directionTextView.setText(courseDetail.getNavigation().replaceAll("<br>", ""));

			// intValue truncates ratings to whole stars, so 3.7 shows as 3.
			facilityRatingBar.setRating(courseDetail.getFacilityRating().intValue());
			baseRatingBar.setRating(courseDetail.getBaseRating().intValue());

			// The photo load and the gallery click are set up only when there is at least one
			// photo.
			if (courseDetail.getCourseDetailPhotos() != null && courseDetail.getCourseDetailPhotos().size() > 0) {
				downloadCoursePhoto(courseDetail);
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPhotoView(CourseInfoFragment.this.courseDetail.getCourseDetailPhotos(), PhotoViewPagerActivity.Type.GALERY);
					}
				});
			}

			// vybaveni
			if (!courseDetail.getCourseFacilities().isEmpty()) {
				facilitiesLabel.setVisibility(View.VISIBLE);
				facilitiesGrid.setVisibility(View.VISIBLE);

				// The available width is the full screen width minus the grid's padding, not the
				// grid's own measured width.
				Point size = new Point();
				WindowManager w = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
				w.getDefaultDisplay().getSize(size);
				int measuredWidth = size.x;
				measuredWidth = measuredWidth - facilitiesGrid.getPaddingLeft() - facilitiesGrid.getPaddingRight();

				if (measuredWidth > 0) {
					// The icon is 30 dp converted to pixels; the 12 margin is raw pixels. At
					// density 3 with 1080 px of width, an icon is 90 px, the full slot is 102 px,
					// and 10 icons fit per row. With 23 facilities that gives ceil(2.3) = 3 rows,
					// and the last row holds 3 icons.
					int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
					int iconMargin = 12;

					int fullIconWidth = iconWidth + iconMargin;

					int iconsPerRow = measuredWidth / fullIconWidth;

					int rows = (int) Math.ceil(courseDetail.getCourseFacilities().size() / (double) iconsPerRow);

					for (int i = 0; i < rows; i++) {

						LinearLayout linearLayout = new LinearLayout(getActivity());
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

						for (int j = 0; j < iconsPerRow; j++) {
							// Facilities are placed row by row; the index check leaves the last
							// row short.
							int index = (i * iconsPerRow + j);
							if (index < courseDetail.getCourseFacilities().size()) {
								ImageView iv = new ImageView(getContext());
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconWidth, iconWidth);
								param.setMargins(0, 0, iconMargin, iconMargin);
								iv.setLayoutParams(param);
								// The drawable resource name comes from the lowercased facility
								// code; code "WIFI" gives detail_wifi, which getIdentifier
								// resolves among the app's drawables.
								String drawablePath = "detail_" + courseDetail.getCourseFacilities().get(index).getCode().toLowerCase();
								Drawable.createFromPath(drawablePath);
								iv.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(drawablePath, "drawable", getContext().getPackageName())));

								linearLayout.addView(iv);
							}
						}
						// Each finished row is appended below the rows already in the grid.
						facilitiesGrid.addView(linearLayout);
					}
				}
			}
		}
	}

}
