/*
 * Drives the group management screen from the main activity's menu. It opens the screen from menu
 * item 1 and adds groups through its SelectMenu dialog. It then checks the stored groups, the list
 * rows, and the result that the main activity turns into tabs. returnToMain passes the finished
 * screen's result code and intent back to the main activity with receiveResult.
 */
package com.torsavik.cxwblelight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torsavik.cxwblelight.activitys.GroupedMgtTableActivity;
import com.torsavik.cxwblelight.models.GroupModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupedMgtTableActivityTest extends AppTestBase {

    private GroupedMgtTableActivity openGroups() {
        menuItem(1);
        // The intent the main activity started is the one used to build the screen, so any extras
        // it carries reach setup.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupedMgtTableActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GroupedMgtTableActivity.class, intent).setup().get();
    }

    /**
     * Opens SelectMenu and taps its entry at the given position.
     */
    private static Dialog pick(GroupedMgtTableActivity groups, int position) {
        groups.findViewById(R.id.rightBarButton).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // Scrolling first makes the RecyclerView bind the entry at that position, so that its view
        // holder can be found and tapped.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return menu;
    }

    private void returnToMain(GroupedMgtTableActivity groups) {
        // The back button has to finish the screen and leave a result behind for receiveResult to
        // pass on.
        groups.findViewById(R.id.backBarButton).performClick();
        assertTrue(groups.isFinishing());
        // Delivers the screen's result code and intent as if the started activity had returned,
        // then lets the main looper handle the reload.
        shadowOf(activity).receiveResult(new Intent(activity, GroupedMgtTableActivity.class), shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        idle();
    }

    private int tabCount() {
        // The tab bar's only child is the LinearLayout that holds one view per tab.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabBar)).getChildAt(0)).getChildCount();
    }

    @Test
    public void addedGroupsAreStoredListedAndBecomeTabs() throws Exception {
        start();
        GroupedMgtTableActivity groups = openGroups();
        // At the start only the all-lamps group is stored, so there is one row.
        assertEquals(1, ((ListView) groups.findViewById(R.id.listView)).getCount());

        // A preset: the grid's Bedroom, then the create button.
        pick(groups, 2).findViewById(R.id.createButton).performClick();
        // The last entry of the RGB section asks for a name.
        Dialog menu = pick(groups, 11);
        ((EditText) menu.findViewById(R.id.editText)).setText("Desk");
        // Stores a group of device type 3 under the name typed into the dialog.
        menu.findViewById(R.id.doneButton).performClick();

        // Ids are handed out in order of creation: the preset becomes "01" and the named RGB group
        // "02".
        GroupModel bedroom = stored("01");
        assertEquals("Bedroom", bedroom.getGroupName());
        assertEquals(1, bedroom.getDeviceType());
        assertEquals(3, bedroom.getGroupedType());
        GroupModel desk = stored("02");
        assertEquals("Desk", desk.getGroupName());
        assertEquals(3, desk.getDeviceType());
        // Three rows: all lamps plus the two new groups.
        assertEquals(3, ((ListView) groups.findViewById(R.id.listView)).getCount());

        returnToMain(groups);
        // The "change" extra is true, which tells the main activity to reload its tabs, so the
        // count goes from 1 to 3.
        assertTrue(shadowOf(groups).getResultIntent().getBooleanExtra("change", false));
        assertEquals(3, tabCount());
    }

    @Test
    public void backWithoutAChangeLeavesTheTabs() {
        start();
        GroupedMgtTableActivity groups = openGroups();

        returnToMain(groups);

        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        // Uses true as the default, so a false here shows the extra was really sent as false.
        assertFalse(shadowOf(groups).getResultIntent().getBooleanExtra("change", true));
        assertEquals(1, tabCount());
    }
}
