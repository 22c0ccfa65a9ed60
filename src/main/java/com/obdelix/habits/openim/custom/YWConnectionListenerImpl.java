/*
 * Reacts to loss of the IM connection. Only disconnect code -3 leads to action, and only while the
 * app user is still logged in. A logout callback is registered on a fresh UserModel before logOut
 * runs. On success all activities are finished, and the login screen is opened only if the app is
 * in the foreground; on failure the message is shown as a short toast.
 */
package com.obdelix.habits.openim.custom;

import android.content.Intent;

import com.alibaba.mobileim.login.IYWConnectionListener;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.utils.SystemUtils;

public class YWConnectionListenerImpl implements IYWConnectionListener {
    @Override
    public void onDisconnect(int errorCode, String str) {
        if(errorCode== -3){
            final UserModel um=new UserModel(HabitApplication.getApplication());
            if(um.isLogin()){
                // The callback is registered before logOut is called, so it is already in place
                // when the logout result is delivered.
                um.putCallback(UserModel.LogOutCallBack.class, new UserModel.LogOutCallBack() {
                    @Override
                    public void onSuccess() {
                        // In the background, the activities are closed without starting the login
                        // screen.
                        if(HabitApplication.isRunInBackground){
                            HabitApplication.finishAllSingle();
                        } else{
                            // 关闭所有Activity ，跳转到登录界面
                            HabitApplication.finishAllSingle();
                            Intent intent=new Intent(HabitApplication.getApplication(),LoginActivity.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HabitApplication.getApplication().startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SystemUtils.toastShort(HabitApplication.getApplication(),msg);
                    }
                });
                um.logOut();
            }
        }
    }

    @Override
    public void onReConnecting() {

    }

    @Override
    public void onReConnected() {

    }
}
