/*
 * Loads an administrator's group cards from the server in a chain of asynchronous Retrofit calls
 * and stores the results in shared preferences for the calling screen. callSharedData reads the
 * group code and the requesting screen's name. The chain then runs in order: card count, card
 * pages, one paid-payment count per card, and one transaction list per card, each step started
 * from the previous step's success callback. The screen name in namaAktivitas decides where the
 * year and house code come from, and which Activity class the context is cast to in order to hide
 * or show a dialog, open the next page or report an added card. Each step handles errors the same
 * way: a fragment snackbar, an automatic five-second retry on the login success screen when
 * offline, or an indefinite snackbar whose action restarts the chain from callSharedData.
 */
package com.ixbetia.kartudigital.method;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ixbetia.kartudigital.Card01NewActivity;
import com.ixbetia.kartudigital.Card01ViewActivity;
import com.ixbetia.kartudigital.LoginActivity;
import com.ixbetia.kartudigital.TransactionDetailActivity;
import com.ixbetia.kartudigital.TransactionStatusActivity;
import com.ixbetia.kartudigital.adapter.AdapterCard01Activity;
import com.ixbetia.kartudigital.adapter.AdapterCard01ViewActivity;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.fragment.MainHistoryFragmentStart;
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

/**
 * Every step reads and overwrites the same fields (counterData, kodeRumah, the lists and
 * adapters). A second chain started on the same instance would therefore overwrite the state of a
 * chain still running.
 */
public class RequestCardDataAdmin {
    /**
     * Used for preferences, toasts and CheckConnection. It is also cast to LoginActivity,
     * Card01NewActivity, Card01ViewActivity, TransactionDetailActivity or
     * TransactionStatusActivity according to namaAktivitas, so it must be an instance of the class
     * that name selects or the cast throws ClassCastException.
     */
    Activity context;
    /**
     * sharedLogin receives status_login and status_load_data, sharedUser supplies kode_group,
     * sharedActivity supplies the requesting screen name, and sharedTransaction receives the card
     * count, card fields and per-card payment values.
     */
    SharedPreferences dataLogin, dataUser, dataActivity, dataTransaction;
    /**
     * Both are read only in callSharedData. namaAktivitas is compared with equals in every
     * callback, so callSharedData must have run before any API step.
     */
    String kodeGroup, namaAktivitas;
    /**
     * House code of the card being processed. The payment and transaction steps assign it, and it
     * is read inside their callbacks to build preference keys.
     */
    String kodeRumah;
    CheckConnection checkConnection;
    ApiInterface apiInterface;
    /**
     * counterData is the server's card count; it decides how many cards are saved and how many
     * times the later steps recurse. counterDataLimit is counterData minus two, for example 3 when
     * there are 5 cards, and is passed to the second page request.
     */
    int counterData, counterDataLimit;
    /**
     * adapterCard receives the cards after the first two; adapterCardView receives the transaction
     * list of the card requested last.
     */
    AdapterCard01Activity adapterCard;
    AdapterCard01ViewActivity adapterCardView;
    /**
     * resultViewCardList is the first card page and is indexed with counter - 1 by the payment and
     * transaction steps. resultViewCardItem starts as the adapter's empty list and is then
     * replaced by the second page.
     */
    List<ResultGroupUserItem> resultViewCardList, resultViewCardItem;
    List<ResultTransaksiMasukJOINItem> resultViewCardTransactionItem;
    /**
     * Items 1 and 2 are the first two cards, saved under keys ending in 1 and 2; item 0 is the
     * card chosen by counter in the later steps.
     */
    ResultGroupUserItem resultViewCardItem0, resultViewCardItem1, resultViewCardItem2;
    /**
     * Holds the last snackbar built by databaseServerStatus or internetStatus; each of those calls
     * replaces it.
     */
    Snackbar snackbarOffline;

    // on CLICK Listener
    AdapterCard01ViewActivity.AdapterCard01ViewClickListener listener;

    /**
     * Only keeps the Activity. The preferences, group code and screen name stay unset until
     * callSharedData runs, and callApiRequestCountCard and callApiRequestCountPaymentStartUp both
     * depend on them.
     */
    public RequestCardDataAdmin(Activity context) {
        this.context = context;
    }

    /**
     * Starts the chain and is also what both snackbar retry actions call. It rereads every
     * preference value, so a retry picks up a changed group code or screen name, and then starts
     * with the card count request.
     */
    public void callSharedData (View view) {
        // Initiate
        dataLogin = context.getSharedPreferences("sharedLogin", Activity.MODE_PRIVATE);
        dataUser = context.getSharedPreferences("sharedUser", Activity.MODE_PRIVATE);
        dataActivity = context.getSharedPreferences("sharedActivity", Activity.MODE_PRIVATE);
        dataTransaction = context.getSharedPreferences("sharedTransaction", Activity.MODE_PRIVATE);

        // Get Shared Data
        kodeGroup = dataUser.getString("kode_group", "");
        // A missing entry becomes an empty string. That matches none of the screen names checked
        // later, so no dialog is hidden or shown, and failures end in a plain snackbar.
        namaAktivitas = dataActivity.getString("aktivitas_request_card", "");

        // Initiate
        checkConnection = new CheckConnection(context);
        // A new empty list and adapter are made on every start, so a retry does not carry cards
        // from the previous run into adapterCard.
        resultViewCardItem = new ArrayList<>();
        adapterCard = new AdapterCard01Activity(context.getApplicationContext(), resultViewCardItem);

        // Call API
        callApiRequestCountCard(view);
    }

    /**
     * Asks for the number of cards the group holds under the KIKK type and stores it in
     * counterData. On success the login screens may stop here; every other screen goes on to the
     * card page request.
     */
    public void callApiRequestCountCard (View view) {
        // API
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getJumlahKartuGroup(kodeGroup, "KIKK")
                .enqueue(new Callback<ResultGroupUserItem>() {
                    @Override
                    public void onResponse(Call<ResultGroupUserItem> call, Response<ResultGroupUserItem> response) {
                        // isSuccessful is true only for HTTP status 200 to 299. Any other status
                        // reaches the else branch below even though the call itself completed.
                        if(response.isSuccessful() == true) {
                            counterData = response.body().getJumlahKartu();
                            SharedPreferences.Editor editor = dataTransaction.edit();
                            // The count is saved before branching, so it is in sharedTransaction
                            // even when the chain stops here or a later step fails.
                            editor.putInt("counterData", counterData);
                            editor.apply();
                            // On either login screen a group with no cards ends the chain. Login
                            // is marked Success, status_load_data is cleared, and LoginActivity
                            // opens its next screen without any card or transaction request.
                            if(namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
                                if(counterData == 0) {
                                    // Set shared data
                                    SharedPreferences.Editor editor2 = dataLogin.edit();
                                    editor2.putString("status_login", "Success");
                                    editor2.putString("status_load_data", "");
                                    editor2.apply();
                                    ((LoginActivity) context).openActivity();
                                }
                                else {
                                    callApiRequestViewCard(view);
                                }
                            }
                            else {
                                // Other screens always continue to the card page request, even
                                // with zero cards; that step sends a zero count straight to the
                                // transaction loader.
                                callApiRequestViewCard(view);
                            }
                        }
                        else {
                            // A non-2xx status is treated like a server failure. The history
                            // fragment shows its own snackbar through its static instance, and
                            // every other screen goes through databaseServerStatus.
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResultGroupUserItem> call, Throwable t) {
                        // A failed call is sorted after the fact by checking connectivity. With a
                        // connection, the handling is the same as for a non-2xx status.
                        if(checkConnection.isInternetAvailable()) {// internet is connected
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                        else {
                            // Only LoginActivitySuccess retries without user action. It waits five
                            // seconds and starts again from the card count, and it keeps doing so
                            // while each attempt fails offline; this screen never reaches
                            // internetStatus.
                            if(namaAktivitas.equals("LoginActivitySuccess")) {
                                // Notify user if no internet connection
                                Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                                // A Handler made with no arguments uses the current thread's
                                // Looper. Retrofit delivers Android callbacks on the main thread,
                                // so the retry is posted there.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callApiRequestCountCard(view);
                                    }
                                }, 5000);
                            }
                            else {
                                // Other screens get a manual retry instead: the fragment's second
                                // offline snackbar, or internetStatus for activities.
                                if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                                    MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                                } else {
                                    internetStatus(view);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the card list, passing 0 and counterData as the last two arguments, and saves at
     * most the first two cards to sharedTransaction. The value of counterData then chooses the
     * next step: the payment walk, the second page request, or the transaction loader.
     */
    private void callApiRequestViewCard (View view) {
        // API
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTampilanKartuGroup(kodeGroup, "KIKK", 0, counterData)
                .enqueue(new Callback<ResultGroupUser>() {
                    @Override
                    public void onResponse(Call<ResultGroupUser> call, Response<ResultGroupUser> response) {
                        if(response.isSuccessful() == true) {
                            // Initiate
                            resultViewCardList = response.body().getResult();
                            // One editor gathers every write of the chosen branch and is applied
                            // once. The year goes through Integer.parseInt, so a tahun that is not
                            // a plain integer throws NumberFormatException and stops the chain.
                            // get(0) and get(1) need the list to hold as many items as the branch
                            // reads.
                            SharedPreferences.Editor editor = dataTransaction.edit();
                            // Set new data
                            if(counterData == 1) {
                                // Get data
                                resultViewCardItem1 = resultViewCardList.get(0);
                                // Set to shared data
                                editor.putInt("tahun1", Integer.parseInt(resultViewCardItem1.getTahun()));
                                // Card one is list index 0. Its user name, email, profile URL,
                                // complex, street, house number, RT and house code are stored with
                                // the suffix 1.
                                editor.putString("nama_user1", resultViewCardItem1.getNamaUser());
                                editor.putString("nama_email1", resultViewCardItem1.getNamaEmail());
                                editor.putString("profile_url1", resultViewCardItem1.getProfileURL());
                                editor.putString("alamat_komplek1", resultViewCardItem1.getNamaKomplek());
                                editor.putString("alamat_jalan1", resultViewCardItem1.getNamaJalan());
                                editor.putString("alamat_no_rumah1", resultViewCardItem1.getNoRumah());
                                editor.putString("alamat_rt1", resultViewCardItem1.getNoRT());
                                editor.putString("kode_rumah1", resultViewCardItem1.getKodeRumah());
                                editor.apply();
                                // Go to next request
                                callApiRequestCountPayment(view, counterData);
                            }
                            else if (counterData == 2) {
                                // Get data
                                resultViewCardItem1 = resultViewCardList.get(0);
                                // Two cards: index 0 is stored with suffix 1 and index 1 with
                                // suffix 2, then the payment walk starts at counter 2 and goes
                                // down to 1.
                                resultViewCardItem2 = resultViewCardList.get(1);
                                // Set to shared data
                                editor.putInt("tahun1", Integer.parseInt(resultViewCardItem1.getTahun()));
                                editor.putString("nama_user1", resultViewCardItem1.getNamaUser());
                                editor.putString("nama_email1", resultViewCardItem1.getNamaEmail());
                                editor.putString("profile_url1", resultViewCardItem1.getProfileURL());
                                editor.putString("alamat_komplek1", resultViewCardItem1.getNamaKomplek());
                                editor.putString("alamat_jalan1", resultViewCardItem1.getNamaJalan());
                                editor.putString("alamat_no_rumah1", resultViewCardItem1.getNoRumah());
                                editor.putString("alamat_rt1", resultViewCardItem1.getNoRT());
                                editor.putString("kode_rumah1", resultViewCardItem1.getKodeRumah());
                                editor.putInt("tahun2", Integer.parseInt(resultViewCardItem2.getTahun()));
                                editor.putString("nama_user2", resultViewCardItem2.getNamaUser());
                                editor.putString("nama_email2", resultViewCardItem2.getNamaEmail());
                                editor.putString("profile_url2", resultViewCardItem2.getProfileURL());
                                editor.putString("alamat_komplek2", resultViewCardItem2.getNamaKomplek());
                                editor.putString("alamat_jalan2", resultViewCardItem2.getNamaJalan());
                                editor.putString("alamat_no_rumah2", resultViewCardItem2.getNoRumah());
                                editor.putString("alamat_rt2", resultViewCardItem2.getNoRT());
                                editor.putString("kode_rumah2", resultViewCardItem2.getKodeRumah());
                                editor.apply();
                                // Go to next request
                                callApiRequestCountPayment(view, counterData);
                            }
                            else if(counterData == 0) {
                                // No card to load (the login screens stop before this): straight
                                // on to the transactions
                                new RequestTransactionProcessDataAdmin(context).callSharedData(view);
                            }
                            else {
                                // Get data
                                resultViewCardItem1 = resultViewCardList.get(0);
                                // Every count other than 0, 1 and 2 lands here. With three or more
                                // cards, the first two are stored as above, counterDataLimit
                                // becomes counterData - 2, and callApiRequestViewCardOther fetches
                                // the rest; the payment walk starts only after that request
                                // succeeds.
                                resultViewCardItem2 = resultViewCardList.get(1);
                                // Set to shared data
                                editor.putInt("tahun1", Integer.parseInt(resultViewCardItem1.getTahun()));
                                editor.putString("nama_user1", resultViewCardItem1.getNamaUser());
                                editor.putString("nama_email1", resultViewCardItem1.getNamaEmail());
                                editor.putString("profile_url1", resultViewCardItem1.getProfileURL());
                                editor.putString("alamat_komplek1", resultViewCardItem1.getNamaKomplek());
                                editor.putString("alamat_jalan1", resultViewCardItem1.getNamaJalan());
                                editor.putString("alamat_no_rumah1", resultViewCardItem1.getNoRumah());
                                editor.putString("alamat_rt1", resultViewCardItem1.getNoRT());
                                editor.putString("kode_rumah1", resultViewCardItem1.getKodeRumah());
                                editor.putInt("tahun2", Integer.parseInt(resultViewCardItem2.getTahun()));
                                editor.putString("nama_user2", resultViewCardItem2.getNamaUser());
                                editor.putString("nama_email2", resultViewCardItem2.getNamaEmail());
                                editor.putString("profile_url2", resultViewCardItem2.getProfileURL());
                                editor.putString("alamat_komplek2", resultViewCardItem2.getNamaKomplek());
                                editor.putString("alamat_jalan2", resultViewCardItem2.getNamaJalan());
                                editor.putString("alamat_no_rumah2", resultViewCardItem2.getNoRumah());
                                editor.putString("alamat_rt2", resultViewCardItem2.getNoRT());
                                editor.putString("kode_rumah2", resultViewCardItem2.getKodeRumah());
                                editor.apply();
                                // Set for second request
                                counterDataLimit = counterData - 2;
                                // Go to next request
                                callApiRequestViewCardOther(view);
                            }
                        }
                        else {
                            // Same error handling as the card count step.
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResultGroupUser> call, Throwable t) {
                        if(checkConnection.isInternetAvailable()) {// internet is connected
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                        else {
                            // When offline on the login success screen, the retry restarts from
                            // the card count rather than from this page request, so counterData is
                            // fetched again.
                            if(namaAktivitas.equals("LoginActivitySuccess")) {
                                // Notify user if no internet connection
                                Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callApiRequestCountCard(view);
                                    }
                                }, 5000);
                            }
                            else {
                                if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                                    MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                                } else {
                                    internetStatus(view);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Second page request, passing 2 and counterDataLimit; it is only called when counterData is
     * above two.
     */
    private void callApiRequestViewCardOther (View view) {
        // API
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getTampilanKartuGroup(kodeGroup, "KIKK", 2, counterDataLimit)
                .enqueue(new Callback<ResultGroupUser>() {
                    @Override
                    public void onResponse(Call<ResultGroupUser> call, Response<ResultGroupUser> response) {
                        // The second page only replaces the adapter's contents and is not saved to
                        // preferences. The payment walk that follows still indexes
                        // resultViewCardList from the first request, from counterData - 1 down to
                        // 0, so that list must hold counterData items or get throws
                        // IndexOutOfBoundsException.
                        if(response.isSuccessful() == true) {
                            // Initiate
                            resultViewCardItem = response.body().getResult();
                            // Update and rewrite data on View
                            adapterCard.setConsolidatedList(resultViewCardItem);
                            // Go to next request
                            callApiRequestCountPayment(view, counterData);
                        }
                        else {
                            // A non-2xx status is handled as in the other steps.
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResultGroupUser> call, Throwable t) {
                        if(checkConnection.isInternetAvailable()) {// internet is connected
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                        else {
                            // The offline retry goes back to the card count, so both page requests
                            // run again.
                            if(namaAktivitas.equals("LoginActivitySuccess")) {
                                // Notify user if no internet connection
                                Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callApiRequestCountCard(view);
                                    }
                                }, 5000);
                            }
                            else {
                                if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                                    MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                                } else {
                                    internetStatus(view);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Public entry point that begins the chain at the payment step; counter is the number of
     * payment requests made before the transaction step. It reads kodeGroup, namaAktivitas and
     * dataTransaction, which only callSharedData assigns, so callSharedData must have run on this
     * instance first.
     */
    public void callApiRequestCountPaymentStartUp (View view, int counter) {
        callApiRequestCountPayment(view, counter);
    }

    /**
     * Requests the number of Lunas payments for one card and year and stores it, then calls itself
     * with counter - 1 until counter is 1, when the transaction walk starts. For example,
     * counterData 3 on a non-view screen queries list indices 2, 1 and 0, in that order.
     */
    private void callApiRequestCountPayment (View view, int counter) {
        String tahun;
        // On the card view, detail and status screens, the card is the one a previous transaction
        // step saved under tahun and kode_rumah. Every recursion level there queries that same
        // card, whatever counter is.
        if(namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart") || namaAktivitas.equals("TransactionDetailActivity") || namaAktivitas.equals("TransactionStatusActivity")) {
            tahun = dataTransaction.getString("tahun", "");
            kodeRumah = dataTransaction.getString("kode_rumah", "");
        }
        else {
            // counter must be between 1 and the list size; counter 0 would ask for index -1 and
            // throw.
            resultViewCardItem0 = resultViewCardList.get(counter - 1);
            tahun = resultViewCardItem0.getTahun();
            kodeRumah = resultViewCardItem0.getKodeRumah();
        }
        ApiClient.getApiInterface().getJumlahTransaksiKartu(kodeGroup, "KIKK", kodeRumah, tahun,"Lunas")
                .enqueue(new Callback<ResultTransaksiMasukItem>() {
                    @Override
                    public void onResponse(Call<ResultTransaksiMasukItem> call, Response<ResultTransaksiMasukItem> response) {
                        if (response.isSuccessful() == true) {
                            // Get Data
                            int jumlahPembayaran = response.body().getJumlahPembayaran();
                            int tarifPembayaran = response.body().getTarifPembayaran();
                            // Set to shared data
                            SharedPreferences.Editor editor = dataTransaction.edit();
                            // The key joins prefix, house code and year with no separator, so
                            // house code K12 and year Y give jumlahPembayaranK12Y and each
                            // card-year pair keeps its own count.
                            editor.putInt("jumlahPembayaran" + kodeRumah + tahun, jumlahPembayaran);
                            // The rate is written only while fewer than 12 payments are counted.
                            // At 12 or more the rate key keeps whatever value it already had, or
                            // stays absent.
                            if(jumlahPembayaran < 12) {
                                editor.putInt("tarifPembayaran" + kodeRumah + tahun, tarifPembayaran);
                            }
                            editor.apply();
                            // Go to next request
                            if (counter == 1) {
                                // When the walk reaches 1, the view, detail and status screens
                                // make one transaction request for the saved card. Other screens
                                // start the transaction walk from counterData, so each card from
                                // index counterData - 1 down to 0 is fetched.
                                if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart") || namaAktivitas.equals("TransactionDetailActivity") || namaAktivitas.equals("TransactionStatusActivity")) {
                                    callApiRequestViewCardTransaction(view, 1);
                                }
                                else {
                                    callApiRequestViewCardTransaction(view, counterData);
                                }
                            }
                            else {
                                // The next request starts only from this callback, so payment
                                // requests run one after another and never overlap.
                                callApiRequestCountPayment(view, counter - 1);
                            }
                        } else {
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                        if(checkConnection.isInternetAvailable()) {// internet is connected
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                        else {
                            // When offline on the login success screen, the retry repeats this
                            // same card with the same counter instead of restarting from the
                            // count.
                            if(namaAktivitas.equals("LoginActivitySuccess")) {
                                // Notify user if no internet connection
                                Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callApiRequestCountPayment(view, counter);
                                    }
                                }, 5000);
                            }
                            else {
                                if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                                    MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                                } else {
                                    internetStatus(view);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Saves the chosen card's year and house code, builds a new adapter, and fetches that card's
     * transactions into it, recursing on counter down to 1 like the payment step. On non-view
     * screens the walk ends at index 0, so the values left in tahun and kode_rumah belong to the
     * first card, and the view screens later read them.
     */
    private void callApiRequestViewCardTransaction (View view, int counter) {
        // Save and complete data home page card 01 or add card page
        String tahun;
        if(namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart") || namaAktivitas.equals("TransactionDetailActivity") || namaAktivitas.equals("TransactionStatusActivity")) {
            tahun = dataTransaction.getString("tahun", "");
            kodeRumah = dataTransaction.getString("kode_rumah", "");
        }
        else {
            // Get data
            resultViewCardItem0 = resultViewCardList.get(counter - 1);
            tahun = resultViewCardItem0.getTahun();
            kodeRumah = resultViewCardItem0.getKodeRumah();
        }
        // Set to shared data
        SharedPreferences.Editor editor = dataTransaction.edit();
        // These are written before the request, so both steps' view-screen branches read the card
        // processed here even if this request fails.
        editor.putString("tahun", tahun);
        editor.putString("kode_rumah", kodeRumah);
        editor.apply();
        // Initiate
        resultViewCardTransactionItem = new ArrayList<>();
        // onClick
        adapterCardView = new AdapterCard01ViewActivity(context.getApplicationContext(), resultViewCardTransactionItem, listener);
        // API
        apiInterface = ApiClient.getApiInterface();
        // adapterCardView is replaced before each request. The callback fills the one built in
        // this call, because the next level is only started from this callback.
        apiInterface.getTransaksiKartu(kodeGroup, "KIKK", kodeRumah, tahun)
                .enqueue(new Callback<ResultTransaksiMasukJOIN>() {
                    @Override
                    public void onResponse(Call<ResultTransaksiMasukJOIN> call, Response<ResultTransaksiMasukJOIN> response) {
                        if(response.isSuccessful() == true) {
                            // Initiate
                            resultViewCardTransactionItem = response.body().getResult();
                            // Update and rewrite data on View
                            adapterCardView.setConsolidatedList(resultViewCardTransactionItem);
                            // Save and complete data with count all data is done
                            if(counter == 1) {
                                // At counter 1 the card load is complete. The login screens, and
                                // every screen other than Card01NewActivity, go on to
                                // RequestTransactionProcessDataAdmin; Card01NewActivity is told
                                // its card was added, and the chain ends.
                                if(namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
                                    // Go to next request
                                    RequestTransactionProcessDataAdmin requestTransactionProcessDataAdmin = new RequestTransactionProcessDataAdmin(context);
                                    // Only the Activity and view are handed over; none of this
                                    // instance's fields are passed to the new loader.
                                    requestTransactionProcessDataAdmin.callSharedData(view);
                                }
                                else {
                                    if(namaAktivitas.equals("Card01NewActivity")) {
                                        // Card update and load successed
                                        ((Card01NewActivity) context).statusAddCard();
                                    }
                                    else {
                                        // Go to next request
                                        RequestTransactionProcessDataAdmin requestTransactionProcessDataAdmin = new RequestTransactionProcessDataAdmin(context);
                                        requestTransactionProcessDataAdmin.callSharedData(view);
                                    }
                                }
                            }
                            else {
                                // Moves down one card; counter 3 leads to counters 2 and then 1.
                                callApiRequestViewCardTransaction(view, counter - 1);
                            }
                        }
                        else {
                            // A non-2xx status is handled as in the other steps.
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResultTransaksiMasukJOIN> call, Throwable t) {
                        if(checkConnection.isInternetAvailable()) {// internet is connected
                            if(namaAktivitas.equals("MainHistoryFragmentStart")) {
                                MainHistoryFragmentStart.getInstance().showSnackbarOffline();
                            }
                            else {
                                databaseServerStatus (view);
                            }
                        }
                        else {
                            // When offline on the login success screen, this card is retried after
                            // five seconds with the same counter.
                            if(namaAktivitas.equals("LoginActivitySuccess")) {
                                // Notify user if no internet connection
                                Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callApiRequestViewCardTransaction(view, counter);
                                    }
                                }, 5000);
                            }
                            else {
                                if (namaAktivitas.equals("MainHistoryFragmentStart")) {
                                    MainHistoryFragmentStart.getInstance().showSnackbarOffline2();
                                } else {
                                    internetStatus(view);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Handles a server-side failure. It sets status_load_data to Process, hides the dialog of the
     * screen named in namaAktivitas, and shows an indefinite snackbar reporting that the server
     * host could not be reached; its Coba Lagi action reopens a dialog and restarts the chain.
     */
    private void databaseServerStatus (View view) {
        // Set data
        SharedPreferences.Editor editor = dataLogin.edit();
        // Mark loading as in process
        editor.putString("status_load_data", "Process");
        // Both login screens are checked below, since either one can reach this handler.
        editor.apply();
        // Hide dialog
        if(namaAktivitas.equals("LoginActivityProcess") || namaAktivitas.equals("LoginActivitySuccess")) {
            ((LoginActivity) context).hideDialog();
        }
        else {
            // Each branch casts context to the named class. A screen name that matches no branch
            // hides nothing, but the snackbar is still shown.
            if(namaAktivitas.equals("Card01NewActivity")) {
                ((Card01NewActivity) context).hideDialog();
            }
            else {
                if(namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
                    ((Card01ViewActivity) context).hideDialog();
                }
                else {
                    if(namaAktivitas.equals("TransactionDetailActivity")) {
                        ((TransactionDetailActivity) context).hideDialog();
                    }
                    else {
                        if(namaAktivitas.equals("TransactionStatusActivity")) {
                            ((TransactionStatusActivity) context).hideDialog();
                        }
                    }
                }
            }
        }
        // SnackBar
        snackbarOffline = Snackbar.make(view, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", v -> {
                    // While status_login is empty, only LoginActivityProcess reopens its dialog.
                    // Once status_login holds any value, only the card and transaction screens
                    // reopen theirs, and a login screen shows none.
                    if ("".equals(dataLogin.getString("status_login", ""))) {
                        if(namaAktivitas.equals("LoginActivityProcess")) {
                            // Show dialog
                            ((LoginActivity) context).showDialog();
                        }
                    }
                    else {
                        if (namaAktivitas.equals("Card01NewActivity")) {
                            // Show dialog
                            ((Card01NewActivity) context).showDialog();
                        }
                        else {
                            if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
                                // Show dialog
                                ((Card01ViewActivity) context).showDialog();
                            }
                            else {
                                if (namaAktivitas.equals("TransactionDetailActivity")) {
                                    // Show dialog
                                    ((TransactionDetailActivity) context).showDialog();
                                }
                                else {
                                    if (namaAktivitas.equals("TransactionStatusActivity")) {
                                        // Show dialog
                                        ((TransactionStatusActivity) context).showDialog();
                                    }
                                }
                            }
                        }
                    }
                    // Whichever step failed, the retry reruns callSharedData with the same view,
                    // which rereads preferences and starts again from the card count.
                    callSharedData (view);
                    // Reset
                    editor.putString("status_load_data", "");
                    // Uses the editor created before the snackbar was built, and clears the flag
                    // as soon as the restart is queued rather than when it finishes. If the new
                    // run fails, it sets Process again.
                    editor.apply();
                });
        // An indefinite snackbar stays until its action is tapped or it is dismissed.
        snackbarOffline.show();
    }

    /**
     * Handles a failure with no connection. It is reached only from screens other than
     * LoginActivitySuccess and the history fragment, and follows databaseServerStatus except for
     * its message, which says the internet could not be reached. Among login screens only
     * LoginActivityProcess hides a dialog, since LoginActivitySuccess retries by itself and never
     * gets here.
     */
    private void internetStatus (View view) {
        // Set data
        SharedPreferences.Editor editor = dataLogin.edit();
        // Mark loading as in process
        editor.putString("status_load_data", "Process");
        editor.apply();
        // Hide dialog
        if(namaAktivitas.equals("LoginActivityProcess")) {
            ((LoginActivity) context).hideDialog();
        }
        else {
            // The card and transaction screens hide their dialogs the same way as in
            // databaseServerStatus, and a name matching none of them hides nothing.
            if (namaAktivitas.equals("Card01NewActivity")) {
                ((Card01NewActivity) context).hideDialog();
            } else {
                if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
                    ((Card01ViewActivity) context).hideDialog();
                }
                else {
                    if(namaAktivitas.equals("TransactionDetailActivity")) {
                        ((TransactionDetailActivity) context).hideDialog();
                    }
                    else {
                        if(namaAktivitas.equals("TransactionStatusActivity")) {
                            ((TransactionStatusActivity) context).hideDialog();
                        }
                    }
                }
            }
        }
        // SnackBar
        snackbarOffline = Snackbar.make(view, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", v -> {
                    // Which dialog reopens follows the same status_login rule as in
                    // databaseServerStatus.
                    if ("".equals(dataLogin.getString("status_login", ""))) {
                        if(namaAktivitas.equals("LoginActivityProcess")) {
                            // Show dialog
                            ((LoginActivity) context).showDialog();
                        }
                    }
                    else {
                        if (namaAktivitas.equals("Card01NewActivity")) {
                            // Show dialog
                            ((Card01NewActivity) context).showDialog();
                        }
                        else {
                            if (namaAktivitas.equals("Card01ViewActivity") || namaAktivitas.equals("Card01ViewActivityRestart")) {
                                // Show dialog
                                ((Card01ViewActivity) context).showDialog();
                            }
                            else {
                                if (namaAktivitas.equals("TransactionDetailActivity")) {
                                    // Show dialog
                                    ((TransactionDetailActivity) context).showDialog();
                                }
                                else {
                                    if (namaAktivitas.equals("TransactionStatusActivity")) {
                                        // Show dialog
                                        ((TransactionStatusActivity) context).showDialog();
                                    }
                                }
                            }
                        }
                    }
                    // The retry restarts from callSharedData even if the connection is still down.
                    // A failure then returns here and builds a new snackbar.
                    callSharedData (view);
                    // Reset
                    editor.putString("status_load_data", "");
                    // Cleared as soon as the restart is queued, as in databaseServerStatus.
                    editor.apply();
                });
        // Replaces the previous snackbarOffline reference; an earlier snackbar still on screen is
        // not dismissed here.
        snackbarOffline.show();
    }
}
