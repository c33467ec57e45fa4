package com.torsavik.cxwblelight.dialog.SelectMenu;

import com.torsavik.cxwblelight.models.GroupModel;

/**
 * A kind of group offered by SelectMenu: its name, grouped type and device type.
 */
public class SelectMenuItem extends GroupModel {
}
