package com.garbevia.inventory.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker that opens on the date given as MM/dd/yyyy or MM-dd-yyyy (today when it is
 * neither) and hands the picked date to its activity, which implements
 * {@link DatePicketListener}.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    private static final String ARG_DATE = "date";

    public interface DatePicketListener {
        /** monthOfYear counts from 0, as Calendar does. */
        void onDatePicked(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * The date travels in the arguments, which the fragment keeps when it is recreated.
     */
    public static DatePickerDialog newInstance(String date) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Turning '/' into '-' lets one pattern read both forms; a missing date becomes "" and
        // falls through to today.
        String date = getArguments().getString(ARG_DATE, "").replace('/', '-');
        try {
            calendar.setTime(new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(date));
        } catch (ParseException e) {
            // Not a date: the picker opens on today.
        }
        // Calendar's month counts from 0, as the picker expects.
        return new android.app.DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        ((DatePicketListener) getActivity()).onDatePicked(year, monthOfYear, dayOfMonth);
    }
}
