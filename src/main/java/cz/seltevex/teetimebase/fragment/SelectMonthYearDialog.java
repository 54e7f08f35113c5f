/*
 * Shows a dialog listing selectable years or months, newest first, and reports the tapped date to
 * a PeriodSelectListener before dismissing. The caller sets year mode, an optional initial date
 * and the listener before onActivityCreated builds the list. Year mode lists the current year and
 * the four before it. Month mode lists 49 months, from the current one back to the same month four
 * years earlier, grouped under sticky year headers. Scroll position, mode and initial date are
 * saved across recreation, while the listener is then taken from the target fragment.
 */
package cz.seltevex.teetimebase.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectMonthYearDialog extends DialogFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final String STATE_ID_KEY = "STATE_ID_KEY";
    private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
    private static final String KEY_YEAR_MODE = "KEY_YEAR_MODE";
    private static final String KEY_INIT_DATE = "KEY_INIT_DATE";
    private int firstVisible;
    private List<Date> dates;
    private DateListAdapter filterAdapter;
    PeriodSelectListener periodSelectListener;
    private Date initDate;
    private boolean isYearMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_filtr, container, false);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LIST_POSITION, firstVisible);
        outState.putBoolean(KEY_YEAR_MODE, isYearMode);
        outState.putSerializable(KEY_INIT_DATE, initDate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StickyListHeadersListView listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // Restores the scroll position saved under KEY_LIST_POSITION, the mode and the initial
        // date; the listener is the target fragment. firstVisible is kept current by onScroll.
        if (savedInstanceState != null) {
            firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
            isYearMode = savedInstanceState.getBoolean(KEY_YEAR_MODE);
            initDate = (Date) savedInstanceState.getSerializable(KEY_INIT_DATE);
            // The listener itself is not saved, so after recreation the target fragment must
            // implement PeriodSelectListener or this cast throws.
            periodSelectListener = (PeriodSelectListener) getTargetFragment();
        }
        // The range is anchored on today's year, not on initDate; initDate supplies only the day
        // of each entry, and in year mode also the month.
        Calendar cal = Calendar.getInstance();
        int startYear = cal.get(Calendar.YEAR);
        dates = new ArrayList<>();
        if (isYearMode) {
            // Counts down from startYear to startYear - 4 inclusive, giving offsets 0 to -4 and
            // five entries.
            for (int i = startYear; startYear - 4 <= i; i--) {

                dates.add(getDateForYearList(i - startYear));
            }
        } else {
            // numberOfMonthsBetween returns 48 here, so i runs from 0 to 48 and yields 49 months,
            // from the current month back to the same month four years earlier.
            for (int i = 0; i <= numberOfMonthsBetween(startYear - 4, new Date()); i++) {
                dates.add(getDateForMonthList(-i));
            }
        }

        filterAdapter = new DateListAdapter(getActivity());
        listView.setAdapter(filterAdapter);
        // On first show firstVisible is 0, so the newest entry is at the top; after recreation the
        // saved position is restored.
        listView.setSelection(firstVisible);

    }

    /**
     * cal1 is today with only its year replaced by start, so the month term compares today's month
     * with end's month. With end being now, as in the only caller, that term is zero and the
     * result is 12 * 4 = 48.
     */
    private int numberOfMonthsBetween(int start, Date end) {
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.YEAR, start);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(end);
        return 12 * (cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) +
                (cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener a tap does nothing and the dialog stays open.
        if (periodSelectListener != null) {
            if (isYearMode) {
                periodSelectListener.yearSelected(dates.get(position));
            } else {
                periodSelectListener.monthSelected(dates.get(position));
            }
            dismiss();
        }
    }

    public void setInitDate(Date initDate) {
        this.initDate = initDate;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
    }

    class DateListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private LayoutInflater inflater;

        public DateListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView tv = (CheckedTextView) convertView;
            if (convertView == null) {
                tv = ((CheckedTextView) inflater.inflate(R.layout.simple_spinner_item, parent, false));
            }

            Date date = dates.get(position);
            // Clears the check state so a recycled view never keeps a tick.
            tv.setChecked(false);
            if (isYearMode) {
                tv.setText(DateHelper.dateFormat(date, "yyyy"));
            } else {
                // LLLL gives the stand-alone month name; the year is shown by the sticky header
                // instead.
                tv.setText(DateHelper.dateFormat(date, "LLLL"));
            }


            return tv;

        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (isYearMode) {
                // Year mode needs no headers, so each position gets an empty FrameLayout.
                return new FrameLayout(getActivity());
            } else {
                HeaderViewHolder holder;
                if (convertView == null) {
                    holder = new HeaderViewHolder();
                    convertView = inflater.inflate(R.layout.filter_header, parent, false);
                    // The holder is kept under a tag id so a recycled header view can hand it back
                    // without another findViewById.
                    convertView.setTag(R.id.tag_filter_header_view_holder, holder);
                    holder.textView = (TextView) convertView.findViewById(R.id.filterHeader);
                } else {
                    holder = (HeaderViewHolder) convertView.getTag(R.id.tag_filter_header_view_holder);
                }

                Calendar c = Calendar.getInstance();
                c.setTime(dates.get(position));
                holder.textView.setText(String.valueOf(c.get(Calendar.YEAR)));

                return convertView;
            }

        }

        @Override
        public long getHeaderId(int position) {
            Calendar c = Calendar.getInstance();
            c.setTime(dates.get(position));
            // Rows with the same year return the same id and so share one sticky header; in year
            // mode every row has its own year.
            return c.get(Calendar.YEAR);
        }

        class HeaderViewHolder {
            TextView textView;
        }

    }

    /**
     * Starts from initDate, or from now if it is null, shifts that date into the current year,
     * zeroes the time and then moves it by addYear. For initDate 15 March 2020, current year 2024
     * and addYear -1, the result is 15 March 2023 at 00:00. Calendar.add keeps the day valid, so
     * 29 February becomes 28 February in a non-leap year.
     */
    private Date getDateForYearList(int addYear) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        if (initDate != null) {
            cal.setTime(initDate);
        }
        cal.add(Calendar.YEAR, year - cal.get(Calendar.YEAR));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.YEAR, addYear);
        return cal.getTime();
    }

    /**
     * Shifts initDate, or now, into the current year and month while keeping its day, zeroes the
     * time and then adds addMonth. Calendar.add clamps the day to the month's length: with
     * initDate 31 January 2021 in June 2024, the shifts give 30 June 2024, and addMonth -1 then
     * gives 30 May 2024.
     */
    private Date getDateForMonthList(int addMonth) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        if (initDate != null) {
            cal.setTime(initDate);
        }
        cal.add(Calendar.YEAR, year - cal.get(Calendar.YEAR));
        cal.add(Calendar.MONTH, month - cal.get(Calendar.MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MONTH, addMonth);
        return cal.getTime();
    }

    /**
     * Like setInitDate, this has effect only if called before onActivityCreated builds the list.
     */
    public void setYearMode(boolean yearMode) {
        isYearMode = yearMode;
    }

    public void setPeriodSelectListener(PeriodSelectListener periodSelectListener) {
        this.periodSelectListener = periodSelectListener;
    }

    interface PeriodSelectListener {

        void monthSelected(Date date);

        void yearSelected(Date date);
    }
}
