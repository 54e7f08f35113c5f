/*
 * Shows a date picker dialog whose selectable range depends on DialogType, reports the tapped date
 * to a DateSelectedListener and then closes itself. newInstance stores the initial date and type
 * as arguments, and onCreate reads them back and falls back to the target fragment as listener.
 * onCreateView computes the range, moves an out-of-range initial date to its start and wires the
 * selection callback.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.squareup.timessquare.CalendarPickerView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.util.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment {

    public static final String INIT_DATE_ARG = "INIT_DATE_ARG";
    public static final String DIALOG_TYPE_ARG = "DIALOG_TYPE_ARG";

    /**
     * Set through setDateSelectedListener or, if still null in onCreate, taken from the target
     * fragment, which must then implement this interface or the cast fails.
     */
    private DateSelectedListener dateSelectedListener;

    private CalendarPickerView calendarPicker;
    private Date initDate;
    /**
     * Used when no type argument was given.
     */
    private DialogType dialogType = DialogType.RESERVATION;

    public static DatePickerDialogFragment newInstance(Date initDate, DialogType dialogType) {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();

        Bundle args = new Bundle();
        // Null values are left out, so onCreate keeps its defaults: no initial date and
        // RESERVATION.
        if (initDate != null) {
            args.putSerializable(INIT_DATE_ARG, initDate);
        }
        if (dialogType != null) {
            args.putSerializable(DIALOG_TYPE_ARG, dialogType);
        }

        datePickerDialogFragment.setArguments(args);

        return datePickerDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(INIT_DATE_ARG)) {
            initDate = (Date)getArguments().getSerializable(INIT_DATE_ARG);
        }

        if (getArguments().containsKey(DIALOG_TYPE_ARG)) {
            dialogType = (DialogType) getArguments().getSerializable(DIALOG_TYPE_ARG);
        }
        // A recreated dialog reports to its target fragment, the caller.
        if (dateSelectedListener == null) {
            dateSelectedListener = (DateSelectedListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);

        Date minDate = new Date();
        Date maxDate = new Date();
        Calendar calendar = Calendar.getInstance();

        // RESERVATION: from now until one year ahead.
        if(dialogType == DialogType.RESERVATION)  {
            calendar.add(Calendar.YEAR, 1);
            maxDate = calendar.getTime();
        }

        // OWNER_MANAGER: from January 1 four years back until one day ahead; e.g. today in year Y
        // gives Jan 1 of Y-4 through tomorrow.
        if(dialogType == DialogType.OWNER_MANAGER) {
            calendar.add(Calendar.YEAR, -4);
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.MONTH, 0);
            minDate = calendar.getTime();

            // maxDate still holds now at this point, so this yields now plus one day.
            calendar.setTime(maxDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            maxDate = calendar.getTime();
        }

        // A missing initial date, or one outside the range, starts at minDate.
        if(initDate == null || minDate.after(initDate) || !initDate.before(DateHelper.removeTime(maxDate))) {
            // E.g. a RESERVATION dialog opened with yesterday's date starts at now, as does one
            // opened with the date exactly a year ahead.
            initDate = minDate;
        }

        calendarPicker = (CalendarPickerView) view.findViewById(R.id.calendar_view);
        // minDate has its time stripped here, so today stays selectable even though minDate was
        // taken partway through the day.
        calendarPicker.init(DateHelper.removeTime(minDate), maxDate).withSelectedDate(initDate);

        calendarPicker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // A null listener is allowed; the dialog still closes.
                if (dateSelectedListener != null) {
                    dateSelectedListener.dateSelected(date);
                }

                getDialog().dismiss();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        return view;
    }

    public void setDateSelectedListener(DateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Drops the title bar so the calendar layout fills the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Implemented by the caller or the target fragment to receive the picked date.
     */
    public static interface DateSelectedListener {
        void dateSelected(Date selectedDate);
    }

    /**
     * Chooses the selectable range built in onCreateView.
     */
    public enum DialogType {
        RESERVATION, OWNER_MANAGER
    }

}
