/*
 * Declares Retrofit calls that each POST the appid as a form field, with an app User-Agent header,
 * to a path given per call, and parse the reply into an ad or update model.
 */
package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ServerAPI {

    String BASE_URL = "http://www.webapp-service.example";

    /*获取广告图图片*/
    @POST
    @Headers("User-Agent:App android")
    @FormUrlEncoded
    Call<AdveMode> getAdvInfo(@Url String subUrl, @Field("appid") String appid);

    /*获取APP updateInfo*/
    @POST
    @Headers("User-Agent:App android")
    @FormUrlEncoded
    Call<UpdateMode> getUpdateInfo(@Url String subUrl, @Field("appid") String appid);

}
