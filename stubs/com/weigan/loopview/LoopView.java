// Stand-in for com.weigan.loopview.LoopView (not served): a wheel of items on Android's NumberPicker,
// with the members the app uses.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class LoopView extends NumberPicker {

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[0]));
    }

    public void setInitPosition(int position) {
        setValue(position);
    }

    /**
     * Index of the item the wheel rests on.
     */
    public int getSelectedItem() {
        return getValue();
    }

    /**
     * NumberPicker draws its dividers in the theme's colour: a transparent colour hides them.
     */
    public void setDividerColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Color.alpha(color) == 0) {
            setSelectionDividerHeight(0);
        }
    }
}
