package com.ixbetia.kartudigital.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixbetia.kartudigital.LoginActivity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static String address;
    private static ApiInterface apiInterface;

    /**
     * The client on the server address that LoginActivity saved in sharedServer. The address is
     * read on every call, so a new one (or a logout that clears it) takes effect at once; the
     * client is built again only when it changes. Callbacks run on the main thread, where the
     * screens handle them.
     */
    public static synchronized ApiInterface getApiInterface() {
        String current = LoginActivity.contextOfApplication
                .getSharedPreferences("sharedServer", Context.MODE_PRIVATE)
                .getString("address_server", "");
        if (apiInterface == null || !current.equals(address)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(current)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
            address = current;
        }
        return apiInterface;
    }
}
