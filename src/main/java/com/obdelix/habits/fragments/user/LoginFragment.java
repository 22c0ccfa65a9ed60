/*
 * Handles sign-in in two ways: password login through UserModel, and OAuth login through the Umeng
 * share SDK. It also opens the register and reset screens. The password path shows a cancelable
 * loading dialog, then login() hands the typed name and password to a lazily created UserModel
 * along with a MyLoginCallBack. The OAuth path starts doOauthVerify, and the SDK's screen result
 * is forwarded from onActivityResult. A local broadcast carrying the token is then turned into a
 * token login by LoginBroadcastReceiver. On success, either path starts AppDataService and opens
 * MainActivity; the receiver is registered once in onActivityCreated and removed in onDestroy.
 */
package com.obdelix.habits.fragments.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.social.MyUMAuthListener;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.CustomLoadingDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

//登录页面，处理用户登录相关操作，包括：登录，跳转到注册，忘记密码。
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = LoginFragment.class.getName();
    /**
     * Inflated once and kept for the fragment's life, so typed text survives when this screen
     * comes back from the register or reset screen on the back stack.
     */
    private View view;
    private EditText et_name;
    private EditText et_password;
    private UserModel userModel;
    /**
     * Null until the first onActivityCreated; being non-null is what stops a second registration
     * when the view is rebuilt after a back-stack pop.
     */
    private LoginBroadcastReceiver loginBroadcastReceiver;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs again after a back-stack pop; reusing the cached view keeps its
        // listeners and field contents instead of inflating a blank layout.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        //注册接收第三方广播 (once; the view comes back after register / reset)
        if (loginBroadcastReceiver == null) {
            loginBroadcastReceiver = new LoginBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MyUMAuthListener.AUTH_BROADCASTRECEIVER);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginBroadcastReceiver, intentFilter);
        }
    }

    private void initView() {
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.tv_register).setOnClickListener(this);
        view.findViewById(R.id.tv_forgot).setOnClickListener(this);
        //第三方登录
        view.findViewById(R.id.iv_qq_login).setOnClickListener(this);
        view.findViewById(R.id.iv_sina_login).setOnClickListener(this);
        view.findViewById(R.id.iv_weixin_login).setOnClickListener(this);
        //用户名密码
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_password = (EditText) view.findViewById(R.id.et_password);
        // Any editor action on the password field starts the same flow as the login button;
        // returning false leaves the event unconsumed, so the field's default handling for that
        // action still runs.
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // userModel can still be null when loading() is called on the first attempt, but
                // login() assigns it in the same main-thread pass, before any cancel can be
                // delivered to this listener.
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userModel.cancelCall("login");
                        dialog.dismiss();
                    }
                }, true);
                login();
                return false;
            }
        });
        // Touches on the background close the soft keyboard; returning false lets the touch
        // continue to other handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    //设置触摸代理
    private void setTouchDelegate(ViewGroup parent, View view) {
        parent.setTouchDelegate(new TouchDelegate(new Rect(0, 0, 0, 0), view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Cancelling the dialog cancels the UserModel call tagged "login" and dismisses
                // the dialog, matching the editor-action path.
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userModel.cancelCall("login");
                        dialog.dismiss();
                    }
                }, true);
                login();
                break;
            case R.id.tv_register:
                // replace plus addToBackStack means back navigation pops to this fragment, which
                // then reuses its cached view.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(android.R.id.content, RegisterFragment.newInstance(), RegisterFragment.TAG)
                        .addToBackStack(RegisterFragment.TAG)
                        .commit();
                break;
            case R.id.tv_forgot:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(android.R.id.content, ResetPasswordFragment.newInstance(), ResetPasswordFragment.TAG)
                        .addToBackStack(ResetPasswordFragment.TAG)
                        .commit();
                break;
            // Each OAuth button only starts verification; the login request itself is made later,
            // in LoginBroadcastReceiver.
            case R.id.iv_qq_login:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_sina_login:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_weixin_login:
                login(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    //账号密码登录
    private void login() {
        // Created on first use and shared with LoginBroadcastReceiver and the cancel listeners, so
        // cancelCall reaches the same instance that started the request.
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        // The callback is put in before login() so the result of this call finds a handler.
        userModel.putCallback(UserModel.LoginCallBack.class, new MyLoginCallBack());
        userModel.login(et_name.getText().toString(), et_password.getText().toString());
    }

    //第三方登录
    private void login(SHARE_MEDIA platform) {
        UMShareAPI mShareAPI = UMShareAPI.get(getActivity());
        // Config.dialog is set before doOauthVerify so the SDK holds a CustomLoadingDialog for
        // this verification.
        Config.dialog = new CustomLoadingDialog.Builder(getContext()).create();
        mShareAPI.doOauthVerify(getActivity(), platform, MyUMAuthListener.newInstance());
    }

    @Override
    public void onDestroy() {
        //取消注册广播接收
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginBroadcastReceiver);
        super.onDestroy();
    }

    //第三方登录回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives the result of the platform's authorization screen,
        // which comes back through the activity.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    //账号密码登录回调处理
    private class MyLoginCallBack implements UserModel.LoginCallBack {

        @Override
        public void onSuccess() {
            //启动数据服务 (not from a screen already gone, e.g. turned)
            if (isAdded()) {
                Intent intent = new Intent(getActivity(), AppDataService.class);
                // The service reads its request kind from the "type" extra; ALL is passed here,
                // and the service starts before MainActivity opens.
                intent.putExtra("type", AppDataService.Type.ALL);
                getActivity().startService(intent);
                toActivity(MainActivity.class, true);
            }
        }

        @Override
        public void onFailure(String message) {
            // Only a visible fragment closes the loading dialog and shows the message; otherwise
            // the failure is dropped.
            if (isVisible()) {
                loaded();
                SystemUtils.toastShort(getContext(), message);
            }
        }
    }

    //第三方登录广播接收器
    private class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras "accessToken", "openid" and "platform" must match what the broadcast
            // sender puts in, and "platform" must hold a SHARE_MEDIA value.
            String token = intent.getStringExtra("accessToken");
            String openId = intent.getStringExtra("openid");
            SHARE_MEDIA platform = (SHARE_MEDIA) intent.getSerializableExtra("platform");
            String form = null;
            // Maps the platform to the form string passed to UserModel: QQ gives "qq", SINA gives
            // "weibo", WEIXIN gives "weixin"; any other platform leaves form null, and it is
            // passed as null.
            if (platform.equals(SHARE_MEDIA.QQ)) {
                form = "qq";
            } else if (platform.equals(SHARE_MEDIA.SINA)) {
                form = "weibo";
            } else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                form = "weixin";
            }

            if (userModel == null) {
                userModel = new UserModel(getActivity());
            }

            userModel.putCallback(UserModel.LoginCallBack.class, new MyLoginCallBack());
            // The dialog is shown here rather than on the button click, so it covers only the
            // token login after OAuth has returned.
            loading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    userModel.cancelCall("login");
                }
            }, true);
            // The token login uses the same MyLoginCallBack as password login, so its success and
            // failure take the same path.
            userModel.login(token, openId, form);
        }
    }


}
