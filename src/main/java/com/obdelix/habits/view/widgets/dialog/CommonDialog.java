/*
 * Two-button dialog with a text or image title, a message, and cancel and confirm buttons whose
 * labels and actions the caller sets. The views are looked up in onCreate, so the init methods
 * work only after the dialog has been created, e.g. after show(). Either button dismisses the
 * dialog and then runs its own listener, if one was set.
 */
package com.obdelix.habits.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.utils.ScreenUtils;

public class CommonDialog extends Dialog implements View.OnClickListener {
    public interface OnBtnClickListener{
        void onClick();
    }

    private TextView tv_val;
    private TextView tv_title;
    private ImageView iv_title;
    private TextView tv_enter;
    private TextView tv_cancel;
    private OnBtnClickListener onCancel;
    private OnBtnClickListener onEnter;

    public CommonDialog(Context context){
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The window takes the full screen width and a transparent background, so only the
        // layout's own drawing shows.
        lp.width = ScreenUtils.getScreenWidth(getContext());
        w.setAttributes(lp);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }


    private void initView() {
        tv_val=(TextView) findViewById(R.id.tv_val);
        tv_title    = (TextView) findViewById(R.id.tv_title);
        iv_title = (ImageView) findViewById(R.id.iv_title);
        tv_cancel  = (TextView) findViewById(R.id.tv_cancel);
        tv_enter   = (TextView) findViewById(R.id.tv_enter);

        tv_enter.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * Text and image titles are exclusive: setting one hides the other.
     */
    public void initTitle(CharSequence text){
        tv_title.setText(text);
        iv_title.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
    }

    public void initTitle(int rId){
        tv_title.setText(rId);
        iv_title.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
    }

    public void initImageTitle(int rId){
        iv_title.setImageResource(rId);
        iv_title.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.GONE);
    }

    public void initVal(CharSequence text){
        tv_val.setText(text);
    }

    public void initVal(int rId){
        tv_val.setText(rId);
    }

    /**
     * The listener may be null; then the button only dismisses the dialog.
     */
    public void initCancel(CharSequence text, OnBtnClickListener onClickListener){
        tv_cancel.setText(text);
        onCancel=onClickListener;
    }

    public void initCancel(int rId, OnBtnClickListener onClickListener){
        tv_cancel.setText(rId);
        onCancel=onClickListener;
    }

    public void initEnter(CharSequence text, OnBtnClickListener onClickListener){
        tv_enter.setText(text);
        onEnter=onClickListener;
    }

    public void initEnter(int rId,OnBtnClickListener onClickListener){
        tv_enter.setText(rId);
        onEnter=onClickListener;
    }


    @Override
    public void onClick(View v) {
        // Dismissal comes first, then the matching listener if there is one. Other ids do nothing.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (onCancel!=null){
                    onCancel.onClick();
                }
                break;
            case R.id.tv_enter:
                dismiss();
                if (onEnter!=null){
                    onEnter.onClick();
                }
                break;
            default:
                break;
        }
    }

}
