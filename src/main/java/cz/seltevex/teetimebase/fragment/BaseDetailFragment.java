package cz.seltevex.teetimebase.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.model.CourseDetail;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

/**
 * An extension of the {@link Fragment} holding the common code for displaying a course detail.
 */
public abstract class BaseDetailFragment extends Fragment {

    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private AsyncTask<Integer, Void, CourseDetail> courseDetailTask;
    /**
     * Cached after the first successful download. Later calls reuse it whatever courseId they
     * pass.
     */
    private CourseDetail courseDetail;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (courseDetailTask != null) {
            // Cancelling means onPostExecute is not called, so a destroyed fragment's views are
            // never filled.
            courseDetailTask.cancel(true);
            courseDetailTask = null;
        }
    }

    /**
     * Downloads course detail data in an asynchronous manner and passes it up to the view.
     * If the course detail has already been downloaded, the code will skip downloading it and will call setting the
     * view code instead.
     *
     * @param courseId ID of the course of which the detail is to be downloaded and shown
     */
    protected void setCourseDetailAsync(int courseId) {
        if (courseDetail == null) {
            courseDetailTask = new AsyncTask<Integer, Void, CourseDetail>() {
                @Override
                protected CourseDetail doInBackground(Integer... params) {
                    TeeTimeRestClientProxy apiClass = new TeeTimeRestClientProxy();
                    // Assigned on the background thread even when null, so a failed download is
                    // tried again on the next call.
                    courseDetail = apiClass.getCourseDetail(params[0]);
                    return courseDetail;
                }

                @Override
                protected void onPostExecute(CourseDetail courseDetail) {
                    // The data can be null when the download returned nothing, so implementations
                    // must handle null.
                    setCourseDetailView(courseDetail);
                }
            };
            courseDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, courseId);
        } else setCourseDetailView(courseDetail);
    }


    /**
     * Fills all relevant fields with the given course detail
     *
     * @param data data with which the view is to be filled
     */
    public abstract void setCourseDetailView(CourseDetail data);


    /**
     * Method for setting a drawable to the tint color defined in the application
     *
     * @param drawable drawable which is to be colored to the tint color
     */
    protected void setIconToTintColor(final Drawable drawable) {
        // MULTIPLY keeps transparent pixels transparent and turns white areas into the tint color.
        if (drawable != null)
            drawable.setColorFilter(App.getTintColor(getActivity()), PorterDuff.Mode.MULTIPLY);
    }
}
