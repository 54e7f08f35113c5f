/*
 * Turns a TextView into a course picker. The constructor attaches the click handler, and
 * initCourseButtonData must then supply the activity and fragment manager and load the courses of
 * stateId from the local CourseSimpleDataSource, refreshing them through
 * InitCoursesSimpleForStateTask. A click opens ReservationCoursesDialog over the loaded list, and
 * the chosen course returns through changeCourse, which updates the text and courseId and forwards
 * the course to OnChengeCouseListener.
 */
package cz.seltevex.teetimebase.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.reservation.ReservationCoursesDialog;
import cz.seltevex.teetimebase.asynch.InitCoursesSimpleForStateTask;
import cz.seltevex.teetimebase.datasource.CourseSimpleDataSource;
import cz.seltevex.teetimebase.model.CourseSimple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCourseButton implements View.OnClickListener, ReservationCoursesDialog.ChangeCoursesListener {

    private Activity activity;
    private TextView courseButton;
    private String defaultText;
    private View viewForViewPagers;
    private FragmentManager fragmentManager;
    /**
     * The dialog receives this same list instance, which is cleared and refilled in place rather
     * than replaced.
     */
    private List<CourseSimple> courseSpinnerData;
    /**
     * -1 means that no course is selected.
     */
    private Integer courseId;
    private Boolean onlyOnline;
    private Integer stateId;
    private OnChengeCouseListener onChengeCouseListener;
    private List<Integer> onlyAllowedCourses;

    /**
     * courseId starts at -1 and stateId at AppController.defaultState until setters or selections
     * change them.
     */
    public SelectCourseButton(TextView courseButton, String defaultText, OnChengeCouseListener onChengeCouseListener, Boolean onlyOnline) {
        courseSpinnerData = new ArrayList<>();
        courseId = -1;
        stateId = AppController.defaultState;
        this.onlyOnline = false;
        this.onChengeCouseListener = onChengeCouseListener;
        this.courseButton = courseButton;
        this.defaultText = defaultText;
        this.onlyOnline = onlyOnline;

        courseButton.setOnClickListener(this);
    }

    /**
     * A null list means that no filtering is applied.
     */
    public void setOnlyAllowedIds(List<Integer> onlyAllowedCourses) {
        this.onlyAllowedCourses = onlyAllowedCourses;
    }

    public int getStateId() {
        return stateId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }

    /**
     * Must run before a click can do anything, because showCourseDialog does nothing while
     * fragmentManager is null.
     */
    public void initCourseButtonData(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        setCourseData(stateId);
    }

    /**
     * Same as the other overload, but the progress bar is looked up in viewForViewPagers instead
     * of the activity.
     */
    public void initCourseButtonData(Activity activity, View viewForViewPagers, FragmentManager fragmentManager) {
        this.activity = activity;
        this.viewForViewPagers = viewForViewPagers;
        this.fragmentManager = fragmentManager;
        setCourseData(stateId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.courseButton) {
            showCourseDialog(view);
        }
    }

    public void showCourseDialog(View view) {
        if (fragmentManager != null) {
            ReservationCoursesDialog reservationSelectCoursesDialog = new ReservationCoursesDialog(courseSpinnerData, courseId, this);
            reservationSelectCoursesDialog.show(fragmentManager, "showCourses");
            reservationSelectCoursesDialog.onAttach(activity);
        }
    }

    /**
     * The button stays disabled until a list is shown. With an empty local cache, the task fetches
     * the state's courses with a progress bar and the database is read again on success; on
     * failure the button remains disabled. With cached data, the cache is shown at once and
     * refreshed in the background without a progress bar, and that refresh is not read back into
     * the list.
     */
    private void setCourseData(Integer stateId) {
        final Integer f_stateId = stateId;

        courseButton.setEnabled(false);
        courseSpinnerData.clear();

        List<CourseSimple> getCourses = getCousesSimple();

        if (getCourses.size() == 0) {
            View progerssLayout = null;
            if (viewForViewPagers != null) {
                progerssLayout = viewForViewPagers.findViewById(R.id.courseProgressBar);
            } else {
                progerssLayout = activity.findViewById(R.id.courseProgressBar);
            }
            // The task's flag is the inverse of onlyOnline.
            new InitCoursesSimpleForStateTask(activity, progerssLayout, !onlyOnline) {
                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);
                    if (e == null) {
                        setCourseSpinner(getCousesSimple());
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, f_stateId);
        } else {
            setCourseSpinner(getCourses);
            new InitCoursesSimpleForStateTask(activity, null, !onlyOnline).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, f_stateId);
        }
    }

    /**
     * Reads using the field stateId, not the parameter of setCourseData. Filtering removes items
     * in place, and i-- keeps the element that shifted down from being skipped: ids [1,2,3] with
     * allowed [3] remove 1 at index 0, then 2 at index 0 again, and keep 3.
     */
    private List<CourseSimple> getCousesSimple() {
        List<CourseSimple> getCourses;
        CourseSimpleDataSource cds = new CourseSimpleDataSource(TeeTimeApplication.getContext());
        cds.open();
        getCourses = cds.getCoursesByStateID(stateId);

        if (onlyAllowedCourses != null) {
            for (int i = 0; i < getCourses.size(); i++) {
                if (!onlyAllowedCourses.contains(getCourses.get(i).getId())) {
                    getCourses.remove(i);
                    i--;
                }
            }
        }

        cds.close();
        return getCourses;
    }

    private void setCourseSpinner(List<CourseSimple> listOfCourses) {
        boolean selectedInList = false;

        courseButton.setEnabled(true);
        courseSpinnerData.clear();
        courseSpinnerData.addAll(listOfCourses);
        Collections.sort(courseSpinnerData);

        // The earlier selection is restored only when courseId matches a course of the current
        // state, and changeCourse then notifies the listener as well. Otherwise the default text
        // is shown and courseId is left unchanged.
        int SelectedId = courseId;

        for (CourseSimple course : listOfCourses) {
            if (course.getId() == SelectedId && course.getStateId() == stateId.intValue()) {
                selectedInList = true;
                courseButton.setText(course.getName());
                courseId = course.getId();
                changeCourse(course);
                break;
            }
        }

        if (!selectedInList) {
            courseButton.setText(defaultText);
        }
    }

    public void setOnChengeCouseListener(OnChengeCouseListener onChengeCouseListener) {
        this.onChengeCouseListener = onChengeCouseListener;
    }

    /**
     * Called both by the dialog when the user picks a course and by setCourseSpinner when a
     * selection is restored.
     */
    @Override
    public void changeCourse(CourseSimple course) {
        courseId = course.getId();
        courseButton.setText(course.getName());
        courseId = course.getId();

        if (onChengeCouseListener != null) {
            onChengeCouseListener.changeCourse(course);
        }
    }

    public void setDefaultText() {
        courseButton.setText(defaultText);
    }

    /**
     * Only stores the value; courses are reloaded for it only when initCourseButtonData runs
     * again.
     */
    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    public interface OnChengeCouseListener {
        public void changeCourse(CourseSimple course);
    }
}
