/*
 * A PopupWindow whose content is a vertical list of text rows, one per addMenuItem call. Tapping a
 * row closes the window, then passes the row's item and position to the listener. The listener can
 * be set before or after rows are added, because each row reads the field only when tapped.
 */
package com.torsavik.cxwblelight.dialog.PopupMenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavik.cxwblelight.R;

/**
 * A menu dropped below the action bar; a tap on a row closes it and tells the listener the row's
 * index in adding order.
 */
public class PopupMenu extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(PopupMenuItem item, int index);
    }

    private LinearLayout mContentView;
    private OnItemOnClickListener mListener;

    public PopupMenu(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        // Focusable and touchable outside, so a tap outside the window or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.barColor)));
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        setContentView(mContentView);
    }

    public void addMenuItem(final PopupMenuItem item) {
        // The child count is read before the row is added, so the first row gets 0 and the second
        // 1. It is captured once, so later additions do not shift it.
        final int index = mContentView.getChildCount();
        TextView row = new TextView(mContentView.getContext());
        row.setText(item.title);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        // These paddings are raw pixels, not dp.
        row.setCompoundDrawablePadding(16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 16, 24, 16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is closed before the listener runs, so the listener can open another
                // window right away.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(item, index);
                }
            }
        });
        mContentView.addView(row);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        // Placed under the anchor, aligned to its end edge, with no offset.
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
