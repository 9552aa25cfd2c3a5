/*
 * Builds one Retrofit client for the whole app as soon as the application starts, so callers read
 * serverAPI from the application object, as ServerAPITest does, instead of building their own.
 */
package com.telvolio.webapp;

import android.app.Application;

import com.telvolio.webapp.api.ServerAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {

    public ServerAPI serverAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        serverAPI = new Retrofit.Builder()
                .baseUrl(ServerAPI.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerAPI.class);
    }
}
