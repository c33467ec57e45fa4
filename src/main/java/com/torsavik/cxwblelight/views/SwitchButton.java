/*
 * Holds an on/off flag in the view's selected state. A tap inverts the state first and only then
 * calls the listener with the new value. setOn changes the state without calling the listener, so
 * restoring a stored state reports nothing.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * An on/off button: a tap flips it and tells the listener the new state.
 */
public class SwitchButton extends ImageButton {

    public interface OnItemClickListener {
        void onItemClick(SwitchButton view, boolean isOn);
    }

    private OnItemClickListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping before the callback means the listener already receives the new state,
                // for example true right after a tap on an off button.
                setOn(!isSelected());
                if (mListener != null) {
                    mListener.onItemClick(SwitchButton.this, isSelected());
                }
            }
        });
    }

    public void setOn(boolean on) {
        setSelected(on);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
