/*
 * Renders a sectioned grid of group choices: header rows get only their title, and item rows
 * become square cells one third of Macro.SCREEN_WIDTH wide, showing the group name and a selected
 * or normal icon. The highlighted cell is the one whose adapter position equals the index last
 * given to setCurrentItem.
 */
package com.torsavik.cxwblelight.dialog.SelectMenu;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.macro.Macro;

import java.util.List;

/**
 * 分组选择
 */

public class SectionSelectMenuAdapter extends BaseSectionQuickAdapter<SectionSelectMenuItem, BaseViewHolder> {

    /**
     * Starts at -1, so until setCurrentItem is called no cell is drawn selected.
     */
    private int mSelectedTabIndex = -1;

    public SectionSelectMenuAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionSelectMenuItem item) {
        helper.setText(R.id.headerTextView, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SectionSelectMenuItem item) {
        // The comparison uses the adapter position, so the index passed to setCurrentItem counts
        // header rows too.
        boolean isSelected = (mSelectedTabIndex == helper.getAdapterPosition());
        // Width and height are both a third of the screen width, making every cell square; for
        // example, a width of 1080 gives 360 by 360.
        int width = (int) (Macro.SCREEN_WIDTH/3.0);
        int height = (int) (Macro.SCREEN_WIDTH/3.0);
        ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
        params.width = width;
        params.height = height;

        TextView title = helper.getView(R.id.textView);
        ImageView icon = helper.getView(R.id.imageView);
        title.setText(item.t.getGroupName());
        icon.setImageResource(isSelected ? R.mipmap.add_group_selected_sel : R.mipmap.add_group_selected_nor);
    }

    /**
     * Redraws every row, so the old highlight clears and the new one appears in one pass.
     */
    public void setCurrentItem(int index) {
        this.mSelectedTabIndex = index;
        notifyDataSetChanged();
    }
}
