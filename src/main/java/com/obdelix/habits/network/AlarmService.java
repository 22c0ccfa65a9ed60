/*
 * Retrofit declarations for habit alarms: getAlarms sends its map as query parameters on a POST,
 * and alarmsEdit sends habitId, alarms and remindTime as query parameters on a GET.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface AlarmService {
    //提醒设置
    @POST("user/habit/getAlarms")
    Call<JsonObject> getAlarms(@QueryMap Map<String,String> map);
    //提醒设置编辑
    @GET("user/habit/alarms/edit")
    Call<JsonObject> alarmsEdit(@Query("habitId") String habitId
            ,@Query("alarms") String alarms,@Query("remindTime") String remindTime);
}
