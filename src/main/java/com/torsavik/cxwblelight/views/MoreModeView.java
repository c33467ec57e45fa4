/*
 * Builds a row of image buttons inside contentView, each a fifth of the view's width, and marks
 * the selected one with a small indicator bar beneath it. The view's own id picks the icon section
 * and the button count, and each button's drawable is looked up by a name built from section,
 * index and selected state. Button 4 works as an on/off switch that also reports long presses.
 * Button 5 reports clicks without becoming selected, and every other button becomes selected when
 * clicked. Each layout re-applies the selection and switch state, and re-sizes the buttons only
 * when the view's size changed.
 */
package com.torsavik.cxwblelight.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.utils.DensityUtils;

import java.util.Locale;

public class MoreModeView extends ConstraintLayout {

    /**
     * Set to 0 on ACTION_DOWN of the switch button and to 2 when a long press fires. The release
     * reads it to choose between toggling and reporting onLongItemClick(1).
     */
    private int action;
    private boolean on = false;
    /**
     * Icon section used by getResource for indices 7 and up.
     */
    private int section;
    private int buttonCount;
    /**
     * Last laid-out width and height, so buttons are re-sized only when the size changes.
     */
    private PointF mPoint = new PointF(0.0f, 0.0f);
    private ConstraintLayout contentView;
    private int currentIndex;
    private ImageButton[] imageButtons;
    private View scrollIndicator;
    private OnModeItemClickListener mListener;

    public MoreModeView(Context context) {
        super(context);
    }

    public MoreModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setOn runs after setCurrentMode, so button 4 shows its switch icon even when it is the
     * selected index.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setCurrentMode(currentIndex);
        setOn(on);
        if (mPoint.x != getWidth() || mPoint.y != getHeight()) {
            mPoint.x = getWidth();
            mPoint.y = getHeight();
            // Example: width 1000 and 13 buttons give buttons 200 wide at x 0, 200 … 2400 and a
            // content minimum width of 2600.
            contentView.setMinWidth(getWidth() / 5 * buttonCount);
            for (int i = 0; i < imageButtons.length; i++) {
                ImageButton imageButton = imageButtons[i];
                setSize(imageButton, (int) (getWidth() / 5f), getHeight());
                imageButton.setX(getWidth() / 5f * i);
                imageButton.setY(0f);
            }
            setSize(scrollIndicator, (int) (getWidth() * 0.05f), DensityUtils.dp2px(5f));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.contentView);
        initView();
    }

    /**
     * fanMoreModeView and fanEeMoreModeView get section 1 with 13 buttons, moreModeView gets
     * section 0 with 9, and any other id gets section 2 with 15.
     */
    private void initView() {
        switch (getId()) {
            case R.id.fanMoreModeView:
            case R.id.fanEeMoreModeView:
                section = 1;
                buttonCount = 13;
                break;
            case R.id.moreModeView:
                section = 0;
                buttonCount = 9;
                break;
            default:
                section = 2;
                buttonCount = 15;
        }
        imageButtons = new ImageButton[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            ImageButton imageButton = new ImageButton(getContext());
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setImageResource(getResource(section, i, false));
            imageButton.setScaleType(ImageView.ScaleType.CENTER);
            imageButton.setTag(i);
            // Button 4 is the switch, handled by long-press and touch listeners instead of a click
            // listener. The index tag set above is what the click listener reads back.
            if (i == 4) {
                imageButton.setOnLongClickListener(onMoreModeLongClick);
                imageButton.setOnTouchListener(onMoreModeTouch);
            } else {
                imageButton.setOnClickListener(onMoreModeClick);
            }
            imageButtons[i] = imageButton;
            contentView.addView(imageButton);
        }
        scrollIndicator = new View(getContext());
        scrollIndicator.setBackgroundColor(getContext().getResources().getColor(R.color.scrollIndicator_color));
        contentView.addView(scrollIndicator);
    }

    private void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * A negative index hides the indicator and restores the current button's normal icon without
     * changing currentIndex. Otherwise the old button gets its normal icon, the new one its
     * selected icon, and the indicator moves under it.
     */
    public void setCurrentMode(int index) {
        int mode = Math.min(index, imageButtons.length);
        int old = getResource(section, currentIndex, false);

        if (mode < 0) {
            imageButtons[currentIndex].setImageResource(old);
            scrollIndicator.setVisibility(GONE);
        } else {
            scrollIndicator.setVisibility(VISIBLE);
            int selectedId = getResource(section, mode, true);

            imageButtons[currentIndex].setImageResource(old);
            imageButtons[mode].setImageResource(selectedId);

            currentIndex = mode;
            setScrollIndicatorOffset(imageButtons[mode], imageButtons[mode].getX());
        }
    }

    public void setScrollIndicatorOffset(View view, float offset) {
        // Centres the indicator under the view: a 200-wide button at x 400 with a 10-wide
        // indicator gives x 495. The y value puts it on the view's bottom edge.
        scrollIndicator.setX(offset + (view.getWidth() - scrollIndicator.getWidth()) / 2f);
        scrollIndicator.setY(view.getHeight() - scrollIndicator.getHeight());
    }

    private View.OnClickListener onMoreModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            // The listener hears every click, index 5 included, before any selection change, and
            // index 5 never becomes selected.
            if (mListener != null) {
                mListener.onItemClick(MoreModeView.this, v, tag);
            }

            if (tag == 5) {
                return;
            }

            setCurrentMode(tag);
        }
    };

    private View.OnLongClickListener onMoreModeLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            action = 2;
            if (mListener != null) {
                mListener.onLongItemClick(2);
            }
            return false;
        }
    };

    private View.OnTouchListener onMoreModeTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    action = 0;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // After a long press, release or cancel reports onLongItemClick(1) instead of
                    // toggling. Otherwise UP flips the switch and reports the new state.
                    if (action == 2) {
                        if (mListener != null) {
                            mListener.onLongItemClick(1);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        on = !on;
                        setOn(on);
                        if (mListener != null) {
                            mListener.onSwitchItemClick(on);
                        }
                    }
                    break;
            }
            // Returning false lets the button's own touch handling run, which is what fires the
            // long press.
            return false;
        }
    };

    /**
     * Changes the stored state and button 4's icon without notifying the listener.
     */
    public void setOn(Boolean on) {
        this.on = on;
        imageButtons[4].setImageResource(getResource(section, 4, on));
    }

    /**
     * Indices below 7 always use section 0. Example: section 1, index 9, off gives
     * more_mode_109_nor, while index 3 gives more_mode_003_nor in any section. The name is looked
     * up among mipmap resources, giving 0 when none matches.
     */
    private int getResource(int section, int mode, boolean on) {
        int nSection = mode < 7 ? 0 : section;
        String resName;
        if (on) {
            resName = String.format(Locale.getDefault(), "more_mode_%d%02d_sel", nSection, mode);
        } else {
            resName = String.format(Locale.getDefault(), "more_mode_%d%02d_nor", nSection, mode);
        }
        return getResources().getIdentifier(resName, "mipmap", getContext().getPackageName());
    }

    public void setOnModeItemClickListener(MoreModeView.OnModeItemClickListener listener) {
        mListener = listener;
    }

    /**
     * onLongItemClick gets 2 when a long press on button 4 fires and 1 when that press is released
     * or cancelled.
     */
    public interface OnModeItemClickListener {
        void onItemClick(MoreModeView moreModeView, View view, int index);

        void onLongItemClick(int action);

        void onSwitchItemClick(boolean on);
    }
}
