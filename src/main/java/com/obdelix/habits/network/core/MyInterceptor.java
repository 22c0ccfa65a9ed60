package com.obdelix.habits.network.core;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.managers.sharedpreferences.UserSharedPreferences;
import com.obdelix.habits.utils.SystemUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 网络拦截器
 */
public class MyInterceptor implements Interceptor {
    private String TOKEN = "HABIT-TOKEN";
    private String VERSION = "CLIENT-VERSION";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Runs on every request, so a token saved after login is sent without rebuilding the
        // client.
        // okhttp 2.5 leaves these unescaped in a query (the JSON values), and java.net.URI, which
        // it uses to pick the route, refuses them: the call's thread dies and no callback comes.
        String url = chain.request().urlString();
        for (char c : "{}[]|\\^`".toCharArray()) {
            url = url.replace(String.valueOf(c), "%" + Integer.toHexString(c).toUpperCase());
        }
        Request request = chain.request().newBuilder().url(url).addHeader(TOKEN, getUserToken())
                .addHeader(VERSION, initVersion())
                .build();
        return chain.proceed(request);
    }


    /**
     * Joins "1", the push device id and the app version name with dashes, for example
     * "1-abc123-2.3.0".
     */
    private String initVersion() {
        //设备类型-设备推送唯一码-应用版本
        return "1" + "-" + AlibabaSDK.getService(CloudPushService.class).getDeviceId()
                + "-" + SystemUtils.getAppVersionName();
    }

    private String getUserToken() {
        UserSharedPreferences userSharedPreferences = UserSharedPreferences.newInstance(HabitApplication.getApplication());
        return userSharedPreferences.getHabitToken();
    }


}
