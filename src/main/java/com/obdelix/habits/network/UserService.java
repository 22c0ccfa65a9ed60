/*
 * Retrofit declarations for account and profile calls: login, third-party token and login,
 * auto-join, invitations, registration, profile field updates, the image upload signature,
 * password reset, logout and feedback. Every method is a POST that returns Call<JsonObject>, with
 * its arguments in the URL query string. Single-field updates bind one @Query value, and Integer
 * or Boolean values are sent as text.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Call;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface UserService {
    // 用户自动登录API
    @POST("login")
    Call<JsonObject> login(@QueryMap Map<String, String> map);
    // 第三方登录系统，获取代办账号数据和密码数据
    @POST("thrid/autoToken")
    Call<JsonObject> autoToken(@QueryMap Map<String, String> map);
    // 已有帐号用第三方登录系统
    @POST("thrid/login")
    Call<JsonObject> thridLogin(@QueryMap Map<String, String> map);
    // 第三方自动登录接口
    @POST("friend/autoJoin")
    Call<JsonObject> autoJoin(@QueryMap Map<String, String> map);
    // 创建邀请函
    @POST("friend/createInvitation")
    Call<JsonObject> createInvitation(@QueryMap Map<String, String> map);
    // 修改头像
    @POST("user/avatar")
    Call<JsonObject> avatar(@Query("avatar") String avatarUrl);
    // 用户注册API
    @POST("register")
    Call<JsonObject> register(@QueryMap Map<String, String> map);
	// 一个用户自己的信息
    @POST("user/userInfo")
    Call<JsonObject> userInfo(@QueryMap Map<String, String> map);
    // 修改昵称API
    @POST("user/nickName")
    Call<JsonObject> nickName(@Query("textValue") String textValue);
    // 修改生日
    @POST("user/birthday")
    Call<JsonObject> birthday(@Query("birthday") String birthday);
    // 修改性别
    @POST("user/sex")
    Call<JsonObject> sex(@Query("sex") Integer sex);
    // 是否单身
    @POST("user/single")
    Call<JsonObject> single(@Query("single") Boolean single);
    // 地区
    @POST("user/region")
    Call<JsonObject> region(@Query("region") String region);
    // 座右铭
    @POST("user/motto")
    Call<JsonObject> motto(@Query("textValue") String textValue);
    // 图片上传签名
    @POST("/images/sign")
    Call<JsonObject> imageSign();
    // 重置密码
    @POST("password/reset")
    Call<JsonObject> passwordReset(@QueryMap Map<String, String> map);
    // 退出登录API
    @POST("logout")
    Call<JsonObject> logout();
    // 意见反馈
    @POST("issues/feedback")
    Call<JsonObject> feedback(@Query("textValue") String textValue);

}
