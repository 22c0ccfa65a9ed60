/*
 * Collects free-text feedback, shows a live character count that turns red above 200, and submits
 * the text through UserModel.feedback. Submitting hides the keyboard and shows a cancellable
 * loading dialog whose cancel calls cancelCall("feedback") on the same model. MyFeedbackCallBack,
 * registered on that model, closes the dialog. On success it toasts and finishes the screen; on
 * failure it toasts the message. The action bar's back area hides the keyboard and finishes.
 */
package com.obdelix.habits.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.utils.SystemUtils;

/**
 * 填写反馈的页面
 *
 */
public class FeedbackActivity extends BaseActivity  implements View.OnClickListener {
    private EditText ed_feedback;// 填写反馈的输入框
    private TextView feedback_chg;// 显示反馈的字符数
    private Button btn_enter;// 确定按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initActionBar();
        init();

    }

    private void initActionBar() {

        findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.feedback);
        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));

    }

    private void init() {
        ed_feedback = (EditText) findViewById(R.id.ed_feedback);
        feedback_chg = (TextView) findViewById(R.id.feedback_chg);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        // 显示字符数，超过200时变红
        ed_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts every character of the text. For example, 200 characters show "200" in
                // the normal color and 201 show "201" in red. The count is only shown: onClick
                // sends the text whatever its length.
                int length = ed_feedback.getText().toString().length();
                if (length <= 200) {
                    feedback_chg.setText(String.valueOf(length));
                    feedback_chg.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.black_light));
                } else {
                    feedback_chg.setText(String.valueOf(length));
                    feedback_chg.setTextColor(Color.RED);
                }

            }

        });
        btn_enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 提交反馈

            case R.id.btn_enter:

                hideKeyboard();
                // A new model is made for each tap. The cancel listener and the callback both use
                // this instance, so cancelling reaches the request it started.
                final UserModel model = new UserModel(this);
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        model.cancelCall("feedback");
                    }
                }, true);
                // The callback is put on the model before feedback() sends the request.
                model.putCallback(UserModel.FeedbackCallBack.class, new MyFeedbackCallBack());
                model.feedback(ed_feedback.getText().toString());

                break;
            case R.id.ll_left:
                hideKeyboard();
                finish();
                break;
            default:
                break;
        }
    }

    private class MyFeedbackCallBack implements UserModel.FeedbackCallBack {

        @Override
        public void onSuccess() {

            // Closes the loading dialog, toasts using the base context, then finishes back to the
            // caller.
            loaded();
            SystemUtils.toastShort(getBaseContext(),getString(R.string.feedback_suc));
            finish();
        }

        @Override
        public void onFailure(String msg) {
            // On failure the screen stays open with the text kept, so the user can submit again.
            loaded();
            SystemUtils.toastShort(getBaseContext(),msg);
        }
    }
}
