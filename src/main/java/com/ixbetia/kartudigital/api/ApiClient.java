package com.ixbetia.kartudigital.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixbetia.kartudigital.LoginActivity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Builds the client on the server address that LoginActivity saved in sharedServer, read on
     * every call so a new address (or a logout that clears it) takes effect at once. Callbacks run
     * on the main thread, where the screens handle them.
     */
    public static ApiInterface getApiInterface() {
        String address = LoginActivity.contextOfApplication
                .getSharedPreferences("sharedServer", Context.MODE_PRIVATE)
                .getString("address_server", "");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(address)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(ApiInterface.class);
    }
}
