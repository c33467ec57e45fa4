/*
 * Checks what BLERequest sends by reading its logged "Began:" hex frames after the opening id.
 * open and close each produce a frame under the group id and one under the MSC26 address, and both
 * carry a sequence number after the command. The tests cover group addressing, the wrap of both
 * sequence numbers, the 80 ms drop of a repeated press, the advertiser receiving requests, and a
 * start that asks the user to turn Bluetooth on.
 */
package com.torsavik.cxwblelight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.torsavik.cxwblelight.activitys.MainActivity;
import com.torsavik.cxwblelight.core.bluetooth.BLERequest;
import com.torsavik.cxwblelight.core.bluetooth.BeaconTransmitter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BLERequestTest extends AppTestBase {

    @Test
    public void framesCarryTheSelectedGroupAndAreAdvertised() throws Exception {
        addGroups();
        start();
        // Tab 1 is the first group stored by addGroups, id "01".
        selectTab(1);

        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        // Taken before the tap so that only the advertisements caused by this press are compared.
        int requests = advertiser.getAdvertisementRequestCount();

        activity.findViewById(R.id.multiSwitchButton).performClick();

        sent("01B3");
        sent("01A5");
        // Frames are logged from a sending thread, so this pause lets the advertiser be asked
        // before the count is read.
        Thread.sleep(300);
        assertTrue(advertiser.getAdvertisementRequestCount() > requests);

        // A caller that passes its own callback hears how the start went.
        final boolean[] started = {false};
        // A callback passed by the caller is the one told the outcome of the start, here a
        // success.
        new BeaconTransmitter(activity.getApplication()).startAdvertising(new byte[]{1, 2, 3}, new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                started[0] = true;
            }
        });
        idle();
        assertTrue(started[0]);
    }

    @Test
    public void anEmptyGroupIdIsAllLampsWhichMsc26AddressesAs7F() throws Exception {
        start();
        BLERequest request = BLERequest.getInstance();

        // An empty id means all lamps: the first frame carries FF and the MSC26 frame carries 7F.
        request.setGroupId("");
        request.open();
        sent("FFB3");
        sent("7FA5");

        // Waits past the 80 ms filter so that close is not dropped as a repeat of open.
        waitFilter(100);
        request.setGroupId("05");
        request.close();
        sent("05B2");
        sent("05A6");
    }

    @Test
    public void sequenceNumbersWrapAt255And127() throws Exception {
        start();
        BLERequest request = BLERequest.getInstance();
        // Sets mSN and mSN1 by reflection to the top values 255 and 127.
        for (String name : new String[]{"mSN", "mSN1"}) {
            Field sn = BLERequest.class.getDeclaredField(name);
            sn.setAccessible(true);
            sn.set(request, name.equals("mSN") ? 255 : 127);
        }

        request.open();
        // The current value goes out first, so the frames carry FF and 7F.
        assertEquals("FFB3FF", sent("FFB3").substring(0, 6));
        assertEquals("7FA57F", sent("7FA5").substring(0, 6));
        waitFilter(100);
        request.close();
        // After 255 and 127 both counters wrap to 00 instead of growing further.
        assertEquals("FFB200", sent("FFB2").substring(0, 6));
        assertEquals("7FA600", sent("7FA6").substring(0, 6));
    }

    @Test
    public void aSecondPressWithin80MsIsDropped() throws Exception {
        start();

        BLERequest.getInstance().pairCode();
        BLERequest.getInstance().pairCode();
        sent("FFB4");
        // Gives any second frame time to be logged before counting, so a count of 1 proves the
        // drop.
        Thread.sleep(200);

        assertEquals(1, count("FFB4"));
    }

    @Test
    public void withBluetoothOffTheUserIsAskedToTurnItOnAndNothingCrashes() throws Exception {
        // The activity is built without StartApp, so ANDROID_ID, which opens each MSC26 frame, is
        // set here first.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String> started = new ArrayList<>();
        // Drains every activity start recorded during setup, keeping their actions.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent.getAction());
        }
        assertTrue(started.contains(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
        View switchButton = activity.findViewById(R.id.switchButton);
        // Even after that request, a tap still flips the switch and logs a frame.
        switchButton.performClick();
        sent("FFB3");
        assertTrue(switchButton.isSelected());
    }
}
