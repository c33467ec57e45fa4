/*
 * Shows the stored groups by name in the order they were added. The right bar button opens
 * SelectMenu, and each pick stores a new group and rebuilds the list from the database. The change
 * flag records that a group was added and is handed back to the caller in finish.
 */
package com.torsavik.cxwblelight.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.core.db.DBGroup;
import com.torsavik.cxwblelight.dialog.SelectMenu.SelectMenu;
import com.torsavik.cxwblelight.models.GroupModel;

/**
 * Lists the stored groups and adds new ones through SelectMenu. Always returns the "change" extra,
 * true once a group was added.
 */
public class GroupedMgtTableActivity extends BaseActivity {

    @BindView(R.id.rightBarButton)
    ImageButton rightBarButton;
    @BindView(R.id.listView)
    ListView listView;

    private boolean change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView binds the @BindView fields, so rightBarButton can be used
        // only after this call.
        setContentView(R.layout.activity_grouped_mgt);
        setTitle(R.string.pop_group_edit);

        rightBarButton.setImageResource(R.mipmap.nav_add);
        rightBarButton.setVisibility(View.VISIBLE);
        loadDataSource();
    }

    private void loadDataSource() {
        // A new adapter is filled from DBGroup on every call, so the list always matches the
        // table, including a group just added.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (GroupModel group : DBGroup.getGroups()) {
            adapter.add(group.getGroupName());
        }
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.rightBarButton)
    public void onClickedRightBarButtonAction(View view) {
        new SelectMenu(this).setItemClickListener(new SelectMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int groupedType, int deviceType, String name) {
                // DBGroup picks the group's id, the lowest free two-digit hex id.
                DBGroup.addGroup(groupedType, deviceType, name);
                change = true;
                loadDataSource();
            }
        }).show();
    }

    @Override
    public void finish() {
        // The result is set here, so the back bar button and the system back both report it; it is
        // RESULT_OK even when change is still false.
        setResult(RESULT_OK, new Intent().putExtra("change", change));
        super.finish();
    }
}
