/*
 * Spins the image about its own centre at a steady rate. startRotateAnimation starts an endlessly
 * repeating linear turn from 0 to 360 degrees that lasts one period. cancelRotateAnimation clears
 * it, and the image stops still.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The fan's picture, spinning one turn per period while the fan runs.
 */
public class FanImageView extends ImageView {

    public FanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotateAnimation(long period) {
        // Pivots at half the view's own width and height, so the picture turns in place rather
        // than about a corner.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(period);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }

    public void cancelRotateAnimation() {
        clearAnimation();
    }
}
