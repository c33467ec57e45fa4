/*
 * Every screen extending this gets its ButterKnife fields bound and its back button wired when it
 * calls setContentView, and any later setTitle call is copied into the layout's own title view. It
 * also offers a runtime permission request and a check of whether the app's process is in the
 * foreground.
 */
package com.torsavik.cxwblelight.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torsavik.cxwblelight.R;

/**
 * Parent of the app's screens: binds their views and runs the action bar they share.
 */
public class BaseActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated first, because both ButterKnife binding and the lookups
        // below search the inflated views.
        super.setContentView(layoutResID);
        ButterKnife.bind(this);

        // Each subclass layout needs a view with this id, since it is looked up without a null
        // check.
        findViewById(R.id.backBarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The title can be set before setContentView, when the view does not exist yet, so null is
        // tolerated here.
        TextView titleTextView = findViewById(R.id.titleTextView);
        if (titleTextView != null) titleTextView.setText(title);
    }

    public void setVisibilityTitle(int visibility) {
        // Unlike onTitleChanged this has no null check, so call it only after setContentView.
        findViewById(R.id.titleTextView).setVisibility(visibility);
    }

    protected void requestPermissions() {
        // Request code 0; the user's answer arrives in the activity's onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.RECORD_AUDIO}, 0);
    }

    /**
     * Whether this app's process is the one the user sees now.
     */
    protected boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Processes are matched by name; if this app's process is not listed, the method falls
        // through to false.
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.processName.equals(getApplicationInfo().processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
