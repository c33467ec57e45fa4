package com.torsavik.cxwblelight.dialog.PopupMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A row of PopupMenu: its title and icon.
 */
public class PopupMenuItem {

    public String title;
    public Drawable icon;

    public PopupMenuItem(Context context, String title, int iconResId) {
        this.title = title;
        this.icon = context.getDrawable(iconResId);
    }
}
