package cz.seltevex.teetimebase.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import cz.seltevex.teetimebase.util.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date picker dialog that writes the picked date into the reference text view, in the long date
 * format that DateHelper.getDateFromString reads back.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Date date;
    private TextView referenceTextView;

    public void setDate(Date date) {
        this.date = date;
    }

    public void setReferenceTextView(TextView referenceTextView) {
        this.referenceTextView = referenceTextView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DateHelper.getDateFromString parses in UTC, so the date is read back in UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        referenceTextView.setText(DateHelper.dateFormat(calendar.getTime()));
    }
}
