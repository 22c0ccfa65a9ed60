/*
 * Retrofit declarations for activity posts: likes, like and comment lists, comment add and delete,
 * posting, and loading one post. Each method returns a Call<JsonObject> that sends nothing until
 * it is executed or enqueued. Both @Query and @QueryMap values become URL query parameters even on
 * these POST requests, so no form body is sent. deleteComment needs both activityId and commentId.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Call;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface DynamicService {
    //添加点赞
    @POST("user/activity/approval")
    Call<JsonObject> approval(@QueryMap Map<String,String> map);
    //获取赞列表
    @POST("user/activity/getApprovalList")
    Call<JsonObject> getApprovalList(@Query("activityId") String activityId);
    //获取评论列表
    @POST("user/activity/getCommentList")
    Call<JsonObject> getCommentList(@Query("activityId") String activityId);
    //删除评论
    @POST("user/activity/deleteComment")
    Call<JsonObject> deleteComment(@Query("activityId") String activityId,@Query("commentId") String commentId);
    //添加评论
    @POST("user/activity/addComment")
    Call<JsonObject> addComment(@QueryMap Map<String,String> map);
    //添加动态
    @POST("user/activity/add")
    Call<JsonObject> addDynamic(@QueryMap Map<String,String> map);
    //获取单条动态信息
    @POST("user/activity/one")
    Call<JsonObject> one(@Query("activityId") String activityId);
}
