// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): a dialog of year / month / day NumberPickers;
// OK hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Built on Dialog in this stub, whereas the library's picker extends its own BasePickerView and
 * lays itself over the activity's content instead of opening a dialog window.
 */
public class TimePickerView extends Dialog {
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final TextView titleView;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    /**
     * This stub ignores the type argument and always shows year, month and day wheels, unlike the
     * library, which uses the type to choose its wheels, such as hours and minutes.
     */
    public TimePickerView(Context context, Type type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        root.addView(titleView);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = wheel(wheels);
        monthPicker = wheel(wheels);
        dayPicker = wheel(wheels);
        root.addView(wheels);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelect(chosen(dayPicker.getValue()).getTime());
            }
            dismiss();
        });
        root.addView(ok);
        setContentView(root);
        NumberPicker.OnValueChangeListener fixDays = (picker, oldVal, newVal) -> updateDays();
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);
        range(yearPicker, 1900, 2100);
        range(monthPicker, 1, 12);
        setTime(null);
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        return picker;
    }

    // Setting the bounds resets the wrapping, so it is applied again here.
    private void range(NumberPicker picker, int min, int max) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(cyclic);
    }

    private Calendar chosen(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, day);
        return c;
    }

    private void updateDays() {
        range(dayPicker, 1, chosen(1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    public void setRange(int startYear, int endYear) {
        range(yearPicker, startYear, endYear);
        updateDays();
    }

    // null: today
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        yearPicker.setValue(c.get(Calendar.YEAR));
        monthPicker.setValue(c.get(Calendar.MONTH) + 1);
        updateDays();
        dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
