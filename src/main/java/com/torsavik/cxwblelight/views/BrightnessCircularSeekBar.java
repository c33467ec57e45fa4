/*
 * Moves the child brightnessCrosshair along a short arc of a large circle whose centre lies below
 * the view, 0.09π either side of straight up, and reports touch drags as brightness values.
 * onTouchEvent hands each event to onTouchMotionEvent. That method converts the touch's horizontal
 * position to a 0..100 percentage, stores it via setBrightness, then calls the listener with the
 * value scaled to 0..BRIGHTNESS_MAX. mBrightness keeps the percentage so onLayout can redraw it
 * once the size is known.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.macro.Macro;

public class BrightnessCircularSeekBar extends FrameLayout {
    public interface OnBrightnessChangeListener {
        void onProgressChanged(float brightness, BrightnessCircularSeekBar seekBar);
        void onStartProgress(float brightness, BrightnessCircularSeekBar seekBar);
        void onStopProgress(float brightness, BrightnessCircularSeekBar seekBar);
    }

    private ImageView brightnessCrosshair;
    private float mBrightness = 0;//0~100
    private OnBrightnessChangeListener mBrightnessListener;

    public BrightnessCircularSeekBar(Context context) {
        super(context);
    }

    public BrightnessCircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessCircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Position depends on the measured size, so the stored percentage is reapplied after each
        // layout; 40 becomes 400 here and setBrightness turns it back into 40.
        setBrightness(mBrightness / 100 * Macro.BRIGHTNESS_MAX);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        brightnessCrosshair = findViewById(R.id.brightnessCrosshair);
    }

    private void setCenter(float x, float y, View v) {
        if (v != null) {
            v.setX(x - v.getPivotX());
            v.setY(y - v.getPivotY());
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchMotionEvent(event.getX(), event.getY(), event.getAction());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchMotionEvent(event.getX(), event.getY(), event.getAction());
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMotionEvent(event.getX(), event.getY(), event.getAction());
                break;
        }
        // Returning true for every event keeps MOVE and UP arriving after DOWN; action codes other
        // than these four are consumed without effect.
        return true;
    }

    private void onTouchMotionEvent(float x, float y, int action) {
        float angle = angleForTouch(x, y);
        float halfSweep = getHalfSweep();
        // With halfSweep = −0.09π this is (angle + π/2) / 0.09π · 50 + 50. For width and height
        // 100 and a touch 20 px right of the pivot, angle = atan2(−120, 20) ≈ −1.406, giving ≈
        // 79.2, a brightness of about 792.
        float degree = (float) (-Math.PI / 2 - angle) / halfSweep * 50 + 50;
        // Past either arc end the value leaves 0..100 (40 px right in that example gives ≈ 106.9),
        // so it snaps to 0 left of the pivot and to 100 otherwise.
        if(!(degree >= 0 && degree <= 100)){
            if(getPivotX() > x){
                degree = 0;
            }else{
                degree = 100;
            }
        }
        float brightness = degree / 100 * Macro.BRIGHTNESS_MAX;
        setBrightness(brightness);

        switch (action){
            case MotionEvent.ACTION_DOWN:
                if(mBrightnessListener != null){
                    mBrightnessListener.onStartProgress(brightness, this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(mBrightnessListener != null){
                    mBrightnessListener.onStopProgress(brightness, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mBrightnessListener != null){
                    mBrightnessListener.onProgressChanged(brightness, this);
                }
                break;
        }
    }

    public void setBrightness(float brightness){
        // Scaled to a percentage and clamped, so 1500 gives 100 and −20 gives 0.
        mBrightness = Math.max(Math.min(brightness / Macro.BRIGHTNESS_MAX * 100, 100), 0);

        // Because halfSweep is negative, 50 maps to -π/2 (straight up) and 100 maps to -π/2 +
        // 0.09π.
        float degree = (float) (-Math.PI / 2 - (mBrightness - 50) / 50 * getHalfSweep());
        // A value of 0 gives the other end, −π/2 − 0.09π, up and to the left.
        PointF pointF = validPointForAngle(degree);
        // 定位指针
        setCenter(pointF.x, pointF.y, brightnessCrosshair);
    }

    ////计算圆所有角度
    private float getHalfSweep() {
        // Both bounds are measured from −π/2, so this is −0.09π; the negative sign makes larger
        // values move the crosshair to the right.
        return ((float) (-0.09f * Math.PI - Math.PI / 2) - (float) (0.09f * Math.PI - Math.PI / 2)) / 2;
    }

    //触点相对中间点的角度（只取决于横坐标）
    private float angleForTouch(float touchX, float touchY) {
        // The vertical term 0.3·height − 1.5·width is fixed and is negative whenever width exceeds
        // 0.2·height, so the angle lies in the upper half and is −π/2 for a touch over the pivot.
        return (float) Math.atan2(getHeight() * 0.3f - getWidth() * 1.5f, touchX - getPivotX());
    }

    /**
     * 角度他换为具体点坐标
     * @param angle 弧度
     */
    private PointF validPointForAngle(float angle) {
        //指针可移动相对圆半径
        final float radius = getWidth() * 1.5f;
        PointF pointF = new PointF(0, 0);
        //指针圆心坐标
        pointF.x = getPivotX() + (float) (Math.abs(radius) * Math.cos(angle));
        // The circle's centre is at (pivotX, 1.5·width + 0.315·height), so angle −π/2 puts the
        // crosshair at y = 0.315·height.
        pointF.y = radius + (float) (Math.abs(radius) * Math.sin(angle)) + getHeight() * 0.315f;
        return pointF;
    }

    public void setOnBrightnessChangeListener(OnBrightnessChangeListener brightnessListener){
        mBrightnessListener = brightnessListener;
    }

}
