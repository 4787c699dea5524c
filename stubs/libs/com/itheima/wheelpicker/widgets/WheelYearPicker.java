// Stand-in for WheelPicker (com.itheima.wheelpicker, not served by any registry): only what this app calls.
package com.itheima.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A wheel of the years 1900..2100 (Integer items), starting on the current year. */
public class WheelYearPicker extends WheelPicker {
    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Integer> years = new ArrayList<Integer>();
        for (int year = FIRST_YEAR; year <= LAST_YEAR; year++) {
            years.add(year);
        }
        setData(years);
        setSelectedYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** Years outside 1900..2100 select the nearest end. */
    public void setSelectedYear(int year) {
        setSelectedItemPosition(year - FIRST_YEAR);
    }

    public int getCurrentYear() {
        return FIRST_YEAR + getCurrentItemPosition();
    }
}
