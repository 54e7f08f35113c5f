/*
 * Dialog that lets the user pick a course from a list of discounted courses, filtered live by a
 * search field. Two copies of the input are kept. courseSpinnerDataBase holds every course, while
 * courseSpinnerData holds the current filter result and is the same list object the adapter reads,
 * so filtering edits it in place and then notifies the adapter. The course matching courseId is
 * scrolled to and checked whenever the list is built or refiltered. A tap hands the chosen course
 * to the ChangeCoursesListener and dismisses the dialog.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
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
import cz.seltevex.teetimebase.model.CourseSimpleDiscounted;
import cz.seltevex.teetimebase.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ReservationCoursesClubcardDialog extends DialogFragment {
	
	private List<CourseSimpleDiscounted> courseSpinnerData;
	private List<CourseSimpleDiscounted> courseSpinnerDataBase;
	private Integer courseId = null;
	private ChangeCoursesListener listener;
	
	ListView listView;
	CousesArrayAdapter courseAdapter;
	
	/**
	 * No-argument constructor for fragment recreation; it leaves courseId and listener null and
	 * both lists empty.
	 */
	public ReservationCoursesClubcardDialog() {
		this.courseSpinnerData = new ArrayList<>();
		this.courseSpinnerDataBase = new ArrayList<>();
	}
	
	public ReservationCoursesClubcardDialog(List<CourseSimpleDiscounted> data, Integer courseId, ChangeCoursesListener listener) {
		// Copies the given list twice so filtering never alters the caller's list or the full set.
		this.courseSpinnerData = new ArrayList<>(data);
		this.courseSpinnerDataBase = new ArrayList<>(data);
		this.courseId = courseId;
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    View view = inflater.inflate(R.layout.dialog_reservation_courses, null);
	    
	    AlertDialog dialog = new AlertDialog.Builder(getActivity())
	    	      .setView(view)
	    	      .create();
	    
	    // initList must run first, because the text watcher set up next uses courseAdapter and
	    // listView.
	    initList(view);
	    initEditText(view);
	    
	    return dialog;	    
	}
	
	
	//Position of the selected course in the list
	private Integer getCoursePosition(){		
		Integer position = null;
		
		if(courseId!=null){
			for(int i=0; i<courseSpinnerData.size(); i++){
				// Searches the filtered list, so the result is an index into what is shown; it is
				// null when courseId is null or the course is filtered out.
				if(courseSpinnerData.get(i).getId()==courseId) return i;
			}
		}
		
		return position;
	}
	
	private void initEditText(View view){
		
		final EditText editText = (EditText) view.findViewById(R.id.queryEditText);			
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				String name = StringHelper.prepareForSearch(cs.toString());
				
				courseSpinnerData.clear();
				for(CourseSimpleDiscounted course : courseSpinnerDataBase){
					// Courses without a search name never match; the query goes through
					// prepareForSearch before the contains test against getNameForSearch.
					if(course.getNameForSearch()!=null && course.getNameForSearch().contains(name)){						
						courseSpinnerData.add(course);
					}
				}
				
				// Positions shift after filtering, so the selection is recomputed before the
				// adapter refreshes.
				setSelected();					
				courseAdapter.notifyDataSetChanged();
			}
			
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void initList(View view){
		listView = (ListView) view.findViewById(R.id.list);
		courseAdapter = new CousesArrayAdapter(getActivity().getApplicationContext(), courseSpinnerData);
		listView.setAdapter(courseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The position indexes the filtered list, which is the list the adapter displays.
				listener.changeCourse(courseSpinnerData.get(position));
	    		ReservationCoursesClubcardDialog.this.dismiss();
			}
	    });		
		setSelected();
	}
	
	private void setSelected(){
		Integer position = getCoursePosition();	
		if(position!=null){
			listView.setSelection(position);
			listView.setItemChecked(position, true);
		}
	}
	
	
	public interface ChangeCoursesListener{
		void changeCourse(CourseSimpleDiscounted course);
	}
	
	public Integer getCourseId() {
		return courseId;
	}
	
	public class CousesArrayAdapter extends BaseAdapter {
		
		Context context;
		List<CourseSimpleDiscounted> courses;
		LayoutInflater inflater;

		public CousesArrayAdapter(Context context, List<CourseSimpleDiscounted> data){
			this.context = context;
			courses = data;
			inflater = LayoutInflater.from(context);
		}
		
		
		
		protected class CourseHolder{
            public TextView nameTextView;
            public TextView saleTextView;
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
			// Uses the course id as the item id.
			return courses.get(position).getId();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CourseHolder holder = null;
			CourseSimpleDiscounted course = courses.get(position);
						
			// A recycled view is reused only when it carries a holder; otherwise a new row is
			// inflated and tagged.
			if(view == null || view.getTag() == null){
				view = (inflater.inflate(R.layout.course_simple_clubcard_item, null));
				holder = new CourseHolder();
                holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
                holder.saleTextView = (TextView) view.findViewById(R.id.saleTextView);
				view.setTag(holder);
			}else{
				holder = (CourseHolder) view.getTag();
			}

            holder.nameTextView.setText(course.getName());
            // Shows the discount as, for example, -15% for 15; values under 50 get the green
            // circle, and 50 or more the blue one.
            holder.saleTextView.setText(String.format("-%s%%", String.valueOf(course.getDiscountPctg())));
            holder.saleTextView.setBackground(ContextCompat.getDrawable(view.getContext(),
                            (course.getDiscountPctg() < 50) ? R.drawable.circle_green : R.drawable.circle_blue));
            return view;
		}
		
	}
}
