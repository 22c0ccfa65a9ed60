/*
 * Shows a spinning progress icon, and on failure swaps it for a reload area with an optional
 * message and a retry button. A host calls onFailure when loading fails, startLoading to spin
 * again, and setOnClickListener to handle retry. All of these use views found in initView, so they
 * work only after onActivityCreated has run.
 */
package com.obdelix.habits.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;

/**
 * 进度界面
 */
public class ProgressFragment extends BaseFragment {
    public static final String TAG=ProgressFragment.class.getName();
    private View view;
    private ImageView iv_progress;
    private Animation anim;
    private TextView tv_message;
    private LinearLayout ll_reload;
    private Button btn_reload;

    public ProgressFragment() {
    }

    public static ProgressFragment newInstance() {
        Bundle args = new Bundle();
        ProgressFragment fragment = new ProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again when the view is recreated.
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_progress, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_progress_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        // The linear interpolator keeps the rotation at a steady speed instead of easing at each
        // turn.
        anim.setInterpolator(lir);
        iv_progress= (ImageView) view.findViewById(R.id.iv_progress);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        ll_reload= (LinearLayout) view.findViewById(R.id.ll_reload);
        btn_reload = (Button) view.findViewById(R.id.btn_reload);
        iv_progress.setAnimation(anim);
        anim.startNow();
    }

    /**
     * 失败，显示重试按钮
     */
    public void onFailure(){
        // The animation is cleared before the icon is hidden so it stops running.
        iv_progress.clearAnimation();
        iv_progress.setVisibility(View.GONE);
        ll_reload.setVisibility(View.VISIBLE);
    }
    /**
     * 失败，显示重试按钮
     */
    public void onFailure( String message){
        iv_progress.clearAnimation();
        iv_progress.setVisibility(View.GONE);
        ll_reload.setVisibility(View.VISIBLE);
        // This overload also replaces the message text. The one above leaves whatever text was
        // already shown.
        tv_message.setText(message);
    }

    /**
     * 开始加载
     */
    public void startLoading(){
        // Clearing first lets the same Animation object be attached again and restarted from the
        // beginning.
        iv_progress.clearAnimation();
        iv_progress.setAnimation(anim);
        anim.startNow();
        ll_reload.setVisibility(View.GONE);
        iv_progress.setVisibility(View.VISIBLE);
    }

    /**
     * 设置重试点击事件
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        // btn_reload is null until initView has run, so calling this earlier throws a
        // NullPointerException.
        btn_reload.setOnClickListener(onClickListener);
    }
}
