/*
 * Full-screen share sheet with one button per share target plus a local option; it reports the
 * chosen target as a MEDIA value to a single listener. The back key does not close it. Every
 * button calls cancel() first, and every button except cancel then passes its target to the
 * listener when one is set. show(int) shows the dialog so that onCreate has found the views, then
 * chooses between the title row and the local-option row. A title given before creation is held in
 * a field and applied in initView.
 */
package com.obdelix.habits.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;

    public class ShareDialog extends Dialog implements View.OnClickListener{
        private TextView tv_title;
        private TextView tv_weixin;
        private TextView tv_wxcircle;
        private TextView tv_qzone;
        private TextView tv_qq;
        private TextView tv_sina;
        private LinearLayout ll_loc;
        private Button btn_loc;
        private Button btn_cancel;
        private OnDialogShareListener onDialogShareListener;
        /**
         * Holds the title until the views exist.
         */
        private String title;

        public enum  MEDIA{
            /**
             * LOC is reported by btn_loc, which sits in ll_loc and is visible only after show(1).
             */
            WEIXIN,WXCIRCLE,QZONE,QQ,SINA,LOC
        }

        public interface OnDialogShareListener{
            void onShare(MEDIA m);
        }

        public ShareDialog(Context context) {
            super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        }

        public void setOnDialogShareListener(OnDialogShareListener onDialogShareListener) {
            this.onDialogShareListener = onDialogShareListener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_social_share);
            Window w = this.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Fills the whole screen with a transparent background, so only the layout's own
            // drawing shows.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back key and outside touches cannot close the dialog; only the buttons do, through
            // cancel().
            setCancelable(false);
            initView();
        }


        private void initView()
        {
            tv_title=findViewById(R.id.tv_title);
            tv_weixin = findViewById(R.id.tv_weixin);
            tv_wxcircle = findViewById(R.id.tv_wxcircle);
            tv_qzone = findViewById(R.id.tv_qzone);
            tv_qq = findViewById(R.id.tv_qq);
            tv_sina = findViewById(R.id.tv_sina);
            ll_loc=findViewById(R.id.ll_loc);
            btn_loc=findViewById(R.id.btn_loc);
            btn_cancel = findViewById(R.id.btn_cancel);

            tv_weixin.setOnClickListener(this);
            tv_wxcircle.setOnClickListener(this);
            tv_qzone.setOnClickListener(this);
            tv_qq.setOnClickListener(this);
            tv_sina.setOnClickListener(this);
            btn_loc.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
            // Applies a title that was set before onCreate, when tv_title was still null.
            if (title != null) {
                tv_title.setText(title);
            }
            Log.e("initView之后","show: type:"  );
        }

        public void show(int type) {
            Log.e("之前","show: type:" + type);
            // show() comes first because the views are found in onCreate on the first show; before
            // that, ll_loc and tv_title are null.
            show();
            Log.e("之后","show: type:" +type);
            // Type 1 shows the local-option row and hides the title. Type 0 and any other value do
            // the reverse.
            switch (type) {
                case 0:
                    ll_loc.setVisibility(View.GONE);
                    tv_title.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ll_loc.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.GONE);
                    break;
                default:
                    ll_loc.setVisibility(View.GONE);
                    tv_title.setVisibility(View.VISIBLE);
                    break;
            }
        }


        /**
         * Only String arguments reach this overload. A CharSequence argument goes to
         * Dialog.setTitle, which sets the window title instead. A title set before the first
         * show is kept until initView.
         */
        public void setTitle(String title) {
            this.title = title;
            if (tv_title != null) {
                tv_title.setText(title);
            }
        }

        @Override
        public void setTitle(int rId) {
            // Resolves the resource string and routes it to the String overload, so it is cached
            // like a direct String title.
            setTitle(getContext().getString(rId));
        }


        @Override
        public void onClick(View v) {
            // Each target button cancels first and then reports its MEDIA value if a listener is
            // set. btn_cancel only cancels.
            switch (v.getId()) {
                case R.id.tv_weixin:
                    cancel();
                    if (onDialogShareListener!=null){
                        onDialogShareListener.onShare(MEDIA.WEIXIN);
                    }
                    break;
                case R.id.tv_wxcircle:
                    cancel();
                    if (onDialogShareListener!=null){
                        onDialogShareListener.onShare(MEDIA.WXCIRCLE);
                    }
                    break;
                case R.id.tv_qzone:
                    cancel();
                    if (onDialogShareListener!=null){
                        onDialogShareListener.onShare(MEDIA.QZONE);
                    }
                    break;
                case R.id.tv_qq:
                    cancel();
                    if (onDialogShareListener!=null){
                        onDialogShareListener.onShare(MEDIA.QQ);
                    }
                    break;
                case R.id.tv_sina:
                    cancel();
                    if (onDialogShareListener!=null){
                        onDialogShareListener.onShare(MEDIA.SINA);
                    }
                    break;

                case R.id.btn_loc:
                    cancel();
                    if (onDialogShareListener!=null){
                        onDialogShareListener.onShare(MEDIA.LOC);
                    }
                    break;
                case R.id.btn_cancel:
                    cancel();
                    break;
                default:
                    break;
            }
        }


    }
