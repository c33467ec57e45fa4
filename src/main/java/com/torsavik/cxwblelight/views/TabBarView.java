/*
 * Shows a horizontally scrolling row of text tabs, one per group returned by DBGroup.getGroups,
 * all inside a single LinearLayout child. loadDataSource rebuilds the tabs and then reselects one.
 * Both that reselection and a tab tap go through setSelectedIndex, which marks only the chosen tab
 * as selected and hands its group and index to the listener. A listener set after loadDataSource
 * misses that first selection.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.core.db.DBGroup;
import com.torsavik.cxwblelight.models.GroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per stored group. Selecting a tab, by a tap or by loadDataSource, tells the listener.
 */
public class TabBarView extends HorizontalScrollView {

    public interface OnTabBarItemClickListener {
        void onItemClick(GroupModel model, int index);
    }

    private LinearLayout contentView;
    private List<GroupModel> dataSource = new ArrayList<>();
    /**
     * Survives reloads, so the same tab stays selected while it still exists.
     */
    private int mSelectedIndex;
    private OnTabBarItemClickListener mListener;

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new LinearLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the groups again and selects the tab that was selected, or the last one if it is gone.
     */
    public void loadDataSource() {
        dataSource = DBGroup.getGroups();
        contentView.removeAllViews();
        for (int i = 0; i < dataSource.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(dataSource.get(i).getGroupName());
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            // The tab's position is kept as its tag so that the one shared click listener knows
            // which tab was tapped.
            tab.setTag(i);
            tab.setOnClickListener(onTabClick);
            contentView.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Keeps the old index while it is still in range and otherwise falls back to the last tab.
        // For example, index 3 with only two groups left selects tab 1.
        setSelectedIndex(Math.min(mSelectedIndex, dataSource.size() - 1));
    }

    private void setSelectedIndex(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < contentView.getChildCount(); i++) {
            contentView.getChildAt(i).setSelected(i == index);
        }
        if (mListener != null) {
            mListener.onItemClick(dataSource.get(index), index);
        }
    }

    private View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in loadDataSource is boxed as an Integer, so the cast gives back the
            // tab's position.
            setSelectedIndex((int) v.getTag());
        }
    };

    public void setOnTabBarItemClickListener(OnTabBarItemClickListener listener) {
        mListener = listener;
    }
}
