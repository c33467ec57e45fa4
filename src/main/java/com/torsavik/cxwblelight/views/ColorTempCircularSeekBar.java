/*
 * Rotates the child colorTempCrosshair about the view's centre to show a colour temperature on a
 * 1.55π dial whose 0.45π gap faces down. The view squares itself in onLayout and then reapplies
 * the stored percentage. Touches go from onTouchEvent to onTouchMotionEvent. That method turns the
 * touch angle around the pivot into a 0..100 percentage, rotates the crosshair through
 * setColorTemp, and notifies the listener in 0..COLORTEMP_MAX units.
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

public class ColorTempCircularSeekBar extends FrameLayout {

    public interface OnColorTempChangeListener {
        void onProgressChanged(float colorTemp);
        void onStartProgress(float colorTemp);
        void onStopProgress(float colorTemp);
    }

    private ImageView colorTempCrosshair;
    //0~100
    private float mColorTemp = 0;
    private OnColorTempChangeListener mColorTempListener;

    public ColorTempCircularSeekBar(Context context) {
        super(context);
    }

    public ColorTempCircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTempCircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout params are set to the smaller side, so a 300×500 view asks to become 300×300;
        // setLayoutParams requests another layout pass.
        setSize(this, Math.min(getWidth(), getHeight()), Math.min(getWidth(), getHeight()));
        setColorTemp(mColorTemp / 100 * Macro.COLORTEMP_MAX);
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

    private void setSize(View v, int width, int height){
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;

            v.setLayoutParams(layoutParams);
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
        // Returning true for every event keeps MOVE and UP arriving after DOWN.
        return true;
    }

    private void onTouchMotionEvent(float x, float y, int action) {
        // Shifting atan2's (−π, π] result by 3π/2 and folding values past 2π gives (0, 2π], with
        // up at π, right at 3π/2, left at π/2 and straight down at 2π.
        float angle = (float) (angleForTouch(x, y) + Math.PI + Math.PI / 2);
        if (angle > 2 * Math.PI) {
            angle = (float) (angle - 2 * Math.PI);
        }
        float halfSweep = getHalfSweep();
        // With halfSweep = −0.775π this is (angle − π) / 0.775π · 50 + 50: up gives 50, right ≈
        // 82.3 and left ≈ 17.7.
        float degree = (float) (Math.PI -angle) / halfSweep * 50 + 50;
        // The bottom gap yields values outside 0..100, for example ≈ 114.5 straight down; such
        // touches snap to 0 left of the pivot and 100 otherwise, so a touch with x equal to pivotX
        // gets 100.
        if(!(degree >= 0 && degree <= 100)){
            if(getPivotX() > x){
                degree = 0;
            }else{
                degree = 100;
            }
        }
        float colorTemp = degree / 100 * Macro.COLORTEMP_MAX;
        setColorTemp(colorTemp);
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if(mColorTempListener != null){
                    mColorTempListener.onStartProgress(colorTemp);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(mColorTempListener != null){
                    mColorTempListener.onStopProgress(colorTemp);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mColorTempListener != null){
                    mColorTempListener.onProgressChanged(colorTemp);
                }
                break;
        }
    }

    public void setColorTemp(float colorTemp){
        mColorTemp = Math.max(Math.min(colorTemp / Macro.COLORTEMP_MAX * 100, 100), 0);

        // This equals π/2 + (mColorTemp − 50)/50 · 0.775π: 50 gives π/2, 100 gives 1.275π, and 0
        // gives −0.275π, which the next step wraps to 1.725π.
        float degree = (float) (Math.PI -(mColorTemp - 50) / 50 * getHalfSweep() - Math.PI / 2);
        if (degree < 0) {
            degree = (float) (degree + 2 * Math.PI);
        }
        ////// 旋转图片
        degree = (float) (degree - Math.PI);
        // Subtracting and re-adding π cancel, so the rotation is the angle in degrees: 90° at 50,
        // 229.5° at 100 and 310.5° (the same as −49.5°) at 0. Expects colorTempCrosshair to have
        // been found in onFinishInflate.
        colorTempCrosshair.setRotation((float) ((degree + Math.PI) / (2 * Math.PI) * 360));
    }

    //////计算圆所有角度
    private float getHalfSweep() {
        // Both bounds are measured from −π/2, so the result is −0.775π, half of the 1.55π sweep.
        return ((float) (-0.775f * Math.PI - Math.PI / 2) - (float) (0.775f * Math.PI - Math.PI / 2)) / 2;
    }

    //触点相对中间点的角度
    private float angleForTouch(float touchX, float touchY) {
        // Screen y grows downward, so angles increase clockwise: 0 points right and π/2 points
        // straight down.
        return (float) Math.atan2(touchY - getPivotY(), touchX - getPivotX());
    }

    /**
     * 角度他换为具体点坐标
     *
     * @param angle 弧度
     */
    private PointF validPointForAngle(float angle) {
        PointF pointF = new PointF(0, 0);

        //指针可移动相对圆半径
        final float radius = getWidth() * 0.41f;
        float pivotX = getPivotX();
        float pivotY = getPivotY();
        //指针圆心坐标
        pointF.x = pivotX + (float) (Math.abs(radius) * Math.cos(angle));
        pointF.y = pivotY + (float) (Math.abs(radius) * Math.sin(angle));
        return pointF;
    }

    public void setOnColorTempChangeListener(OnColorTempChangeListener listener){
        mColorTempListener = listener;
    }

}
