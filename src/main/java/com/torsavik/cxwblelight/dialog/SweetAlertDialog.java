/*
 * Texts and the confirm listener are gathered by chained setters and applied in onCreate, which
 * runs on the first show, so they must be set before show. onStart plays modal_in on the content
 * view. dismissWithAnimation plays modal_out, and that animation's end listener hides the view and
 * closes the dialog. Both buttons share onClick.
 */
package com.torsavik.cxwblelight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;

import com.torsavik.cxwblelight.R;

/**
 * Confirmation dialog that animates in when shown and out when dismissed. Confirm tells the
 * listener, cancel only closes.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private String mTitleText;
    private String mContentText;
    private String mCancelText;
    private String mConfirmText;
    private SweetAlertDialog.OnClickListener mConfirmClickListener;

    public interface OnClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        super(context, R.style.sweet_alert_dialog);
        // Each animation is loaded once per dialog and reused for every show and dismiss.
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
                // Hidden first, so the view does not reappear in its unanimated state before the
                // window goes.
                mDialogView.setVisibility(View.GONE);
                // Posted rather than called inline, so the dialog closes after the animation
                // callback has returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SweetAlertDialog.super.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // The animations run on the window's content view, so this is set before onStart uses it.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        ((TextView) findViewById(R.id.title_text)).setText(mTitleText);
        ((TextView) findViewById(R.id.content_text)).setText(mContentText);
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setText(mCancelText);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        Button confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setText(mConfirmText);
        confirmButton.setOnClickListener(this);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(SweetAlertDialog.OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        // Relies on mDialogView from onCreate; Dialog runs onCreate before onStart on the first
        // show.
        mDialogView.startAnimation(mModalInAnim);
    }

    public void dismissWithAnimation() {
        // The dialog closes only when this animation ends; mDialogView must already be set by
        // onCreate.
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        // The confirm listener runs before the closing animation starts; the cancel button only
        // closes the dialog.
        if (v.getId() == R.id.confirm_button && mConfirmClickListener != null) {
            mConfirmClickListener.onClick(this);
        }
        dismissWithAnimation();
    }
}
