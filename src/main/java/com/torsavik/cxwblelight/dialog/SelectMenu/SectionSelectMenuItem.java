package com.torsavik.cxwblelight.dialog.SelectMenu;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of SelectMenu: a section header or a SelectMenuItem.
 */
public class SectionSelectMenuItem extends SectionEntity<SelectMenuItem> {

    public SectionSelectMenuItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionSelectMenuItem(SelectMenuItem item) {
        super(item);
    }
}
