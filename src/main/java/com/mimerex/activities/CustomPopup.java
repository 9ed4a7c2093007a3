/*
 * Collects a date range from two date pickers and hands it to the host only when both ends are
 * set. onAttach takes the host as the callback, pickDate writes fromDate or toDate when a date is
 * picked, and onStart replaces the OK handler so it can check both fields before calling
 * applyTexts.
 */
package com.mimerex.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mimerex.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for a from and a to date and hands them to the host activity, which must implement
 * ExampleDialogListener. Dates are sent as year-month-day without zero padding, as the dashboard's
 * own custom range does.
 */
public class CustomPopup extends DialogFragment {
    private ExampleDialogListener listener;
    /**
     * An empty string means "not picked yet", and the OK check relies on that.
     */
    private String fromDate = "", toDate = "";

    public interface ExampleDialogListener {
        void applyTexts(String fromDate, String toDate);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // ExampleDialogListener.
        listener = (ExampleDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing a null root is fine here, because the AlertDialog supplies the container for the
        // view.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.layout_custom_popup, null);
        final TextView txtFromDate = view.findViewById(R.id.txtFromDate);
        final TextView txtToDate = view.findViewById(R.id.txtToDate);
        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(txtFromDate, true);
            }
        });
        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(txtToDate, false);
            }
        });
        // The positive button's listener is set in onStart, so a missing date keeps the dialog open.
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then there is no
        // button to wire.
        if (dialog == null) {
            return;
        }
        // Replacing the button's listener bypasses AlertDialog's automatic dismiss, so the dialog
        // closes only through the dismiss() call below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromDate.equals("")) {
                    Toast.makeText(getActivity(), "Please select from date", Toast.LENGTH_SHORT).show();
                } else if (toDate.equals("")) {
                    Toast.makeText(getActivity(), "Please select to date", Toast.LENGTH_SHORT).show();
                } else {
                    listener.applyTexts(fromDate, toDate);
                    dismiss();
                }
            }
        });
    }

    /**
     * Opens a picker on today, with future dates blocked. The label shows day-month-year.
     */
    private void pickDate(final TextView target, final boolean isFromDate) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the + 1, and no part is padded: month
                        // index 2 with day 5 gives year-3-5.
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        if (isFromDate) {
                            fromDate = date;
                        } else {
                            toDate = date;
                        }
                        // The label uses the reverse order for display only; the callback always
                        // gets the year-first string.
                        target.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The limit is the current instant, so today can still be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }
}
