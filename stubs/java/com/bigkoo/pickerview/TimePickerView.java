/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves: the time picker, written from the app's calls only. show() opens a dialog (see
 * PickerDialog) with one column for each field setType shows (year, month, day, hour, minute,
 * second), each followed by its setLabel text. It starts at setDate (or now); a date outside the
 * setRangDate range, or a day the month lacks, is turned back to the edge. Fields not shown keep
 * the start date's values. Submit hands the date the columns show to the listener. The styling
 * setters are kept for the callers and change nothing.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String title = "";
        private String submitText = "确定";
        private String cancelText = "取消";
        private boolean outSideCancelable = true;
        /**
         * All six columns show by default in this stub, while Android-PickerView's default type
         * shows only year, month and day.
         */
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private Calendar start;
        private Calendar end;
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder isDialog(boolean dialog) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    /** The Calendar field of each column, in setType order. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /** Calendar counts months from 0, the columns from 1. */
    private static final int[] SHOWN_OFFSET = {0, 1, 0, 0, 0, 0};

    private final Builder builder;
    private final Calendar chosen = Calendar.getInstance();
    private final NumberPicker[] columns = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        chosen.setTime(builder.date != null ? builder.date.getTime() : new Date());
        chosen.set(Calendar.MILLISECOND, 0);
        keepInRange();
        PickerDialog dialog = new PickerDialog(builder.context, builder.title, builder.submitText,
                builder.cancelText, builder.outSideCancelable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readColumns();
                builder.listener.onTimeSelect(chosen.getTime(), v);
            }
        });
        NumberPicker.OnValueChangeListener turn = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readColumns();
                fillColumns();
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                columns[i] = dialog.addColumn(builder.labels[i]);
                columns[i].setOnValueChangedListener(turn);
            }
        }
        fillColumns();
        dialog.show();
    }

    private void readColumns() {
        int day = columns[2] != null ? columns[2].getValue() : chosen.get(Calendar.DAY_OF_MONTH);
        // Day 1 while the month changes, so a day the new month lacks does not roll over.
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (columns[i] != null && i != 2) {
                chosen.set(FIELDS[i], columns[i].getValue() - SHOWN_OFFSET[i]);
            }
        }
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        keepInRange();
    }

    private void keepInRange() {
        if (builder.start != null && chosen.before(builder.start)) {
            chosen.setTime(builder.start.getTime());
        } else if (builder.end != null && chosen.after(builder.end)) {
            chosen.setTime(builder.end.getTime());
        }
    }

    private void fillColumns() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (columns[i] == null) {
                continue;
            }
            int min = chosen.getMinimum(FIELDS[i]) + SHOWN_OFFSET[i];
            // every month shows 31 days: a day the month lacks is turned back to its last one
            int max = chosen.getMaximum(FIELDS[i]) + SHOWN_OFFSET[i];
            if (i == 0) {
                min = builder.start != null ? builder.start.get(Calendar.YEAR) : 1900;
                max = builder.end != null ? builder.end.get(Calendar.YEAR) : 2100;
            }
            columns[i].setMinValue(min);
            columns[i].setMaxValue(max);
            columns[i].setValue(chosen.get(FIELDS[i]) + SHOWN_OFFSET[i]);
        }
    }
}
