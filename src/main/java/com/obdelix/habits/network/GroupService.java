/*
 * Retrofit declarations for groups: members, properties and their updates, leaderboard, group
 * habits, supervision, joining, creating, deleting, listing, categories, recommendations and name
 * search. Every method is a POST that returns Call<JsonObject>. Arguments travel as URL query
 * parameters, either a single groupId or a map whose keys the caller supplies and Retrofit copies
 * as given. catalogList and recommendList send no parameters.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Call;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface GroupService {
    //获取群成员
    @POST("group/members")
    Call<JsonObject> members(@Query("groupId") String groupId);
    //获取群信息
    @POST("group/property")
    Call<JsonObject> property(@Query("groupId") String groupId);
    //群名称更新
    @POST("group/name/update")
    Call<JsonObject> nameUpdate(@QueryMap Map<String,String> map);
    //群简介更新
    @POST("group/introduction/update")
    Call<JsonObject> introductionUpdate(@QueryMap Map<String,String> map);
    //群头像更新
    @POST("group/avatar/update")
    Call<JsonObject> avatarUpdate(@QueryMap Map<String,String> map);
    //获取群成员排行
    @POST("group/leaderboard")
    Call<JsonObject> leaderboard(@QueryMap Map<String,String> map);
    //公用群习惯列表
    @POST("group/habits")
    Call<JsonObject> habits(@Query("groupId") String groupId);
    //个人群习惯列表
    @POST("user/group/habits")
    Call<JsonObject> myHabits(@Query("groupId") String groupId);
    //群监督设置
    @POST("group/superivse")
    Call<JsonObject> superivse(@QueryMap Map<String,String> map);
    //添加习惯入群
    @POST("user/group/habit/participants")
    Call<JsonObject> participants(@QueryMap Map<String,String> map);
    //添加默认习惯入个人组
    @POST("group/habit/add")
    Call<JsonObject> habitAdd(@QueryMap Map<String,String> map);
    //删除群
    @POST("user/group/delete")
    Call<JsonObject> delete(@QueryMap Map<String,String> map);
    //创建群
    @POST("group/create")
    Call<JsonObject> create(@QueryMap Map<String,String> map);
    //修改群内昵称
    @POST("user/group/nickname")
    Call<JsonObject> groupNickname(@QueryMap Map<String,String> map);
    //获取个人群列表
    @POST("user/group/list")
    Call<JsonObject> list(@QueryMap Map<String,String> map);
    //添加群
    @POST("user/group/add")
    Call<JsonObject> add(@QueryMap Map<String,String> map);
    //群分类
    @POST("group/catalogList")
    Call<JsonObject> catalogList();
    //推荐群
    @POST("group/recommendList")
    Call<JsonObject> recommendList();
    //根据群名称搜索群
    @POST("group/search/by/name")
    Call<JsonObject> searchByName(@QueryMap Map<String,String> map);
}
