/*
 * Fetches the user's transaction counts and then the in-process and paid transaction lists from
 * the server through a chain of asynchronous Retrofit calls, ending by handing control to
 * RequestReportData. callSharedData must run first: it loads the preference handles, the group and
 * house codes and the current activity name into fields that every later callback reads. The count
 * call decides which list calls run, and each successful list call starts the next one. Server
 * errors show an indefinite snackbar. Lost connectivity either retries after five seconds or shows
 * an internet snackbar, and both snackbars restart the whole chain from callSharedData.
 */
package com.ixbetia.kartudigital.method;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.ixbetia.kartudigital.Card01ViewActivity;
import com.ixbetia.kartudigital.LoginActivity;
import com.ixbetia.kartudigital.PaymentMethodActivity;
import com.ixbetia.kartudigital.TransactionStatusActivity;
import com.ixbetia.kartudigital.ViewQRActivity;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragmentTransactionProcess;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragmentTransactionSuccess;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.model.ResultTransaksiMasuk;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestTransactionProcessData {

    /**
     * The activity name read into namaAktivitas decides which activity type this context is cast
     * to when dialogs are shown or hidden. If the two do not match, those casts throw
     * ClassCastException.
     */
    Context context;
    List<ResultTransaksiMasukItem> resultViewTransactionProcessItem, resultViewTransactionSuccessItem;
    AdapterMainHistoryFragmentTransactionProcess adapterTransactionProcess;
    AdapterMainHistoryFragmentTransactionSuccess adapterTransactionSuccess;
    /**
     * These handles stay null until callSharedData runs, so the API methods and status handlers
     * depend on it having been called first.
     */
    SharedPreferences dataActivity, dataLogin, dataUser, dataTransaction;
    /**
     * Each value becomes an empty string when its key is missing. The request codes are then sent
     * empty, and namaAktivitas matches none of the activity branches.
     */
    String kodeGroup, kodeRumah, namaAktivitas;
    int counterDataProcess, counterDataFinish;
    ApiInterface apiInterface;
    CheckConnection checkConnection;
    Snackbar snackbarOffline;

    /**
     * Only stores the context; no preferences are read and no request is sent until
     * callSharedData.
     */
    public RequestTransactionProcessData(Context context) {
        this.context = context;
    }

    public void callSharedData(View view) {

        dataLogin = context.getSharedPreferences("sharedLogin", Context.MODE_PRIVATE);
        dataUser = context.getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = context.getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = context.getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);

        kodeGroup = dataUser.getString("kode_group", "");
        kodeRumah = dataUser.getString("kode_rumah", "");
        namaAktivitas = dataActivity.getString("aktivitas_request_card", "");

        // Used only in onFailure callbacks, to tell a device without internet apart from a request
        // that failed while a connection existed.
        checkConnection = new CheckConnection(context);

        callApiRequestCountTransaction(view);
    }

    public void callApiRequestCountTransaction(View view) {

        apiInterface = ApiClient.getApiInterface();
        // Asks for the number of transactions in the "Proses" and "Lunas" states for this group
        // and house.
        apiInterface.getJumlahTransaksi(kodeGroup, "KIKK", kodeRumah, "Proses",
                "Lunas", "", "").enqueue(new Callback<ResultTransaksiMasukItem>() {

            @Override
            public void onResponse(@NonNull Call<ResultTransaksiMasukItem> call,
                                   @NonNull Response<ResultTransaksiMasukItem> response) {

                if (response.isSuccessful()) {
                    counterDataProcess = response.body().getJumlahTransaksiProses();
                    counterDataFinish = response.body().getJumlahTransaksiSelesai();

                    // The counts are saved before branching, so they stay in sharedTransaction
                    // even when a later request in the chain fails.
                    SharedPreferences.Editor kodeTransaction = dataTransaction.edit();
                    kodeTransaction.putInt("counterDataProcess", counterDataProcess);
                    kodeTransaction.putInt("counterDataFinish", counterDataFinish);
                    kodeTransaction.apply();

                    // Worked cases: process 0 and finish 0 go straight to report data. Process 0
                    // and finish 3 load the paid list, then report data. Process 2 loads the
                    // process list, then the paid list whatever the finish count is, then report
                    // data. Process 0 with a negative finish matches no branch and nothing further
                    // runs.
                    if (counterDataProcess == 0) {
                        if (counterDataFinish == 0) {
                            new RequestReportData(context).callSharedData(view);

                        } else if (counterDataFinish > 0) {
                            callApiRequestViewTransactionSuccess(view);
                        }

                    } else {
                        callApiRequestViewTransactionProcess(view);
                    }

                } else {
                    // A non-2xx reply is treated as a server-side problem, not a connectivity one.
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultTransaksiMasukItem> call,
                                  @NonNull Throwable t) {

                // A failure while the device still has internet is reported as a database server
                // failure.
                if (checkConnection.isInternetAvailable()) {
                    databaseServerStatus(view);

                }  else {
                    // Only LoginActivitySuccess retries silently: a toast, then the same call
                    // again after 5000 ms, repeating for as long as the device stays offline.
                    // Every other activity gets the internet snackbar instead.
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        // The no-argument Handler binds to the current thread's Looper, which for
                        // Retrofit callbacks on Android is the main thread.
                        new Handler().postDelayed(() -> callApiRequestCountTransaction(view),
                                5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Step two of the chain, reached only when the process count is non-zero. A success moves on
     * to the paid list.
     */
    private void callApiRequestViewTransactionProcess(View view) {

        // A new list and adapter are built on every call, so results from an earlier run are not
        // carried over.
        resultViewTransactionProcessItem = new ArrayList<>();
        adapterTransactionProcess = new AdapterMainHistoryFragmentTransactionProcess(
                context.getApplicationContext(), resultViewTransactionProcessItem);

        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTransaksiProses(kodeGroup, "KIKK", kodeRumah,
                "Proses").enqueue(new Callback<ResultTransaksiMasuk>() {

            @Override
            public void onResponse(@NonNull Call<ResultTransaksiMasuk> call,
                                   @NonNull Response<ResultTransaksiMasuk> response) {

                if (response.isSuccessful()) {
                    resultViewTransactionProcessItem = response.body().getResultTransaksiProses();
                    adapterTransactionProcess.setConsolidatedList(resultViewTransactionProcessItem);

                    // The paid list is requested only after the process list arrives, so the two
                    // requests never overlap.
                    callApiRequestViewTransactionSuccess(view);

                } else {
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultTransaksiMasuk> call,
                                  @NonNull Throwable t) {

                // Unlike the count call, a failure here while online skips ahead to the paid list
                // instead of showing the server error.
                if (checkConnection.isInternetAvailable()) {
                    callApiRequestViewTransactionSuccess(view);
                }  else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(() -> callApiRequestViewTransactionProcess(view),
                                5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Step three of the chain: loads transactions filtered by "Lunas", then passes control to
     * RequestReportData.
     */
    private void callApiRequestViewTransactionSuccess(View view) {

        resultViewTransactionSuccessItem = new ArrayList<>();
        adapterTransactionSuccess = new AdapterMainHistoryFragmentTransactionSuccess(
                context.getApplicationContext(), resultViewTransactionSuccessItem);

        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTransaksiSukses(kodeGroup, "KIKK", kodeRumah, "",
                "", "Lunas").enqueue(new Callback<ResultTransaksiMasuk>() {

            @Override
            public void onResponse(@NonNull Call<ResultTransaksiMasuk> call,
                                   @NonNull Response<ResultTransaksiMasuk> response) {

                if (response.isSuccessful()) {
                    resultViewTransactionSuccessItem = response.body().getResultTransaksiSukses();
                    adapterTransactionSuccess.setConsolidatedList(resultViewTransactionSuccessItem);

                    // Last step of this class's chain; loading continues in RequestReportData with
                    // the same view.
                    new RequestReportData(context).callSharedData(view);

                } else {
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultTransaksiMasuk> call,
                                  @NonNull Throwable t) {

                if (checkConnection.isInternetAvailable()) {
                    // A failure while online still continues to report data, so a missing paid
                    // list does not stop the rest of the loading.
                    new RequestReportData(context).callSharedData(view);

                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(() -> callApiRequestViewTransactionSuccess(view),
                                5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Shows a persistent server-error snackbar for the activity named in namaAktivitas. Its retry
     * button restarts loading from the beginning.
     */
    private void databaseServerStatus(View view) {

        // status_load_data stays "Process" while the error is on screen and is cleared only
        // through the snackbar's retry action.
        SharedPreferences.Editor activityLoadLogin = dataLogin.edit();
        activityLoadLogin.putString("status_load_data", "Process");
        activityLoadLogin.apply();

        // LoginActivitySuccess is included here but not in internetStatus, because that activity
        // never reaches internetStatus; it retries on its own.
        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
            ((PaymentMethodActivity) context).hideDialog();
        } else if (namaAktivitas.equals("ViewQRActivity")) {
            ((ViewQRActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
            ((TransactionStatusActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity")) {
            ((Card01ViewActivity) context).hideDialog();
        }

        // LENGTH_INDEFINITE keeps the message on screen until the user presses the action, so
        // loading stays paused until then.
        snackbarOffline = Snackbar.make(view,
                    "Gagal tersambung ke server database, silakan coba lagi",
                    Snackbar.LENGTH_INDEFINITE);
        snackbarOffline.setAction("Coba Lagi", v -> {

            // When status_login is empty, only LoginActivityProcess gets its dialog back.
            // Otherwise the payment, QR, status and card activities do. LoginActivitySuccess never
            // gets its dialog re-shown here.
            if ("".equals(dataLogin.getString("status_login", ""))) {
                if (namaAktivitas.equals("LoginActivityProcess")) {
                    ((LoginActivity) context).showDialog();
                }
            } else {
                if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
                    ((PaymentMethodActivity) context).showDialog();
                } else if (namaAktivitas.equals("ViewQRActivity")) {
                    ((ViewQRActivity) context).showDialog();
                } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                    ((TransactionStatusActivity) context).showDialog();
                } else if (namaAktivitas.equals("Card01ViewActivity")) {
                    ((Card01ViewActivity) context).showDialog();
                }
            }

            // Restarting from callSharedData re-reads the preferences, so a changed activity name
            // or changed codes take effect on the retry.
            callSharedData(view);

            // The earlier editor is reused to clear the flag. Because callSharedData only enqueues
            // requests, the flag is cleared before the new requests complete.
            activityLoadLogin.putString("status_load_data", "");
            activityLoadLogin.apply();
        });

        snackbarOffline.show();
    }

    /**
     * Mirrors databaseServerStatus with an internet message. It is reached only on failures while
     * offline for activities other than LoginActivitySuccess.
     */
    private void internetStatus(View view) {

        SharedPreferences.Editor activityLoadLogin = dataLogin.edit();
        activityLoadLogin.putString("status_load_data", "Process");
        activityLoadLogin.apply();

        // LoginActivitySuccess is absent because its offline path retries through the Handler and
        // never calls this method.
        if (namaAktivitas.equals("LoginActivityProcess")) {
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
            ((PaymentMethodActivity) context).hideDialog();
        } else if (namaAktivitas.equals("ViewQRActivity")) {
            ((ViewQRActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
            ((TransactionStatusActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity")) {
            ((Card01ViewActivity) context).hideDialog();
        }

        // The message is indefinite like the server one, so nothing reloads until the user taps
        // the action.
        snackbarOffline = Snackbar.make(view,
                "Gagal tersambung ke internet, silakan coba lagi",
                Snackbar.LENGTH_INDEFINITE);
        snackbarOffline.setAction("Coba Lagi", v -> {

            // Same dialog rule as the server snackbar: with an empty status_login, only
            // LoginActivityProcess shows its dialog again.
            if ("".equals(dataLogin.getString("status_login", ""))) {
                if (namaAktivitas.equals("LoginActivityProcess")) {
                    ((LoginActivity) context).showDialog();
                }
            } else {
                if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
                    ((PaymentMethodActivity) context).showDialog();
                } else if (namaAktivitas.equals("ViewQRActivity")) {
                    ((ViewQRActivity) context).showDialog();
                } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                    ((TransactionStatusActivity) context).showDialog();
                } else if (namaAktivitas.equals("Card01ViewActivity")) {
                    ((Card01ViewActivity) context).showDialog();
                }
            }

            // Retries the whole chain from the start, including the count request, not just the
            // step that failed.
            callSharedData(view);

            // Clears the flag set at the top of this method, right after the new requests are
            // enqueued.
            activityLoadLogin.putString("status_load_data", "");
            activityLoadLogin.apply();
        });

        snackbarOffline.show();
    }
}
