/*
 * Fetches the group's report count and then its report list, records the login as successful and
 * sends the caller on to its next step, with extra routing for the history fragment.
 * callSharedData reads the shared preferences and calls callApiRequestCountReport, which saves the
 * count and calls callApiRequestViewReport, ending in openActivity. Failures go either to the
 * MainHistoryFragmentStart singleton's snackbar methods or to databaseServerStatus and
 * internetStatus, whose retry action runs callSharedData again. For the fragment, openActivity
 * writes a progress record to Firebase Realtime Database instead of opening a screen.
 */
package com.ixbetia.kartudigital.method;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixbetia.kartudigital.Card01ViewActivity;
import com.ixbetia.kartudigital.LoginActivity;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.TransactionDetailActivity;
import com.ixbetia.kartudigital.TransactionStatusActivity;
import com.ixbetia.kartudigital.adapter.AdapterMainReportFragment;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.fragment.MainHistoryFragmentStart;
import com.ixbetia.kartudigital.model.ResultTransaksiMasuk;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestReportDataAdmin {

    /**
     * Cast to LoginActivity, Card01ViewActivity, TransactionDetailActivity or
     * TransactionStatusActivity according to namaAktivitas. On the MainHistoryFragmentStart path
     * it is never cast and serves only for preferences, the connection check and the app-name
     * string resource.
     */
    Context context;

    /**
     * Assigned only in callSharedData. callApiRequestCountReport is public but reads kodeGroup and
     * checkConnection, so it depends on callSharedData having run first.
     */
    SharedPreferences dataLogin, dataUser, dataActivity, dataTransaction;
    /**
     * namaAktivitas decides every branch below. An unmatched value means no dialog is shown or
     * hidden and openActivity does nothing.
     */
    String namaAktivitas, kodeGroup;

    //Declare ApiInterface
    ApiInterface apiInterface;

    //Declare Snackbar
    Snackbar snackbarOffline;

    //Declare List for Report
    AdapterMainReportFragment adapterReport;
    List<ResultTransaksiMasukItem> resultViewReportItem;

    //Declare Check Internet Connection
    CheckConnection checkConnection;

    //Declare variable
    int counterDataReport;

    public RequestReportDataAdmin(Context context) {
        this.context = context;
    }

    /**
     * Re-reads the preferences on every call, including each snackbar retry, so updated values for
     * kode_group or aktivitas_request_card take effect on the retry.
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
                    // Stored as counterDataReport in sharedTransaction before the list request, so
                    // it stays even if that request fails.
                    counterDataReport = response.body().getJumlahLaporan();
                    SharedPreferences.Editor editorData = dataTransaction.edit();
                    editorData.putInt("counterDataReport", counterDataReport);
                    editorData.apply();
                    callApiRequestViewReport(view);
                } else { //If Error
                    // For the history fragment, server errors are shown through the fragment's own
                    // snackbar instead of databaseServerStatus, so status_load_data is not set to
                    // "Process" on this path.
                    if (namaAktivitas.equals("MainHistoryFragmentStart")){
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                    } else {
                        databaseServerStatus(view);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                if (checkConnection.isInternetAvailable()) {
                    if (namaAktivitas.equals("MainHistoryFragmentStart")){
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                    } else {
                        databaseServerStatus(view);
                    }
                } else {
                    // LoginActivitySuccess gets a toast and a retry every 5000 ms while offline.
                    // The fragment gets showSnackbarOffline2, a different method from the
                    // server-error one, and any other screen goes to internetStatus.
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callApiRequestCountReport(view);
                            }
                        }, 5000);
                    } else if (namaAktivitas.equals("MainHistoryFragmentStart")){
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    private void callApiRequestViewReport(final View view){
        // A new list and adapter are built on each call, including timed retries; the adapter is
        // not attached to any view in this class.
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
                    // status_login "Success" is read by the snackbar actions to choose which
                    // dialog to show on retry; status_load_data is cleared to mark no failed load
                    // pending.
                    editorLogin.putString("status_login", "Success");
                    editorLogin.putString("status_load_data", "");
                    editorLogin.apply();
                    openActivity();
                } else { //If Error
                    if (namaAktivitas.equals("MainHistoryFragmentStart")){
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                    } else {
                        databaseServerStatus(view);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasuk> call, Throwable t) {
                // When the device is online but the list request fails, this takes the success
                // path anyway. For the history fragment, that means openActivity still writes the
                // Firebase progress record.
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
                    } else if (namaAktivitas.equals("MainHistoryFragmentStart")){
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Marks status_load_data "Process" and hides the calling screen's dialog before showing an
     * indefinite retry snackbar. MainHistoryFragmentStart is absent because that case is handled
     * before this method is called.
     */
    private void databaseServerStatus(final View view){
        //When Problem with Database Server
        SharedPreferences.Editor editorLogin = dataLogin.edit();
        editorLogin.putString("status_load_data", "Process");
        editorLogin.apply();

        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")){
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")){
            ((Card01ViewActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionDetailActivity")){
            ((TransactionDetailActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")){
            ((TransactionStatusActivity) context).hideDialog();
        }

        snackbarOffline = Snackbar.make(view, "Gagal tersambung ke server database, silakan coba lagi",
                Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no login recorded, only the login screen shows its dialog again; after
                // login, the card, detail and status screens do.
                if (dataLogin.getString("status_login", "") == ""){
                    if (namaAktivitas.equals("LoginActivityProcess")){
                        ((LoginActivity) context).showDialog();
                    }
                } else {
                    if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")){
                        ((Card01ViewActivity) context).showDialog();
                    } else if (namaAktivitas.equals("TransactionDetailActivity")){
                        ((TransactionDetailActivity) context).showDialog();
                    } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                        ((TransactionStatusActivity) context).showDialog();
                    }
                }
                // callSharedData only enqueues the request, so status_load_data is cleared
                // immediately, before any reply. Another failure sets it back to "Process".
                callSharedData(view);
                SharedPreferences.Editor editorLogin = dataLogin.edit();
                editorLogin.putString("status_load_data", "");
                editorLogin.apply();
            }});
        snackbarOffline.show();
    }

    private void internetStatus(final View view){
        SharedPreferences.Editor editorLogin = dataLogin.edit();
        editorLogin.putString("status_load_data", "Process");
        editorLogin.apply();

        // LoginActivitySuccess is not in this list because that state retries with a toast and
        // never reaches internetStatus.
        if (namaAktivitas.equals("LoginActivityProcess")){
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")){
            ((Card01ViewActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionDetailActivity")){
            ((TransactionDetailActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")){
            ((TransactionStatusActivity) context).hideDialog();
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
                    if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")){
                        ((Card01ViewActivity) context).showDialog();
                    } else if (namaAktivitas.equals("TransactionDetailActivity")){
                        ((TransactionDetailActivity) context).showDialog();
                    } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                        ((TransactionStatusActivity) context).showDialog();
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
     * Each activity state calls that activity's own openActivity. The history fragment instead
     * gets a database write, and an unmatched value does nothing.
     */
    private void openActivity(){
        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")){
            ((LoginActivity) context).openActivity();
        } else if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")){
            ((Card01ViewActivity) context).openActivity();
        } else if (namaAktivitas.equals("TransactionDetailActivity")){
            ((TransactionDetailActivity) context).openActivity();
        } else if (namaAktivitas.equals("TransactionStatusActivity")){
            ((TransactionStatusActivity) context).openActivity();
        } else if (namaAktivitas.equals("MainHistoryFragmentStart")){
            // The path is the app_name_firebase string, then Transaksi, then kode_group read again
            // from sharedUser, then KIKK, then Progress. setValue replaces whatever the Progress
            // node held with this two-key map.
            DatabaseReference transaksi = FirebaseDatabase.getInstance().getReference(context.getString(R.string.app_name_firebase)).child("Transaksi").child(dataUser.getString("kode_group", "")).child("KIKK").child("Progress");
            HashMap<String, Object> hashMap = new HashMap<>();
            // permintaanBayar comes from counterDataProcess in sharedTransaction and is 0 when
            // absent. This is a different key from the counterDataReport saved by the count
            // request.
            hashMap.put("permintaanBayar", dataTransaction.getInt("counterDataProcess", 0));
            hashMap.put("keterangan", "Update Berhenti");
            transaksi.setValue(hashMap);
        }
    }

}
