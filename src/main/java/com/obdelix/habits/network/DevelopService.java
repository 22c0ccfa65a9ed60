/*
 * Retrofit declarations for fetching, defaulting and saving a habit's develop plans and its
 * reminder time. Each body is read as a Gson JsonObject, and map entries go into the query string.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Call;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface DevelopService {
    //获取培养方案
    @POST("user/habit/getDevelops")
    Call<JsonObject> getDevelops(@QueryMap Map<String,Object> map);
    //获取默认培养方案
    @POST("habit/defaultDevelops")
    Call<JsonObject> defaultDevelops();
    //设置培养方案
    @POST("user/habit/setDevelops")
    Call<JsonObject> setDevelops(@QueryMap Map<String,String> map);
    //设置提醒时间
    @POST("user/habit/setRemindTime")
    Call<JsonObject> setRemindTime(@QueryMap Map<String,String> map);
}
