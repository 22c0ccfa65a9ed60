/*
 * Registers a new account from a mobile number, an SMS verification code and a password. The code
 * button validates the number, records it in phone and asks SMSSDK to send a code. SDK events are
 * forwarded from MyEventHandler to MyHandler, which starts the button's countdown or shows the
 * SDK's error detail. The register button checks that the number still equals the recorded one and
 * that the code and password are long enough, then register() calls UserModel with a
 * MyRegisterCallBack. On success it starts AppDataService and opens MainActivity; the SMS handler
 * is registered in onResume and removed in onPause.
 */
package com.obdelix.habits.fragments.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.RegexValidationUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.TimeButton;

import org.json.JSONObject;

//注册页面，处理用户注册相关操作
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RegisterFragment.class.getName();
    private View view;
    private UserModel userModel;
    private TimeButton btn_code;
    private EditText et_code;
    private EditText et_mobile;
    private EditText et_password;
    /**
     * Created in onActivityCreated; MyEventHandler posts to it, so it must exist before onResume
     * registers that handler.
     */
    private MyHandler handler;
    /**
     * The number captured when a code was last requested; the register check compares against it
     * so a code sent to one number is not submitted with another.
     */
    private String phone;
    private LinearLayout ll_actionbar;

    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once, so a rebuilt view keeps the typed number, code and password.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_register, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionBar();
        initView();
        // new Handler() binds to the looper of the calling thread, here the main thread, so
        // handleMessage can update views.
        handler = new MyHandler();
    }

    private void initActionBar() {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
        SystemUtils.initSatatusBarHeight(root);
    }

    private void initView() {
        btn_code = (TimeButton) view.findViewById(R.id.btn_code);

        btn_code.setOnSending(getString(R.string.on_sending));
        btn_code.setHasSended(getString(R.string.has_sended));
        btn_code.setToResend(getString(R.string.to_resend));
        btn_code.setTextDefault(getString(R.string.verification_code));
        btn_code.setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_code = (EditText) view.findViewById(R.id.et_code);
        et_password = (EditText) view.findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                hideKeyboard();
                // Back from the action bar pops to LoginFragment, which put this screen on the
                // back stack.
                getActivity().onBackPressed();
                break;
            case R.id.btn_code:
                phone = et_mobile.getText().toString();
                // phone is overwritten even when the number is rejected, so a later register check
                // compares against that rejected text.
                if (RegexValidationUtils.checkMobile(phone)) {
                    //向手机发送验证码
                    SMSSDK.getVerificationCode("86", phone);
                    // The countdown itself starts only in MyHandler, via btn_code.start(), once
                    // the SDK reports EVENT_GET_VERIFICATION_CODE as complete.
                    btn_code.onSending();
                } else {
                    SystemUtils.toastShort(getContext(), getString(R.string.phone_error));
                }
                break;
            case R.id.btn_register:
                if (!RegexValidationUtils.checkMobile(et_mobile.getText().toString())) {
                    SystemUtils.toastShort(getContext(), R.string.phone_error);
                    return;
                }
                //在发送验证码以后，可能更改了手机号码
                if (et_mobile.getText().toString().equals(phone)) {
                    String code = et_code.getText().toString();
                    // Example: the code "123" has length 3 and is rejected; a password needs at
                    // least 6, so "abc12" fails and "abc123" passes.
                    if (StringUtils.getLength(code) < 4) {
                        SystemUtils.toastShort(getContext(), getString(R.string.verification_code_error));
                        return;
                    }
                    String password = et_password.getText().toString();
                    if (StringUtils.getLength(password) < 6) {
                        SystemUtils.toastShort(getContext(), getString(R.string.password_short));
                        return;
                    }
                    // The loading dialog stays up until loaded() runs in
                    // MyRegisterCallBack.onFailure or MyHandler, or until success moves to
                    // MainActivity.
                    loading(false);
                    register();
                } else {
                    // Mismatch case: if no number was recorded (length zero), the
                    // verification_code_null message is shown; otherwise the number was edited
                    // after sending, e.g. a code was sent to number A and then the field was
                    // changed to B.
                    if (StringUtils.getLength(phone) <= 0) {
                        SystemUtils.toastShort(getContext(), getString(R.string.verification_code_null));
                    } else {
                        SystemUtils.toastShort(getContext(), getString(R.string.phone_error));
                    }
                }
                break;
        }
    }

    //注册
    private void register() {
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        String mobile = et_mobile.getText().toString();
        String password = et_password.getText().toString();
        String code = et_code.getText().toString();
        // The callback is put in before register() so this call's result finds a handler.
        userModel.putCallback(UserModel.RegisterCallBack.class, new MyRegisterCallBack());
        userModel.register(mobile, password, code);
    }

    //页面可见时注册短信事件处理，暂停时取消
    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler is registered on each resume; onPause removes every handler registered
        // with SMSSDK, so handlers do not pile up across resumes.
        SMSSDK.registerEventHandler(new MyEventHandler());
    }

    @Override
    public void onPause() {
        super.onPause();
        SMSSDK.unregisterAllEventHandler();
    }

    //注册回调处理
    private class MyRegisterCallBack implements UserModel.RegisterCallBack {

        @Override
        public void onSuccess() {
            //注册成功后跳转到主页面，开启后台获取数据 (not from a screen already gone, e.g. turned)
            if (isAdded()) {
                Intent intent = new Intent(getActivity(), AppDataService.class);
                intent.putExtra("type", AppDataService.Type.ALL);
                getActivity().startService(intent);
                toActivity(MainActivity.class, true);
            }
        }

        @Override
        public void onFailure(String message) {
            // Only a visible fragment closes the dialog and shows the server message.
            if (isVisible()) {
                loaded();
                SystemUtils.toastShort(getContext(), message);
            }
        }

    }

    //短信处理事件
    private class MyEventHandler extends EventHandler {

        @Override
        public void afterEvent(int event, int result, Object data) {
            // afterEvent may arrive off the main thread, so event, result and data are packed into
            // a Message and handled on handler's thread.
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    //短信处理fragment弹框事件处理
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // Any result other than RESULT_COMPLETE is treated as an error: data is expected to be
            // a Throwable whose message is JSON with a "detail" field.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == 3) {//提交验证码成功
                    loaded();
                    SystemUtils.toastShort(getContext(), "成功");
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                    btn_code.start();
                }
            } else {
                loaded();
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    // A failed cast, a null message or non-JSON text throws, and the exception is
                    // logged through SMSLog instead of being shown.
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");//错误描述

                    // optString returns an empty string when "detail" is absent, and then nothing
                    // is shown.
                    if (!TextUtils.isEmpty(des)) {
                        SystemUtils.toastShort(getContext(), des);
                    }
                } catch (Exception e) {
                    SMSLog.getInstance().w(e);
                }
            }
        }
    }

}
