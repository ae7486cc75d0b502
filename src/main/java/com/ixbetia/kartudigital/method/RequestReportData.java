/*
 * Loads a report count and then the report list for the user's group from the server, marks the
 * login as done and tells the calling screen to open its next screen. callSharedData reads the
 * shared preferences and starts the chain. callApiRequestCountReport stores the count and calls
 * callApiRequestViewReport, which ends in openActivity. Server errors go to databaseServerStatus
 * and offline failures to internetStatus; each shows a retry snackbar whose action restarts the
 * chain from callSharedData. The value stored under aktivitas_request_card picks which activity
 * class the Context is cast to, so the Context must be an instance of that activity.
 */
package com.ixbetia.kartudigital.method;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ixbetia.kartudigital.Card01ViewActivity;
import com.ixbetia.kartudigital.LoginActivity;
import com.ixbetia.kartudigital.PaymentMethodActivity;
import com.ixbetia.kartudigital.TransactionStatusActivity;
import com.ixbetia.kartudigital.ViewQRActivity;
import com.ixbetia.kartudigital.adapter.AdapterMainReportFragment;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.model.ResultTransaksiMasuk;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestReportData {

    /**
     * Cast to LoginActivity, PaymentMethodActivity, ViewQRActivity, TransactionStatusActivity or
     * Card01ViewActivity according to namaAktivitas, so a Context of any other type makes those
     * casts throw ClassCastException.
     */
    Context context;

    /**
     * Assigned only in callSharedData. callApiRequestCountReport is public but reads kodeGroup and
     * checkConnection, so callSharedData must run first or the request and its callbacks meet null
     * fields.
     */
    SharedPreferences dataLogin, dataUser, dataActivity, dataTransaction;
    /**
     * namaAktivitas names the screen that started the load and selects every dialog, retry and
     * navigation branch. An empty or unmatched value skips those branches, leaving only the
     * preference writes and the snackbar.
     */
    String namaAktivitas, kodeGroup;

    //Declare ApiInterface
    ApiInterface apiInterface;

    //Declare Snackbar
    Snackbar snackbarOffline;

    //Declare List for Report
    AdapterMainReportFragment adapterReport;
    /**
     * Replaced by the server's list on success and handed to an adapter that is created here but
     * not attached to any view in this class.
     */
    List<ResultTransaksiMasukItem> resultViewReportItem;

    //Declare Check Internet Connection
    CheckConnection checkConnection;

    //Declare variable
    int counterDataReport;

    public RequestReportData(Context context) {
        this.context = context;
    }

    /**
     * The preferences are read again on every call, including each snackbar retry, so a screen
     * that changes aktivitas_request_card or kode_group before retrying gets the new values.
     */
    public void callSharedData(final View view){
        dataLogin = context.getSharedPreferences("sharedLogin", Context.MODE_PRIVATE);
        dataUser = context.getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = context.getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = context.getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);

        kodeGroup = dataUser.getString("kode_group", "");

        namaAktivitas = dataActivity.getString("aktivitas_request_card", "");

        checkConnection = new CheckConnection(context);

        callApiRequestCountReport(view);
    }

    public void callApiRequestCountReport(final View view){
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getJumlahLaporan(kodeGroup, "KIKK", 0).enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful()) {
                    // The count is saved to sharedTransaction as counterDataReport before the list
                    // is requested, so it stays stored even if the list request later fails.
                    counterDataReport = response.body().getJumlahLaporan();
                    SharedPreferences.Editor editorData = dataTransaction.edit();
                    editorData.putInt("counterDataReport", counterDataReport);
                    editorData.apply();
                    callApiRequestViewReport(view);
                } else { //If Error
                    // A non-2xx HTTP reply is treated as a server problem, not a connection
                    // problem.
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                if (checkConnection.isInternetAvailable()) {
                    databaseServerStatus(view);
                } else {
                    // On the LoginActivitySuccess path the user gets only a toast, and the count
                    // request repeats every 5000 ms for as long as the device stays offline. Only
                    // other screens reach internetStatus and its snackbar.
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callApiRequestCountReport(view);
                            }
                        }, 5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    private void callApiRequestViewReport(final View view){
        // A new list and adapter are built on every call, including each timed retry, so earlier
        // results are dropped.
        resultViewReportItem = new ArrayList<>();
        adapterReport = new AdapterMainReportFragment(context.getApplicationContext(), resultViewReportItem);
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getDataLaporan(kodeGroup, "KIKK", 0).enqueue(new Callback<ResultTransaksiMasuk>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasuk> call, Response<ResultTransaksiMasuk> response) {
                if (response.isSuccessful()) {
                    resultViewReportItem = response.body().getResultLaporan();
                    adapterReport.setConsolidatedList(resultViewReportItem);
                    //Mark login as success and open the next screen
                    SharedPreferences.Editor editorLogin = dataLogin.edit();
                    // status_login "Success" is what the snackbar actions later check to choose
                    // between the login screen and the other screens. Clearing status_load_data
                    // marks that no failed load is pending.
                    editorLogin.putString("status_login", "Success");
                    editorLogin.putString("status_load_data", "");
                    editorLogin.apply();
                    openActivity();
                } else { //If Error
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasuk> call, Throwable t) {
                // When the device is online but the list request still fails, this takes the same
                // path as a successful reply. Login is marked done and the next screen opens, with
                // no list loaded.
                if (checkConnection.isInternetAvailable()) {
                    //Mark login as success and open the next screen
                    SharedPreferences.Editor editorLogin = dataLogin.edit();
                    editorLogin.putString("status_login", "Success");
                    editorLogin.putString("status_load_data", "");
                    editorLogin.apply();
                    openActivity();
                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callApiRequestViewReport(view);
                            }
                        }, 5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Sets status_load_data to "Process" while the error snackbar is up and hides the calling
     * screen's progress dialog. The indefinite snackbar stays until the user taps "Coba Lagi".
     */
    private void databaseServerStatus(final View view){
        //When Problem with Database Server
        SharedPreferences.Editor editorLogin = dataLogin.edit();
        editorLogin.putString("status_load_data", "Process");
        editorLogin.apply();

        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")){
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")){
            ((PaymentMethodActivity) context).hideDialog();
        } else if (namaAktivitas.equals("ViewQRActivity")){
            ((ViewQRActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")){
            ((TransactionStatusActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity")){
            ((Card01ViewActivity) context).hideDialog();
        }

        snackbarOffline = Snackbar.make(view, "Gagal tersambung ke server database, silakan coba lagi",
                Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no login recorded, only the login screen shows its dialog again; after
                // login, the other screens do.
                if (dataLogin.getString("status_login", "") == ""){
                    if (namaAktivitas.equals("LoginActivityProcess")){
                        ((LoginActivity) context).showDialog();
                    }
                } else {
                    if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")){
                        ((PaymentMethodActivity) context).showDialog();
                    } else if (namaAktivitas.equals("ViewQRActivity")){
                        ((ViewQRActivity) context).showDialog();
                    } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                        ((TransactionStatusActivity) context).showDialog();
                    }  else if (namaAktivitas.equals("Card01ViewActivity")){
                        ((Card01ViewActivity) context).showDialog();
                    }
                }
                // callSharedData only enqueues the request, so status_load_data is cleared right
                // after it, before any reply arrives. A second failure sets it back to "Process".
                callSharedData(view);
                SharedPreferences.Editor editorLogin = dataLogin.edit();
                editorLogin.putString("status_load_data", "");
                editorLogin.apply();
            }});
        snackbarOffline.show();
    }

    /**
     * Works like databaseServerStatus but for a missing connection. LoginActivitySuccess is absent
     * from the hide list because that state retries with a toast and does not reach this method.
     */
    private void internetStatus(final View view){
        SharedPreferences.Editor editorLogin = dataLogin.edit();
        editorLogin.putString("status_load_data", "Process");
        editorLogin.apply();

        if (namaAktivitas.equals("LoginActivityProcess")){
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")){
            ((PaymentMethodActivity) context).hideDialog();
        } else if (namaAktivitas.equals("ViewQRActivity")){
            ((ViewQRActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")){
            ((TransactionStatusActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity")){
            ((Card01ViewActivity) context).hideDialog();
        }

        snackbarOffline = Snackbar.make(view, "Gagal tersambung ke internet, silakan coba lagi",
                Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataLogin.getString("status_login", "") == ""){
                    if (namaAktivitas.equals("LoginActivityProcess")){
                        ((LoginActivity) context).showDialog();
                    }
                } else {
                    if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")){
                        ((PaymentMethodActivity) context).showDialog();
                    } else if (namaAktivitas.equals("ViewQRActivity")){
                        ((ViewQRActivity) context).showDialog();
                    } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                        ((TransactionStatusActivity) context).showDialog();
                    }  else if (namaAktivitas.equals("Card01ViewActivity")){
                        ((Card01ViewActivity) context).showDialog();
                    }
                }
                callSharedData(view);
                SharedPreferences.Editor editorLogin = dataLogin.edit();
                editorLogin.putString("status_load_data", "");
                editorLogin.apply();
            }});
        snackbarOffline.show();
    }

    /**
     * Hands off to the matching screen's own openActivity. An unmatched namaAktivitas leaves the
     * user on the current screen with login already marked successful.
     */
    private void openActivity(){
        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")){
            ((LoginActivity) context).openActivity();
        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")){
            ((PaymentMethodActivity) context).openActivity();
        } else if (namaAktivitas.equals("ViewQRActivity")){
            ((ViewQRActivity) context).openActivity();
        } else if (namaAktivitas.equals("TransactionStatusActivity")){
            ((TransactionStatusActivity) context).openActivity();
        } else if (namaAktivitas.equals("Card01ViewActivity")){
            ((Card01ViewActivity) context).openActivity();
        }
    }

}
