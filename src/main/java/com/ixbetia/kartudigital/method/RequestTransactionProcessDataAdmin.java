/*
 * Loads an admin's group transaction data as a chain of Retrofit calls: first the process and
 * finished counts, then the process list, the success list, and finally a report request through
 * RequestReportDataAdmin. callSharedData must run before anything else, because it loads
 * kodeGroup, namaAktivitas and checkConnection, which every callback reads. On each failure, the
 * activity name stored in shared preferences decides the reaction: a snackbar on the history
 * fragment, a toast with a 5-second retry after login, or an indefinite snackbar whose retry
 * action restarts the whole chain. While that snackbar is up, the status_load_data flag in
 * sharedLogin is set to "Process".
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
import com.ixbetia.kartudigital.TransactionDetailActivity;
import com.ixbetia.kartudigital.TransactionStatusActivity;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragmentTransactionProcess;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragmentTransactionSuccess;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.fragment.MainHistoryFragmentStart;
import com.ixbetia.kartudigital.model.ResultTransaksiMasuk;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each step of the chain starts the next one from its success callback, so at most one request
 * from this object is in flight at a time, apart from delayed retries.
 */
public class RequestTransactionProcessDataAdmin {

    ApiInterface apiInterface;
    /**
     * Both lists start empty for each request and are replaced by the server's list once it
     * arrives.
     */
    List<ResultTransaksiMasukItem> resultViewTransactionProcessItem, resultViewTransactionSuccessItem;
    AdapterMainHistoryFragmentTransactionProcess adapterTransactionProcess;
    AdapterMainHistoryFragmentTransactionSuccess adapterTransactionSuccess;
    /**
     * Four preference files: login state, user data, current activity name, and stored transaction
     * counts.
     */
    SharedPreferences dataLogin, dataUser, dataActivity, dataTransaction;
    CheckConnection checkConnection;
    Context context;

    /**
     * Both default to "" when the key is absent; with an empty activity name no named branch
     * matches, so errors fall through to databaseServerStatus or internetStatus.
     */
    String kodeGroup, namaAktivitas;
    int counterDataProcess;
    int counterDataFinish;
    Snackbar snackbarOffline;

    /**
     * The context is cast to LoginActivity, Card01ViewActivity, TransactionDetailActivity or
     * TransactionStatusActivity in the error handlers, so it must be the activity named in
     * namaAktivitas.
     */
    public RequestTransactionProcessDataAdmin(Context context) {
        this.context = context;
    }

    /**
     * Entry point and restart point: the retry actions of both snackbars call it again, so the
     * preferences are re-read on every attempt.
     */
    public void callSharedData(View view) {
        dataLogin = context.getSharedPreferences("sharedLogin", Context.MODE_PRIVATE);
        dataUser = context.getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = context.getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = context.getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);

        kodeGroup = dataUser.getString("kode_group", "");
        namaAktivitas = dataActivity.getString("aktivitas_request_card", "");
        // Only the onFailure handlers use this, to tell a lost network apart from a server that
        // cannot be reached.
        checkConnection = new CheckConnection(context);

        // Dibutuhkan kode group, nota, aktivitas, status bayar, tanggal mulai, tanggal selesai dan operator / user
        callApiRequestCountTransaction(view);

    }

    public void callApiRequestCountTransaction(View view) {
        // Call API for get jumlah transaksi
        apiInterface = ApiClient.getApiInterface();
        // Besides the group code, the count request carries fixed type, status and payment
        // filters, with empty start and end dates.
        apiInterface.getJumlahTransaksiGroup(kodeGroup, "KIKK", "Proses", "Lunas", "Transfer", "", "").enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful()) {
                    // This assumes a successful response always has a body; a null body would
                    // throw here.
                    counterDataProcess = response.body().getJumlahTransaksiProses();
                    counterDataFinish = response.body().getJumlahTransaksiSelesai();
                    // Jumlah transaksi proses dan selesai
                    SharedPreferences.Editor editorData = dataTransaction.edit();
                    editorData.putInt("counterDataProcess", counterDataProcess);
                    editorData.putInt("counterDataFinish", counterDataFinish);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so later readers see the new counts immediately.
                    editorData.apply();

                    // Picks the next step from the counts. With process 2, the chain loads the
                    // process list, then the success list, then the report. With process 0 and
                    // finish 3, it skips to the success list. With both 0, it goes straight to the
                    // report. A negative finish count with process 0 starts nothing.
                    if (counterDataProcess == 0) {
                        if (counterDataFinish == 0) {
                            // Call Report Data
                            RequestReportDataAdmin requestReportDataAdmin = new RequestReportDataAdmin(context);
                            requestReportDataAdmin.callSharedData(view);
                        } else if (counterDataFinish > 0) {
                            // Call Transaction Success Data
                            callApiRequestViewTransactionSuccess(view);
                        }
                    } else {
                        // Call Transaction Process Data
                        callApiRequestViewTransactionProcess(view);
                    }

                } else {
                    // An HTTP error response: the history fragment gets its own snackbar, and
                    // every other screen gets the database-server snackbar.
                    if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                    } else {
                        // Database Server Status
                        databaseServerStatus(view);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                // The call failed but the device is online, so the failure is treated as a server
                // problem, just like an HTTP error.
                if (checkConnection.isInternetAvailable()) {
                    if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                    } else {
                        // Database Server Status
                        databaseServerStatus(view);
                    }
                } else {
                    // Right after login, an offline failure retries this same request every 5
                    // seconds, with a toast each time, for as long as the device stays offline.
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(() -> {
                            callApiRequestCountTransaction(view);
                        }, 5000);
                    } else if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                    } else {
                        // Internet Status
                        internetStatus(view);
                    }
                }
            }
        });

    }

    // Tampilkan data transaksi proses
    private void callApiRequestViewTransactionProcess(View view) {
        resultViewTransactionProcessItem = new ArrayList<>();
        // The adapter is built around the empty list and then handed the fetched list via
        // setConsolidatedList.
        adapterTransactionProcess = new AdapterMainHistoryFragmentTransactionProcess(context.getApplicationContext(), resultViewTransactionProcessItem);
        // Call API for get data view transaksi proses
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTransaksiProsesGroup(kodeGroup, "KIKK", "Transfer", "Proses").enqueue(new Callback<ResultTransaksiMasuk>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasuk> call, Response<ResultTransaksiMasuk> response) {
                if (response.isSuccessful()) {
                    // The process list is read from the same response type as the success list,
                    // through a different getter.
                    resultViewTransactionProcessItem = response.body().getResultTransaksiProses();
                    adapterTransactionProcess.setConsolidatedList(resultViewTransactionProcessItem);

                    // Call Transaction Success Data
                    callApiRequestViewTransactionSuccess(view);
                } else {
                    // Same error handling as the count request; the chain stops here until the
                    // user retries.
                    if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                    } else {
                        // Database Server Status
                        databaseServerStatus(view);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasuk> call, Throwable t) {
                // Unlike the count request, an online failure here does not stop the chain: it
                // skips the process list and still loads the success list.
                if (checkConnection.isInternetAvailable()) {
                    // Call Transaction Success Data
                    callApiRequestViewTransactionSuccess(view);
                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(() -> {
                            // The offline retry repeats only this step, so the counts already
                            // stored are kept.
                            callApiRequestViewTransactionProcess(view);
                        }, 5000);
                    } else if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                    } else {
                        // Internet Status
                        internetStatus(view);
                    }
                }
            }
        });
    }

    // Tampilkan data transaksi sukses
    private void callApiRequestViewTransactionSuccess(View view) {
        resultViewTransactionSuccessItem = new ArrayList<>();
        adapterTransactionSuccess = new AdapterMainHistoryFragmentTransactionSuccess(context.getApplicationContext(), resultViewTransactionSuccessItem);
        // Call API for get data view transaksi
        apiInterface = ApiClient.getApiInterface();
        // Only the payment status filter is set; the two middle filters are sent empty.
        apiInterface.getTransaksiSuksesGroup(kodeGroup, "KIKK", "", "", "Lunas").enqueue(new Callback<ResultTransaksiMasuk>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasuk> call, Response<ResultTransaksiMasuk> response) {
                if (response.isSuccessful()) {
                    // A successful success list always leads on to the report request, even when
                    // the list is empty.
                    resultViewTransactionSuccessItem = response.body().getResultTransaksiSukses();
                    adapterTransactionSuccess.setConsolidatedList(resultViewTransactionSuccessItem);

                    // Call Report Data
                    RequestReportDataAdmin requestReportDataAdmin = new RequestReportDataAdmin(context);
                    requestReportDataAdmin.callSharedData(view);
                } else {
                    if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                    } else {
                        // Database Server Status
                        databaseServerStatus(view);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasuk> call, Throwable t) {
                // An online failure again skips this step and still requests the report, so the
                // report loads even when both lists fail.
                if (checkConnection.isInternetAvailable()) {
                    // Call Report Data
                    RequestReportDataAdmin requestReportDataAdmin = new RequestReportDataAdmin(context);
                    requestReportDataAdmin.callSharedData(view);
                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(() -> {
                            // The offline retry repeats just the success-list step, not the whole
                            // chain.
                            callApiRequestViewTransactionSuccess(view);
                        }, 5000);
                    } else if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                        MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                    } else {
                        // Internet Status
                        internetStatus(view);
                    }
                }
            }
        });
    }

    // Database Server Status
    private void databaseServerStatus(View view) {
        // Data Load Status
        SharedPreferences.Editor editor = dataLogin.edit();
        // Marks loading as pending in sharedLogin; the retry action clears it again.
        editor.putString("status_load_data", "Process");
        editor.apply();

        // Closes the loading dialog of the current screen. LoginActivitySuccess is handled here
        // but not in internetStatus, because offline failures on that screen retry on a timer
        // instead.
        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
            ((Card01ViewActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionDetailActivity")) {
            ((TransactionDetailActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
            ((TransactionStatusActivity) context).hideDialog();
        }

        // LENGTH_INDEFINITE keeps the message on screen until the user taps the action or another
        // snackbar replaces it.
        snackbarOffline = Snackbar
                .make(view, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", view1 -> {
                    // An empty status_login means no one is logged in; then only the
                    // login-in-progress screen shows its dialog again.
                    if ("".equals(dataLogin.getString("status_login", ""))) {
                        if (namaAktivitas.equals("LoginActivityProcess")) {
                            ((LoginActivity) context).showDialog();
                        }
                    } else {
                        if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
                            ((Card01ViewActivity) context).showDialog();
                        } else if (namaAktivitas.equals("TransactionDetailActivity")) {
                            ((TransactionDetailActivity) context).showDialog();
                        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                            ((TransactionStatusActivity) context).showDialog();
                        }
                    }

                    // Restarts from the beginning, re-reading preferences and recounting, rather
                    // than retrying only the step that failed.
                    callSharedData(view);

                    // Data Load Status
                    editor.putString("status_load_data", "");
                    // This reuses the editor from the enclosing method. The flag is cleared as
                    // soon as the new requests are queued, before any of them has answered.
                    editor.apply();
                });
        snackbarOffline.show();
    }

    // Internet Status
    private void internetStatus(View view) {
        // Data Load Status
        SharedPreferences.Editor editor = dataLogin.edit();
        // Same pending flag as in databaseServerStatus, set here for a lost network instead of a
        // server error.
        editor.putString("status_load_data", "Process");
        editor.apply();

        // LoginActivitySuccess is absent because an offline failure on that screen takes the timed
        // retry branch and never reaches this method.
        if (namaAktivitas.equals("LoginActivityProcess")) {
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
            ((Card01ViewActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionDetailActivity")) {
            ((TransactionDetailActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
            ((TransactionStatusActivity) context).hideDialog();
        }

        // Same indefinite snackbar pattern as the server error, with a message about the internet
        // connection.
        snackbarOffline = Snackbar
                .make(view, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", view1 -> {
                    // Dialogs are reopened on the same terms as in databaseServerStatus, based on
                    // whether anyone is logged in.
                    if ("".equals(dataLogin.getString("status_login", ""))) {
                        if (namaAktivitas.equals("LoginActivityProcess")) {
                            ((LoginActivity) context).showDialog();
                        }
                    } else {
                        if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
                            ((Card01ViewActivity) context).showDialog();
                        } else if (namaAktivitas.equals("TransactionDetailActivity")) {
                            ((TransactionDetailActivity) context).showDialog();
                        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                            ((TransactionStatusActivity) context).showDialog();
                        }
                    }

                    // The retry runs the whole chain again; if the device is still offline, this
                    // method runs again and shows a new snackbar.
                    callSharedData(view);

                    // Data Load Status
                    editor.putString("status_load_data", "");
                    // The load flag is cleared right after the restart is queued, as in
                    // databaseServerStatus.
                    editor.apply();
                });
        snackbarOffline.show();
    }

}
