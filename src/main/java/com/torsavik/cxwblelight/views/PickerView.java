/*
 * Shows a modal dialog with three scrolling wheels for hours 0 to 23, minutes 0 to 59 and seconds
 * 0 to 59. It reports the chosen time to a confirm listener as strings plus a total in
 * milliseconds. Title and button texts can be set before or after the dialog is created: the
 * setters store the text and apply it only once the views exist, and onCreate re-applies the
 * stored values. Every close path, including cancel, runs the exit animation first and only then
 * calls the real Dialog cancel or dismiss.
 */
package com.torsavik.cxwblelight.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.dialog.OptAnimationLoader;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Time picker dialog that animates in when shown and out when dismissed.
 */
public class PickerView extends Dialog implements View.OnClickListener {

    private TextView mTitleTextView;
    private TextView mHourTextView;
    private TextView mMinuteTextView;
    private TextView mSecondTextView;
    private LoopView mLoopViewHour;
    private LoopView mLoopViewMinute;
    private LoopView mLoopViewSecond;
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    private List<String> seconds = new ArrayList<>();
    private String mTitleText;
    private boolean mShowCancel;
    private String mCancelText;
    private String mConfirmText;
    private String mContentText;
    private boolean mShowContent;
    private int mAlertType;
    private View mDialogView;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;

    private boolean mCloseFromCancel;

    private PickerView.OnClickListener mCancelClickListener;
    private PickerView.OnClickListener mConfirmClickListener;

    private Button mConfirmButton;
    private Button mCancelButton;

    public interface OnClickListener {
        void onClick(String hours, String minutes, String seconds, long totalTime);
    }

    public PickerView(Context context) {
        this(context, 0);
    }

    public PickerView(Context context, int alertType) {
        super(context, R.style.sweet_alert_dialog);
        setCancelable(true);
        // Back presses go through the overridden cancel, so they animate too, while touches
        // outside the dialog do not close it.
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Chooses between cancel, which also notifies a cancel listener set on the
                        // Dialog, and a plain dismiss.
                        if (mCloseFromCancel) {
                            PickerView.super.cancel();
                        } else {
                            PickerView.super.dismiss();
                        }
                    }
                });

            }
        });

        // Fades the whole window by setting its alpha from 1 down to 0 over 120 ms. It changes the
        // window, not the view it runs on.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_view);
        // The content frame is what the entry and exit animations move.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        mTitleTextView = findViewById(R.id.title_text);
        mHourTextView = findViewById(R.id.hourTextView);
        mMinuteTextView = findViewById(R.id.minuteTextView);
        mSecondTextView = findViewById(R.id.secondTextView);
        mLoopViewHour = findViewById(R.id.loopviewhour);
        mLoopViewMinute = findViewById(R.id.loopviewminute);
        mLoopViewSecond = findViewById(R.id.loopviewsecond);

        mConfirmButton = findViewById(R.id.confirm_button);
        mCancelButton = findViewById(R.id.cancel_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mHourTextView.setText(R.string.hour);
        mMinuteTextView.setText(R.string.minute);
        mSecondTextView.setText(R.string.second);
        mLoopViewHour.setDividerColor(Color.TRANSPARENT);
        mLoopViewMinute.setDividerColor(Color.TRANSPARENT);
        mLoopViewSecond.setDividerColor(Color.TRANSPARENT);
        
        // Wheel items are the plain numbers, so the selected index equals the number shown.
        for (int i = 0; i < 24; i++) {
            hours.add("" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add("" + i);
        }
        for (int i = 0; i < 60; i++) {
            seconds.add("" + i);
        }

        mLoopViewHour.setItems(hours);
        mLoopViewMinute.setItems(minutes);
        mLoopViewSecond.setItems(seconds);
        mLoopViewHour.setInitPosition(0);
        mLoopViewMinute.setInitPosition(0);
        mLoopViewSecond.setInitPosition(0);

        // Applies texts set before the dialog was created; null values leave the layout's own
        // text.
        setTitleText(mTitleText);
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);
    }

    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Chainable. If the view does not exist yet, the text is kept for onCreate.
     */
    public PickerView setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    public boolean isShowCancelButton() {
        return mShowCancel;
    }

    public PickerView showCancelButton(boolean isShow) {
        mShowCancel = isShow;
        if (mCancelButton != null) {
            mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public String getCancelText() {
        return mCancelText;
    }

    public PickerView setCancelText(String text) {
        mCancelText = text;
        // A non-null text also makes the cancel button visible.
        if (mCancelButton != null && mCancelText != null) {
            showCancelButton(true);
            mCancelButton.setText(mCancelText);
        }
        return this;
    }

    public String getConfirmText() {
        return mConfirmText;
    }

    public PickerView setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null && mConfirmText != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    public PickerView setCancelClickListener(PickerView.OnClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public PickerView setConfirmClickListener(PickerView.OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    /**
     * Runs each time the dialog is shown, replaying the entry animation.
     */
    @Override
    protected void onStart() {
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The real Dialog.cancel() will be invoked async-ly after the animation finishes.
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The fade is started on the confirm button only to drive it; its effect is on the whole
        // window.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    /**
     * Each button calls its listener first and then closes with the exit animation, closing even
     * when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (mCancelClickListener != null) {
                // Cancel reports empty strings and a total of 0.
                mCancelClickListener.onClick("", "", "", 0);
            }
            dismissWithAnimation();
        } else if (v.getId() == R.id.confirm_button) {
            if (mConfirmClickListener != null) {
                String hour = hours.get(mLoopViewHour.getSelectedItem());
                String minute = minutes.get(mLoopViewMinute.getSelectedItem());
                String second = seconds.get(mLoopViewSecond.getSelectedItem());
                // Example: 1 h 2 min 3 s gives (3600 + 120 + 3) * 1000 = 3,723,000 ms. The
                // largest, 23:59:59, gives 86,399,000, which fits in the int arithmetic.
                long totalTime = (Integer.parseInt(hour) * 3600 + Integer.parseInt(minute) * 60 + Integer.parseInt(second)) * 1000;
                mConfirmClickListener.onClick(hour, minute, second, totalTime);
            }
            dismissWithAnimation();
        }
    }
}
