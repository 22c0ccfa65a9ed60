/*
 * One Retrofit GET that fetches version information as a JsonObject.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import retrofit.Call;
import retrofit.http.GET;

public interface SystemService {
    // 获取版本信息
    @GET("about/version")
    Call<JsonObject> version();

}
