/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves: the options picker, written from the app's calls only. show() opens a dialog (see
 * PickerDialog) with one column per level of the lists given to setPicker; the second and third
 * columns list the entries under what the columns before them show. Submit hands the shown
 * positions to the listener (0 for a level that is not there). The styling setters are kept for
 * the callers and change nothing.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private String submitText = "确定";
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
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

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<String> options1 = Collections.emptyList();
    private List<List<String>> options2;
    private List<List<List<String>>> options3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2,
                          List<List<List<String>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        final NumberPicker[] columns = new NumberPicker[3];
        PickerDialog dialog = new PickerDialog(builder.context, builder.title, builder.submitText, "取消",
                builder.outSideCancelable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.listener.onOptionsSelect(position(columns[0]), position(columns[1]), position(columns[2]), v);
            }
        });
        int levels = options3 != null ? 3 : options2 != null ? 2 : 1;
        for (int i = 0; i < levels; i++) {
            columns[i] = dialog.addColumn(null);
        }
        NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(columns);
            }
        };
        for (NumberPicker column : columns) {
            if (column != null) {
                column.setOnValueChangedListener(follow);
            }
        }
        fill(columns);
        dialog.show();
    }

    /** Gives each column the entries under what the columns before it show. */
    private void fill(NumberPicker[] columns) {
        setEntries(columns[0], options1);
        if (columns[1] != null) {
            setEntries(columns[1], options2.get(position(columns[0])));
        }
        if (columns[2] != null) {
            setEntries(columns[2], options3.get(position(columns[0])).get(position(columns[1])));
        }
    }

    private static void setEntries(NumberPicker column, List<String> entries) {
        int shown = Math.min(column.getValue(), Math.max(entries.size() - 1, 0));
        // The old names go first: a NumberPicker checks its range against the names it holds.
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(Math.max(entries.size() - 1, 0));
        column.setDisplayedValues(entries.isEmpty() ? new String[]{""} : entries.toArray(new String[0]));
        column.setValue(shown);
    }

    private static int position(NumberPicker column) {
        return column == null ? 0 : column.getValue();
    }
}
