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
    public final NumberPicker widthPicker;
    public final List widthValues;
    public final NumberPicker framePicker;
    public final NumberPicker durationPicker;
    public final NumberPicker qualityPicker;

    public PickerConfirmClickListener(AlbumFragment fragment, NumberPicker widthPicker,
                                      ArrayList widthValues, NumberPicker framePicker,
                                      NumberPicker durationPicker, NumberPicker qualityPicker) {
        this.fragment = fragment;
        this.widthPicker = widthPicker;
        this.widthValues = widthValues;
        this.framePicker = framePicker;
        this.durationPicker = durationPicker;
        this.qualityPicker = qualityPicker;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        int wIdx = widthPicker.getValue();
        // Index 0 is "no limit" and is stored as -1. Other indexes read the width string at the
        // same position, so widthValues must line up with the picker and hold integer strings.
        int newWidth = wIdx == 0 ? -1 : Integer.parseInt((String) widthValues.get(wIdx));
        int fIdx = framePicker.getValue();
        // Fps and duration store the picker value itself, not a list lookup.
        int newFps = fIdx == 0 ? -1 : framePicker.getValue();
        int newDur = durationPicker.getValue() == 0 ? -1 : durationPicker.getValue();
        // Quality keeps index 0 as a real value, unlike the other three.
        int newQuality = qualityPicker.getValue();

        fragment.selectedWidth = newWidth;
        fragment.selectedFps = newFps;
        fragment.selectedDuration = newDur;
        fragment.selectedQuality = newQuality;

        fragment.refresh();
    }

}
