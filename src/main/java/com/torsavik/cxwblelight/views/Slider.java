/*
 * Moves a single thumb image horizontally across the view to show a float value between minValue
 * and maxValue, and sets that value from touches. sliderEvent maps a touch position to a value.
 * setValue stores it and calls refresh, which maps the value back to a thumb position, and each
 * layout also calls refresh.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsavik.cxwblelight.R;

public class Slider extends ViewGroup {

    private ImageView thumbImageView;
    private float value = 0f;
    private float minValue = 0f;
    private float maxValue = 0f;

    public Slider(Context context) {
        super(context);
        initView();
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        thumbImageView = new ImageView(getContext());
        thumbImageView.setImageResource(R.mipmap.colortemp_circular_slider_thumb);
        addView(thumbImageView);
    }

    /**
     * The thumb takes its own size here. refresh places the thumb with setX and setY.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        thumbImageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        thumbImageView.layout(0, 0, thumbImageView.getMeasuredWidth(), thumbImageView.getMeasuredHeight());
        refresh();
    }

    /**
     * Consumes every event so the whole drag arrives here; a cancel leaves the value where the
     * last move put it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sliderEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                sliderEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                sliderEvent(event);
                break;
        }
        return true;
    }

    private void sliderEvent(MotionEvent event) {
        // Range is how far the thumb's centre can travel on each side of the view's centre, which
        // keeps the thumb inside the view at both ends. Example, with default centred pivots:
        // width 400 and thumb width 40 give range 180, and a touch at x 290 gives -0.5, hence
        // value 75 with min 0 and max 100.
        float range = getPivotX() - thumbImageView.getPivotX();

        // Maps the left end to +1 and the right end to -1, so value spans min..max. With max 100
        // and min 0, a touch at the centre gives 50.
        float valueRange = (getPivotX() - event.getX()) / range;
        valueRange = Math.max(-1f, Math.min(1f, valueRange));
        setValue(minValue + (1f - valueRange) * (maxValue - minValue) / 2f);
    }

    private void refresh() {
        if (thumbImageView == null) {
            return;
        }
        // Inverse of sliderEvent: value 75 on 0 to 100 gives 0.5, so in the same example the thumb
        // centre sits at 200 + 180 * 0.5 = 290.
        float offsetRange = getPivotX() - thumbImageView.getPivotX();
        float valueRange = ((value - minValue) / (maxValue - minValue) - 0.5f) * 2f;
        float centerX = getPivotX() + offsetRange * valueRange;
        thumbImageView.setX(centerX - thumbImageView.getPivotX());
        thumbImageView.setY(getPivotY() - thumbImageView.getPivotX());
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        refresh();
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * Min and max take effect at the next setValue or layout; setting them does not move the
     * thumb.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }
}
