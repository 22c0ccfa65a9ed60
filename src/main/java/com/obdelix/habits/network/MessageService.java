/*
 * Retrofit declarations for the message tab. summary and count send no parameters, and the like,
 * comment and supervise lists send an Object-valued map as query parameters.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Call;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface MessageService {
    //消息Tab统计
    @POST("message/summary")
    Call<JsonObject> summary();
    //点赞
    @POST("message/getLikeList")
    Call<JsonObject> getLikeList(@QueryMap Map<String,Object> map);
    //评论消息
    @POST("message/getCommentList")
    Call<JsonObject> getCommentList(@QueryMap Map<String,Object> map);
    //提醒消息
    @POST("message/getSuperviseList")
    Call<JsonObject> getSuperviseList(@QueryMap Map<String,Object> map);
    //消息总数
    @POST("message/count")
    Call<JsonObject> count();
}
