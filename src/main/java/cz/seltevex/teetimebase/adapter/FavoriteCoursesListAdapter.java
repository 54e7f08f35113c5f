/*
 * Shows favorite courses as rows with a name and a remove button, and reports remove taps to a
 * listener. getView inflates each row and tags its button with the row position. onClick, which
 * the adapter registers on every such button, reads that tag back, looks the course up in the
 * current list, passes both to the listener, and then asks the list to redraw. The list is held by
 * reference, so positions always refer to whatever list is currently set.
 */
package cz.seltevex.teetimebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.CourseSimple;

import java.util.List;

public class FavoriteCoursesListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<CourseSimple> courses;
    private Context context;
    private LayoutInflater inflater;
    private FavoriteCourseListener selectedListener;

    public FavoriteCoursesListAdapter(Context context, List<CourseSimple> courses) {
        super();
        this.context = context;
        this.courses = courses;
        inflater = LayoutInflater.from(context);
    }

    public void setOnRegistrationSelectedListener(FavoriteCourseListener selectedListener){
        this.selectedListener = selectedListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses == null ? null : courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing from a row
        // drawn earlier carries into this one.
        convertView = inflater.inflate(R.layout.personal_setting_favorite_item, parent, false);
        final CourseSimple course = courses.get(position);
        final TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        final ImageButton removeFavoriteButton = (ImageButton) convertView.findViewById(R.id.removeFavoriteButton);
        
        nameTextView.setText(course.getName());
        nameTextView.setTag(position);
        removeFavoriteButton.setTag(position);
        
        removeFavoriteButton.setOnClickListener(this);

        return convertView;
    }

    public List<CourseSimple> getCourses() {
        return courses;
    }
    
    public void setCourses(List<CourseSimple> courses) {
        this.courses = courses;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position written in getView; the cast expects only views tagged there
        // to call this handler.
        int position = (Integer) v.getTag();
        if (v instanceof ImageButton) {
            if(selectedListener != null) {
                selectedListener.onDeleteClick(courses.get(position), position);
            }
        }
        // Runs even when no listener is set, so the list re-queries its count and rows after any
        // change the listener made.
        notifyDataSetChanged();
    }
  
    public interface FavoriteCourseListener {
        public void onDeleteClick(CourseSimple course, int position);
    }
}
