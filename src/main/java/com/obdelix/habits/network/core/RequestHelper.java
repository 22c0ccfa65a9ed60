/*
 * Lazily builds one shared Retrofit instance for the REST host. It uses an OkHttp client with
 * fixed timeouts, the header interceptor and Gson conversion, and hands out service proxies built
 * from it.
 */
package com.obdelix.habits.network.core;

import com.obdelix.habits.common.Constant;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * 请求助手
 */
public class RequestHelper {
  

  private static Retrofit retrofit;

  /**
   * Synchronized so that concurrent first calls build only one client and one Retrofit instance.
   */
  public static synchronized Retrofit getRetrofit() {
    if (retrofit == null) {
      OkHttpClient httpClient = new OkHttpClient();
      httpClient.setConnectTimeout(10, TimeUnit.SECONDS);
      httpClient.setWriteTimeout(10, TimeUnit.SECONDS);
      httpClient.setReadTimeout(20, TimeUnit.SECONDS);
      httpClient.interceptors().add(new MyInterceptor());

      retrofit = new Retrofit.Builder()
              .baseUrl(Constant.REST_HOST)
              .client(httpClient)
              .addConverterFactory(GsonConverterFactory.create())
              .build();
    }
    return retrofit;
  }

  /**
   * Each call makes a new proxy, but every proxy shares the same client and interceptor.
   */
  public static <T> T create(Class<T> service) {
    return getRetrofit().create(service);
  }
}
