/*
 * Base for fragments that let the user pick one golf course of the default state through a button
 * that opens ReservationCoursesDialog. Subclasses supply a layout containing courseButton and
 * react to the choice in onCourseChanged. onActivityCreated loads the courses: first from the
 * stored course detail table, and if that is empty, InitCoursesSimpleForStateTask downloads the
 * state's course list, which is then read back from the simple course table. setCourseSpinner
 * enables the button and keeps the sorted list; the dialog reports the choice back through
 * changeCourse.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.reservation.ReservationCoursesDialog;
import cz.seltevex.teetimebase.asynch.InitCoursesSimpleForStateTask;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.datasource.CourseSimpleDataSource;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseSimple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseCouseSelectDialogFragment extends Fragment implements View.OnClickListener, ReservationCoursesDialog.ChangeCoursesListener {

    public BaseCouseSelectDialogFragment() {
        // Required empty public constructor
    }

    abstract public int getLayouToInflate();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(getLayouToInflate(), container, false);

        courseButton = (Button) v.findViewById(R.id.courseButton);
        courseButton.setOnClickListener(this);

        return v;
    }

    /**
     * The list handed to the dialog; it is cleared and refilled in place on every load.
     */
    private List<CourseSimple> courseSpinnerData = new ArrayList<>();
    private Button courseButton;
    /**
     * -1 means no course has been chosen yet.
     */
    private Integer courseId = -1;


    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCourseData(AppController.defaultState);
    }


    // udalost kliknuti na polozku s vybranym golfovym hristem
    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.courseButton:
                showCourseDialog(view);
                break;
        }

    }

    public void showCourseDialog(View view) {

        ReservationCoursesDialog courseDialog = new ReservationCoursesDialog(courseSpinnerData, courseId, this);

        courseDialog.show(getActivity().getSupportFragmentManager(), "showCourses");
        // onAttach is called by hand right after show, with the hosting activity.
        courseDialog.onAttach(getActivity());
    }

    // vyplneni Spinneru s hristi
    private void setCourseData(Integer selectedStateId) {
        // The button stays disabled until setCourseSpinner runs; if the download fails or the
        // fragment is no longer added, it stays disabled.
        courseButton.setEnabled(false);
        courseSpinnerData.clear();
        // Region 0 makes the lookup query by AppController.defaultState instead of a region.
        List<CourseSimple> courseSimpleList = tryToGetCoursesSimpleFromGuideData(0);
        if (courseSimpleList.size() == 0) { // pokud v guide_data neni nic nactene
            // zkusim stahnout a ulozit zakladni info pro vsechna hriste v danem statu

            AsyncTask<Integer, Void, Exception> initCourseForRegion = new InitCoursesSimpleForStateTask(getActivity(), this.getActivity().findViewById(R.id.courseProgressBar), true) {
                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);
                    // isAdded guards against touching getActivity() after the fragment was
                    // detached while the download ran.
                    if (e == null && isAdded()) {
                        // pokusim se data najit v databazi
                        List<CourseSimple> courseSimpleList = getCousesSimple();
                        setCourseSpinner(courseSimpleList);
                    }
                }
            };
            // THREAD_POOL_EXECUTOR lets this download run in parallel instead of waiting behind
            // other tasks on the serial default executor.
            initCourseForRegion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedStateId);


        } else {
            setCourseSpinner(courseSimpleList);
        }
    }


    // ziskani seznamu hrist v danem statu z databaze
    private List<CourseSimple> getCousesSimple() {
        CourseSimpleDataSource dataSource = new CourseSimpleDataSource(getActivity().getApplicationContext());
        dataSource.open();
        List<CourseSimple> courseSimpleList = dataSource.getCoursesByStateID(AppController.defaultState);
        dataSource.close();

        return courseSimpleList;
    }

    // vyplneni modeloveho Spineru
    private void setCourseSpinner(List<CourseSimple> courseSimpleList) {
        this.courseButton.setEnabled(true);
        this.courseSpinnerData.clear();
        this.courseSpinnerData.addAll(courseSimpleList);
        // Sorting uses CourseSimple's natural order; the loop below walks the unsorted input list,
        // which is harmless because it matches by id.
        Collections.sort(courseSpinnerData);

        // vyberu z hrist posledni vybrane
        int selectId = this.courseId;
        for (int i = 0; i < courseSimpleList.size(); i++) {
            final CourseSimple courseSimple = courseSimpleList.get(i);

            // On the first load courseId is -1, so unless a course has that id nothing matches,
            // the button keeps its layout text and onCourseChanged is not called.
            if (courseSimple.getId() == selectId) {
                this.courseButton.setText(courseSimple.getName());
                this.courseId = courseSimple.getId();
                changeCourse(courseSimple);
                break;
            }
        }
    }


    private List<CourseSimple> tryToGetCoursesSimpleFromGuideData(Integer regionId) {
        CourseDataSource dataSource = new CourseDataSource(getActivity().getApplicationContext());
        dataSource.open();
        List<Course> courseListDetail = null;
        // pokdu mam vstupni parametr region, tak sehnu golf. hriste z daneho regionu
        if (regionId != 0) {
            courseListDetail = dataSource.getCoursesByRegionId(regionId, null, true);
        } else {
            courseListDetail = dataSource.getCoursesByStateId(AppController.defaultState, null, true);
        }

        dataSource.close();
        List<CourseSimple> courseSimpleList = new ArrayList<>();
        for (Course course : courseListDetail) {
            // The list holds the same Course objects, each viewed as a CourseSimple.
            courseSimpleList.add((CourseSimple) course);
        }
        return courseSimpleList;
    }

    public abstract void onCourseChanged(CourseSimple courseSimple);

    @Override
    public void changeCourse(CourseSimple courseSimple) {
        // Called both by the dialog and by setCourseSpinner, so reloading the data re-notifies the
        // subclass of the kept choice.
        this.courseId = courseSimple.getId();
        this.courseButton.setText(courseSimple.getName());
        this.courseId = courseSimple.getId();

        onCourseChanged(courseSimple);
    }
}
