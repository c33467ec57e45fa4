/*
 * Shows a crosshair on a circular arc spanning 1.55π radians with its gap at the bottom, and turns
 * touches into a colour temperature from 0 to Macro.COLORTEMP_MAX. The position is stored as a
 * percentage in mColorTemp. onTouchMotionEvent turns a touch angle into a percentage and then a
 * temperature, and setColorTemp turns a temperature back into a percentage and an angle to move
 * the crosshair. Each layout squares the view and re-places the crosshair, and a registered
 * listener hears the start, moves and end of a drag.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.macro.Macro;

public class FanColorTempCircularSeekBar extends FrameLayout {

    /**
     * Stays null if the inflated layout has no such child, and setCenter then does nothing.
     */
    private ImageView colorTempCrosshair;
    /**
     * Percentage from 0 to 100, not a temperature.
     */
    private float mColorTemp = 0f;
    private FanColorTempCircularSeekBar.OnColorTempChangeListener mColorTempListener;

    public FanColorTempCircularSeekBar(Context context) {
        super(context);
    }

    public FanColorTempCircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanColorTempCircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requests a square of the shorter side, then re-places the crosshair for the current width.
     * The stored percentage is scaled back to temperature units because setColorTemp takes those.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int length = Math.min(getWidth(), getHeight());
        setSize(this, length, length);
        setColorTemp(mColorTemp / 100f * Macro.COLORTEMP_MAX);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {

        colorTempCrosshair = findViewById(R.id.colorTempCrosshair);
    }

    private void setCenter(float x, float y, View v) {
        if (v != null) {
            v.setX(x - v.getPivotX());
            v.setY(y - v.getPivotY());
        }
    }

    private void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Every action returns true, so the rest of the gesture keeps arriving after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchMotionEvent(event.getX(), event.getY(), event.getAction());
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMotionEvent(event.getX(), event.getY(), event.getAction());
                return true;
        }
        return true;
    }

    private void onTouchMotionEvent(float x, float y, int action) {
        // Example: a touch straight above the centre has atan2 -π/2, which becomes π here and 0
        // after subtracting from π, giving 50. A touch straight right gives -π/2 and, with
        // getHalfSweep at -0.775π, about 82.3.
        float newAngle = (float) (angleForTouch(x, y) + Math.PI + Math.PI / 2);
        if (newAngle > 2 * Math.PI) {
            newAngle = (float) (newAngle - 2 * Math.PI);
        }
        newAngle = (float) (Math.PI - newAngle);
        float progress = 50f + newAngle / getHalfSweep() * 50f;
        // Touches in the gap fall past either end, and straight below gives about 114.5. They snap
        // to 0 left of the centre and to 100 otherwise.
        if (!(progress >= 0f && progress <= 100f)) {
            if (getPivotX() > x) {
                progress = 0f;
            } else {
                progress = 100f;
            }
        }
        float value = progress / 100f * Macro.COLORTEMP_MAX;
        setColorTemp(value);
        // Listeners get the temperature, not the percentage.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mColorTempListener != null) {
                    mColorTempListener.onStartProgress(value);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mColorTempListener != null) {
                    mColorTempListener.onProgressChanged(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mColorTempListener != null) {
                    mColorTempListener.onStopProgress(value);
                }
                break;
        }
    }

    public void setColorTemp(float temp) {
        float value = temp / Macro.COLORTEMP_MAX * 100f;
        value = Math.max(Math.min(value, 100f), 0f);
        mColorTemp = value;
        // 50 percent lands at -π/2 after the shift below, the top of the arc. 100 lands at 0.275π,
        // right of and below the centre, and 0 lands at 0.725π, left of and below it.
        float newAngle = (float) (Math.PI - ((value - 50f) / 50f * getHalfSweep()) - Math.PI / 2);
        if (newAngle < 0) {
            newAngle = (float) (newAngle + 2 * Math.PI);
        }
        newAngle = (float) (newAngle - Math.PI);
        PointF point = validPointForAngle(newAngle);
        setCenter(point.x, point.y, colorTempCrosshair);
    }

    private float getHalfSweep() {
        float startAngle = (float) (-0.775f * Math.PI - 0.5f * Math.PI);
        float endAngle = (float) (0.775f * Math.PI - 0.5f * Math.PI);
        // Always -0.775π; the negative sign is what puts larger values on the right.
        return (startAngle - endAngle) / 2;
    }

    private float angleForTouch(float x, float y) {
        return (float) Math.atan2(y - getPivotY(), x - getPivotX());
    }

    private PointF validPointForAngle(float angle) {
        PointF point = new PointF(0.0f, 0.0f);
        // Radius is 41 percent of the width, measured from the view's pivot.
        float radius = getWidth() * 0.41f;
        point.x = getPivotX() + (float) (Math.abs(radius) * Math.cos(angle));
        point.y = getPivotY() + (float) (Math.abs(radius) * Math.sin(angle));
        return point;
    }

    public void setOnColorTempChangeListener(FanColorTempCircularSeekBar.OnColorTempChangeListener listener) {
        mColorTempListener = listener;
    }

    public interface OnColorTempChangeListener {
        void onStartProgress(float progress);

        void onProgressChanged(float progress);

        void onStopProgress(float progress);
    }
}
