/*
 * Shows a course's price list as rows of name, description and formatted price. When this instance
 * holds no course detail yet, it fetches one on a background thread, taking the course id from
 * settings or the launching intent. The result goes to setCourseData, which either shows the empty
 * view or passes the price list to setData and reloads the list through BaseListFragment. The
 * adapter reads the inherited data list, so it shows whatever was last set there.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseDetail;
import cz.seltevex.teetimebase.model.Pricelist;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

/**
 * Fragment showing the price list of a course
 */
public class PricelistFragment extends BaseListFragment<Pricelist> {

    private static final String TAG = "cz.seltevex.teetimebase.activity.DetailActivity";

    private Course course;
    private CourseDetail courseDetail;
    private ListView pricesList;
    /**
     * Replaced by a new task each time onActivityCreated finds no cached detail.
     */
    private AsyncTask<Integer, Void, CourseDetail> courseDetailTask;
    /**
     * Zero when the app is not a single-course app and the launching intent has no COURSE_ID_KEY
     * extra.
     */
    private Integer courseId;
    public static final String COURSE_ID_KEY = "courseIdKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment receive the home (up) item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        setRetainInstance(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps a ListView-typed reference to the base class's list so setListData can attach the
        // adapter to it.
        pricesList = (ListView) super.listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A detail this instance already holds, for example when only its view was rebuilt, is
        // shown again without a new request.
        if (courseDetail == null) {
            courseDetailTask = new AsyncTask<Integer, Void, CourseDetail>() {
                @Override
                protected CourseDetail doInBackground(Integer... params) {
                    TeeTimeRestClientProxy teeTimeClient = new TeeTimeRestClientProxy();
                    // The field is set here on the worker thread, and onPostExecute then applies
                    // the same object on the main thread.
                    courseDetail = teeTimeClient.getCourseDetail(params[0]);
                    return courseDetail;
                }

                @Override
                protected void onPostExecute(CourseDetail courseDetail) {
                    setCourseData(courseDetail);
                }
            };
            // A single-course app always loads its configured course; otherwise the id comes from
            // the activity's intent.
            courseId = (new SettingManager(getContext()).isCourseApp()) ? new SettingManager(getContext()).getCourseAppCourseId() : getActivity().getIntent().getIntExtra(COURSE_ID_KEY, 0);
            // The thread pool executor runs this fetch in parallel with other AsyncTasks instead
            // of queuing it on the default serial executor.
            courseDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, courseId);
        } else {
            setCourseData(courseDetail);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent upIntent = new Intent(getActivity(), DrawerActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing DrawerActivity in the task and
                // finishes the activities above it, instead of stacking a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

                NavUtils.navigateUpTo(this.getActivity(), upIntent);
                break;
        }
        // The home case also reaches the superclass, and its result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListData() {
        super.setListData();
        pricesList.setAdapter(getDataListAdapter());
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Null data gives an empty adapter instead of an exception.
                return (data == null) ? 0 : data.size();
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout's view ids are reused for price data: name, description and
                // formatted price go into the name, club and hcp text views.
                View rowView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.two_line_with_value_row_item, parent, false);

                TextView textView = (TextView) rowView.findViewById(R.id.nameTextView);
                textView.setText(data.get(position).getName());

                textView = (TextView) rowView.findViewById(R.id.clubTextView);
                textView.setText(data.get(position).getDescription());

                textView = (TextView) rowView.findViewById(R.id.hcpTextView);
                textView.setText(data.get(position).getPriceFormatted());

                return rowView;
            }
        };

        return baseAdapter;
    }

    @Override
    protected String getTextEmptyView() {
        return getResources().getString(R.string.no_pricelist);
    }


    private void setCourseData(CourseDetail courseData) {
        this.courseDetail = courseData;
        // A missing detail and a detail with an empty price list both lead to the empty view,
        // whose text comes from getTextEmptyView.
        if (courseData == null || courseData.getPricelist().size() == 0) {
            showEmptyView();
        } else {
            this.setData(courseData.getPricelist());
            reloadListData();
        }
    }
}
