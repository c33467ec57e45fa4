/*
 * Combines two pickers on one square view. An outer ring sets colour temperature by placing
 * colorTempCrosshair on a circle of radius 0.405·width. An inner disc picks an RGB colour by
 * reading the scaled background bitmap under rgbCrosshair. The touch's distance from the centre on
 * ACTION_DOWN decides which picker owns the whole gesture, kept in mID. The ring uses the same
 * 1.55π angle-to-percentage mapping as ColorTempCircularSeekBar, while the disc clamps the touch
 * to its rim, samples a pixel and reports colour, angle and radius.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.macro.Macro;

public class ColorTempRgbCircularSeekBar extends FrameLayout {
    /**
     * Values held in mID to mark which picker the current gesture belongs to.
     */
    public static final int ID_COLORTEMP = 0;
    public static final int ID_RGB = 1;
    public interface OnColorTempChangeListener {
        void onProgressChanged(float colorTemp);
        void onStartProgress(float colorTemp);
        void onStopProgress(float colorTemp);
    }

    public interface OnRgbChangeListener{
        void onProgressChanged(int color, float degree, float radius);
        void onStartProgress(int color, float degree, float radius);
        void onStopProgress(int color, float degree, float radius);
    }

    private ImageView colorTempCrosshair;
    private ImageView rgbCrosshair;
    private Bitmap mBackgroundBitmap;

    //0~100
    private float mColorTemp = 0;
    /**
     * Last RGB angle in radians from atan2, replayed by onLayout; the radius is not stored.
     */
    private float mRgbAngle;

    private int mID;
    private byte[] mData;

    private OnColorTempChangeListener mColorTempListener;
    private OnRgbChangeListener mRgbListener;

    public ColorTempRgbCircularSeekBar(Context context) {
        super(context);
    }

    public ColorTempRgbCircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTempRgbCircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setSize(this, Math.min(getWidth(), getHeight()), Math.min(getWidth(), getHeight()));
        // Scaling the background to the view's own size lets colorFromBitmap read the pixel at a
        // touch's view coordinates directly.
        mBackgroundBitmap = ((BitmapDrawable)getBackground()).getBitmap();
        if(mBackgroundBitmap != null){
            mBackgroundBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, getWidth(), getHeight(), true);
        }
        setColorTemp(mColorTemp / 100 * Macro.COLORTEMP_MAX);
        // Only the angle was stored, so after each layout the RGB crosshair returns at its last
        // angle but on the rim, 0.311·width minus half its own width.
        setRgbAngle(mRgbAngle, getWidth() * 0.311f - rgbCrosshair.getWidth() * 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        colorTempCrosshair = findViewById(R.id.colorTempCrosshair);
        rgbCrosshair = findViewById(R.id.rgbCrosshair);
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
        return true;
    }

    private void onTouchMotionEvent(float x, float y, int action) {
        double pivotX = getPivotX();
        double pivotY = getPivotY();
        double radius = Math.hypot(Math.abs(x - pivotX), Math.abs(y - pivotY));
        if(action == MotionEvent.ACTION_DOWN){
            // Chosen only on DOWN, so a drag that starts within 0.35·width stays on the RGB picker
            // even after leaving that circle; for width 400 the split is at 140 px.
            mID = (radius <= getWidth() * 0.35f ? ID_RGB : ID_COLORTEMP);
        }
        float angle = angleForTouch(x, y);
        if(mID == ID_RGB){
            PointF pointF = new PointF(x, y);
            // Touches at or past the rim, 0.311·width minus half the crosshair width (104.4 px for
            // width 400 and a 40 px crosshair), are pulled back onto it along the same angle
            // before sampling.
            if (radius >= getWidth() * 0.311f - rgbCrosshair.getWidth() * 0.5f) {
                radius = getWidth() * 0.311f - rgbCrosshair.getWidth() * 0.5f;
                pointF = validPointForAngle(angle, (float) radius, mID);
            }

            colorFromBitmap(pointF.x, pointF.y, angle, (float) radius, action);
            // The raw atan2 angle is both reported and stored, while the radius is the clamped
            // value.
            setRgbAngle(angle, (float) radius);
        }else{
            // From here the ring follows the same angle shift, 0..100 range and edge snapping as
            // the standalone colour temperature bar.
            angle = (float) (angle + Math.PI + Math.PI / 2);
            if (angle > 2 * Math.PI) {
                angle = (float) (angle - 2 * Math.PI);
            }
            float halfSweep = getHalfSweep();
            float degree = (float) (Math.PI -angle) / halfSweep * 50 + 50;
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
    }

    public void setColorTemp(float colorTemp){
        mColorTemp = Math.max(Math.min(colorTemp / Macro.COLORTEMP_MAX * 100, 100), 0);

        // The angle is π/2 + (mColorTemp − 50)/50 · 0.775π, shifted by −π into screen angles: 50
        // sits straight up at −π/2 and 100 sits at 0.275π, lower right.
        float degree = (float) (Math.PI -(mColorTemp - 50) / 50 * getHalfSweep() - Math.PI / 2);
        if (degree < 0) {
            degree = (float) (degree + 2 * Math.PI);
        }
        ////// 定位圖片
        degree = (float) (degree - Math.PI);

        // With width 400 the radius is 162, so a value of 100 lands about 105 px right of and 123
        // px below the pivot.
        PointF pointF = validPointForAngle(degree, getWidth() * 0.405f, ID_COLORTEMP);
        // 定位游标
        setCenter(pointF.x, pointF.y, colorTempCrosshair);
    }

    public void setRgbAngle(float angle, float radius){
        mRgbAngle = angle;
        // A radius of zero or less is replaced by the full width, placing the crosshair one width
        // away from the centre.
        if(radius <= 0){
            radius = getWidth();
        }
        PointF pointF = validPointForAngle(angle, radius, ID_RGB);
        setCenter(pointF.x, pointF.y, rgbCrosshair);
    }

    //////计算圆所有角度
    private float getHalfSweep() {
        // This is −0.775π, half of the 1.55π sweep, as in the standalone bar.
        return ((float) (-0.775f * Math.PI - Math.PI / 2) - (float) (0.775f * Math.PI - Math.PI / 2)) / 2;
    }

    //触点相对中间点的角度
    private float angleForTouch(float touchX, float touchY) {
        return (float) Math.atan2(touchY - getPivotY(), touchX - getPivotX());
    }

    /**
     * 角度
     *
     * @param angle 弧度
     */
    private PointF validPointForAngle(float angle, float radius, int id) {

        float pivotX = getPivotX();
        float pivotY = getPivotY();
        PointF pointF = new PointF(0, 0);
        //指针圆心坐标
        pointF.x = pivotX + (float) (Math.abs(radius) * Math.cos(angle));
        pointF.y = pivotY + (float) (Math.abs(radius) * Math.sin(angle));

        return pointF;
    }

    private void colorFromBitmap(float x, float y, float degree, float radius, int action){
        Matrix inverseMatrix = new Matrix();
        // Maps the point through the inverse of the view's transformation (translation, rotation,
        // scale), so the sample matches the unrotated bitmap; with default properties the point is
        // unchanged.
        getMatrix().invert(inverseMatrix);
        float[] mappedPoints = new float[]{x, y};
        inverseMatrix.mapPoints(mappedPoints);
        // The colour stays 0 when the background is not a BitmapDrawable or the point lies outside
        // the bitmap scaled in onLayout. Points on the 0 edges count as outside.
        int color = 0;
        if(getBackground() != null && getBackground() instanceof BitmapDrawable
                && mappedPoints[0] > 0 && mappedPoints[1] > 0 && mappedPoints[0] < mBackgroundBitmap.getWidth() && mappedPoints[1] < mBackgroundBitmap.getHeight()){
            invalidate();
            // getPixel returns a packed ARGB int from the bitmap scaled in onLayout.
            color = mBackgroundBitmap.getPixel((int)mappedPoints[0], (int) mappedPoints[1]);
        }
        // DOWN, MOVE, and UP or CANCEL go to start, change and stop; the angle and radius are
        // reported even when color is 0.
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if(mRgbListener != null){
                    mRgbListener.onStartProgress(color, degree, radius);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(mRgbListener != null){
                    mRgbListener.onStopProgress(color, degree, radius);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mRgbListener != null){
                    mRgbListener.onProgressChanged(color, degree, radius);
                }
                break;
        }
    }

    public void setOnColorTempChangeListener(OnColorTempChangeListener listener){
        mColorTempListener = listener;
    }

    public void setOnRgbChangeListener(OnRgbChangeListener listener){
        mRgbListener = listener;
    }

}
