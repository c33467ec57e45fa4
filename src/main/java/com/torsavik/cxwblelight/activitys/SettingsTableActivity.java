/*
 * Shows the settings layout under the shared action bar, titled from resources, with no logic of
 * its own.
 */
package com.torsavik.cxwblelight.activitys;

import android.os.Bundle;

import com.torsavik.cxwblelight.R;

public class SettingsTableActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
    }
}
