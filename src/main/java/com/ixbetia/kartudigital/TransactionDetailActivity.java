/*
 * Shows a pending dues payment request received through Intent extras and, when the confirm button
 * is pressed, runs a chain of asynchronous steps that mark it paid. The chain fetches the current
 * time over HTTP, updates and re-reads the payment record through the Retrofit API, updates two
 * user records, and then passes the layout to RequestCardDataAdmin. The public openActivity method
 * starts the final part: it sends a topic push, writes "Lunas" to the Realtime Database node and
 * opens TransactionStatusActivity. Each step starts the next one from its callback, so fields such
 * as the date parts, totalJumlah and intentTransactionStatus are filled by earlier steps and read
 * by later ones. When a step fails, the progress dialog is hidden and a Snackbar offers to retry
 * that step. Unless the stored activity marker is "MainHistoryFragmentStart", a database listener
 * closes the screen if the request node disappears, and the back button writes a cancel status
 * instead of leaving at once.
 */
package com.ixbetia.kartudigital;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.method.CheckConnection;
import com.ixbetia.kartudigital.method.RequestCardDataAdmin;
import com.ixbetia.kartudigital.model.ResultFirebaseTransaksi;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;
import com.ixbetia.kartudigital.model.ResultUser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Keeps the Intent extras and every value produced along the confirm chain in fields, so each
 * asynchronous callback can read what an earlier one stored.
 */
public class TransactionDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout mainLayout;
    CircularImageView profile;
    ShimmerFrameLayout shimmerLayout;

    /**
     * Filled once in callExtraData. The text of total, which already starts with "Rp ", is read
     * again by openActivity to build the notification message.
     */
    TextView noRumah,nama,alamat,periode,uraianBulan,caraBayar,tarif,total;
    /**
     * Both month names stay null if the matching month extra falls outside 1..12, because no
     * switch case assigns them in that case.
     */
    String monthNameStart = null;
    String monthNameEnd = null;

    /**
     * Built in callExtraData. It is shown on screen and reused in the push notification message.
     */
    String uraian;
    /**
     * The number of months times the monthly rate. callApiUpdateRequestBuyer sends it to the
     * server as a string.
     */
    int totalJumlah;
    /**
     * Set only by getDateTime's response handler, as zero-padded strings. They stay null until
     * that response arrives, and both callApiUpdateRequestBuyer and callApiUpdateBuyer send them.
     */
    String day,month,year,time;

    /**
     * A timeapi.url system property overrides the default endpoint. The response must carry
     * integer fields day, month, year, hour, minute, seconds and milliSeconds.
     */
    String url = System.getProperty("timeapi.url", "https://timeapi.io/api/Time/current/zone?timeZone=Asia/Hong_Kong");

    Button tombolKonfirmasi;
    /**
     * kode names the child node under Transaksi/<kode_group>/KIKK in the database. kodeBayar
     * identifies the record in the Retrofit calls. kodeRumah goes into preferences, the push topic
     * and the status screen.
     */
    String kode,kodeBayar,kodeRumah;
    /**
     * tanggalTerima and jamTerima come from the server record in callApiCheckRequestBuyer. They
     * are sent in the push data.
     */
    String tanggalTerima,jamTerima,email;

    /**
     * Three private preference files. The aktivitas_request_card key in sharedActivity decides
     * whether this screen watches for cancellation and how back behaves.
     */
    SharedPreferences dataUser,dataActivity,dataTransaction;

    /**
     * Consulted in the failure callbacks. When the device is online, the chain moves on; when it
     * is offline, a retry Snackbar is shown.
     */
    CheckConnection checkConnection = new CheckConnection(this);
    /**
     * intentGetData is kept so that later steps can read the original extras again.
     */
    Intent intentGetData,intentTransactionStatus;

    RequestQueue requestQueue;
    ApiInterface apiInterface;

    /**
     * Assigned only in getFirebaseDatabase, so both stay null when no watch was attached. This is
     * why every removeEventListener call checks them first.
     */
    DatabaseReference databaseReference;
    ValueEventListener listener;

    /**
     * A transparent, non-cancelable dialog that covers the screen while the network steps run.
     */
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.mainLayout);
        profile = findViewById(R.id.civProfile);
        noRumah = findViewById(R.id.tv_noRumah);
        nama = findViewById(R.id.tv_nama);
        alamat = findViewById(R.id.tv_alamat);
        periode = findViewById(R.id.tv_jumlahBulan);
        uraianBulan = findViewById(R.id.tv_uraianBulan);
        caraBayar = findViewById(R.id.tv_caraBayar);
        tarif = findViewById(R.id.tv_tarif);
        total = findViewById(R.id.tv_total);
        shimmerLayout = findViewById(R.id.main_shimmer);
        tombolKonfirmasi = findViewById(R.id.buttonConfirm);

        // The image stays hidden and the shimmer runs until Picasso reports a successful load in
        // callExtraData.
        profile.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        // This queue serves only the time request. PushNotification builds its own queue.
        requestQueue = Volley.newRequestQueue(this);

        dataUser = getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = getSharedPreferences("sharedTransaction",Context.MODE_PRIVATE);

        dialog = new Dialog(this);

        dialog.setContentView(R.layout.custom_dialog_transparent);
        // Taps outside the dialog and the back key do not dismiss it. Only hideDialog closes it,
        // which the chain calls on failures and before opening the status screen.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Shows the dialog first and then starts the chain with the time request. Everything after
        // that runs from network callbacks.
        tombolKonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                getDateTime();
            }
        });

        // Runs last, after every view is bound and the preference files are open, because it
        // writes to the views and reads sharedActivity.
        callExtraData();
    }

    /**
     * Reads the extras into fields and views, computes the month description and totals, enables
     * the button, and attaches the cancel watch unless the screen was opened from
     * MainHistoryFragmentStart.
     */
    private void callExtraData() {
        intentGetData = getIntent();
        email = intentGetData.getStringExtra("nama_email");
        kodeBayar = intentGetData.getStringExtra("kode_bayar");
        kode = intentGetData.getStringExtra("kode");
        kodeRumah = intentGetData.getStringExtra("kode_rumah");

        String namaUser = intentGetData.getStringExtra("nama_user");

        String komplek;
        // A part is dropped only when its extra equals "". A missing extra is not equal to "", so
        // it takes the prefix branch. Every part except RT ends with a space, so komplek "A",
        // jalan "B", nomor "7" and rt "2" give "Komplek A Jalan B No. 7 RT. 2".
        if (Objects.equals(intentGetData.getStringExtra("alamat_komplek"), "")){
            komplek = "";
        } else {
            komplek = "Komplek " + intentGetData.getStringExtra("alamat_komplek") + " ";
        }

        String jalan;
        if (Objects.equals(intentGetData.getStringExtra("alamat_jalan"), "")){
            jalan = "";
        } else {
            jalan = "Jalan " + intentGetData.getStringExtra("alamat_jalan") + " ";
        }

        String nomorRumah;
        if (Objects.equals(intentGetData.getStringExtra("alamat_no_rumah"), "")){
            nomorRumah = "";
        } else {
            nomorRumah = "No. " + intentGetData.getStringExtra("alamat_no_rumah") + " ";
        }

        String rt;
        if (Objects.equals(intentGetData.getStringExtra("alamat_rt"), "")){
            rt = "";
        } else {
            rt = "RT. " + intentGetData.getStringExtra("alamat_rt");
        }

        noRumah.setText(intentGetData.getStringExtra("alamat_no_rumah"));
        nama.setText(namaUser);
        alamat.setText(komplek+jalan+nomorRumah+rt);

        // Only onSuccess reveals the image and stops the shimmer. onError does nothing, so the
        // profile view and shimmer keep the state that onCreate gave them.
        Picasso.get()
                .load(intentGetData.getStringExtra("profile_url"))
                .error(R.drawable.usertile)
                .into(profile, new Callback() {
                    @Override
                    public void onSuccess() {
                        profile.setVisibility(View.VISIBLE);

                        shimmerLayout.setVisibility(View.INVISIBLE);
                        shimmerLayout.stopShimmer();
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        String tahun = intentGetData.getStringExtra("tahun");

        // Month numbers are 1-based: subtracting 1 maps 1 to case 0 ("Januari") and 12 to case 11
        // ("Desember"). Any other value, including the default 0, matches no case and leaves the
        // name unchanged.
        int bulanMulai = intentGetData.getIntExtra("bulan_awal", 0);

        switch (bulanMulai - 1) {
            case 0:
                monthNameStart = "Januari";
                break;
            case 1:
                monthNameStart = "Februari";
                break;
            case 2:
                monthNameStart = "Maret";
                break;
            case 3:
                monthNameStart = "April";
                break;
            case 4:
                monthNameStart = "Mei";
                break;
            case 5:
                monthNameStart = "Juni";
                break;
            case 6:
                monthNameStart = "Juli";
                break;
            case 7:
                monthNameStart = "Agustus";
                break;
            case 8:
                monthNameStart = "September";
                break;
            case 9:
                monthNameStart = "Oktober";
                break;
            case 10:
                monthNameStart = "November";
                break;
            case 11:
                monthNameStart = "Desember";
                break;
        }

        // Same 1-based mapping as the start month. An out-of-range end month leaves monthNameEnd
        // unchanged.
        int bulanBerakhir = intentGetData.getIntExtra("bulan_akhir", 0);

        switch (bulanBerakhir - 1) {
            case 0:
                monthNameEnd = "Januari";
                break;
            case 1:
                monthNameEnd = "Februari";
                break;
            case 2:
                monthNameEnd = "Maret";
                break;
            case 3:
                monthNameEnd = "April";
                break;
            case 4:
                monthNameEnd = "Mei";
                break;
            case 5:
                monthNameEnd = "Juni";
                break;
            case 6:
                monthNameEnd = "Juli";
                break;
            case 7:
                monthNameEnd = "Agustus";
                break;
            case 8:
                monthNameEnd = "September";
                break;
            case 9:
                monthNameEnd = "Oktober";
                break;
            case 10:
                monthNameEnd = "November";
                break;
            case 11:
                monthNameEnd = "Desember";
                break;
        }

        // Example: start 3 and end 3 give "Maret" plus the year; 3 and 4 give "Maret dan April"
        // plus the year; 3 and 6 give "Maret s.d. Juni" plus the year. A negative difference also
        // falls into the "s.d." branch.
        int selisihBulan = bulanBerakhir - bulanMulai;

        if (selisihBulan == 0) {
            uraian = monthNameStart + " " + tahun;
        } else if (selisihBulan == 1) {
            uraian = monthNameStart + " dan " + monthNameEnd + " " + tahun;
        }  else {
            uraian = monthNameStart + " s.d. " + monthNameEnd + " " + tahun;
        }

        // An inclusive month count. With bulan_awal 3 and bulan_akhir 5, it gives 3 months; with a
        // tarif of 50000, totalJumlah becomes 150000.
        int jumlahBulan = intentGetData.getIntExtra("bulan_akhir", 0) - intentGetData.getIntExtra("bulan_awal", 0) + 1;

        int tarifIuran = intentGetData.getIntExtra("tarif",0);

        totalJumlah = jumlahBulan * tarifIuran;

        // Converts the int values to Double so the DecimalFormat below can format them.
        Double nilaiTarif = Double.parseDouble(String.valueOf(tarifIuran));
        Double nilaiTotal = Double.parseDouble(String.valueOf(totalJumlah));

        // Uses the default locale's currency format with the symbol blanked, '.' for grouping and
        // ',' for decimals, so 150000 shows its integer part as "150.000". The number of fraction
        // digits comes from that currency format, and "Rp " is prepended by hand.
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        symbols.setMonetaryDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        numberFormat.setDecimalFormatSymbols(symbols);

        periode.setText(jumlahBulan + " bulan");
        uraianBulan.setText(uraian);
        tarif.setText("Rp " + numberFormat.format(nilaiTarif));
        // The cara_bayar extra must be present, because equals is called on it. "Transfer" is
        // shown as "Transfer Bank". The same value later decides in confirmFirebaseDatabase
        // whether the node is deleted.
        if (intentGetData.getStringExtra("cara_bayar").equals("Transfer")){
            caraBayar.setText("Transfer Bank");
        } else {
            caraBayar.setText(intentGetData.getStringExtra("cara_bayar"));
        }
        total.setText("Rp " + numberFormat.format(nilaiTotal));

        // The button is enabled only after every view holds its value.
        tombolKonfirmasi.setEnabled(true);

        // With the "MainHistoryFragmentStart" marker, no watch is attached. onBackPressed checks
        // the same marker and then simply closes.
        if (!dataActivity.getString("aktivitas_request_card","").equals("MainHistoryFragmentStart")){
            getFirebaseDatabase();
        }
    }

    /**
     * Watches Transaksi/<kode_group>/KIKK/<kode> under the app's root node. A value listener fires
     * with the current value and again on each change, so a node that is missing at open or
     * removed later closes the screen with a cancellation Toast. Non-null values, such as
     * keterangan writes, are ignored.
     */
    private void getFirebaseDatabase() {
        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(dataUser.getString("kode_group", "")).child("KIKK").child(kode);
        listener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ResultFirebaseTransaksi transaksi = snapshot.getValue(ResultFirebaseTransaksi.class);
                if (transaksi == null){
                    Toast.makeText(TransactionDetailActivity.this, "Permintaan pembayaran dibatalkan", Toast.LENGTH_SHORT).show();
                    closeActivity();
                }
            }

            // Listener errors are ignored, and the screen stays open.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Writes the given status into the node's keterangan child. In this class, only onBackPressed
     * calls it, with "Proses Cancel", so a successful write ends with the dialog hidden and the
     * screen closed.
     */
    private void updateFirebaseDatabase(String getStatus) {
        FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(dataUser.getString("kode_group", "")).child("KIKK").child(kode).child("keterangan")
                .setValue(getStatus).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    if (getStatus.equals("Proses Cancel")) {
                        hideDialog();
                        closeActivity();
                    }
                } else {
                    // The screen stays, watching the request again as before the back press.
                    hideDialog();
                    getFirebaseDatabase();
                }
            }
        });
    }

    /**
     * Fetches the current time with a GET request, and Volley delivers the reply on the main
     * thread. Values are zero-padded: day 5 becomes "05", and hour 9, minute 7, seconds 3,
     * milliSeconds 45 become "09:07:03.045". On error, only a Toast is shown, with no retry
     * button.
     */
    public void getDateTime() {
        JSONObject jsonObject = new JSONObject();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    day = String.format("%02d", response.getInt("day"));
                    month = String.format("%02d", response.getInt("month"));
                    year = String.valueOf(response.getInt("year"));
                    time = String.format("%02d", response.getInt("hour")) + ":" + String.format("%02d", response.getInt("minute")) + ":" + String.format("%02d", response.getInt("seconds")) + "." + String.format("%03d", response.getInt("milliSeconds"));
                } catch (JSONException e) {
                    // A response missing any of these fields throws here, unchecked, inside the
                    // Volley callback.
                    throw new RuntimeException(e);
                }
                // Sits after the try block, so the update starts only when all the date and time
                // fields have been parsed.
                callApiUpdateRequestBuyer(kodeBayar);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(TransactionDetailActivity.this, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends the record code, the date as year-month-day built from the padded fields, the time,
     * the total as a string, and the two statuses "Proses" and "Lunas". Any response body leads to
     * the read-back check. A null body offers a retry of this update.
     */
    private void callApiUpdateRequestBuyer(String getKodeBayar) {
        apiInterface = ApiClient.getApiInterface();
        apiInterface.setUpdatePersetujuanBayar(getKodeBayar, year + "-" + month + "-" + day, time, String.valueOf(totalJumlah), "Proses", "Lunas").enqueue(new retrofit2.Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, retrofit2.Response<ResultTransaksiMasukItem> response) {
                if (response.body() != null) {
                    callApiCheckRequestBuyer();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        // The retry reuses the kodeBayar field, which is the value passed in the
                        // first time, and reuses the same date and time fields, because
                        // getDateTime does not run again.
                        callApiUpdateRequestBuyer(kodeBayar);
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                // A failure while the device is online still goes on to the check, so reading the
                // record back decides whether the update took effect.
                if (checkConnection.isInternetAvailable()) {
                    callApiCheckRequestBuyer();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        callApiUpdateRequestBuyer(kodeBayar);
                    }).show();
                }
            }
        });
    }

    /**
     * Reads the payment record by kodeBayar. A 2xx response with a null body does nothing further,
     * leaving the dialog shown. A non-2xx response offers a retry of this check.
     */
    private void callApiCheckRequestBuyer() {
        apiInterface = ApiClient.getApiInterface();
        apiInterface.getDataPermintaanBayar(kodeBayar).enqueue(new retrofit2.Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, retrofit2.Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only a record whose keterangan is "Lunas" advances the flow; any other
                        // status offers the approval again. This is also the only place
                        // intentTransactionStatus is created, and openTransactionStatusActivity
                        // adds its extras to that object.
                        if (response.body().getKeterangan().equals("Lunas")) {
                            tanggalTerima = response.body().getTanggalTerima();
                            jamTerima = response.body().getJamTerima();
                            intentTransactionStatus = new Intent(TransactionDetailActivity.this, TransactionStatusActivity.class);
                            intentTransactionStatus.putExtra("tanggal_terima", tanggalTerima);
                            intentTransactionStatus.putExtra("jam_terima", jamTerima);
                            callApiUpdateBuyer();
                        } else {
                            // For a status other than "Lunas", the retry button goes back to the
                            // update call, not to this check.
                            hideDialog();
                            Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiUpdateRequestBuyer(kodeBayar);
                            }).show();
                        }
                    }
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        callApiCheckRequestBuyer();
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                // Both failure branches retry only this check. They differ only in the message,
                // which depends on whether the device is online.
                if (checkConnection.isInternetAvailable()) {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        callApiCheckRequestBuyer();
                    }).show();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        callApiCheckRequestBuyer();
                    }).show();
                }
            }
        });
    }

    /**
     * Sends the group code, "KIKK", the year extra, the house number, and the date and time from
     * getDateTime. A response with a null body stops the chain with the dialog still shown. A
     * failure while online moves on anyway.
     */
    private void callApiUpdateBuyer() {
        apiInterface = ApiClient.getApiInterface();
        apiInterface.setUpdateEmailUser(dataUser.getString("kode_group", ""), "KIKK", intentGetData.getStringExtra("tahun"), intentGetData.getStringExtra("alamat_no_rumah"), year + "-" + month + "-" + day, time).enqueue(new retrofit2.Callback<ResultUser>() {
            @Override
            public void onResponse(Call<ResultUser> call, retrofit2.Response<ResultUser> response) {
                if (response.body() != null) {
                    callApiUpdateBuyerTransaction();
                }
            }

            @Override
            public void onFailure(Call<ResultUser> call, Throwable t) {
                if (checkConnection.isInternetAvailable()) {
                    callApiUpdateBuyerTransaction();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        callApiUpdateBuyer();
                    }).show();
                }
            }
        });
    }

    /**
     * Follows the same pattern as callApiUpdateBuyer. It passes two empty strings first, then the
     * group code, "KIKK", the year and the house number.
     */
    private void callApiUpdateBuyerTransaction() {
        apiInterface = ApiClient.getApiInterface();
        apiInterface.setUpdateEmailUserTransaction("", "", dataUser.getString("kode_group", ""), "KIKK", intentGetData.getStringExtra("tahun"), intentGetData.getStringExtra("alamat_no_rumah")).enqueue(new retrofit2.Callback<ResultUser>() {
            @Override
            public void onResponse(Call<ResultUser> call, retrofit2.Response<ResultUser> response) {
                if (response.body() != null) {
                    callApi();
                }
            }

            @Override
            public void onFailure(Call<ResultUser> call, Throwable t) {
                if (checkConnection.isInternetAvailable()) {
                    callApi();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        callApiUpdateBuyerTransaction();
                    }).show();
                }
            }
        });
    }

    /**
     * Sets the activity marker to "TransactionDetailActivity" and stores kode_rumah before handing
     * mainLayout to RequestCardDataAdmin. This is the last step this class chains to directly.
     */
    private void callApi() {
        SharedPreferences.Editor editorActivity = dataActivity.edit();
        editorActivity.putString("aktivitas_request_card", "TransactionDetailActivity");
        editorActivity.apply();

        SharedPreferences.Editor editorTransaction = dataTransaction.edit();
        editorTransaction.putString("kode_rumah", kodeRumah);
        editorTransaction.apply();

        RequestCardDataAdmin requestCardDataAdmin = new RequestCardDataAdmin(TransactionDetailActivity.this);
        requestCardDataAdmin.callSharedData(mainLayout);
    }

    /**
     * Builds the topic as the app's root name, "-", the group code, "-KIKK-" and kodeRumah. The
     * message joins uraian with the total text. Within this class, the only caller is the retry
     * button in PushNotification.
     */
    public void openActivity() {
        String topic = getString(R.string.app_name_firebase)+"-"+dataUser.getString("kode_group","")+"-KIKK-"+kodeRumah;
        String title = "Transaksi Berhasil";
        String message = "Pembayaran Kartu Iuran Komplek bulan " + uraian + " sebesar " + total.getText().toString() + " sudah diterima.";
        PushNotification(topic,title,message);
    }

    private void PushNotification(String topic, String title, String message) {
        // Replaces the calling thread's StrictMode policy with one that permits everything. The
        // new policy stays in effect for that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A new queue is created on every call, separate from the field set up in onCreate.
        RequestQueue requestQueue = Volley.newRequestQueue(TransactionDetailActivity.this);
        // An fcm.url system property overrides the default send endpoint.
        String NOTIFICATION_URL = System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send");
        try {

            // The body has the shape {"to":"/topics/<topic>","data":{...}} and holds only a data
            // block. It carries the title, body, received date and time, and the same values the
            // status screen receives as extras.
            JSONObject mainObj = new JSONObject();
            mainObj.put("to", "/topics/"+topic);

            JSONObject dataObj = new JSONObject();
            dataObj.put("title", title);
            dataObj.put("body", message);
            dataObj.put("tanggal_terima",tanggalTerima);
            dataObj.put("jam_terima",jamTerima);
            dataObj.put("kode",kode);
            dataObj.put("kode_bayar",kodeBayar);
            dataObj.put("kode_rumah",kodeRumah);
            // Int extras that are absent are sent as 0.
            dataObj.put("bulan_awal",intentGetData.getIntExtra("bulan_awal",0));
            dataObj.put("bulan_akhir",intentGetData.getIntExtra("bulan_akhir",0));
            dataObj.put("tahun",intentGetData.getStringExtra("tahun"));
            dataObj.put("tarif",intentGetData.getIntExtra("tarif",0));
            dataObj.put("profile_url",intentGetData.getStringExtra("profile_url"));
            dataObj.put("nama_user",intentGetData.getStringExtra("nama_user"));
            dataObj.put("alamat_komplek",intentGetData.getStringExtra("alamat_komplek"));
            dataObj.put("alamat_jalan",intentGetData.getStringExtra("alamat_jalan"));
            dataObj.put("alamat_no_rumah",intentGetData.getStringExtra("alamat_no_rumah"));
            dataObj.put("alamat_rt",intentGetData.getStringExtra("alamat_rt"));
            dataObj.put("cara_bayar",intentGetData.getStringExtra("cara_bayar"));
            dataObj.put("keterangan","Lunas");
            dataObj.put("suara_notifikasi","On");
            mainObj.put("data", dataObj);

            // On success, the database is marked paid. On error, the retry reruns openActivity,
            // which rebuilds the topic and message before sending again.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NOTIFICATION_URL, mainObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    confirmFirebaseDatabase();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        openActivity();
                    }).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("Content-Type", "application/json");
                    String authKey = "key=" + "YOUR_FCM_SERVER_KEY";
                    header.put("Authorization",authKey);
                    return header;
                }
            };

            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void confirmFirebaseDatabase() {
        // Writes "Lunas" into keterangan on the same node that getFirebaseDatabase watches, so the
        // watch sees a non-null value and ignores it.
        FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(dataUser.getString("kode_group", ""))
                .child("KIKK").child(kode).child("keterangan")
                .setValue("Lunas").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The cancel-watch listener is detached first, so the removal of a Transfer
                    // request below is not taken for a cancel. Transfer payments remove the
                    // request node completely. Other payment methods keep the node with "Lunas".
                    if (databaseReference != null && listener != null){
                        databaseReference.removeEventListener(listener);
                    }
                    if (intentGetData.getStringExtra("cara_bayar").equals("Transfer")) {
                        deleteFirebaseDatabase();
                    } else {
                        openTransactionStatusActivity();
                    }
                } else {
                    // A failure offers a retry of this write only. The push has already been sent
                    // and is not repeated.
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                        showDialog();
                        confirmFirebaseDatabase();
                    }).show();
                }
            }
        });
    }

    /**
     * Removes the whole request node. Only when the removal succeeds does it reset the activity
     * markers, rewrite the Progress node and open the status screen. A failed removal does
     * nothing, so the dialog stays shown.
     */
    private void deleteFirebaseDatabase() {
        FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(dataUser.getString("kode_group", "")).child("KIKK").child(kode)
                .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    SharedPreferences.Editor editorActivity = dataActivity.edit();
                    editorActivity.putString("aktivitas_main_history", "");
                    editorActivity.putString("aktivitas_request_card", "TransactionDetailActivity");
                    editorActivity.apply();

                    DatabaseReference databaseReferenceProgress = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase))
                            .child("Transaksi").child(dataUser.getString("kode_group", "")).child("KIKK").child("Progress");
                    // setValue with this map replaces the whole Progress child with two keys. For
                    // example, a stored counterDataProcess of 2 gives permintaanBayar 2 and
                    // keterangan "Update Berhenti", while 0 or a missing value gives 0 and "".
                    HashMap<String, Object> counterProses = new HashMap<>();
                    counterProses.put("permintaanBayar",dataTransaction.getInt("counterDataProcess",0));
                    if (dataTransaction.getInt("counterDataProcess",0) > 0) {
                        counterProses.put("keterangan","Update Berhenti");
                    } else {
                        counterProses.put("keterangan","");
                    }
                    // Opens the status screen whether or not the Progress write succeeded.
                    databaseReferenceProgress.setValue(counterProses).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            openTransactionStatusActivity();
                        }
                    });
                }
            }
        });
    }

    /**
     * Requires intentTransactionStatus to have been created by callApiCheckRequestBuyer; otherwise
     * putExtra would be called on null. Request code 1 matches the check in onActivityResult.
     */
    public void openTransactionStatusActivity(){
        hideDialog();
        intentTransactionStatus.putExtra("kode", kode);
        intentTransactionStatus.putExtra("kode_bayar", kodeBayar);
        intentTransactionStatus.putExtra("kode_rumah", kodeRumah);
        intentTransactionStatus.putExtra("bulan_awal",intentGetData.getIntExtra("bulan_awal",0));
        intentTransactionStatus.putExtra("bulan_akhir",intentGetData.getIntExtra("bulan_akhir",0));
        intentTransactionStatus.putExtra("tahun",intentGetData.getStringExtra("tahun"));
        intentTransactionStatus.putExtra("tarif",intentGetData.getIntExtra("tarif",0));
        intentTransactionStatus.putExtra("profile_url",intentGetData.getStringExtra("profile_url"));
        intentTransactionStatus.putExtra("nama_user",intentGetData.getStringExtra("nama_user"));
        intentTransactionStatus.putExtra("alamat_komplek",intentGetData.getStringExtra("alamat_komplek"));
        intentTransactionStatus.putExtra("alamat_jalan",intentGetData.getStringExtra("alamat_jalan"));
        intentTransactionStatus.putExtra("alamat_no_rumah",intentGetData.getStringExtra("alamat_no_rumah"));
        intentTransactionStatus.putExtra("alamat_rt",intentGetData.getStringExtra("alamat_rt"));
        intentTransactionStatus.putExtra("cara_bayar",intentGetData.getStringExtra("cara_bayar"));
        intentTransactionStatus.putExtra("keterangan","Lunas");
        intentTransactionStatus.putExtra("suara_notifikasi","On");
        startActivityForResult(intentTransactionStatus,1);
        overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the status screen is passed back as OK. RESULT_FIRST_USER is turned into
        // RESULT_CANCELED. Any other result leaves this screen open.
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK,getIntent());
                closeActivity();
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_CANCELED,getIntent());
                closeActivity();
            }
        }
    }

    public void showDialog() {
        // The isShowing guard lets callers invoke this freely, for example a retry button pressed
        // while the dialog is already up.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog() {
        // Same guard on the dismiss side, so failure paths can call this even after an earlier
        // step has already hidden the dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // In this mode, no watch was attached and no cancel status is written, so the screen
        // simply closes.
        if (dataActivity.getString("aktivitas_request_card","").equals("MainHistoryFragmentStart")){
            closeActivity();
        } else {
            // The watch is detached while "Proses Cancel" is written. If that write fails,
            // updateFirebaseDatabase attaches the watch again.
            if (databaseReference != null && listener != null){
                databaseReference.removeEventListener(listener);
            }
            showDialog();
            updateFirebaseDatabase("Proses Cancel");
        }
    }

    /**
     * Also called from the watch's own onDataChange. It clears the activity marker so the next
     * screen does not see this one's value, and detaches the watch before finishing with a
     * slide-down animation.
     */
    public void closeActivity() {
        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putString("aktivitas_request_card", "");
        editor.apply();

        if (databaseReference != null && listener != null){
            databaseReference.removeEventListener(listener);
        }

        finish();
        overridePendingTransition(R.anim.slide_out_down,R.anim.slide_in_down);
    }
}
