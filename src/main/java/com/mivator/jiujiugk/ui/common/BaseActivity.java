/*
 * Screens built on this class call setContentView, which installs the shared activity_base frame,
 * finds the title-bar views, inflates the screen's own layout into the content frame and then
 * calls initTitle. The title-bar helpers therefore work only after setContentView. onCreate
 * registers a receiver for the app's network-connect broadcast, and onDestroy closes the progress
 * dialog and unregisters that receiver. Subclasses also get helpers for a loading view, a plain
 * progress dialog, a progress-bar dialog fragment, a popup menu under the title bar and cancelling
 * the notifications recorded in shared preferences.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.AnnotateUtils;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.common.adapter.AdapterPopupMenu;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.ArrayList;

/**
 * The base of the screens: the content layout goes under a title bar (left return and icon,
 * centre title, right text and icon) that each screen fills in {@link #initTitle()}, with a
 * loading view and a progress dialog, and {@link #onNetworkConnected()} when the app reports that
 * the network is back.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so it stays null in a subclass until super.onCreate has
     * run.
     */
    protected Context mContext;

    private View mToolbar;
    private ImageView mivTitleLeft;
    private ImageView mivTitleLeft1;
    private TextView mtvTitleCenter;
    private TextView mtvTitleRight;
    private ImageView mivTitleRight0;
    private View mLoadingView;

    /**
     * Only the most recent dialog is kept here; showProgressDialog closes the previous one before
     * replacing it.
     */
    private AlertDialog mProgressDialog;
    private BaseBroadcastReceiver mNetworkStateReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mNetworkStateReceiver = new BaseBroadcastReceiver();
        // The receiver matches only this action, and BaseBroadcastReceiver also checks the real
        // connection state before it acts.
        registerReceiver(mNetworkStateReceiver, new IntentFilter("com.mivator.jiujiugk.network_connect"));
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // The receiver exists once onCreate has run, so this check only matters if onCreate did
        // not complete.
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
        super.onDestroy();
    }

    /**
     * The given layout is not set directly: the base frame is set, and the screen's layout is
     * inflated into fl_content at full size.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        mToolbar = findViewById(R.id.toolbar);
        // The title bar is the action bar, so that the screens' option menus show in it.
        setSupportActionBar((Toolbar) mToolbar);
        // Turns off the action bar's own title, so only tv_title_center shows the screen's title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mivTitleLeft1 = (ImageView) findViewById(R.id.iv_title_left1);
        mtvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mtvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mivTitleRight0 = (ImageView) findViewById(R.id.iv_title_right0);
        mLoadingView = findViewById(R.id.ll_loading);
        FrameLayout content = (FrameLayout) findViewById(R.id.fl_content);
        // Index 0 keeps the screen's layout below any view added to the frame later, such as the
        // title bar that setToolbarTransparent moves there at index 1.
        content.addView(getLayoutInflater().inflate(layoutResID, content, false), 0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called last, once every title view is found, because subclasses call the setters above
        // from it.
        initTitle();
    }

    /**
     * 标题栏由子类填充
     */
    protected abstract void initTitle();

    public void setTitleCenterText(int resId) {
        setTitleCenterText(getString(resId));
    }

    public void setTitleCenterText(String text) {
        mtvTitleCenter.setText(text);
    }

    // patients
    public void setTitleCenterTextColor(int color) {
        mtvTitleCenter.setTextColor(color);
    }

    /**
     * 左侧返回按钮：关闭当前界面
     */
    protected void setTitleLeftDefaultReturn() {
        mivTitleLeft.setVisibility(View.VISIBLE);
        mivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void hideLeftReturn() {
        mivTitleLeft.setVisibility(View.GONE);
    }

    /**
     * 左侧第二个按钮，resId 为 -1 时隐藏
     */
    public void setTitleLeftIcon1(int resId, View.OnClickListener listener) {
        if (resId == -1) {
            mivTitleLeft1.setVisibility(View.GONE);
        } else {
            mivTitleLeft1.setImageResource(resId);
            mivTitleLeft1.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when resId is -1 and the button is hidden.
        mivTitleLeft1.setOnClickListener(listener);
    }

    protected void setTitleRightText(String text, View.OnClickListener listener) {
        mtvTitleRight.setVisibility(View.VISIBLE);
        mtvTitleRight.setText(text);
        mtvTitleRight.setOnClickListener(listener);
    }

    protected void setTitleRightIcon0(int resId, View.OnClickListener listener) {
        mivTitleRight0.setImageResource(resId);
        mivTitleRight0.setVisibility(View.VISIBLE);
        mivTitleRight0.setOnClickListener(listener);
    }

    protected void hideTitleRightIcon0() {
        mivTitleRight0.setVisibility(View.GONE);
    }

    // consultations and messages
    /**
     * 取消已发出的通知（shared 中 notification_id 记录的以逗号分隔的 id），并清空记录
     */
    protected void cancelNotification() {
        android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        android.content.SharedPreferences shared = getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
        // Example: "3,7" cancels notifications 3 and 7 and then stores an empty string. Each piece
        // must parse as an int, or Integer.parseInt throws NumberFormatException.
        String ids = shared.getString("notification_id", "");
        if (ids.length() > 0) {
            for (String id : ids.split(",")) {
                manager.cancel(Integer.parseInt(id));
            }
            shared.edit().putString("notification_id", "").apply();
        }
    }

    // case discussion
    /** 标题栏右侧菜单的列表，菜单项改变后由界面通知它 */
    protected AdapterPopupMenu mAdapterPopupMenu;

    /**
     * 标题栏最右的"更多"按钮：点击时在其下方弹出菜单，点菜单项交给 listener
     */
    protected void setTitleRightMenu(final ArrayList<ModelMenu> menus, int popupWidth, final OnMenuClickListener listener) {
        android.support.v7.widget.RecyclerView recyclerView = new android.support.v7.widget.RecyclerView(this);
        recyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(this));
        recyclerView.setBackgroundColor(Color.WHITE);
        // The last argument makes the popup focusable. It is as wide as popupWidth and as tall as
        // the list content.
        final PopupWindow popupWindow = new PopupWindow(recyclerView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        mAdapterPopupMenu = new AdapterPopupMenu(this, menus);
        mAdapterPopupMenu.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same menus list that the adapter shows, so a caller
                // that changes menus must notify mAdapterPopupMenu. The popup is passed on so the
                // listener can dismiss it.
                listener.onMenuClick(menus.get(position), popupWindow);
            }
        });
        recyclerView.setAdapter(mAdapterPopupMenu);
        final ImageView ivMenu = (ImageView) findViewById(R.id.iv_title_menu);
        ivMenu.setVisibility(View.VISIBLE);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows the same popup again, anchored below the menu icon.
                popupWindow.showAsDropDown(ivMenu);
            }
        });
    }

    public interface OnMenuClickListener {
        void onMenuClick(ModelMenu menu, PopupWindow popupWindow);
    }

    public void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * 标题栏透明并浮在内容之上
     */
    protected void setToolbarTransparent() {
        // Moves the title bar out of its place in the base layout into fl_content at index 1,
        // above the screen's layout, and keeps its height. The content then draws underneath it,
        // so this must run after setContentView.
        ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
        ((ViewGroup) mToolbar.getParent()).removeView(mToolbar);
        ((ViewGroup) findViewById(R.id.fl_content)).addView(mToolbar, 1,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params.height));
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    protected void showProgressDialog(String text) {
        // Closes any dialog already showing first, so at most one is tracked.
        dismissProgressDialog();
        mProgressDialog = MyProgressDialog.createDialog(this, text);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Only a showing dialog is dismissed, and the field keeps its reference.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // posts, comments, the publish menu and the rich-text editor
    private DialogFragmentProgressBar mProgressBarDialog;

    /**
     * 带进度条的对话框（如逐张上传图片），进度由 setProgressBarDialogProgress 更新
     */
    protected void showProgressBarDialog(String title) {
        dismissProgressBarDialog();
        mProgressBarDialog = DialogFragmentProgressBar.newInstance(title);
        mProgressBarDialog.show(getSupportFragmentManager(), "progress_bar_dialog");
    }

    /**
     * 已完成 count 项，共 all 项
     */
    protected void setProgressBarDialogProgress(int all, int count) {
        if (mProgressBarDialog != null) {
            mProgressBarDialog.setParentProgressText(all, count);
            // Example: all 4 and count 1 give 0.25, while all 0 gives 1 instead of dividing by
            // zero.
            mProgressBarDialog.setParentProgress(all > 0 ? (float) count / all : 1f);
        }
    }

    protected void dismissProgressBarDialog() {
        if (mProgressBarDialog != null) {
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state. Clearing the field makes later progress updates do nothing.
            mProgressBarDialog.dismissAllowingStateLoss();
            mProgressBarDialog = null;
        }
    }

    /**
     * 网络恢复连接时调用：重新调用标注了 {@link com.mivator.jiujiugk.common.OnNetworkConnected} 的方法
     */
    protected void onNetworkConnected() {
        // A subclass that overrides this must call super to keep the annotated methods being
        // called again.
        AnnotateUtils.onNetworkConnected(this);
    }

    private class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast alone does not trigger a reload; the connection must also be up at the
            // moment it is received.
            if ("com.mivator.jiujiugk.network_connect".equals(intent.getAction())
                    && CommonMethod.isNetworkConnections(mContext)) {
                onNetworkConnected();
            }
        }
    }
}
