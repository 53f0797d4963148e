/*
 * A layout that switches its content between a spinning loading pane, a failure pane with a retry
 * button, an empty pane showing a message, and hidden once data has loaded. Every constructor
 * inflates the same content, so all panes exist from the start, and loadingResult picks the one
 * that is visible. A retry tap goes back to loading and then calls the registered
 * OnLoadingRefresh.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;

import org.droidparts.util.L;

/**
 * 工具类：呈现载入数据的界面，包括几个界面：
 * <ul><li>尝试链接...</li>
 * <li>加载失败</li>
 * <li>数据为空</li>
 * <li>加载到数据</li></ul>
 */
public class LoadingUI extends LinearLayout implements View.OnClickListener {

    private LinearLayout loadingLayout;
    private LinearLayout loadFailLayout;
    private LinearLayout emptyLayout;
    private ImageView loadingIcon;
    private TextView emptyText;
    private ImageButton refreshButton;

    /**
     * This is used without a null check, so setOnLoadingRefresh must be called before the retry
     * button can be tapped.
     */
    private OnLoadingRefresh refreshListener;

    /**
     * 尝试刷新
     */
    public static interface OnLoadingRefresh {
        void onRefreshTry();
    }

    public LoadingUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LoadingUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingUI(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 尝试刷新回调
     */
    public void setOnLoadingRefresh(OnLoadingRefresh listener) {
        this.refreshListener = listener;
    }

    /**
     * 初始化界面UI
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.view_loading_and_result, null);
        loadingLayout = (LinearLayout) v.findViewById(R.id.ll_loading);
        loadFailLayout = (LinearLayout) v.findViewById(R.id.ll_loaded_fail);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_data_empty);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
        loadingIcon = (ImageView) v.findViewById(R.id.iv_loading);

        refreshButton = (ImageButton) v.findViewById(R.id.btn_refresh_try);
        refreshButton.setOnClickListener(this);

        // The pivot is at half the icon's width and height, so the icon spins in place; one turn
        // takes 1.5 s and repeats forever from the first frame.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
        loadingIcon.startAnimation(rotateAnimation);

        // The inflated view fills this layout, so each pane covers its whole area.
        this.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 根据传入的状态控制界面呈现的信息，
     * <ul><li>如果responseCode是“loading”，则加载动画</li>
     * <li>如果responseCode是“fail”，则加载失败，呈现尝试刷新按钮</li>
     * <li>如果responseCode是“ok”,则加载成功，此时隐藏本UI</li>
     * <li>否则，数据为空，并显示responseCode</li></ul>
     */
    public void loadingResult(String responseCode) {
        // Setting visible first makes any state other than "ok" show again after an earlier "ok"
        // hid the view. responseCode must not be null, because equals is called on it.
        setVisibility(View.VISIBLE);
        if (responseCode.equals("loading")) {
            loadingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.GONE);
        } else if (responseCode.equals("fail")) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
        } else if (responseCode.equals("ok")) {
            // Only the outer view is hidden; the panes keep their last visibility until the next
            // call sets them.
            setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Any code other than the three keywords becomes the text shown in the empty pane.
            emptyText.setText(responseCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            // The loading pane is shown before the callback, so the listener can later report
            // "ok", "fail" or a message.
            loadingResult("loading");
            refreshListener.onRefreshTry();
        } else {
            L.w("unknown view,%s", v.toString());
        }

    }

}
