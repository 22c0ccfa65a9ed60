/*
 * Base Retrofit callback that turns each HTTP result into one of three abstract hooks: onSuccess
 * with the body's result element, onFailure with a message, or onError with the status code. A 2xx
 * body is read as an envelope whose apistatus decides success. Any other apistatus is parsed into
 * a FailureEntry and reported in the device language. For the timeout or exit error codes it also
 * ends the IM session, clears the stored user and closes the app's screens.
 */
package com.obdelix.habits.network.core;

import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.FailureEntry;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;
import com.obdelix.habits.utils.SystemUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 *
 * 网络回调
 */
public abstract class MyCallBack implements Callback<JsonObject> {

    protected abstract void onSuccess(JsonElement result);

    protected abstract void onFailure(String message);

    protected abstract void onError(int statusCode);


    @Override
    public void onResponse(Response<JsonObject> response, Retrofit retrofit) {
        int code = response.code();

        // Routing by status: 200–299 reads the body, 401–600 goes to onError, and everything else
        // (400 or 304, for example) is reported through onFailure with the generic network-failure
        // text.
        if (code >= 200 && code < 300) {
            JsonObject jsonObject = response.body();
            // Only apistatus 1 counts as success. The result member is passed on as it is; if it
            // is absent, Gson's get gives null.
            if (jsonObject.get("apistatus").getAsInt() == 1) {
                onSuccess(jsonObject.get("result"));
            } else {
                Gson gson = new Gson();
                // The whole envelope is mapped onto FailureEntry, so error, error_en and
                // error_code all come from the same response object.
                FailureEntry failureEntry = gson.fromJson(jsonObject, FailureEntry.class);
                //读取编码时，若系统中文则读取中文错误提示，若系统英文则读取英文错误
                if (SystemUtils.isChinese()) {
                    onFailure(failureEntry.getError());
                } else {
                    onFailure(failureEntry.getError_en());
                }
                //验证code 是否是超时或退出
                if (ErrorCode.LOAD_TIMEOUT.equals(failureEntry.getError_code()) ||
                        ErrorCode.LOAD_EXIT.equals(failureEntry.getError_code())) {
                    //退出登录状态
                    LoginSampleHelper.getInstance().logout(new IWxCallback() {

                        @Override
                        public void onSuccess(Object... result) {
                            // Runs when the IM logout ends, well or not (onError below): the
                            // token is dead either way.
                            UserModel userModel = new UserModel(HabitApplication.getApplication());
                            userModel.exit();
                            //登陆出错，返回到登陆页面
                            //若有Task在后台则结束所有
                            if (HabitApplication.isRunInBackground) {
                                HabitApplication.finishAllSingle();
                            } else {//否则跳转登录界面
                                HabitApplication.finishAllSingle();
                                Intent intent = new Intent(HabitApplication.getApplication(), LoginActivity.class);
                                // Needed because the login screen is started from the application
                                // context rather than from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                HabitApplication.getApplication().startActivity(intent);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onError(int code, String info) {
                            // Inside the anonymous callback this unqualified call resolves to its
                            // own onSuccess(Object...) with no arguments, not to the outer
                            // onSuccess(JsonElement), so both logout outcomes share one cleanup
                            // path.
                            onSuccess();
                        }
                    });

                }
            }
        } else if (code > 400 && code <= 600) {
            onError(code);
        } else {
            onFailure(HabitApplication.getApplication().getString(R.string.network_failure));
        }
    }


    @Override
    public void onFailure(Throwable t) {
        // Transport errors such as timeouts or refused connections reach the same
        // onFailure(String) hook, carrying the throwable's message, which can be null.
        onFailure(t.getMessage());
    }
}
