/*
 * Bottom-anchored dialog for picking a group type from a three-column sectioned grid; picking the
 * last cell of any section switches to a text field for a custom name. onCreate binds the views,
 * sizes the window, fills dataSource and attaches the adapter, in that order. Grid taps store the
 * chosen index in mPosition. The create and done buttons pass that item's grouped type and device
 * type, with either its own name or the typed text, to the OnItemClickListener. Every button
 * click, like cancel, then closes through the same slide-out animation.
 */
package com.torsavik.cxwblelight.dialog.SelectMenu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.dialog.OptAnimationLoader;
import com.torsavik.cxwblelight.macro.Macro;
import com.torsavik.cxwblelight.utils.DensityUtils;
import com.torsavik.cxwblelight.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择添加的分组类型
 */
public class SelectMenu extends Dialog implements View.OnClickListener {
    private View mDialogView;
    private View mSelectView;
    private View mInputView;
    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private boolean mCloseFromCancel;
    private OnItemClickListener mListener;
    /**
     * Flat list of headers and items, in the order the grid shows them; positions in it are the
     * same indices used by mPosition and the click handler.
     */
    private List<SectionSelectMenuItem> dataSource = new ArrayList<>();
    /**
     * Index 1 is the first non-header entry, so the dialog opens with that cell selected and the
     * create button reports it if nothing else is tapped.
     */
    private int mPosition = 1;

    public SelectMenu(Context context) {
        this(context, 0);
    }

    /**
     * The dialog style is always sweet_alert_dialog. Both animations are loaded once here and
     * reused every time the dialog is shown or dismissed.
     */
    public SelectMenu(Context context, int themeResId) {
        super(context, R.style.sweet_alert_dialog);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.slide_in_bottom);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_menu);
        getWindow().setGravity(Gravity.BOTTOM);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mSelectView = findViewById(R.id.selectView);
        mInputView = findViewById(R.id.inputView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mEditText = findViewById(R.id.editText);
        findViewById(R.id.backBarButton).setOnClickListener(this);
        findViewById(R.id.backBarButton1).setOnClickListener(this);
        findViewById(R.id.createButton).setOnClickListener(this);
        findViewById(R.id.doneButton).setOnClickListener(this);
        // The window spans the full screen width, and its height is the screen height minus the
        // status bar and 20 dp.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = Macro.SCREEN_WIDTH;
        params.height = Macro.SCREEN_HEIGHT - ScreenUtils.getStatusBarHeight(getContext()) - DensityUtils.dp2px(20);

        // The list must be filled before the adapter is built in addRecyclerView, which wraps this
        // same list.
        loadDataSource();
        addRecyclerView();
    }

    /**
     * Appends without clearing, so each call adds all 18 entries again. The resulting indices are:
     * 0 header, 1–8 items, 9 header, 10–11 items, 12 header, 13–14 items, 15 header, 16–17 items.
     */
    public void loadDataSource() {
        dataSource.add(new SectionSelectMenuItem(true, getContext().getString(R.string.grouped_header_style000)));

        // Items in the first section all use device type 1, with grouped types 2 to 9 in order.
        SelectMenuItem item1 = new SelectMenuItem();
        item1.setGroupName(getContext().getString(R.string.grouped_style000));
        item1.setGroupedType(2);
        item1.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item1));

        SelectMenuItem item2 = new SelectMenuItem();
        item2.setGroupName(getContext().getString(R.string.grouped_style001));
        item2.setGroupedType(3);
        item2.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item2));

        SelectMenuItem item3 = new SelectMenuItem();
        item3.setGroupName(getContext().getString(R.string.grouped_style002));
        item3.setGroupedType(4);
        item3.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item3));

        SelectMenuItem item4 = new SelectMenuItem();
        item4.setGroupName(getContext().getString(R.string.grouped_style003));
        item4.setGroupedType(5);
        item4.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item4));

        SelectMenuItem item5 = new SelectMenuItem();
        item5.setGroupName(getContext().getString(R.string.grouped_style004));
        item5.setGroupedType(6);
        item5.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item5));

        SelectMenuItem item6 = new SelectMenuItem();
        item6.setGroupName(getContext().getString(R.string.grouped_style005));
        item6.setGroupedType(7);
        item6.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item6));

        SelectMenuItem item7 = new SelectMenuItem();
        item7.setGroupName(getContext().getString(R.string.grouped_style006));
        item7.setGroupedType(8);
        item7.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item7));

        SelectMenuItem item8 = new SelectMenuItem();
        item8.setGroupName(getContext().getString(R.string.grouped_style007));
        item8.setGroupedType(9);
        item8.setDeviceType(1);
        dataSource.add(new SectionSelectMenuItem(item8));

        // Each later section holds two items that share one grouped type and one device type:
        // 10/3, 11/4 and 12/5.
        dataSource.add(new SectionSelectMenuItem(true, getContext().getString(R.string.grouped_header_style001)));

        SelectMenuItem item9 = new SelectMenuItem();
        item9.setGroupName(getContext().getString(R.string.grouped_style010));
        item9.setGroupedType(10);
        item9.setDeviceType(3);
        dataSource.add(new SectionSelectMenuItem(item9));

        SelectMenuItem item10 = new SelectMenuItem();
        item10.setGroupName(getContext().getString(R.string.grouped_style009));
        item10.setGroupedType(10);
        item10.setDeviceType(3);
        dataSource.add(new SectionSelectMenuItem(item10));

        dataSource.add(new SectionSelectMenuItem(true, getContext().getString(R.string.grouped_header_style002)));

        SelectMenuItem item11 = new SelectMenuItem();
        item11.setGroupName(getContext().getString(R.string.grouped_style008));
        item11.setGroupedType(11);
        item11.setDeviceType(4);
        dataSource.add(new SectionSelectMenuItem(item11));

        SelectMenuItem item12 = new SelectMenuItem();
        item12.setGroupName(getContext().getString(R.string.grouped_style009));
        item12.setGroupedType(11);
        item12.setDeviceType(4);
        dataSource.add(new SectionSelectMenuItem(item12));

        dataSource.add(new SectionSelectMenuItem(true, getContext().getString(R.string.grouped_header_style003)));

        SelectMenuItem item13 = new SelectMenuItem();
        item13.setGroupName(getContext().getString(R.string.grouped_style008));
        item13.setGroupedType(12);
        item13.setDeviceType(5);
        dataSource.add(new SectionSelectMenuItem(item13));

        SelectMenuItem item14 = new SelectMenuItem();
        item14.setGroupName(getContext().getString(R.string.grouped_style009));
        item14.setGroupedType(12);
        item14.setDeviceType(5);
        dataSource.add(new SectionSelectMenuItem(item14));
    }

    public void addRecyclerView() {
         final SectionSelectMenuAdapter sectionAdapter = new SectionSelectMenuAdapter(R.layout.dialog_select_menu_item, R.layout.dialog_select_menu_item_header, dataSource);
        // Three columns match the cell size the adapter sets, a third of the screen width each.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(sectionAdapter);

        sectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SectionSelectMenuItem item = dataSource.get(position);
                // Taps on header rows are ignored, so mPosition always points at an item row with
                // a non-null t.
                if (!item.isHeader) {
                    if (item.t != null) {
                        sectionAdapter.setCurrentItem(position);
                        mPosition = position;

                        // Positions 8, 11, 14 and 17 are the last item of each section in the
                        // order loadDataSource builds. Choosing one hides the grid and shows the
                        // name input instead.
                        if (position == 8 || position == 11 || position == 14 || position == 17) {
                            mSelectView.setVisibility(View.GONE);
                            mInputView.setVisibility(View.VISIBLE);

                            mInputView.setFocusable(true);
                            mInputView.setFocusableInTouchMode(true);
                            mInputView.requestFocus();
                            // Keeps the soft keyboard up so the user can type straight into the
                            // input view.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }
            }
        });

        // Applies the default mPosition of 1 so a cell is highlighted before the first tap.
        sectionAdapter.setCurrentItem(mPosition);
    }

    public SelectMenu setItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Receives the grouped type and device type of the chosen item, and either its built-in name
     * or the text the user typed.
     */
    public interface OnItemClickListener {
        public abstract void onItemClick(int groupedType, int deviceType, String name);
    }

    @Override
    protected void onStart() {
        // Plays the slide-in on the content view each time the dialog starts.
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void cancel() {
        // Routes cancel through the slide-out animation; the true flag makes the final step call
        // Dialog.cancel instead of dismiss.
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Stores the flag in a field because the posted runnable reads it only after the animation
     * ends.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the content at once so it does not snap back into view between the end of
                // the animation and the actual close.
                mDialogView.setVisibility(View.GONE);
                // Posting defers the real close until after this animation callback has returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            SelectMenu.super.cancel();
                        } else {
                            SelectMenu.super.dismiss();
                        }
                    }
                });

                // Window alpha 0 makes the dialog window invisible while the posted close is still
                // pending.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0f;
                getWindow().setAttributes(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back buttons only fall through to the shared dismissWithAnimation call below.
            case R.id.backBarButton:
            case R.id.backBarButton1:
                break;
            case R.id.createButton:
                // Reports the item selected in the grid with its own name; with no listener set,
                // the dialog still closes.
                SectionSelectMenuItem item = dataSource.get(mPosition);
                if (mListener != null) {
                    mListener.onItemClick(item.t.getGroupedType(), item.t.getDeviceType(), item.t.getGroupName());
                }

                break;
            case R.id.doneButton:
                // Same item types as the create button, but the typed text replaces the group
                // name; empty input is passed on as an empty string.
                SectionSelectMenuItem item1 = dataSource.get(mPosition);
                if (mListener != null) {
                    mListener.onItemClick(item1.t.getGroupedType(), item1.t.getDeviceType(), mEditText.getText().toString());
                }

                break;
            default:
                break;
        }

        // Every button handled here, including default, ends by dismissing without the cancel
        // flag.
        dismissWithAnimation();
    }
}
