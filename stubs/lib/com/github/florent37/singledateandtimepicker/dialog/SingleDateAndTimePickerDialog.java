/*
 * Shows an AlertDialog with a DatePicker above a TimePicker and, on OK, gives the listener the
 * picked minute as a Date with seconds and milliseconds zeroed.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for SingleDateAndTimePickerDialog of florent37's SingleDateAndTimePicker library, used
 * because that library is not served here. An AlertDialog with a DatePicker and a TimePicker; OK
 * hands the chosen moment to the listener.
 */
public final class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        /**
         * Here the picker passed is the ScrollView holding both pickers, unlike the library, which
         * passes its own SingleDateAndTimePicker.
         */
        void onDisplayed(View picker);
    }

    private SingleDateAndTimePickerDialog() {
    }

    public static class Builder {

        private final Context context;
        private boolean bottomSheet;
        private String title;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shows the dialog at the bottom of the screen. */
        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        @SuppressWarnings("deprecation")
        public void display() {
            DatePicker datePicker = new DatePicker(context);
            TimePicker timePicker = new TimePicker(context);
            LinearLayout pickers = new LinearLayout(context);
            pickers.setOrientation(LinearLayout.VERTICAL);
            pickers.addView(datePicker);
            pickers.addView(timePicker);
            ScrollView content = new ScrollView(context);
            content.addView(pickers);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(content)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        picked.set(Calendar.MILLISECOND, 0);
                        listener.onDateSelected(picked.getTime());
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            if (bottomSheet) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            dialog.show();
            displayListener.onDisplayed(content);
        }
    }
}
