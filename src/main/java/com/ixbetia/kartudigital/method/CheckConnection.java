package com.ixbetia.kartudigital.method;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {
    Context context;

    /**
     * Only keeps the context: the screens create this in field initialisers, before they have a
     * base context, so the network is asked when isInternetAvailable is called.
     */
    public CheckConnection(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no active network or the active one is not connected. A
     * connected network still need not reach the internet.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
