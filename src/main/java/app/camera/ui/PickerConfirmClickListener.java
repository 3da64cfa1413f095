package app.camera.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认按钮：把四个选择器的值写入 AlbumFragment（第 0 项表示不限，记为 -1）并刷新列表。
 */
public final class PickerConfirmClickListener implements DialogInterface.OnClickListener {
    public final AlbumFragment fragment;
    public final NumberPicker yearPicker;
    public final List yearValues;
    public final NumberPicker monthPicker;
    public final NumberPicker dayPicker;
    public final NumberPicker periodPicker;

    public PickerConfirmClickListener(AlbumFragment fragment, NumberPicker yearPicker,
                                      ArrayList yearValues, NumberPicker monthPicker,
                                      NumberPicker dayPicker, NumberPicker periodPicker) {
        this.fragment = fragment;
        this.yearPicker = yearPicker;
        this.yearValues = yearValues;
        this.monthPicker = monthPicker;
        this.dayPicker = dayPicker;
        this.periodPicker = periodPicker;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        int yearIdx = yearPicker.getValue();
        // Index 0 is "no limit" and is stored as -1. Other indexes read the year string at the
        // same position, so yearValues must line up with the picker and hold integer strings.
        int newYear = yearIdx == 0 ? -1 : Integer.parseInt((String) yearValues.get(yearIdx));
        int monthIdx = monthPicker.getValue();
        // Month and day store the picker value itself, not a list lookup.
        int newMonth = monthIdx == 0 ? -1 : monthPicker.getValue();
        int newDay = dayPicker.getValue() == 0 ? -1 : dayPicker.getValue();
        // The part of day keeps index 0 as a real value (all day), unlike the other three.
        int newPeriod = periodPicker.getValue();

        fragment.filterYear = newYear;
        fragment.filterMonth = newMonth;
        fragment.filterDay = newDay;
        fragment.filterPeriod = newPeriod;

        fragment.refresh();
    }

}
