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
        slider.setMaxValue(100);
        slider.layout(0, 0, 200, 40);
        View thumb = slider.getChildAt(0);

        touch(slider, MotionEvent.ACTION_DOWN, 100, 20);
        assertEquals(50, slider.getValue(), 0.01);
        assertEquals(100, thumb.getX(), 0.01);

        touch(slider, MotionEvent.ACTION_MOVE, 0, 20);
        assertEquals(0, slider.getValue(), 0.01);
        assertEquals(0, thumb.getX(), 0.01);

        touch(slider, MotionEvent.ACTION_UP, 250, 20);
        assertEquals(100, slider.getValue(), 0.01);
        assertEquals(200, thumb.getX(), 0.01);
    }
}
