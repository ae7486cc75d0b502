/*
 * Loads a household's cards and payment data through a chain of asynchronous Retrofit calls and
 * caches the results in shared preferences for the screen named by the stored activity name.
 * callSharedData reads the group code, the house code and that name, and then the chain runs in
 * this order: count the cards, fetch them, query a paid count for each card from the last to the
 * first, and fetch each card's transactions. It ends by handing on to
 * RequestTransactionProcessData or Card01NewActivity. Each step starts the next one from inside
 * its onResponse, so the steps share the instance fields and never overlap. A failure closes the
 * current screen's dialog and shows a retry snackbar that restarts from callSharedData. The
 * exception is LoginActivitySuccess, where an offline failure repeats the same step after five
 * seconds.
 */
package com.ixbetia.kartudigital.method;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ixbetia.kartudigital.Card01NewActivity;
import com.ixbetia.kartudigital.Card01ViewActivity;
import com.ixbetia.kartudigital.LoginActivity;
import com.ixbetia.kartudigital.PaymentMethodActivity;
import com.ixbetia.kartudigital.TransactionStatusActivity;
import com.ixbetia.kartudigital.ViewQRActivity;
import com.ixbetia.kartudigital.adapter.AdapterCard01Activity;
import com.ixbetia.kartudigital.adapter.AdapterCard01ViewActivity;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.model.ResultGroupUser;
import com.ixbetia.kartudigital.model.ResultGroupUserItem;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukJOIN;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukJOINItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestCardData {

    /**
     * The activity passed to the constructor. Later steps cast it to the activity class that
     * namaAktivitas names, so the two must agree or the cast throws ClassCastException.
     */
    Activity context;
    /**
     * Holds the most recent retry snackbar. Each failure handler replaces it.
     */
    Snackbar snackbarOffline;

    /**
     * These are opened in callSharedData, and every other method reads them, so callSharedData
     * must run on this instance before any other call.
     */
    SharedPreferences dataLogin, dataUser, dataActivity, dataTransaction;
    /**
     * kodeRumah starts as the stored house code, but the payment and transaction steps overwrite
     * it with each card's house code or the cached one.
     */
    String kodeGroup, kodeRumah, namaAktivitas;
    ApiInterface apiInterface;
    CheckConnection checkConnection;

    /**
     * The full card list from the first fetch. The payment and transaction steps read cards from
     * it by position unless the activity name is one of the five that read from preferences.
     */
    List<ResultGroupUserItem> resultViewCardList;
    List<ResultGroupUserItem> resultViewCardItem;
    /**
     * Item 0 is the card the per-card loops are working on. Items 1 and 2 are the first two cards,
     * whose fields are cached under keys ending in 1 and 2.
     */
    ResultGroupUserItem resultViewCardItem0, resultViewCardItem1, resultViewCardItem2;

    AdapterCard01Activity adapterCard;
    AdapterCard01ViewActivity adapterCardView;

    /**
     * counterData is the card count the server reports. counterDataLimit is the number of cards
     * left after the first two: 5 cards give 3.
     */
    int counterData, counterDataLimit;

    /**
     * Transactions of the card being processed. A new list replaces it at every step of the
     * transaction walk.
     */
    List<ResultTransaksiMasukJOINItem> resultViewCardTransactionItem;
    AdapterCard01ViewActivity.AdapterCard01ViewClickListener listener;

    public RequestCardData(Activity context) {
        this.context = context;
    }

    /**
     * Entry point: it loads the preferences and state the chain needs and then starts at the card
     * count. The snackbar retry also calls it, so each retry starts with fresh state.
     */
    public void callSharedData(View view) {
        dataLogin = context.getSharedPreferences("sharedLogin", Context.MODE_PRIVATE);
        dataUser = context.getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = context.getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = context.getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);

        kodeGroup = dataUser.getString("kode_group", "");
        kodeRumah = dataUser.getString("kode_rumah", "");
        // The activity name chooses branches in every later step and in both failure handlers.
        namaAktivitas = dataActivity.getString("aktivitas_request_card", "");

        checkConnection = new CheckConnection(context);
        // A fresh list and adapter on each call, so a retry starts with an empty card list.
        resultViewCardItem = new ArrayList<>();
        adapterCard = new AdapterCard01Activity(context.getApplicationContext(), resultViewCardItem);

        // Only the first request starts here. The rest are chained from the callbacks.
        callApiRequestCountCard(view);
    }

    /**
     * Asks for the number of cards for the group and house, using the fixed code "KIKK". The count
     * decides how many cards the later steps fetch and walk through.
     */
    public void callApiRequestCountCard(final View view) {
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getJumlahKartu(kodeGroup, "KIKK", kodeRumah).enqueue(new Callback<ResultGroupUserItem>() {
            @Override
            public void onResponse(Call<ResultGroupUserItem> call, Response<ResultGroupUserItem> response) {
                if (response.isSuccessful()) {
                    // The body is read without a null check, so a successful reply must carry one.
                    counterData = response.body().getJumlahKartu();

                    // The count is stored before any branching, so it is saved even when the login
                    // path stops here.
                    SharedPreferences.Editor editor = dataTransaction.edit();
                    editor.putInt("counterData", counterData);
                    editor.apply();

                    // Only the two login names can stop at zero cards. Login is then marked
                    // successful and LoginActivity moves on without any further request.
                    if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
                        if (counterData == 0) {
                            SharedPreferences.Editor editor2 = dataLogin.edit();
                            editor2.putString("status_login", "Success");
                            editor2.putString("status_load_data", "");
                            editor2.apply();

                            ((LoginActivity) context).openActivity();

                        } else {
                            callApiRequestViewCard(view);
                        }
                    } else {
                        // Other screens always go on to fetch cards, even with a count of zero.
                        // callApiRequestViewCard handles that case.
                        callApiRequestViewCard(view);
                    }

                } else {
                    // A non-2xx reply is treated as a server problem, not a connection problem.
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(Call<ResultGroupUserItem> call, Throwable t) {
                // If the call failed while the internet is still reachable, it counts as a server
                // fault. Only a missing connection leads to the offline branches.
                if (checkConnection.isInternetAvailable()) {
                    databaseServerStatus(view);
                } else {
                    // Right after login, the step is retried quietly every 5000 ms with a toast
                    // until it succeeds, instead of waiting for the user.
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        // new Handler() binds to the calling thread's looper. Retrofit delivers
                        // Android callbacks on the main thread, so the retry runs there too.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            callApiRequestCountCard(view);
                        }, 5000);
                    } else {
                        // Other screens get the offline snackbar, whose action restarts the whole
                        // chain.
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Fetches the cards, passing 0 and counterData, and caches the fields of the first one or two
     * cards. It then starts the paid-count walk. With three or more cards, it first requests the
     * remaining cards.
     */
    private void callApiRequestViewCard(final View view) {
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTampilanKartu(kodeGroup, "KIKK", kodeRumah, 0, counterData).enqueue(new Callback<ResultGroupUser>() {
            @Override
            public void onResponse(Call<ResultGroupUser> call, Response<ResultGroupUser> response) {
                if (response.isSuccessful()) {
                    // Kept in a field because the payment and transaction steps read cards from it
                    // by position.
                    resultViewCardList = response.body().getResult();

                    // Exactly one card: cache its fields with suffix 1. The payment walk then
                    // makes a single request.
                    if (counterData == 1) {
                        resultViewCardItem1 = resultViewCardList.get(0);

                        SharedPreferences.Editor editor = dataTransaction.edit();
                        // The year must parse as an int, or parseInt throws inside the callback.
                        editor.putInt("tahun1", Integer.parseInt(resultViewCardItem1.getTahun()));
                        editor.putString("nama_user1", resultViewCardItem1.getNamaUser());
                        editor.putString("alamat_komplek1", resultViewCardItem1.getNamaKomplek());
                        editor.putString("alamat_jalan1", resultViewCardItem1.getNamaJalan());
                        editor.putString("alamat_no_rumah1", resultViewCardItem1.getNoRumah());
                        editor.putString("alamat_rt1", resultViewCardItem1.getNoRT());
                        editor.putString("kode_rumah1", resultViewCardItem1.getKodeRumah());
                        editor.putString("kode1", resultViewCardItem1.getKode());
                        editor.putString("kode_bayar1", resultViewCardItem1.getKodeBayar());
                        editor.apply();

                        callApiRequestCountPayment(view, 1);
                    } else if (counterData == 2) {
                        // Two cards: both are cached, and the walk starts at position 2, so it
                        // queries card 2 and then card 1.
                        resultViewCardItem1 = resultViewCardList.get(0);
                        resultViewCardItem2 = resultViewCardList.get(1);

                        SharedPreferences.Editor editor = dataTransaction.edit();
                        editor.putInt("tahun1", Integer.parseInt(resultViewCardItem1.getTahun()));
                        editor.putString("nama_user1", resultViewCardItem1.getNamaUser());
                        editor.putString("alamat_komplek1", resultViewCardItem1.getNamaKomplek());
                        editor.putString("alamat_jalan1", resultViewCardItem1.getNamaJalan());
                        editor.putString("alamat_no_rumah1", resultViewCardItem1.getNoRumah());
                        editor.putString("alamat_rt1", resultViewCardItem1.getNoRT());
                        editor.putString("kode_rumah1", resultViewCardItem1.getKodeRumah());
                        editor.putString("kode1", resultViewCardItem1.getKode());
                        editor.putString("kode_bayar1", resultViewCardItem1.getKodeBayar());
                        editor.putInt("tahun2", Integer.parseInt(resultViewCardItem2.getTahun()));
                        editor.putString("nama_user2", resultViewCardItem2.getNamaUser());
                        editor.putString("alamat_komplek2", resultViewCardItem2.getNamaKomplek());
                        editor.putString("alamat_jalan2", resultViewCardItem2.getNamaJalan());
                        editor.putString("alamat_no_rumah2", resultViewCardItem2.getNoRumah());
                        editor.putString("alamat_rt2", resultViewCardItem2.getNoRT());
                        editor.putString("kode_rumah2", resultViewCardItem2.getKodeRumah());
                        editor.putString("kode2", resultViewCardItem2.getKode());
                        editor.putString("kode_bayar2", resultViewCardItem2.getKodeBayar());
                        editor.apply();

                        callApiRequestCountPayment(view, 2);
                    } else if (counterData == 0) {
                        // No card to load (the login screens stop before this): straight on to
                        // the transactions.
                        new RequestTransactionProcessData(context).callSharedData(view);
                    } else {
                        // Three or more cards: only the first two are cached in preferences. The
                        // rest are requested in a further call.
                        resultViewCardItem1 = resultViewCardList.get(0);
                        resultViewCardItem2 = resultViewCardList.get(1);

                        SharedPreferences.Editor editor = dataTransaction.edit();
                        editor.putInt("tahun1", Integer.parseInt(resultViewCardItem1.getTahun()));
                        editor.putString("nama_user1", resultViewCardItem1.getNamaUser());
                        editor.putString("alamat_komplek1", resultViewCardItem1.getNamaKomplek());
                        editor.putString("alamat_jalan1", resultViewCardItem1.getNamaJalan());
                        editor.putString("alamat_no_rumah1", resultViewCardItem1.getNoRumah());
                        editor.putString("alamat_rt1", resultViewCardItem1.getNoRT());
                        editor.putString("kode_rumah1", resultViewCardItem1.getKodeRumah());
                        editor.putString("kode1", resultViewCardItem1.getKode());
                        editor.putString("kode_bayar1", resultViewCardItem1.getKodeBayar());
                        editor.putInt("tahun2", Integer.parseInt(resultViewCardItem2.getTahun()));
                        editor.putString("nama_user2", resultViewCardItem2.getNamaUser());
                        editor.putString("alamat_komplek2", resultViewCardItem2.getNamaKomplek());
                        editor.putString("alamat_jalan2", resultViewCardItem2.getNamaJalan());
                        editor.putString("alamat_no_rumah2", resultViewCardItem2.getNoRumah());
                        editor.putString("alamat_rt2", resultViewCardItem2.getNoRT());
                        editor.putString("kode_rumah2", resultViewCardItem2.getKodeRumah());
                        editor.putString("kode2", resultViewCardItem2.getKode());
                        editor.putString("kode_bayar2", resultViewCardItem2.getKodeBayar());
                        editor.apply();

                        // For example, 4 cards give 2 remaining cards.
                        counterDataLimit = counterData - 2;

                        // The payment walk starts from that request's callback, so it runs only
                        // after the remaining cards arrive.
                        callApiRequestViewCardOther(view);
                    }
                } else {
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(Call<ResultGroupUser> call, Throwable t) {
                // Same failure policy as the count step. The delayed retry repeats only this
                // fetch, with the counterData already known.
                if (checkConnection.isInternetAvailable()) {
                    databaseServerStatus(view);
                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            callApiRequestViewCard(view);
                        }, 5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Requests the cards after the first two, passing 2 and counterDataLimit, and gives the result
     * to adapterCard.
     */
    private void callApiRequestViewCardOther(final View view) {
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTampilanKartu(kodeGroup, "KIKK", kodeRumah, 2, counterDataLimit).enqueue(new Callback<ResultGroupUser>() {
            @Override
            public void onResponse(Call<ResultGroupUser> call, Response<ResultGroupUser> response) {
                if (response.isSuccessful()) {
                    // This replaces resultViewCardItem but not resultViewCardList, so the payment
                    // walk still reads positions from the first fetch's list.
                    resultViewCardItem = response.body().getResult();
                    adapterCard.setConsolidatedList(resultViewCardItem);

                    // The walk starts at the last card. With 5 cards it reads indexes 4, 3, 2, 1
                    // and 0 of resultViewCardList in turn.
                    callApiRequestCountPayment(view, counterData);
                } else {
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(Call<ResultGroupUser> call, Throwable t) {
                // Same failure policy. The delayed retry repeats only this request.
                if (checkConnection.isInternetAvailable()) {
                    databaseServerStatus(view);
                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            callApiRequestViewCardOther(view);
                        }, 5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Public entry that skips the count and card fetches. It relies on the fields that
     * callSharedData sets. Unless the activity name is one of the five that read from preferences,
     * it also needs resultViewCardList from an earlier card fetch.
     */
    public void callApiRequestCountPaymentStartUp(View view, int getCounterData) {
        callApiRequestCountPayment(view, getCounterData);
    }

    /**
     * Walks card positions from getCounterData down to 1 with one request each, storing the paid
     * count and rate for each year. The next request is made from the callback, so requests run
     * one at a time.
     */
    private void callApiRequestCountPayment(final View view, final int getCounterData) {
        String tahun;
        // The payment, QR, status and card-view screens work on one cached card. The year and
        // house come from the keys tahun and kode_rumah, and the position is used only to count
        // down.
        if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart") || namaAktivitas.equals("ViewQRActivity") || namaAktivitas.equals("TransactionStatusActivity") || namaAktivitas.equals("Card01ViewActivity")) {
            tahun = dataTransaction.getString("tahun", "");
            kodeRumah = dataTransaction.getString("kode_rumah", "");
        } else {
            // Positions are 1-based: getCounterData 3 reads index 2.
            resultViewCardItem0 = resultViewCardList.get(getCounterData - 1);
            tahun = resultViewCardItem0.getTahun();
            kodeRumah = resultViewCardItem0.getKodeRumah();
        }

        // The query combines this card's house and year with the fixed values "KIKK" and "Lunas".
        ApiClient.getApiInterface().getJumlahTransaksiKartu(kodeGroup, "KIKK", kodeRumah, tahun, "Lunas").enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful()) {
                    int jumlahPembayaran = response.body().getJumlahPembayaran();
                    int tarifPembayaran = response.body().getTarifPembayaran();
                    SharedPreferences.Editor editor = dataTransaction.edit();
                    // The key includes the year, so cards of different years keep separate
                    // entries. Two cards with the same year overwrite each other's entry.
                    editor.putInt("jumlahPembayaran" + tahun, jumlahPembayaran);

                    // From a count of 12 upward the rate is not written, so any rate stored
                    // earlier for that year stays. A count of 11 stores the rate; 12 does not.
                    if (jumlahPembayaran < 12) {
                        editor.putInt("tarifPembayaran" + tahun, tarifPembayaran);
                    }
                    editor.apply();

                    if (getCounterData == 1) {
                        // For the five single-card screens the transaction step runs once.
                        // Otherwise it walks all counterData cards again, starting from the last.
                        if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart") || namaAktivitas.equals("ViewQRActivity") || namaAktivitas.equals("TransactionStatusActivity") || namaAktivitas.equals("Card01ViewActivity")) {
                            callApiRequestViewCardTransaction(view, 1);
                        } else {
                            callApiRequestViewCardTransaction(view, counterData);
                        }
                    } else {
                        // Not done yet: move to the next lower position, for example 3, then 2,
                        // then 1.
                        callApiRequestCountPayment(view, getCounterData - 1);
                    }

                } else {
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                // An offline retry repeats the same position, so positions already stored are not
                // requested again.
                if (checkConnection.isInternetAvailable()) {
                    databaseServerStatus(view);
                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            callApiRequestCountPayment(view, getCounterData);
                        }, 5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Fetches one card's transactions and records its year under tahun. It then counts down to
     * position 1 like the payment step. The chain hands on only after position 1.
     */
    private void callApiRequestViewCardTransaction(final View view, final int getCounterData) {
        String tahun;
        // Same choice of source as in the payment step: the cached card for the five single-card
        // screens, otherwise a position in resultViewCardList.
        if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart") || namaAktivitas.equals("ViewQRActivity") || namaAktivitas.equals("TransactionStatusActivity") || namaAktivitas.equals("Card01ViewActivity")) {
            tahun = dataTransaction.getString("tahun", "");
            kodeRumah = dataTransaction.getString("kode_rumah", "");
        } else {
            resultViewCardItem0 = resultViewCardList.get(getCounterData - 1);
            tahun = resultViewCardItem0.getTahun();
            kodeRumah = resultViewCardItem0.getKodeRumah();
        }

        // Written before each request, so after a full walk tahun holds the year of the card at
        // index 0, the last one processed.
        SharedPreferences.Editor editor = dataTransaction.edit();
        editor.putString("tahun", tahun);
        editor.apply();

        // A new list and adapter at each step, so after the walk adapterCardView holds only the
        // transactions of position 1.
        resultViewCardTransactionItem = new ArrayList<>();
        adapterCardView = new AdapterCard01ViewActivity(context.getApplicationContext(), resultViewCardTransactionItem, listener);

        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTransaksiKartu(kodeGroup, "KIKK", kodeRumah, tahun).enqueue(new Callback<ResultTransaksiMasukJOIN>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukJOIN> call, Response<ResultTransaksiMasukJOIN> response) {
                if (response.isSuccessful()) {
                    resultViewCardTransactionItem = response.body().getResult();
                    adapterCardView.setConsolidatedList(resultViewCardTransactionItem);

                    // Position 1 ends the walk. Card01NewActivity is told the card was added.
                    // Every other name, including both login names, continues to
                    // RequestTransactionProcessData.
                    if (getCounterData == 1) {
                        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
                            new RequestTransactionProcessData(context).callSharedData(view);
                        } else if (namaAktivitas.equals("Card01NewActivity")) {
                            ((Card01NewActivity) context).statusAddCard();
                        } else {
                            new RequestTransactionProcessData(context).callSharedData(view);
                        }
                    } else {
                        // Each lower position waits for the previous reply, so the requests for
                        // different cards never overlap.
                        callApiRequestViewCardTransaction(view, getCounterData - 1);
                    }

                } else {
                    databaseServerStatus(view);
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukJOIN> call, Throwable t) {
                // Same failure policy. The delayed retry repeats this position only.
                if (checkConnection.isInternetAvailable()) {
                    databaseServerStatus(view);
                } else {
                    if (namaAktivitas.equals("LoginActivitySuccess")) {
                        Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            callApiRequestViewCardTransaction(view, getCounterData);
                        }, 5000);
                    } else {
                        internetStatus(view);
                    }
                }
            }
        });
    }

    /**
     * Handles a server-side failure. It marks loading as in progress in the login preferences,
     * closes the current screen's dialog, and shows a snackbar that stays until the user taps
     * retry.
     */
    private void databaseServerStatus(final View view) {
        SharedPreferences.Editor editor = dataLogin.edit();
        editor.putString("status_load_data", "Process");
        editor.apply();

        // The dialog belongs to the screen named by namaAktivitas. A name that matches none of
        // these closes nothing.
        if (namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01NewActivity")) {
            ((Card01NewActivity) context).hideDialog();
        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
            ((PaymentMethodActivity) context).hideDialog();
        } else if (namaAktivitas.equals("ViewQRActivity")) {
            ((ViewQRActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
            ((TransactionStatusActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity")) {
            ((Card01ViewActivity) context).hideDialog();
        }
        snackbarOffline = Snackbar.make(view, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", view1 -> {
                    // An empty status_login means login has not finished, and then only
                    // LoginActivityProcess reopens its dialog. Once login is set, the other named
                    // screens reopen theirs. LoginActivitySuccess reopens none in either case.
                    if (dataLogin.getString("status_login", "").isEmpty()) {
                        if (namaAktivitas.equals("LoginActivityProcess")) {
                            ((LoginActivity) context).showDialog();
                        }
                    } else {
                        if (namaAktivitas.equals("Card01NewActivity")) {
                            ((Card01NewActivity) context).showDialog();
                        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
                            ((PaymentMethodActivity) context).showDialog();
                        } else if (namaAktivitas.equals("ViewQRActivity")) {
                            ((ViewQRActivity) context).showDialog();
                        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                            ((TransactionStatusActivity) context).showDialog();
                        } else if (namaAktivitas.equals("Card01ViewActivity")) {
                            ((Card01ViewActivity) context).showDialog();
                        }
                    }
                    // Restarts the whole chain from the card count and re-reads preferences. It
                    // does not resume at the step that failed.
                    callSharedData(view);

                    // This reuses the outer editor. The flag is cleared as soon as the restart is
                    // queued, because callSharedData only enqueues requests and does not wait for
                    // them.
                    editor.putString("status_load_data", "");
                    editor.apply();
                });
        snackbarOffline.show();
    }

    /**
     * Handles a missing connection the same way as a server failure, with a different message.
     */
    private void internetStatus(final View view) {
        SharedPreferences.Editor editor = dataLogin.edit();
        editor.putString("status_load_data", "Process");
        editor.apply();

        // LoginActivitySuccess is missing here because its offline failures retry after a delay
        // and never reach this method.
        if (namaAktivitas.equals("LoginActivityProcess")) {
            ((LoginActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01NewActivity")) {
            ((Card01NewActivity) context).hideDialog();
        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
            ((PaymentMethodActivity) context).hideDialog();
        } else if (namaAktivitas.equals("ViewQRActivity")) {
            ((ViewQRActivity) context).hideDialog();
        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
            ((TransactionStatusActivity) context).hideDialog();
        } else if (namaAktivitas.equals("Card01ViewActivity")) {
            ((Card01ViewActivity) context).hideDialog();
        }
        snackbarOffline = Snackbar.make(view, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", view1 -> {
                    // Same dialog rule as the server-failure snackbar: before login only
                    // LoginActivityProcess, after login the other named screens.
                    if (dataLogin.getString("status_login", "").isEmpty()) {
                        if (namaAktivitas.equals("LoginActivityProcess")) {
                            ((LoginActivity) context).showDialog();
                        }
                    } else {
                        if (namaAktivitas.equals("Card01NewActivity")) {
                            ((Card01NewActivity) context).showDialog();
                        } else if (namaAktivitas.equals("PaymentMethodActivity") || namaAktivitas.equals("PaymentMethodActivityRestart")) {
                            ((PaymentMethodActivity) context).showDialog();
                        } else if (namaAktivitas.equals("ViewQRActivity")) {
                            ((ViewQRActivity) context).showDialog();
                        } else if (namaAktivitas.equals("TransactionStatusActivity")) {
                            ((TransactionStatusActivity) context).showDialog();
                        } else if (namaAktivitas.equals("Card01ViewActivity")) {
                            ((Card01ViewActivity) context).showDialog();
                        }
                    }
                    // Restarts the full chain. If the connection is still missing, the first
                    // request fails again and shows a new snackbar.
                    callSharedData(view);

                    // The flag is cleared right after the restart is queued, not when loading
                    // completes.
                    editor.putString("status_load_data", "");
                    editor.apply();
                });
        snackbarOffline.show();
    }
}
