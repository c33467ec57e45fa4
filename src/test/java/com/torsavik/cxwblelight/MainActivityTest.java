/*
 * Drives MainActivity's panels with taps, drags and raw touches, and checks three things for each
 * action. These are the group state stored through DBGroup, the views (visibility, selection, dial
 * rotation, the fan's spin period) and the hex frames logged by BLERequest. Group "FF" is all
 * lamps and shows the colour temperature panel. Tabs 1 to 3 hold addGroups' "01", "02" and "03",
 * which open the RGB panel, the type 4 fan panel and the type 5 fan panel. waitFilter between
 * actions keeps a second send from being dropped as a repeat.
 */
package com.torsavik.cxwblelight;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavik.cxwblelight.activitys.SettingsTableActivity;
import com.torsavik.cxwblelight.core.db.DBGroup;
import com.torsavik.cxwblelight.models.GroupModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View modeButton(int modeViewId, int index) {
        // Each mode row keeps its buttons inside a child with the id contentView, and index picks
        // one of them.
        return ((ViewGroup) view(modeViewId).findViewById(R.id.contentView)).getChildAt(index);
    }

    private long rotationPeriod(int fanViewId) {
        // 0 means no animation is attached, that is, the fan image stands still. Otherwise the
        // value is milliseconds per turn.
        return view(fanViewId).getAnimation() == null ? 0 : view(fanViewId).getAnimation().getDuration();
    }

    /**
     * Drags a seek bar to the given part of its track and lets go.
     */
    private static void drag(SeekBar bar, float part) {
        // Maps part onto the track between the paddings. For example, part 0.5 on a 500 px bar
        // with 20 px paddings gives 20 + 0.5 × 460 = 250.
        float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up at the same spot make the thumb jump there and then release it, which
        // is when values are stored.
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    @Test
    public void startShowsTheFirstGroupsPanel() {
        start();

        // The all-lamps group comes first, and its panel is the colour temperature one.
        assertEquals(View.VISIBLE, view(R.id.colorTempContentView).getVisibility());
        assertEquals(View.GONE, view(R.id.multiContentView).getVisibility());
        assertEquals(View.GONE, view(R.id.fanContentView).getVisibility());
        assertEquals(View.GONE, view(R.id.fanEeContentView).getVisibility());
        assertEquals("CXW BLE Light", ((TextView) view(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.rightBarButton).getVisibility());
        // No deadline is stored yet, so no countdown is shown and the title stays.
        assertEquals(View.GONE, view(R.id.timerView).getVisibility());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.tabBar)).getChildAt(0);
        assertEquals("All lamps", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void aTabShowsItsPanelWithTheStoredStateAndAddressesItsGroup() throws Exception {
        addGroups();
        GroupModel fan = stored("02");
        // The state is stored before start, so selecting the tab must read it back from the
        // database.
        fan.setSpeed(20);
        fan.setIsOn(true);
        fan.setColorTempModeIndex(8);
        // A deadline a minute ahead makes the countdown view appear.
        fan.setTimeInterval(System.currentTimeMillis() + 60000);
        DBGroup.updateGroup(fan);
        start();

        selectTab(2);

        assertEquals(View.GONE, view(R.id.colorTempContentView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fanContentView).getVisibility());
        assertEquals(20, ((SeekBar) view(R.id.fanSeekBar)).getProgress());
        // Speed 20 is index 2 of a type-4 fan, which spins at 700 ms a turn.
        assertEquals(700, rotationPeriod(R.id.fanImageView));
        assertTrue(view(R.id.fanSwitchButton).isSelected());
        // The stored mode index 8 marks the ninth mode button with its selected picture.
        assertEquals(R.mipmap.more_mode_108_sel, shadowOf(((ImageButton) modeButton(R.id.fanMoreModeView, 8)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.timerView).getVisibility());

        // Frames for the fan group "02" go out under "02" on both frames; only all lamps is
        // renamed, to 7F.
        view(R.id.connectionButton2).performClick();
        sent("02B4");
        sent("02A2");
    }

    @Test
    public void theSwitchTurnsTheLightOnAndOff() throws Exception {
        start();

        view(R.id.switchButton).performClick();
        assertTrue(stored("FF").getIsOn());
        // The first frame of the test carries sequence number 00 after its group and command.
        assertEquals("FFB300", sent("FFB3").substring(0, 6));
        sent("7FA5");

        // Waits out the 80 ms filter so that the second tap is sent instead of being dropped.
        waitFilter(100);
        view(R.id.switchButton).performClick();
        assertFalse(stored("FF").getIsOn());
        // The sequence number steps from frame to frame.
        assertEquals("FFB201", sent("FFB2").substring(0, 6));
        sent("7FA6");
    }

    @Test
    public void theDialSendsColourTemperatureWhileDraggingAndStoresItOnRelease() throws Exception {
        start();
        View dial = view(R.id.colorTempSeekBar);
        // A point 5% below the top at mid-width lies straight up on the dial.
        float top = dial.getHeight() * 0.05f;

        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, top);
        touch(dial, MotionEvent.ACTION_MOVE, dial.getWidth() / 2f, top);
        sent("FFB7");
        String frame = sent("7FAE");
        // A drag sends at once but stores nothing until release, so the stored value is still 0.
        assertEquals(0, stored("FF").getColorTemp(), 0);

        waitFilter(100);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, top);
        // Straight up is the middle of the scale.
        float colorTemp = stored("FF").getColorTemp();
        // Straight up is the middle of the 0..1000 scale.
        assertEquals(500, colorTemp, 0.5);
        // Sent on the lamps' 0..250 scale.
        assertEquals(String.format("%02X", (int) (colorTemp / 1000 * 250)), frame.substring(6, 8));
    }

    /**
     * Lays the dial out again and checks that its crosshair is at the top, where 500 sits.
     */
    private void assertAtTheTopAfterALayout(int dialId) {
        View dial = view(dialId);
        // A fresh layout must place the crosshair from the stored value again rather than
        // resetting it.
        dial.requestLayout();
        idle();
        View crosshair = dial.findViewById(dialId == R.id.brightnessSeekBar ? R.id.brightnessCrosshair : R.id.colorTempCrosshair);
        // The crosshair's pivot lying at the dial's horizontal centre, within 1 px, means it
        // points straight up.
        assertEquals(dial.getWidth() / 2f, crosshair.getX() + crosshair.getPivotX(), 1);
    }

    @Test
    public void eachDialKeepsItsStoredValueThroughLayouts() {
        addGroups();
        // "FF", "01" and "02" cover the dials of the colour temperature, RGB and type 4 fan
        // panels.
        for (String groupId : new String[]{"FF", "01", "02"}) {
            GroupModel group = stored(groupId);
            group.setColorTemp(500);
            group.setColorTempBrightness(500);
            DBGroup.updateGroup(group);
        }
        start();

        view(R.id.colorTempSeekBar).requestLayout();
        idle();
        // 90 degrees of rotation is straight up, where 500 sits.
        assertEquals(90, view(R.id.colorTempCrosshair).getRotation(), 0.5);
        assertAtTheTopAfterALayout(R.id.brightnessSeekBar);
        selectTab(1);
        assertAtTheTopAfterALayout(R.id.multiColorTempRgbSeekBar);
        selectTab(2);
        assertAtTheTopAfterALayout(R.id.fanColorTempSeekBar);
    }

    @Test
    public void brightnessIsSentWhileDraggingAndStoredOnlyOnRelease() throws Exception {
        start();
        View bar = view(R.id.brightnessSeekBar);

        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 10);
        sent("FFB5");
        String frame = sent("7FAD");
        // As with the colour temperature dial, the drag sends a value but stores nothing yet.
        assertEquals(0, stored("FF").getColorTempBrightness(), 0);

        waitFilter(100);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 10);
        float brightness = stored("FF").getColorTempBrightness();
        assertEquals(500, brightness, 0.5);
        // Sent on the lamps' 0..250 scale.
        assertEquals(String.format("%02X", (int) (brightness / 1000 * 250)), frame.substring(6, 8));
    }

    @Test
    public void theRgbWheelBarAndButtonSendAndStore() throws Exception {
        addGroups();
        start();
        selectTab(1);
        View wheel = view(R.id.multiColorTempRgbSeekBar);
        // 20 px right of the centre gives a radius of 20 and an angle of 0, which are checked
        // after release.
        float x = wheel.getWidth() / 2f + 20;
        float y = wheel.getHeight() / 2f;

        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_MOVE, x, y);
        // Longer than the 80 ms filter, so the release is not dropped.
        waitFilter(150);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        // The placeholder wheel is #FF7043, sent on the 0..250 scale.
        assertEquals("FA6D41", sent("01CA").substring(6, 12));
        GroupModel group = stored("01");
        assertEquals(0xFFFF7043, group.getRgb());
        assertEquals(20, group.getRgbActualRadius(), 0.5);
        assertEquals(0, group.getRgbAngle(), 0.01);

        // The wheel's outer part, past the picture's own size, has the colour too.
        waitFilter(150);
        // 0.8 of the width is past the picture's edge but still inside the wheel.
        x = wheel.getWidth() * 0.8f;
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        assertEquals(0xFFFF7043, stored("01").getRgb());

        waitFilter(150);
        SeekBar rgbBrightness = (SeekBar) view(R.id.multiRgbBrightnessSeekBar);
        // Half the track gives a stored RGB brightness of 500.
        drag(rgbBrightness, 0.5f);
        sent("01C8");
        assertEquals(500, stored("01").getRgbBrightness(), 0);

        waitFilter(150);
        view(R.id.multiRgbSwitchButton).performClick();
        sent("01C6");
        assertTrue(stored("01").getIsRgbOn());
    }

    @Test
    public void aType4FanRoundsToAnIndexAndSpinsAtItsStep() throws Exception {
        addGroups();
        start();
        selectTab(2);
        SeekBar fanSeekBar = (SeekBar) view(R.id.fanSeekBar);

        // On a 0..30 track, 24/30 lands on 24, which rounds to the step of 20.
        drag(fanSeekBar, 24 / 30f);
        assertEquals(20, fanSeekBar.getProgress());
        assertEquals(20, stored("02").getSpeed(), 0);
        sent("02D1");
        sent("02D5");
        // Speed 20 is index 2, which spins at 700 ms a turn.
        assertEquals(700, rotationPeriod(R.id.fanImageView));

        waitFilter(100);
        // 25 is the halfway point between steps and rounds up, so it stores 30.
        drag(fanSeekBar, 25 / 30f);
        assertEquals(30, stored("02").getSpeed(), 0);
        sent("02D0");
        // Index 3 spins faster, at 500 ms a turn.
        assertEquals(500, rotationPeriod(R.id.fanImageView));
    }

    @Test
    public void aType5FanSendsItsSpeedAndSpinsOnlyWhileItsFanIsOn() throws Exception {
        addGroups();
        start();
        selectTab(3);

        view(R.id.fanEeFanSwitchButton).performClick();
        sent("03D1");
        assertTrue(stored("03").getIsFanOn());

        waitFilter(100);
        drag((SeekBar) view(R.id.fanEeSeekBar), 0.5f);
        // Half of the 0..250 range is 125, which is sent as "7D" and spins the image at 600 ms a
        // turn.
        assertEquals(125, stored("03").getSpeed(), 0);
        assertEquals("7D", sent("03D3").substring(6, 8));
        assertEquals(600, rotationPeriod(R.id.fanEeImageView));

        waitFilter(100);
        view(R.id.fanEeFanSwitchButton).performClick();
        sent("03D2");
        // Turning the fan off removes the animation, even though the speed is still stored.
        assertEquals(0, rotationPeriod(R.id.fanEeImageView));
    }

    @Test
    public void aModeSendsItsFrameAndAppliesItsPresetOnlyUpToIndex3() throws Exception {
        start();

        // Mode index 2 applies its preset: colour temperature 500 and brightness 1000.
        modeButton(R.id.moreModeView, 2).performClick();
        sent("FFA4");
        sent("7FA8");
        GroupModel group = stored("FF");
        assertEquals(2, group.getColorTempModeIndex());
        assertEquals(500, group.getColorTemp(), 0);
        assertEquals(1000, group.getColorTempBrightness(), 0);
        // Colour temperature 500 is the dial's middle, straight up.
        assertEquals(90, view(R.id.colorTempCrosshair).getRotation(), 0.5);

        waitFilter(100);
        // Index 7 is past 3, so it sends only its frame and the colour temperature stays at the
        // 500 set by the earlier preset.
        modeButton(R.id.moreModeView, 7).performClick();
        sent("7FBC");
        group = stored("FF");
        assertEquals(7, group.getColorTempModeIndex());
        assertEquals(500, group.getColorTemp(), 0);

        // A change of width alone resizes the buttons to a fifth of it.
        View modes = view(R.id.moreModeView);
        // Only the width changes, and the buttons must still be resized to a fifth of it.
        modes.getLayoutParams().width = modes.getWidth() / 2;
        modes.requestLayout();
        idle();
        assertEquals(modes.getWidth() / 5, modeButton(R.id.moreModeView, 0).getWidth());
    }

    @Test
    public void theAidButtonTogglesOnATapAndRepeatsWhileHeld() throws Exception {
        start();
        View aid = modeButton(R.id.moreModeView, 4);

        // A quick press and release toggles the aid state on.
        touch(aid, MotionEvent.ACTION_DOWN, 5, 5);
        touch(aid, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(stored("FF").getIsAidOn());
        sent("FFA6");
        sent("7FAF");

        idle();
        // Holding for 400 ms sends 7FB1 repeatedly, at least twice.
        touch(aid, MotionEvent.ACTION_DOWN, 5, 5);
        idle();
        Thread.sleep(400);
        touch(aid, MotionEvent.ACTION_UP, 5, 5);
        Thread.sleep(100);
        int repeats = count("7FB1");
        assertTrue(repeats >= 2);
        // After the release no more repeats come, and the hold leaves the aid state unchanged.
        Thread.sleep(300);
        assertEquals(repeats, count("7FB1"));
        assertTrue(stored("FF").getIsAidOn());

        // A touch that the scrolling row takes over is cancelled and toggles nothing.
        touch(aid, MotionEvent.ACTION_DOWN, 5, 5);
        // A cancel ends the press without counting as a tap.
        touch(aid, MotionEvent.ACTION_CANCEL, 5, 5);
        assertTrue(stored("FF").getIsAidOn());
    }

    @Test
    public void theTimerCountsDownAndTheLeftButtonCancelsIt() throws Exception {
        start();

        modeButton(R.id.moreModeView, 5).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.loopviewminute)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.loopviewsecond)).setValue(30);
        picker.findViewById(R.id.confirm_button).performClick();

        assertEquals(View.VISIBLE, view(R.id.timerView).getVisibility());
        assertEquals("00:01:30", ((TextView) view(R.id.timerView)).getText().toString());
        assertEquals(View.GONE, view(R.id.titleTextView).getVisibility());
        long deadline = stored("FF").getTimeInterval();
        assertEquals(System.currentTimeMillis() + 90000, deadline, 2000);
        // Hours, minutes and seconds are sent as one byte each: 00, 01 and 1E (30).
        assertEquals("00011E", sent("FFA5").substring(6, 12));
        sent("7FB2");

        waitFilter(100);
        // The left bar button clears the deadline, hides the countdown and sends FF55 and 7FB3.
        view(R.id.leftBarButton).performClick();
        assertEquals(0, stored("FF").getTimeInterval());
        assertEquals(View.GONE, view(R.id.timerView).getVisibility());
        sent("FF55");
        sent("7FB3");
    }

    @Test
    public void thePickerDropsTimesUnderThreeSeconds() throws Exception {
        start();

        modeButton(R.id.moreModeView, 5).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.loopviewsecond)).setValue(2);
        picker.findViewById(R.id.confirm_button).performClick();

        Thread.sleep(200);
        assertEquals(0, stored("FF").getTimeInterval());
        assertEquals(View.GONE, view(R.id.timerView).getVisibility());
        assertTrue(frames().isEmpty());
    }

    @Test
    public void theConnectionButtonSendsThePairCode() throws Exception {
        start();

        view(R.id.connectionButton).performClick();
        sent("FFB4");
        sent("7FA2");
    }

    @Test
    public void resetSendsTheClearCodeOnlyWhenConfirmed() throws Exception {
        start();

        menuItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        idle();
        // Gives any frame from the cancelled dialog time to be logged before checking that none
        // was sent.
        Thread.sleep(200);
        assertTrue(frames().isEmpty());

        menuItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        sent("FFB0");
        sent("7FA3");
    }

    @Test
    public void settingsOpenAndCloseFromTheMenu() {
        start();

        // Menu item 2 starts the settings screen, which is built here from the captured intent.
        menuItem(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsTableActivity.class.getName(), intent.getComponent().getClassName());

        SettingsTableActivity settings = Robolectric.buildActivity(SettingsTableActivity.class, intent).setup().get();
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.titleTextView)).getText().toString());
        settings.findViewById(R.id.backBarButton).performClick();
        assertTrue(settings.isFinishing());
    }
}
