/*
 * Drives one screen that controls the light group picked in a tab bar over Bluetooth. Each
 * GroupModel has a device type of 1, 3, 4 or 5, and the screen shows a matching control panel:
 * color temperature, multi/RGB, fan, or fanEe. Most user and voice actions follow one path: change
 * the shared mGroup, write it through DBGroup.updateGroup, send the matching BLERequest command,
 * and move the widget only when the change did not come from that widget. Color temperature,
 * brightness and RGB drags send a "began" command on each move, and store the value and send an
 * "ended" command only at release. A timer stores an absolute deadline in the group and shows a
 * countdown until it passes, and a voice dialog routes recognized commands into the same helpers.
 */
package com.torsavik.cxwblelight.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import cn.iwgang.countdownview.CountdownView;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.core.bluetooth.BLERequest;
import com.torsavik.cxwblelight.core.db.DBGroup;
import com.torsavik.cxwblelight.dialog.PopupMenu.PopupMenu;
import com.torsavik.cxwblelight.dialog.PopupMenu.PopupMenuItem;
import com.torsavik.cxwblelight.dialog.SweetAlertDialog;
import com.torsavik.cxwblelight.dialog.VideoDialog.SpeechManager;
import com.torsavik.cxwblelight.dialog.VideoDialog.VideoDialog;
import com.torsavik.cxwblelight.models.GroupModel;
import com.torsavik.cxwblelight.views.BrightnessCircularSeekBar;
import com.torsavik.cxwblelight.views.ColorTempCircularSeekBar;
import com.torsavik.cxwblelight.views.ColorTempRgbCircularSeekBar;
import com.torsavik.cxwblelight.views.FanColorTempCircularSeekBar;
import com.torsavik.cxwblelight.views.FanImageView;
import com.torsavik.cxwblelight.views.MoreModeView;
import com.torsavik.cxwblelight.views.PickerView;
import com.torsavik.cxwblelight.views.SwitchButton;
import com.torsavik.cxwblelight.views.TabBarView;

/**
 * Only one content panel is visible at a time. The shared handlers below pick that panel's widgets
 * by branching on mGroup.getDeviceType(). Types 1, 3 and 4 are tested explicitly, and most helpers
 * send any other value to the fanEe widgets.
 */
public class MainActivity extends BaseActivity {

    /**
     * Built once in initPopWindow; its item order defines the indices that onItemClick handles.
     */
    private PopupMenu popupMenu;
    /**
     * Holds the result of isRunningForeground() from the last onStop. It starts true so the first
     * onStart does not resume speech that was never paused.
     */
    private boolean isCurrentRunningForeground = true;

    @BindView(R.id.actionBar)
    ConstraintLayout actionBar;
    @BindView(R.id.backBarButton)
    ImageButton backBarButton;
    @BindView(R.id.leftBarButton)
    Button leftBarButton;
    @BindView(R.id.rightBarButton)
    ImageButton rightBarButton;
    /**
     * Four panel containers, one per device type. Each holds widgets with the same inner ids,
     * which is why updateText looks labels up through the container.
     */
    @BindView(R.id.colorTempContentView)
    ConstraintLayout colorTempContentView;
    @BindView(R.id.multiContentView)
    ConstraintLayout multiContentView;
    @BindView(R.id.fanContentView)
    ConstraintLayout fanContentView;
    @BindView(R.id.fanEeContentView)
    ConstraintLayout fanEeContentView;

    @BindView(R.id.colorTempSeekBar)
    ColorTempCircularSeekBar colorTempSeekBar;
    @BindView(R.id.multiColorTempRgbSeekBar)
    ColorTempRgbCircularSeekBar multiColorTempRgbSeekBar;
    @BindView(R.id.fanColorTempSeekBar)
    FanColorTempCircularSeekBar fanColorTempSeekBar;
    @BindView(R.id.fanEeColorTempSeekBar)
    FanColorTempCircularSeekBar fanEeColorTempSeekBar;

    @BindView(R.id.brightnessSeekBar)
    BrightnessCircularSeekBar brightnessSeekBar;
    @BindView(R.id.multiBrightnessSeekBar)
    SeekBar multiBrightnessSeekBar;
    @BindView(R.id.multiRgbBrightnessSeekBar)
    SeekBar multiRgbBrightnessSeekBar;
    @BindView(R.id.fanBrightnessSeekBar)
    SeekBar fanBrightnessSeekBar;
    @BindView(R.id.fanEeBrightnessSeekBar)
    SeekBar fanEeBrightnessSeekBar;

    @BindView(R.id.fanSeekBar)
    SeekBar fanSeekBar;
    @BindView(R.id.fanEeSeekBar)
    SeekBar fanEeSeekBar;

    @BindView(R.id.moreModeView)
    MoreModeView moreModeView;
    @BindView(R.id.multiMoreModeView)
    MoreModeView multiMoreModeView;
    @BindView(R.id.fanMoreModeView)
    MoreModeView fanMoreModeView;
    @BindView(R.id.fanEeMoreModeView)
    MoreModeView fanEeMoreModeView;

    @BindView(R.id.switchButton)
    SwitchButton switchButton;
    @BindView(R.id.multiSwitchButton)
    SwitchButton multiSwitchButton;
    @BindView(R.id.fanSwitchButton)
    SwitchButton fanSwitchButton;
    @BindView(R.id.fanEeSwitchButton)
    SwitchButton fanEeSwitchButton;

    /**
     * Like fanEeFanSwitchButton, its selected state serves as the on/off flag. The click handlers
     * flip it and then read it back.
     */
    @BindView(R.id.multiRgbSwitchButton)
    ImageButton multiRgbSwitchButton;
    @BindView(R.id.fanImageView)
    FanImageView fanImageView;
    @BindView(R.id.fanEeImageView)
    FanImageView fanEeImageView;
    @BindView(R.id.fanEeFanSwitchButton)
    ImageButton fanEeFanSwitchButton;

    @BindView(R.id.tabBar)
    TabBarView tabBar;

    /**
     * Shows the time left on the group's timer; it is visible only while openTiming(true) is in
     * effect.
     */
    @BindView(R.id.timerView)
    CountdownView timerView;


    /**
     * The group of the selected tab, shared by every handler. It is assigned only in
     * onTabBarItemClick, so the handlers rely on a tab having been selected first. Each change is
     * written back with DBGroup.updateGroup.
     */
    private GroupModel mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The bar shows the timer-cancel button and the menu button instead of back. The
        // updateTiming call in selectedTabBarItem hides the left button again when no timer is
        // running.
        actionBar.setBackgroundColor(getResources().getColor(R.color.clearColor));
        backBarButton.setVisibility(View.GONE);
        leftBarButton.setVisibility(View.VISIBLE);
        rightBarButton.setVisibility(View.VISIBLE);

        // The fan and fanEe color temperature bars share one listener, as do the three linear
        // brightness bars and the two fan bars. Each handler then acts according to mGroup's
        // device type.
        colorTempSeekBar.setOnColorTempChangeListener(onColorTempChange);
        multiColorTempRgbSeekBar.setOnColorTempChangeListener(onMultiColorTempChange);
        fanColorTempSeekBar.setOnColorTempChangeListener(onFanColorTempChange);
        fanEeColorTempSeekBar.setOnColorTempChangeListener(onFanColorTempChange);

        multiColorTempRgbSeekBar.setOnRgbChangeListener(onMultiRgbChange);
        brightnessSeekBar.setOnBrightnessChangeListener(onBrightnessChange);
        multiBrightnessSeekBar.setOnSeekBarChangeListener(onBrightnessSeekBarChange);
        multiRgbBrightnessSeekBar.setOnSeekBarChangeListener(onMultiRgbBrightnessChange);
        fanBrightnessSeekBar.setOnSeekBarChangeListener(onBrightnessSeekBarChange);
        fanEeBrightnessSeekBar.setOnSeekBarChangeListener(onBrightnessSeekBarChange);
        fanSeekBar.setOnSeekBarChangeListener(onFanSeekBarChange);
        fanEeSeekBar.setOnSeekBarChangeListener(onFanSeekBarChange);

        // All four mode views and all four switch buttons also share handlers, so panels differ
        // only in which widget gets updated back.
        moreModeView.setOnModeItemClickListener(onModeItem);
        multiMoreModeView.setOnModeItemClickListener(onModeItem);
        fanMoreModeView.setOnModeItemClickListener(onModeItem);
        fanEeMoreModeView.setOnModeItemClickListener(onModeItem);
        switchButton.setOnItemClickListener(onSwitchItemClick);
        multiSwitchButton.setOnItemClickListener(onSwitchItemClick);
        fanSwitchButton.setOnItemClickListener(onSwitchItemClick);
        fanEeSwitchButton.setOnItemClickListener(onSwitchItemClick);

        // Registered before loadDataSource, so an item-click callback raised while loading already
        // reaches onTabBarItemClick.
        tabBar.setOnTabBarItemClickListener(onTabBarItemClick);
        tabBar.loadDataSource();

        requestPermissions();
        initPopWindow();
        updateText();

        BLERequest.getInstance();
        SpeechManager.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resumes only when the last onStop found the app no longer in the foreground, pairing
        // with the pause in onStop.
        if (!isCurrentRunningForeground) SpeechManager.getInstance().resumeSpeech();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Recorded before deciding whether to pause, so onStart can tell whether a pause happened.
        isCurrentRunningForeground = isRunningForeground();

        if (!isCurrentRunningForeground) SpeechManager.getInstance().pauseSpeech();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 is the one used when the popup menu opens GroupedMgtTableActivity; other
        // codes are ignored.
        switch (requestCode) {
            case 10:
                // Tabs are reloaded only when that screen reported a change through the "change"
                // extra; a missing extra counts as false.
                if (data.getBooleanExtra("change", false)) {
                    tabBar.loadDataSource();
                }
                break;
        }
    }

    /**
     * 更新文本
     */
    private void updateText() {
        // Labels are set per panel because each panel holds its own copies of the same view ids.
        // findViewById on the container picks that panel's copy, while an activity-wide lookup
        // would return only the first match.
        setTitle(R.string.app_name);

        // Brightness Adjustment
        ((TextView) colorTempContentView.findViewById(R.id.brightnessTextView)).setText(R.string.brightness_adj);
        ((TextView) multiContentView.findViewById(R.id.brightnessTextView)).setText(R.string.brightness_adj);
        ((TextView) multiContentView.findViewById(R.id.rgbBrightnessTextView)).setText(R.string.rgb_brightness_adj);
        ((TextView) fanContentView.findViewById(R.id.brightnessTextView)).setText(R.string.brightness_adj);
        ((TextView) fanEeContentView.findViewById(R.id.brightnessTextView)).setText(R.string.brightness_adj);
        //Wind speed adjustment
        ((TextView) fanContentView.findViewById(R.id.fanTextView)).setText(R.string.fan_adj);
        ((TextView) fanEeContentView.findViewById(R.id.fanTextView)).setText(R.string.fan_adj);

        // Pairing Code
        ((TextView) colorTempContentView.findViewById(R.id.connectionTextView)).setText(R.string.pair_code);
        ((TextView) multiContentView.findViewById(R.id.connectionTextView)).setText(R.string.pair_code);
        ((TextView) fanContentView.findViewById(R.id.connectionTextView)).setText(R.string.pair_code);
        ((TextView) fanEeContentView.findViewById(R.id.connectionTextView)).setText(R.string.pair_code);

        // Switch
        ((TextView) colorTempContentView.findViewById(R.id.switchTextView)).setText(R.string.switch_title);
        ((TextView) multiContentView.findViewById(R.id.switchTextView)).setText(R.string.switch_title);
        ((TextView) fanContentView.findViewById(R.id.switchTextView)).setText(R.string.switch_title);
        ((TextView) fanEeContentView.findViewById(R.id.switchTextView)).setText(R.string.switch_title);

        // Voice control
        ((TextView) colorTempContentView.findViewById(R.id.voiceTextView)).setText(R.string.voice);
        ((TextView) multiContentView.findViewById(R.id.voiceTextView)).setText(R.string.voice);
        ((TextView) fanContentView.findViewById(R.id.voiceTextView)).setText(R.string.voice);
        ((TextView) fanEeContentView.findViewById(R.id.voiceTextView)).setText(R.string.voice);

        ((TextView) fanContentView.findViewById(R.id.automaticTextView)).setText(R.string.close);
        ((TextView) fanContentView.findViewById(R.id.automaticTextView1)).setText(R.string.low);
        ((TextView) fanContentView.findViewById(R.id.automaticTextView2)).setText(R.string.in);
        ((TextView) fanContentView.findViewById(R.id.automaticTextView3)).setText(R.string.high);
    }

    /**
     * 初始化POP
     */
    private void initPopWindow() {
        popupMenu = new PopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setItemOnClickListener(onItemClick);

        // Order matters: onItemClick treats index 0 as device reset, 1 as group editing and
        // anything else as settings. Reordering these calls changes which action each item runs.
        popupMenu.addMenuItem(new PopupMenuItem(this, getString(R.string.pop_device_reset), R.mipmap.popmenu_add_delete));
        popupMenu.addMenuItem(new PopupMenuItem(this, getString(R.string.pop_group_edit), R.mipmap.popmenu_add_mgt));
        popupMenu.addMenuItem(new PopupMenuItem(this, getString(R.string.settings), R.mipmap.popmenu_add_settings));
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> UI Event >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * 左边按钮点击事件
     */
    @OnClick(R.id.leftBarButton)
    public void onClickedLeftBarButtonAction(View view) {
        // Clearing the stored deadline to 0 means any later updateTiming for this group, such as
        // after its tab is reselected, sees a past time and keeps the countdown hidden.
        mGroup.setTimeInterval(0);
        DBGroup.updateGroup(mGroup);
        // 0 minus the current time is negative, so this reaches openTiming(false), which stops the
        // countdown and hides both it and this button.
        updateTiming(0);

        // Tells the device to drop its timer, with zero hour, minute and second.
        BLERequest.getInstance().setCancelTiming(0, 0, 0);
    }

    /**
     * 右边按钮点击事件
     */
    @OnClick(R.id.rightBarButton)
    public void onClickedRightBarButtonAction(View view) {
        popupMenu.show(findViewById(R.id.actionBar));
    }

    /**
     * startColorTempProgress
     */
    private void startColorTempProgress(float progress) {
        // Sent on each drag step together with the stored brightness. Nothing is stored here; that
        // happens only at release in stopColorTempProgress. The int casts truncate, so 512.9 is
        // sent as 512.
        BLERequest.getInstance().setBeganColorTemperature((int) progress, (int) mGroup.getColorTempBrightness());
    }

    /**
     * stopProgress
     */
    public void stopColorTempProgress(float progress) {
        // At release the value is stored first, and the ended command is then sent with the stored
        // brightness. The view needs no update because the drag came from it.
        mGroup.setColorTemp(progress);
        DBGroup.updateGroup(mGroup);

        BLERequest.getInstance().setEndedColorTemperature((int) progress, (int) mGroup.getColorTempBrightness());
    }

    /**
     * startBrightnessProgress
     */
    private void startBrightnessProgress(float progress, boolean updateView) {
        // Uses the stored color temperature, so only brightness changes on the device during the
        // drag.
        BLERequest.getInstance().setBeganBrightness((int) mGroup.getColorTemp(), (int) progress);
    }

    /**
     * stopBrightnessProgress
     */
    private void stopBrightnessProgress(float progress, boolean updateView) {
        // The value is stored before the ended command is sent, so mGroup already holds it when
        // the view is updated below.
        mGroup.setColorTempBrightness(progress);
        DBGroup.updateGroup(mGroup);

        BLERequest.getInstance().setEndedBrightness((int) mGroup.getColorTemp(), (int) progress);

        // updateView is true only for voice commands, which change brightness without touching a
        // widget. Type 1 uses the circular bar, types 3, 4 and 5 use the linear bars, and other
        // types update no view. Linear bars set this way report fromUser false, so no extra began
        // command is sent.
        if (updateView) {
            switch (mGroup.getDeviceType()) {
                case 1:
                    brightnessSeekBar.setBrightness(progress);
                    break;
                case 3:
                    multiBrightnessSeekBar.setProgress((int) progress);
                    break;
                case 4:
                    fanBrightnessSeekBar.setProgress((int) progress);
                    break;
                case 5:
                    fanEeBrightnessSeekBar.setProgress((int) progress);
                    break;
            }
        }
    }

    /**
     * fanSpeedProgressChanged
     */
    private void fanSpeedProgressChanged(int index, int speed, boolean isSended) {
        // Any type other than 4 is handled as fanEe: the raw speed is shown, stored and sent as
        // is. On this path the index matters only to the type-4 branch of fanRotateAnimation.
        if (mGroup.getDeviceType() != 4) {
            fanEeSeekBar.setProgress(speed);
            // With isSended false only the bar and the animation are refreshed. That is the case
            // when a tab is restored or after the fanEe on/off toggle, which sends its own
            // command.
            if (isSended) {
                mGroup.setSpeed(speed);
                DBGroup.updateGroup(mGroup);

                BLERequest.getInstance().setFanEeSpeed(speed);
            }
        } else {
            // Type 4 works in steps. Index 2 sets the bar and the stored speed to 20 and sends
            // only the index, which is why selectedTabBarItem divides by 10 to recover it.
            fanSeekBar.setProgress(index * 10);
            if (isSended) {
                mGroup.setSpeed(index * 10);
                DBGroup.updateGroup(mGroup);

                BLERequest.getInstance().setFanIndex(index);
            }
        }

        // Runs whether or not anything was sent, so the animation follows the values passed in.
        fanRotateAnimation(index, speed);
    }

    private void fanRotateAnimation(int index, int speed) {
        // Type 4 maps the index to a fixed value: 0 stops the animation, 1 gives 900, 2 gives 700
        // and every other index gives 500, so higher steps spin faster.
        if (mGroup.getDeviceType() == 4) {
            switch (index) {
                case 0:
                    fanImageView.cancelRotateAnimation();
                    break;
                case 1:
                    fanImageView.startRotateAnimation(900);
                    break;
                case 2:
                    fanImageView.startRotateAnimation(700);
                    break;
                default:
                    fanImageView.startRotateAnimation(500);
                    break;
            }
        } else {
            // The fanEe fan spins only while its separate fan switch is on. Speed 250 gives 1000 ×
            // (0.1 + 0) = 100, speed 125 gives 1000 × 0.6 = 600, and speed 1 gives about 1096,
            // with the long cast dropping fractions.
            if (mGroup.getIsFanOn()) {
                if (speed < 1) {
                    fanEeImageView.cancelRotateAnimation();
                } else {
                    // higher speed gives a shorter rotation period
                    fanEeImageView.startRotateAnimation((long) (1000 * (0.1 + (250f - speed) / 250f)));
                }
            } else {
                fanEeImageView.cancelRotateAnimation();
            }
        }
    }

    /**
     * openAid
     */
    private void openAid(boolean isOn, Boolean updateView) {
        // The flag is stored before the view is refreshed, because the view reads it back from
        // mGroup. updateView is true only for voice commands.
        mGroup.setIsAidOn(isOn);
        DBGroup.updateGroup(mGroup);

        if (updateView) {
            switch (mGroup.getDeviceType()) {
                case 1:
                    moreModeView.setOn(mGroup.getIsAidOn());
                    break;
                case 3:
                    multiMoreModeView.setOn(mGroup.getIsAidOn());
                    break;
                case 4:
                    fanMoreModeView.setOn(mGroup.getIsAidOn());
                    break;
                default:
                    fanEeMoreModeView.setOn(mGroup.getIsAidOn());
                    break;
            }
        }

        if (isOn) {
            BLERequest.getInstance().aidOpen();
        } else {
            BLERequest.getInstance().aidClose();
        }
    }

    /**
     * moreMode
     */
    private void moreMode(int index, Boolean updateView, boolean isSended) {
        // updateView is false for taps on a mode view, which already shows the choice, and true
        // for voice. isSended false lets voice modes 0 and 1 send a different command instead.
        // Type 3 uses the RGB mode command, while type 4 and every other type share the fan mode
        // command.
        switch (mGroup.getDeviceType()) {
            case 1:
                if (updateView) moreModeView.setCurrentMode(index);
                if (isSended) BLERequest.getInstance().setMoreMode(index);
                break;
            case 3:
                if (updateView) multiMoreModeView.setCurrentMode(index);
                if (isSended) BLERequest.getInstance().setRgbMoreMode(index);
                break;
            case 4:
                if (updateView) fanMoreModeView.setCurrentMode(index);
                if (isSended) BLERequest.getInstance().setFanMoreMode(index);
                break;
            default:
                if (updateView) fanEeMoreModeView.setCurrentMode(index);
                if (isSended) BLERequest.getInstance().setFanMoreMode(index);
                break;
        }

        // The mode index is stored on every call, even when nothing was sent, so
        // selectedTabBarItem can restore it.
        mGroup.setColorTempModeIndex(index);
        DBGroup.updateGroup(mGroup);

        // Applying the preset afterwards overwrites the stored color temperature and brightness
        // for modes 0 to 3.
        progressChanged(index);
    }

    // Applies the preset color temperature and brightness of a mode
    private void progressChanged(int index) {
        // Preset pairs of color temperature and brightness: mode 0 gives 1000 and 1000, mode 1
        // gives 0 and 1000, mode 2 gives 500 and 1000, and mode 3 gives 500 and 0.
        float progress = 0.f;
        float brightness = 0.f;

        switch (index) {
            case 0:
                progress = 1000;
                brightness = 1000;
                break;
            case 1:
                progress = 0;
                brightness = 1000;
                break;
            case 2:
                progress = 500;
                brightness = 1000;
                break;
            case 3:
                progress = 500;
                brightness = 0;
                break;
            default:
                break;
        }

        // Modes 4 and above have no preset, so the views and stored values stay as they were.
        if (index > 3) return;

        // Only the widgets and mGroup change; no color temperature or brightness command is sent
        // from here.
        switch (mGroup.getDeviceType()) {
            case 1:
                colorTempSeekBar.setColorTemp(progress);
                brightnessSeekBar.setBrightness(brightness);
                break;
            case 3:
                multiColorTempRgbSeekBar.setColorTemp(progress);
                multiBrightnessSeekBar.setProgress((int) brightness);
                break;
            case 4:
                fanColorTempSeekBar.setColorTemp(progress);
                fanBrightnessSeekBar.setProgress((int) brightness);
                break;
            default:
                fanEeColorTempSeekBar.setColorTemp(progress);
                fanEeBrightnessSeekBar.setProgress((int) brightness);
                break;
        }

        mGroup.setColorTemp(progress);
        mGroup.setColorTempBrightness(brightness);
        DBGroup.updateGroup(mGroup);
    }

    /**
     * pickerTime
     */
    private void pickerTime() {
        PickerView pickerView = new PickerView(this);
        pickerView.setTitleText(getString(R.string.tip_time));
        pickerView.setCancelText(getString(R.string.cancel));
        pickerView.setConfirmText(getString(R.string.confirm));
        pickerView.setConfirmClickListener(new PickerView.OnClickListener() {
            @Override
            public void onClick(String hour, String minute, String second, long interval) {
                // Intervals under 3000 ms are ignored. Otherwise the deadline is stored as an
                // absolute time, for example now plus 90000 for a 1.5-minute interval, so a later
                // updateTiming can work out what remains.
                if (interval < 3000) return;
                long time = System.currentTimeMillis() + interval;
                mGroup.setTimeInterval(time);
                DBGroup.updateGroup(mGroup);
                updateTiming(time);

                // The device receives the picked hour, minute and second parsed to ints, not the
                // absolute deadline.
                BLERequest.getInstance().setTiming(Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
            }
        });
        pickerView.show();
    }

    /**
     * updateTiming
     */
    private void updateTiming(long time) {
        // Turns the stored absolute deadline into the milliseconds remaining. A deadline 90000
        // ahead starts a 90-second countdown, while 0 or a past time hides the timer.
        time -= System.currentTimeMillis();
        if (time > 0) {
            openTiming(true);
            timerView.start(time);

            // The end listener only hides the countdown. The group's stored deadline stays, and
            // since it is then in the past it hides the timer again the next time this group is
            // shown.
            timerView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cdv) {
                    openTiming(false);
                }
            });
        } else {
            openTiming(false);
        }
    }

    /**
     * openTiming
     */
    private void openTiming(boolean isOn) {
        // Stopping first keeps an earlier countdown from running on when a new one starts or when
        // the timer is hidden.
        timerView.stop();
        leftBarButton.setVisibility(isOn ? View.VISIBLE : View.GONE);
        timerView.setVisibility(isOn ? View.VISIBLE : View.GONE);

        // The title and the countdown take turns: showing the timer hides the title, and hiding
        // the timer shows it.
        setVisibilityTitle(isOn ? View.GONE : View.VISIBLE);
    }

    /**
     * open
     */
    private void open(boolean isOn, boolean updateView) {
        // updateView is false for switch taps, whose button already toggled itself, and true for
        // voice commands. The open or close command is sent after the local state is stored.
        mGroup.setIsOn(isOn);
        DBGroup.updateGroup(mGroup);

        if (updateView) {
            switch (mGroup.getDeviceType()) {
                case 1:
                    switchButton.setOn(isOn);
                    break;
                case 3:
                    multiSwitchButton.setOn(isOn);
                    break;
                case 4:
                    fanSwitchButton.setOn(isOn);
                    break;
                default:
                    fanEeSwitchButton.setOn(isOn);
                    break;
            }
        }

        if (isOn) {
            BLERequest.getInstance().open();
        } else {
            BLERequest.getInstance().close();
        }
    }

    /**
     * rgbSwitch
     */
    @OnClick(R.id.multiRgbSwitchButton)
    public void onRgbSwitchClicked(View view) {
        // The button's selected state is the RGB flag. It is flipped first, then read both for
        // storing and for choosing rgbOpen or rgbClose.
        view.setSelected(!view.isSelected());

        mGroup.setIsRgbOn(view.isSelected());
        DBGroup.updateGroup(mGroup);

        if (view.isSelected()) {
            BLERequest.getInstance().rgbOpen();
        } else {
            BLERequest.getInstance().rgbClose();
        }
    }

    /**
     * fanEeSwitch
     */
    @OnClick(R.id.fanEeFanSwitchButton)
    public void onFanEeSwitchClicked(View view) {
        view.setSelected(!view.isSelected());

        // The fan flag is stored before fanSpeedProgressChanged runs, so that fanRotateAnimation
        // reads the new state.
        mGroup.setIsFanOn(view.isSelected());
        DBGroup.updateGroup(mGroup);

        if (view.isSelected()) {
            BLERequest.getInstance().fanEeOpen();
        } else {
            BLERequest.getInstance().fanEeClose();
        }

        // Passes the stored speed as both index and speed with isSended false, only to start or
        // stop the fanEe animation; the on/off command was already sent above.
        fanSpeedProgressChanged((int) mGroup.getSpeed(), (int) mGroup.getSpeed(), false);
    }

    /**
     * connectionButtonClicked
     */
    @OnClick({R.id.connectionButton, R.id.connectionButton1, R.id.connectionButton2, R.id.connectionButton3})
    public void onConnectionButtonClicked(View view) {
        // One handler serves the pairing buttons of all four panels.
        BLERequest.getInstance().pairCode();
    }

    /**
     * voiceInteractionButtonClicked
     */
    @OnClick({R.id.voiceInteractionButton, R.id.voiceInteractionButton1, R.id.voiceInteractionButton2, R.id.voiceInteractionButton3})
    public void onVoiceButtonClicked(View view) {
        // Cancelling the dialog stops the SpeechManager session.
        VideoDialog dialog = new VideoDialog(this);
        dialog.setCancelClickListener(new VideoDialog.OnClickListener() {
            @Override
            public void onClick(VideoDialog dialog) {
                SpeechManager.getInstance().stopSpeech();
            }
        });
        dialog.show();

        // The greeting is shown in the dialog and passed to startSpeaking together with the device
        // type.
        dialog.newMessage("您好我在", "");
        SpeechManager.getInstance().startSpeaking("您好我在", mGroup.getDeviceType(), new SpeechManager.SpeechCallback() {
            @Override
            public void onMode(int mode) {
                // Voice modes 0 and 1 go through moreMode to update the view and storage without
                // its usual send, then use setVoiceMoreMode. Other modes go through moreMode's
                // normal command.
                if (mode == 0 || mode == 1) {
                    moreMode(mode, true, false);
                    BLERequest.getInstance().setVoiceMoreMode(mode);
                } else {
                    moreMode(mode, true, true);
                }
            }

            @Override
            public void onFan(int index) {
                // Scales a voice step to a speed: index 1 gives 83, 2 gives 166 and 3 gives 250
                // after truncation. Type 4 sends the index, while other types send this speed.
                fanSpeedProgressChanged(index, (int) (index / 3f * 250), true);
            }

            @Override
            public void onBrightness(int value) {
                // Voice brightness uses the release path, storing the value and sending the ended
                // command, with updateView true because no widget moved.
                stopBrightnessProgress(value, true);
            }

            @Override
            public void onSwitch(Boolean isOn) {
                open(isOn, true);
            }

            @Override
            public void onAidSwitch(Boolean isOn) {
                openAid(isOn, true);
            }

            @Override
            public void onMessage(String text, String result) {
                dialog.newMessage(text, result);
            }

            @Override
            public void onVolumeChanged(int value) {
                // Each volume change shows the dialog's loading indicator.
                dialog.showLoadingIndicatorView();
            }
        });
    }

    @OnClick({R.id.stopVoiceButton, R.id.stopVoiceButton1, R.id.stopVoiceButton2, R.id.stopVoiceButton3})
    public void stopVoiceButtonClicked(View view) {
        // One handler serves the stop buttons of all four panels.
        SpeechManager.getInstance().stopSpeech();
    }

    /**
     * 选中选项卡
     *
     * @param group 组模型
     */
    private void selectedTabBarItem(GroupModel group) {
        // Set before anything else, so BLERequest holds this group's id before the panel is
        // restored.
        BLERequest.getInstance().setGroupId(group.getGroupId());

        // All panels are hidden first, and then only the one for the device type is shown. A type
        // other than 1, 3, 4 or 5 leaves all four hidden.
        colorTempContentView.setVisibility(View.GONE);
        multiContentView.setVisibility(View.GONE);
        fanContentView.setVisibility(View.GONE);
        fanEeContentView.setVisibility(View.GONE);

        switch (group.getDeviceType()) {
            case 1:
                colorTempContentView.setVisibility(View.VISIBLE);
                colorTempSeekBar.setColorTemp(group.getColorTemp());
                brightnessSeekBar.setBrightness(group.getColorTempBrightness());
                moreModeView.setCurrentMode(group.getColorTempModeIndex());
                moreModeView.setOn(group.getIsAidOn());
                switchButton.setOn(group.getIsOn());
                break;
            case 3:
                multiContentView.setVisibility(View.VISIBLE);
                multiColorTempRgbSeekBar.setColorTemp(group.getColorTemp());
                // The angle and radius saved at RGB release put the RGB knob back where it was.
                multiColorTempRgbSeekBar.setRgbAngle(group.getRgbAngle(), group.getRgbActualRadius());
                // Linear bars set here report fromUser false to their listeners, so restoring them
                // sends no brightness command.
                multiBrightnessSeekBar.setProgress((int) group.getColorTempBrightness());
                multiRgbBrightnessSeekBar.setProgress((int) group.getRgbBrightness());
                multiMoreModeView.setCurrentMode(group.getColorTempModeIndex());
                multiMoreModeView.setOn(group.getIsAidOn());
                multiSwitchButton.setOn(group.getIsOn());
                multiRgbSwitchButton.setSelected(group.getIsRgbOn());
                break;
            case 4:
                fanContentView.setVisibility(View.VISIBLE);
                fanColorTempSeekBar.setColorTemp(group.getColorTemp());
                // Set from the stored value; fanSpeedProgressChanged then sets it again to index ×
                // 10 and starts the matching animation. For example, a stored 30 gives index 3.
                fanSeekBar.setProgress((int) group.getSpeed());
                // Type 4 stores index * 10.
                fanSpeedProgressChanged((int) group.getSpeed() / 10, (int) group.getSpeed(), false);
                fanBrightnessSeekBar.setProgress((int) group.getColorTempBrightness());
                fanMoreModeView.setCurrentMode(group.getColorTempModeIndex());
                fanMoreModeView.setOn(group.getIsAidOn());
                fanSwitchButton.setOn(group.getIsOn());
                break;
            case 5:
                fanEeContentView.setVisibility(View.VISIBLE);
                fanEeColorTempSeekBar.setColorTemp(group.getColorTemp());
                fanEeSeekBar.setProgress((int) group.getSpeed());
                // Passes the speed as the index too. On type 5 only the speed and the fan flag
                // drive the animation, and isSended false sends nothing.
                fanSpeedProgressChanged((int) group.getSpeed(), (int) group.getSpeed(), false);
                fanEeBrightnessSeekBar.setProgress((int) group.getColorTempBrightness());
                fanEeMoreModeView.setCurrentMode(group.getColorTempModeIndex());
                fanEeMoreModeView.setOn(group.getIsAidOn());
                fanEeSwitchButton.setOn(group.getIsOn());
                fanEeFanSwitchButton.setSelected(group.getIsFanOn());
                break;
        }

        // Restores or hides the countdown from the group's stored deadline.
        updateTiming(group.getTimeInterval());
    }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< UI Event <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Listener >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private PopupMenu.OnItemOnClickListener onItemClick = new PopupMenu.OnItemOnClickListener() {
        @Override
        public void onItemClick(PopupMenuItem item, int index) {
            // The indices follow the order of the addMenuItem calls in initPopWindow.
            switch (index) {
                case 0:
                    // The clear command is sent only after the user confirms.
                    new SweetAlertDialog(MainActivity.this)
                            .setTitleText(MainActivity.this.getString(R.string.tip))
                            .setContentText(MainActivity.this.getString(R.string.tip_msg_clear))
                            .setCancelText(MainActivity.this.getString(R.string.cancel))
                            .setConfirmText(MainActivity.this.getString(R.string.confirm))
                            .setConfirmClickListener(new SweetAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    BLERequest.getInstance().clearCode();
                                }
                            })
                            .show();
                    break;
                case 1:
                    Intent mgtIntent = new Intent(MainActivity.this, GroupedMgtTableActivity.class);
                    // Request code 10 lets onActivityResult reload the tabs when that screen
                    // reports a change.
                    MainActivity.this.startActivityForResult(mgtIntent, 10);
                    break;
                default:
                    // Settings opens without waiting for a result.
                    Intent intent = new Intent(MainActivity.this, SettingsTableActivity.class);
                    MainActivity.this.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Moves send began commands, and release stores the value and sends the ended command; nothing
     * happens at touch start.
     */
    private ColorTempCircularSeekBar.OnColorTempChangeListener onColorTempChange = new ColorTempCircularSeekBar.OnColorTempChangeListener() {
        @Override
        public void onStartProgress(float progress) {
        }

        @Override
        public void onProgressChanged(float progress) {
            startColorTempProgress(progress);
        }

        @Override
        public void onStopProgress(float progress) {
            stopColorTempProgress(progress);
        }
    };

    /**
     * Same flow as onColorTempChange, for the ring on the multi panel.
     */
    private ColorTempRgbCircularSeekBar.OnColorTempChangeListener onMultiColorTempChange = new ColorTempRgbCircularSeekBar.OnColorTempChangeListener() {
        @Override
        public void onStartProgress(float progress) {
        }

        @Override
        public void onProgressChanged(float progress) {
            startColorTempProgress(progress);
        }

        @Override
        public void onStopProgress(float progress) {
            stopColorTempProgress(progress);
        }
    };

    /**
     * Serves both the fan and fanEe color temperature bars.
     */
    private FanColorTempCircularSeekBar.OnColorTempChangeListener onFanColorTempChange = new FanColorTempCircularSeekBar.OnColorTempChangeListener() {
        @Override
        public void onStartProgress(float progress) {
        }

        @Override
        public void onProgressChanged(float progress) {
            startColorTempProgress(progress);
        }

        @Override
        public void onStopProgress(float progress) {
            stopColorTempProgress(progress);
        }
    };

    /**
     * RGB moves send only the color. Angle and radius are stored at release so that
     * selectedTabBarItem can restore the knob position.
     */
    private ColorTempRgbCircularSeekBar.OnRgbChangeListener onMultiRgbChange = new ColorTempRgbCircularSeekBar.OnRgbChangeListener() {
        @Override
        public void onStartProgress(int rgb, float angle, float radius) {
        }

        @Override
        public void onProgressChanged(int rgb, float angle, float radius) {
            BLERequest.getInstance().setBeganRgb(rgb);
        }

        @Override
        public void onStopProgress(int rgb, float angle, float radius) {
            mGroup.setRgb(rgb);
            mGroup.setRgbAngle(angle);
            mGroup.setRgbActualRadius(radius);
            DBGroup.updateGroup(mGroup);

            BLERequest.getInstance().setEndedRgb(rgb);
        }
    };

    /**
     * Drives the type-1 circular brightness bar; updateView is false because the bar already shows
     * the value.
     */
    private BrightnessCircularSeekBar.OnBrightnessChangeListener onBrightnessChange = new BrightnessCircularSeekBar.OnBrightnessChangeListener() {
        @Override
        public void onStartProgress(float progress, BrightnessCircularSeekBar view) {
        }

        @Override
        public void onProgressChanged(float progress, BrightnessCircularSeekBar view) {
            startBrightnessProgress(progress, false);
        }

        @Override
        public void onStopProgress(float progress, BrightnessCircularSeekBar view) {
            stopBrightnessProgress(progress, false);
        }
    };

    /**
     * Shared by the multi, fan and fanEe linear brightness bars. The fromUser guard keeps
     * programmatic setProgress calls, as in selectedTabBarItem and progressChanged, from sending
     * began commands.
     */
    private SeekBar.OnSeekBarChangeListener onBrightnessSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                startBrightnessProgress(progress, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Release stores the bar's final value and sends the ended command.
            stopBrightnessProgress(seekBar.getProgress(), false);
        }
    };

    /**
     * Same began and ended split as brightness, but for RGB brightness, which is stored in its own
     * field.
     */
    private SeekBar.OnSeekBarChangeListener onMultiRgbBrightnessChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                BLERequest.getInstance().setBeganRgbBrightness(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mGroup.setRgbBrightness(seekBar.getProgress());
            DBGroup.updateGroup(mGroup);

            BLERequest.getInstance().setEndedRgbBrightness(seekBar.getProgress());
        }
    };

    /**
     * Shared by the fan and fanEe bars; the device type decides whether the rounded index or the
     * raw progress is used.
     */
    private SeekBar.OnSeekBarChangeListener onFanSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the end of a drag is handled; onProgressChanged ignores intermediate steps.
            // Progress is divided by 10 and rounded to a fan index. Progress 24 gives 2.4, so
            // index 2; progress 25 gives index 3. On device type 4 the bar then snaps to index *
            // 10.
            fanSpeedProgressChanged(Math.round(seekBar.getProgress() / 10f), seekBar.getProgress(), true);
        }
    };

    private MoreModeView.OnModeItemClickListener onModeItem = new MoreModeView.OnModeItemClickListener() {
        @Override
        public void onSwitchItemClick(boolean isOn) {
            // The mode view's aid switch already shows its state, so only storage and the command
            // are handled.
            openAid(isOn, false);
        }

        @Override
        public void onItemClick(MoreModeView view, View itemView, int index) {
            // Item 5 opens the timer picker rather than a light mode. Every other index is a mode,
            // sent without updating the view that was tapped.
            if (index == 5) {
                pickerTime();
            } else {
                moreMode(index, false, true);
            }
        }

        @Override
        public void onLongItemClick(int index) {
            // Long presses on items 1 and 3 both call removeAidMessages, item 2 calls aidLong, and
            // other items do nothing.
            switch (index) {
                case 3:
                case 1:
                    BLERequest.getInstance().removeAidMessages();
                    break;
                case 2:
                    BLERequest.getInstance().aidLong();
                    break;
            }
        }
    };

    private SwitchButton.OnItemClickListener onSwitchItemClick = new SwitchButton.OnItemClickListener() {
        @Override
        public void onItemClick(SwitchButton view, boolean isOn) {
            // The tapped button already shows the new state, so only storage and the command are
            // handled.
            open(isOn, false);
        }
    };

    private TabBarView.OnTabBarItemClickListener onTabBarItemClick = new TabBarView.OnTabBarItemClickListener() {
        @Override
        public void onItemClick(GroupModel model, int index) {
            // mGroup is set before the panel is restored, because fanSpeedProgressChanged and
            // fanRotateAnimation read the device type and fan flag from it.
            mGroup = model;
            selectedTabBarItem(model);
        }
    };


    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Listener <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
