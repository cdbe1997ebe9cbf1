/*
 * Builds the app's single Retrofit service lazily through holder classes. Each nested holder's
 * static field is created on first access to that holder. So the OkHttp client with its 60-second
 * connect timeout, the Retrofit instance and the RestService proxy are each built once, in that
 * order, on the first getRestService call.
 */
package com.zenvotix.appcross.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 用来构建Rest（Retrofit）
 */
final class RestCreator
{
   /**
    * 创建OkHttp
    */
   private static final class OkHttpHolder
   {
      private static final int TIME_OUT = 60;

      private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder().connectTimeout(TIME_OUT, TimeUnit.SECONDS).build();
   }

   /**
    * 用来构建retrofit
    */
   private static final class RetrofitHolder
   {
      private static final String BASE_URL = "http://app.api.demo.example/";
      private static final Retrofit RETROFIT_CLIENT = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(getClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .build();
   }

   private static OkHttpClient getClient()
   {
      return OkHttpHolder.OK_HTTP_CLIENT;
   }

   private static Retrofit getRetrofit()
   {
      return RetrofitHolder.RETROFIT_CLIENT;
   }

   private static final class RestServiceHolder
   {
      private static final RestService REST_SERVICE = getRetrofit().create(RestService.class);
   }

   static RestService getRestService()
   {
      return RestServiceHolder.REST_SERVICE;

   }


}
