/*
 * Shows a searchable single-choice list of courses in an alert dialog and hands the tapped course
 * to a listener before closing. It keeps two lists: an unfiltered base copy, and a working list
 * that the adapter renders directly. Each keystroke rebuilds the working list from the base and
 * then notifies the adapter. After every rebuild the preselected course id is looked up again in
 * the working list, so its row stays checked and scrolled into view. initList runs before
 * initEditText because the text watcher relies on the adapter that initList creates.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the constructor that takes arguments. A fragment recreated by the
 * framework goes through the no-arg constructor instead, so it starts with empty lists, no
 * preselected id and no listener.
 */
@SuppressLint("ValidFragment")
public class ReservationCoursesDialog extends DialogFragment {
    ListView listView;
    CousesArrayAdapter courseAdapter;
    private ChangeCoursesListener listener;
    /**
     * This is the working list, the same instance the adapter displays. Filtering mutates it in
     * place rather than replacing it, which is why notifyDataSetChanged is enough to redraw.
     */
    private List<CourseSimple> courseSpinnerData;
    /**
     * The full course list is captured at construction and never changed afterwards. Every search
     * filters from it.
     */
    private List<CourseSimple> courseSpinnerDataBase;
    private Integer courseId = null;

    public ReservationCoursesDialog() {
        this.courseSpinnerData = new ArrayList<>();
        this.courseSpinnerDataBase = new ArrayList<>();
    }

    /**
     * Both lists are copies of the caller's list, so later filtering never alters the caller's
     * data.
     */
    public ReservationCoursesDialog(List<CourseSimple> courseSpinnerData, Integer selectedCourseId, ChangeCoursesListener listener) {
        this.courseSpinnerData = new ArrayList<>(courseSpinnerData);
        this.courseSpinnerDataBase = new ArrayList<>(courseSpinnerData);
        this.courseId = selectedCourseId;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_reservation_courses, null);
        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).setView(customView).create();

        initList(customView);
        initEditText(customView);
        return mAlertDialog;
    }

    /**
     * Returns the index of courseId in the current working list, or null when no id was given or
     * the course is filtered out. For example, with id 7 and a working list of [id 3, id 7], it
     * returns 1.
     */
    private Integer getCoursePosition() {
        if (courseId == null) {
            return null;
        }
        for (int i = 0; i < courseSpinnerData.size(); i++) {
            CourseSimple c = courseSpinnerData.get(i);
            if (c.getId() == courseId) {
                return i;
            }
        }

        return null;
    }


    private void initEditText(View customView) {
        EditText editText = (EditText) customView.findViewById(R.id.queryEditText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change refilters from the base list. A course stays only if its search
                // name is non-null and contains the prepared query, so courses without a search
                // name drop out once the user types.
                String query = StringHelper.prepareForSearch(s.toString());
                courseSpinnerData.clear();

                for (CourseSimple courseSimple : courseSpinnerDataBase) {
                    if (courseSimple.getNameForSearch() != null && courseSimple.getNameForSearch().contains(query)) {
                        courseSpinnerData.add(courseSimple);
                    }
                }
                // Indices shift after filtering, so the selected row is recomputed against the new
                // working list before the adapter redraws.
                setSelected();
                courseAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initList(View customView) {
        listView = (ListView) customView.findViewById(R.id.list);
        courseAdapter = new CousesArrayAdapter(getActivity().getApplicationContext(),courseSpinnerData);
        listView.setAdapter(courseAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered working list, which is what the adapter shows, not
                // the base list.
                listener.changeCourse(courseSpinnerData.get(position));
                dismiss();
            }
        });
        setSelected();
    }

    private void setSelected() {
        Integer selected = getCoursePosition();
        if (selected != null) {
            listView.setSelection(selected);
            listView.setItemChecked(selected, true);
        }
    }

    public Integer getCourseId() {
        return courseId;
    }

    public interface ChangeCoursesListener {
        void changeCourse(CourseSimple course);
    }

    public class CousesArrayAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<CourseSimple> courses;

        public CousesArrayAdapter(Context context, List<CourseSimple> courses) {
            this.context = context;
            this.courses = courses;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are course ids rather than positions.
            return courses.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseHolder holder;
            CourseSimple courseSimple = courses.get(position);

            // A recycled row is reused only if it carries a holder tag. Otherwise a new row is
            // inflated and its three text views are cached in the tag for later reuse.
            if (convertView != null && convertView.getTag() != null) {
                holder = (CourseHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.course_simple_cgk_item, null);

                holder = new CourseHolder();

                holder.nameTextView = (TextView) convertView
                        .findViewById(R.id.nameTextView);
                holder.cgkCategoryTextView = (TextView) convertView.findViewById(R.id.cgkCategoryTextView);
                holder.cgkCountTextView = (TextView) convertView.findViewById(R.id.cgkCountTextView);
                convertView.setTag(holder);
            }

            holder.nameTextView.setText(courseSimple.getName());

            // Rows without a CGK summary hide both CGK views. Because rows are recycled, the other
            // branch must set them back to VISIBLE before filling them.
            if (courseSimple.getCgkSummary() == null) {
                holder.cgkCountTextView.setVisibility(View.GONE);
                holder.cgkCategoryTextView.setVisibility(View.GONE);
            } else {
                holder.cgkCountTextView.setVisibility(View.VISIBLE);
                holder.cgkCategoryTextView.setVisibility(View.VISIBLE);
                holder.cgkCountTextView.setText(String.valueOf(courseSimple.getCgkSummary().getCgkCount()));
                holder.cgkCategoryTextView.setText(courseSimple.getCgkSummary().getCategory());
            }

            return convertView;
        }

        protected class CourseHolder {
            public TextView nameTextView;
            public TextView cgkCountTextView;
            public TextView cgkCategoryTextView;
        }
    }

}
