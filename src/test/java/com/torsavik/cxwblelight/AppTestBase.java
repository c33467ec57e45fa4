package com.torsavik.cxwblelight;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torsavik.cxwblelight.activitys.MainActivity;
import com.torsavik.cxwblelight.core.bluetooth.BLERequest;
import com.torsavik.cxwblelight.core.db.DBGroup;
import com.torsavik.cxwblelight.dialog.VideoDialog.SpeechManager;
import com.torsavik.cxwblelight.models.GroupModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the README does, and reads what BLERequest sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void clearSingletons() throws Exception {
        // The app's singletons outlive a test's App in Robolectric's class loader.
        // So does ButterKnife's click debouncer, which a posted runnable re-enables.
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        for (Class<?> type : new Class<?>[]{BLERequest.class, SpeechManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected MainActivity start() {
        controller = StartApp.start();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Stores one group of each other device type: "01" type 3, "02" type 4, "03" type 5.
     */
    protected static void addGroups() {
        DBGroup.addGroup(10, 3, "RGB");
        DBGroup.addGroup(11, 4, "Fan");
        DBGroup.addGroup(12, 5, "FanEe");
    }

    protected void selectTab(int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabBar)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        idle();
    }

    /**
     * Opens the action bar's menu and taps its item at the given index.
     */
    protected void menuItem(int index) {
        activity.findViewById(R.id.rightBarButton).performClick();
        ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(index).performClick();
    }

    protected static GroupModel stored(String groupId) {
        for (GroupModel group : DBGroup.getGroups()) {
            if (group.getGroupId().equals(groupId)) return group;
        }
        throw new AssertionError("no group " + groupId);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Waits out BLERequest's click filter (80 ms, 400 ms for values sent while dragging) and
     * ButterKnife's click debouncer.
     */
    protected static void waitFilter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Each frame logged as "Began: <hex>", from its group id on: group, command, sequence number,
     * data.
     */
    protected static List<String> frames() {
        List<String> frames = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BLERequest")) {
            String hex = item.msg.substring("Began: ".length());
            // The MSC16 frame opens with a 2-byte UUID, the MSC26 frame with the 16-byte ANDROID_ID.
            frames.add(hex.substring(hex.length() < 32 ? 4 : 32));
        }
        return frames;
    }

    protected static int count(String groupAndCommand) {
        int count = 0;
        for (String frame : frames()) {
            if (frame.startsWith(groupAndCommand)) count++;
        }
        return count;
    }

    /**
     * The first frame that starts with the group id and command given, waiting up to 3 s for the
     * sending thread.
     */
    protected static String sent(String groupAndCommand) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            for (String frame : frames()) {
                if (frame.startsWith(groupAndCommand)) return frame;
            }
            Thread.sleep(50);
        }
        fail("no frame " + groupAndCommand + " in " + frames());
        return null;
    }
}
