/*
 * Lays a 20 to 120 Slider out at 200 × 40 px and checks that down, move and up touches each set
 * the value from the touch's x, clamped at the ends, with the thumb placed to match.
 */
package com.torsavik.cxwblelight;

import android.view.MotionEvent;
import android.view.View;

import com.torsavik.cxwblelight.views.Slider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SliderTest extends AppTestBase {

    @Test
    public void touchesSetTheValueBetweenTheEndsAndTheThumbFollows() {
        Slider slider = new Slider(RuntimeEnvironment.getApplication());
        slider.setMinValue(20);
        slider.setMaxValue(120);
        slider.layout(0, 0, 200, 40);
        View thumb = slider.getChildAt(0);
        // The 20 px thumb travels from 0 to 180.
        assertEquals(20, thumb.getWidth());

        // x = 100 is halfway across, so the value is 20 + 0.5 × 100 = 70 and the thumb's x is 0.5
        // × 180 = 90.
        touch(slider, MotionEvent.ACTION_DOWN, 100, 20);
        assertEquals(70, slider.getValue(), 0.01);
        assertEquals(90, thumb.getX(), 0.01);
        assertEquals(10, thumb.getY(), 0.01);

        touch(slider, MotionEvent.ACTION_MOVE, 0, 20);
        assertEquals(20, slider.getValue(), 0.01);
        assertEquals(0, thumb.getX(), 0.01);

        touch(slider, MotionEvent.ACTION_UP, 250, 20);
        assertEquals(120, slider.getValue(), 0.01);
        assertEquals(180, thumb.getX(), 0.01);
    }
}
