/*
 * Retrofit declarations for habits: search, recommendations, creation, catalogs, adding, info and
 * period edits, image, motto and countdown edits, check-in history, hot records, the home list,
 * check-in and deletion. Methods mix GET and POST, and in both cases @Query and @QueryMap values
 * become URL query parameters. The Object-valued maps (habitCreate, userHabitInfo, periodEdit)
 * accept non-string values, which Retrofit turns into text before sending. Each call returns
 * Call<JsonObject> and sends nothing until it runs.
 */
package com.obdelix.habits.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface HabitService {
    //搜索习惯
    @POST("habit/search")
    Call<JsonObject> search(@QueryMap Map<String,String> map);
    //习惯推荐
    @POST("habit/recommand")
    Call<JsonObject> recommand(@QueryMap Map<String,String> map);
    //创建习惯
    @POST("habit/create")
    Call<JsonObject> habitCreate(@QueryMap Map<String,Object> map);
    //获取创建习惯目录列表
    @POST("habit/catalog/list")
    Call<JsonObject> catalogList(@QueryMap Map<String,String> map);
    //获取目录下习惯
    @POST("habit/catalog/habits")
    Call<JsonObject> catalogHabits(@QueryMap Map<String,String> map);
    //添加习惯
    @POST("user/habit/add")
    Call<JsonObject> add(@QueryMap Map<String,String> map);
    //编辑个人习惯信息
    @POST("user/habit/userHabitInfo")
    Call<JsonObject> userHabitInfo(@QueryMap Map<String,Object> map);
    //获取习惯参与人的所有打卡记录
    @GET("user/group/habit/activity")
    Call<JsonObject> groupActivities(@QueryMap Map<String,String> map);
    //获取某个习惯最新的打卡记录
    @GET("user/activity/hot")
    Call<JsonObject> hot(@QueryMap Map<String,String> map);
    //获取习惯信息
    @GET("user/habit/info")
    Call<JsonObject> info(@Query("habitId") String habitId);
    //主页习惯列表
    @GET("user/habit/home")
    Call<JsonObject> home(@QueryMap Map<String,String> map);
    //编辑周期与习惯开启时间
    @POST("user/habit/period/edit")
    Call<JsonObject> periodEdit(@QueryMap Map<String,Object> map);
    //获取修改的习惯信息
    @POST("user/habit/editView")
    Call<JsonObject> getSetUp(@Query("habitId") String habitId);
    //编辑习惯图片
    @POST("user/habit/img/edit")
    Call<JsonObject> imageEdit(@Query("habitId") String habitId,@Query("img") String img);
    //编辑心中所想
    @POST("user/habit/motto/edit")
    Call<JsonObject> mottoEdit(@QueryMap Map<String,String> map);
    //几次宣言编辑
    @GET("user/habit/countdown/edit")
    Call<JsonObject> countdownEdit(@Query("habitId") String habitId,@Query("countdown") String countdown);
    //剩余完成次数
    @GET("user/activity/activities")
    Call<JsonObject> activities(@QueryMap Map<String,String> map);
    //执行习惯打卡API
    @POST("user/habit/achieve")
    Call<JsonObject> achieve(@QueryMap Map<String,String> map);
    //删除习惯
    @POST("user/habit/delete")
    Call<JsonObject> delete(@Query("habitId") String habitId);
}
