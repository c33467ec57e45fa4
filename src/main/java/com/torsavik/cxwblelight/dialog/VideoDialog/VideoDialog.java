/*
 * The content view is built in the constructor, so its views are ready before show. newMessage
 * appends the heard text and its reply as plain lines and hides the sound indicator.
 * showLoadingIndicatorView shows the indicator again. The cancel listener is installed as a
 * dismiss listener.
 */
package com.torsavik.cxwblelight.dialog.VideoDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavik.cxwblelight.R;

/**
 * Shows the voice conversation: each thing heard with the reply to it, and an indicator while
 * sound comes in. Closing it, by its button or by back, tells the cancel listener.
 */
public class VideoDialog extends Dialog {

    public interface OnClickListener {
        void onClick(VideoDialog dialog);
    }

    private LinearLayout mMessageView;
    private View mLoadingIndicatorView;

    public VideoDialog(Context context) {
        super(context, R.style.sweet_alert_dialog);
        // Set in the constructor, so the findViewById calls below already find the layout's views.
        setContentView(R.layout.dialog_video);
        mMessageView = findViewById(R.id.messageView);
        mLoadingIndicatorView = findViewById(R.id.loadingIndicatorView);
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the listener set by setCancelClickListener.
                dismiss();
            }
        });
    }

    public void newMessage(String text, String result) {
        // Hidden once a result arrives; the caller shows it again with showLoadingIndicatorView.
        mLoadingIndicatorView.setVisibility(View.INVISIBLE);
        addLine(text);
        // A null or empty reply adds only the heard line.
        if (!TextUtils.isEmpty(result)) addLine(result);
    }

    private void addLine(String text) {
        // Each line is appended at the bottom of the list, with no limit on how many lines build
        // up.
        TextView line = new TextView(getContext());
        line.setText(text);
        mMessageView.addView(line);
    }

    public void showLoadingIndicatorView() {
        mLoadingIndicatorView.setVisibility(View.VISIBLE);
    }

    public void setCancelClickListener(final OnClickListener listener) {
        // A dismiss listener fires on every dismissal: the button, the back key (which cancels and
        // then dismisses) or a dismiss in code. It replaces any dismiss listener set earlier.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onClick(VideoDialog.this);
            }
        });
    }
}
