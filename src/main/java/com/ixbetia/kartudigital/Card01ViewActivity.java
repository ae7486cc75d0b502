/*
 * Shows one household's dues card for a year as twelve monthly rows. The user can tick a run of
 * consecutive months and see their total cost. Level "1" users hand that range to
 * PaymentMethodActivity; other levels record it directly on the server. The card list and the
 * chosen range are rebuilt in onResume from SharedPreferences, and the range is stored under
 * "bulanAwal"/"bulanAkhir" plus house code and year, so the click listener, onResume and
 * openActivity all read and write the same keys. A direct record runs getDateTime,
 * callApiRequestBuyerValidasi, callApiRequestBuyer and callApiUpdateBuyer in turn, each moving on
 * only from its callback, and ends in callApi; openActivity picks what follows from infoProses and
 * the "aktivitas_request_card" flag, while a Firebase listener waits for a stored transaction to
 * become "Lunas".
 */
package com.ixbetia.kartudigital;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbetia.kartudigital.adapter.AdapterCard01ViewActivity;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.method.CheckConnection;
import com.ixbetia.kartudigital.method.RequestCardData;
import com.ixbetia.kartudigital.method.RequestCardDataAdmin;
import com.ixbetia.kartudigital.model.ResultFirebaseTransaksi;
import com.ixbetia.kartudigital.model.ResultTransaksiMasuk;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukJOINItem;
import com.ixbetia.kartudigital.model.ResultUser;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Most state lives in fields shared by the click listener, the lifecycle methods and the network
 * callbacks. The Volley, Retrofit and Firebase callbacks used here are delivered on the main
 * thread, so they never run alongside each other.
 */
public class Card01ViewActivity extends AppCompatActivity {
    CheckConnection checkConnection = new CheckConnection(this);
    /**
     * Non-cancelable transparent loading overlay built in onCreate. It is toggled only through
     * showDialog and hideDialog, which check isShowing, so repeated show or hide calls do nothing
     * extra.
     */
    Dialog dialog;
    /**
     * Five preference files: sharedUser (group code, level), sharedCard (the stored month range),
     * sharedActivity (the aktivitas_request_card flag), sharedTransaction (house, address, year,
     * fees, pending kode) and sharedArrayList (the card list as JSON).
     */
    SharedPreferences dataCard, dataUser, dataTransaction, dataActivity, dataArrayList;
    LinearLayout mainLayout, dialogLayout, counterPayment;
    RelativeLayout contentLayout, loadingLayout;
    TextView info, volBulan, tarifIuran, jumlahPembayaran;
    /**
     * day, month, year and time hold the timestamp used for the receipt date and for kodeBayar.
     * infoProses starts empty and takes "Dialog Konfirmasi", "Update Kartu", "Update Kartu
     * Otomatis" or "Lihat Riwayat" to steer openActivity and the Firebase listener.
     */
    String day, month, year, time, hour, minute, seconds, miliSeconds, kode, kodeBayar, deviceId,
            tahun, kodeRumah, noRumah, noRT, email, namaUser, profileURL, infoProses = "", namaPerangkat;
    /**
     * positionStart and positionEnd are 1-based month numbers of the selected range, with 0
     * meaning nothing is selected. positionCounter stays 0 until the first month of a selection is
     * picked. tarif is the monthly fee. bulanAwal and bulanAkhir hold the range Firebase reported,
     * for the confirmation dialog.
     */
    int positionCounter = 0, countPembayaran, positionStart = 0, positionEnd = 0, tarif, bulanAkhir, bulanAwal;
    Intent intentViewTransaction, intentTransactionStatus;
    /**
     * One item per month, with month n at index n-1; the listener's next-row steps stop at index
     * 11.
     */
    List<ResultTransaksiMasukJOINItem> resultViewCardTransactionItem;
    AdapterCard01ViewActivity.AdapterCard01ViewClickListener listener;
    AdapterCard01ViewActivity adapterCardView;
    Toolbar toolbar;
    ProgressBar progressBulan;
    BottomAppBar bottomAppBar;
    Button tombolBayar;
    /**
     * Scratch item, rebuilt before every set into the list.
     */
    ResultTransaksiMasukJOINItem data;
    ApiInterface apiInterface;
    RequestQueue requestQueue;
    AlertDialog alertDialog;
    String caraBayar;
    RecyclerView recyclerView;
    /**
     * The time endpoint can be swapped through the timeapi.url system property; the default asks
     * timeapi.io for the current time in the Asia/Hong_Kong zone.
     */
    String monthNameStart, monthNameEnd, url = System.getProperty("timeapi.url", "https://timeapi.io/api/Time/current/zone?timeZone=Asia/Hong_Kong");
    /**
     * Kept as fields so onPause and callApiCheckRequestBuyer can detach the listener that
     * getFirebaseDatabase adds.
     */
    DatabaseReference databaseReference;
    ValueEventListener listenerTransaksi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card01_view);

        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.mainLayout);
        dialogLayout = findViewById(R.id.dialogLayout);
        recyclerView = findViewById(R.id.cardView);
        progressBulan = findViewById(R.id.progressBulan);
        volBulan = findViewById(R.id.volBulan);
        tarifIuran = findViewById(R.id.tvTarif);
        jumlahPembayaran = findViewById(R.id.tvJumlahPembayaran);
        contentLayout = findViewById(R.id.rl_main);
        loadingLayout = findViewById(R.id.rl_loading);
        counterPayment = findViewById(R.id.counterPayment);
        tombolBayar = findViewById(R.id.tombolBayar);
        bottomAppBar = findViewById(R.id.bottom_app_bar);
        info = findViewById(R.id.tvInfo);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle("Kartu Iuran Komplek");
        }

        // Preference files are opened once here, before any lifecycle method or click reads them.
        dataUser = getSharedPreferences("sharedUser", MODE_PRIVATE);
        dataCard = getSharedPreferences("sharedCard", MODE_PRIVATE);
        dataActivity = getSharedPreferences("sharedActivity", MODE_PRIVATE);
        dataTransaction = getSharedPreferences("sharedTransaction", MODE_PRIVATE);
        dataArrayList = getSharedPreferences("sharedArrayList", MODE_PRIVATE);

        // House and user details are read once per creation. For level "1", kodeRumah is never
        // re-read, so the range keys use this value.
        noRumah = dataTransaction.getString("alamat_no_rumah", "");
        noRT = dataTransaction.getString("alamat_rt", "");
        kodeRumah = dataTransaction.getString("kode_rumah", "");
        email = dataTransaction.getString("nama_email", "");
        namaUser = dataTransaction.getString("nama_user", "");
        profileURL = dataTransaction.getString("profile_url", "");

        // One Volley queue is reused by every getDateTime call, including retries.
        requestQueue = Volley.newRequestQueue(this);
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_transparent);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Level "1" sends the range to PaymentMethodActivity as request 300, which
        // onActivityResult handles. Every other level shows the loader and starts the direct
        // recording chain with getDateTime 300 ms later.
        tombolBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataUser.getString("level", "").equals("1")) {
                    Intent intent = new Intent(Card01ViewActivity.this, PaymentMethodActivity.class);
                    intent.putExtra("bulan_awal", positionStart);
                    intent.putExtra("bulan_akhir", positionEnd);
                    intent.putExtra("tahun", dataTransaction.getString("tahun", ""));
                    // The fee key uses the tahun field, which onResume sets from the same "tahun"
                    // preference.
                    intent.putExtra("tarif", dataTransaction.getInt("tarifPembayaran" + tahun, 0));
                    startActivityForResult(intent, 300);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    showDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDateTime();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Builds the adapter's click listener; onResume and onPause both rebuild it. Only enabled rows
     * react. Tapping a checked row clears the range from that month to the current end. Tapping an
     * unchecked row extends the range to it and opens the month after it. The lambda reads fields
     * at click time, so it always acts on the current range.
     */
    private void setOnClickListener() {
        listener = (v, position) -> {
            String kodeBulan = resultViewCardTransactionItem.get(position).getKodeBulan();

            if (resultViewCardTransactionItem.get(position).isEnabled()) {
                if (resultViewCardTransactionItem.get(position).isChecked()) {
                    // Walks backward from the current end (index positionEnd-1) down to the tapped
                    // month, clearing each row. Example: with March to June selected (3 to 6) and
                    // April tapped, i runs 5, 4, 3 and positionEnd becomes 5, 4 and then 3,
                    // leaving March alone.
                    for (int i = positionEnd-1; i >= Integer.parseInt(resultViewCardTransactionItem.get(position).getKodeBulan())-1; i--) {
                        data = new ResultTransaksiMasukJOINItem(
                                resultViewCardTransactionItem.get(i).getKodeBulan(),
                                null,
                                null,
                                null,
                                null,
                                caraBayar,
                                false,
                                false);
                        resultViewCardTransactionItem.set(i, data);
                        adapterCardView.notifyItemChanged(i);

                        // When the row just cleared reports disabled, the month after it is reset
                        // too; index 11 has no following row.
                        if (i < 11) {
                            if (!resultViewCardTransactionItem.get(i).isEnabled()) {
                                data = new ResultTransaksiMasukJOINItem(
                                        resultViewCardTransactionItem.get(i + 1).getKodeBulan(),
                                        null,
                                        null,
                                        null,
                                        null,
                                        caraBayar,
                                        false,
                                        false);
                                resultViewCardTransactionItem.set(i + 1, data);
                                adapterCardView.notifyItemChanged(i + 1);
                            }
                        }

                        // Clearing January empties the whole selection and zeroes its stored keys.
                        if (i == 0) {
                            positionCounter = 0;
                            positionStart = 0;
                            positionEnd = 0;
                            SharedPreferences.Editor dataCardEditor = dataCard.edit();
                            dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, positionStart);
                            dataCardEditor.putInt("bulanAkhir" + kodeRumah + tahun, positionEnd);
                            dataCardEditor.apply();
                        } else if (i > 0 && Integer.parseInt(resultViewCardTransactionItem.get(i-1).getKodeBulan()) < positionStart) {
                            positionCounter = 0;
                            positionStart = 0;
                            positionEnd = 0;
                            SharedPreferences.Editor dataCardEditor = dataCard.edit();
                            dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, positionStart);
                            dataCardEditor.putInt("bulanAkhir" + kodeRumah + tahun, positionEnd);
                            dataCardEditor.apply();
                        } else {
                            positionEnd = Integer.parseInt(resultViewCardTransactionItem.get(i - 1).getKodeBulan());
                            SharedPreferences.Editor dataCardEditor = dataCard.edit();
                            dataCardEditor.putInt("bulanAkhir" + kodeRumah + tahun, positionEnd);
                            dataCardEditor.apply();
                        }

                        // The summary is redrawn on every pass of the loop, so what stays on
                        // screen comes from the last pass, the one for the tapped month.
                        if (positionEnd == 0) {
                            volBulan.setText("");
                            tarifIuran.setText("0,00");
                            hideBottomNav();
                        } else {
                            // The total is the fee times the inclusive month count, e.g. 50000 for
                            // months 3 to 5 gives 50000 * 3 = 150000. The int product is computed
                            // before the conversion to Double.
                            Double tarifIuranDouble = Double.parseDouble(String.valueOf(tarif * (positionEnd-positionStart+1)));

                            // Reuses the locale's currency format with its symbol blanked, '.' for
                            // grouping and ',' for decimals, in line with the "0,00" shown when
                            // nothing is selected.
                            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
                            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                            decimalFormatSymbols.setCurrencySymbol("");
                            decimalFormatSymbols.setMonetaryDecimalSeparator(',');
                            decimalFormatSymbols.setGroupingSeparator('.');
                            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                            tarifIuran.setText(decimalFormat.format(tarifIuranDouble));
                            // Month names are looked up by zero-based index, hence the minus one.
                            namaBulanStart(positionStart-1);
                            namaBulanEnd(positionEnd-1);

                            // A single month, two months ("dan") and longer ranges ("s.d.") each
                            // get their own wording.
                            if (positionEnd - positionStart == 0) {
                                volBulan.setText("Pembayaran bulan " + monthNameStart + " " + tahun);
                            } else if (positionEnd - positionStart == 1) {
                                volBulan.setText("Pembayaran bulan " + monthNameStart + " dan " + monthNameEnd + " " + tahun);
                            } else {
                                volBulan.setText("Pembayaran bulan " + monthNameStart + " s.d. " + monthNameEnd + " " + tahun);
                            }
                        }
                    }
                } else {
                    // Any new pick shows the bottom bar at once; showBottomNav later also pads the
                    // list above it.
                    bottomAppBar.setVisibility(View.VISIBLE);

                    // Only the first pick of a selection sets the start. A start already stored
                    // for this house and year wins over the tapped month, so a range restored by
                    // onResume keeps its beginning; that stored value is written back unchanged.
                    if (positionCounter == 0) {
                        positionCounter = 1;
                        positionStart = Integer.parseInt(resultViewCardTransactionItem.get(position).getKodeBulan());
                        if (dataCard.getInt("bulanAwal" + kodeRumah + tahun, 0) > 0 && positionStart > 0) {
                            SharedPreferences.Editor dataCardEditor = dataCard.edit();
                            dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, dataCard.getInt("bulanAwal" + kodeRumah + tahun, 0));
                            dataCardEditor.apply();
                            positionStart = dataCard.getInt("bulanAwal" + kodeRumah + tahun, 0);
                        } else {
                            SharedPreferences.Editor dataCardEditor = dataCard.edit();
                            dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, positionStart);
                            dataCardEditor.apply();
                        }
                    }

                    // The tapped month becomes selected, carrying the monthly fee and the status
                    // "Tunggu".
                    data = new ResultTransaksiMasukJOINItem(
                            kodeBulan,
                            null,
                            null,
                            String.valueOf(tarif),
                            "Tunggu",
                            caraBayar,
                            true,
                            true);
                    resultViewCardTransactionItem.set(position, data);
                    adapterCardView.notifyItemChanged(position);

                    // Opens the following month for selection but leaves it unchecked; December at
                    // index 11 has no following month.
                    if (position < 11) {
                        if (resultViewCardTransactionItem.get(position).isChecked()) {
                            data = new ResultTransaksiMasukJOINItem(
                                    resultViewCardTransactionItem.get(position + 1).getKodeBulan(),
                                    null,
                                    null,
                                    null,
                                    null,
                                    caraBayar,
                                    true,
                                    false);
                            resultViewCardTransactionItem.set(position + 1, data);
                            adapterCardView.notifyItemChanged(position + 1);
                        }
                    }

                    // The tapped month always becomes the new end. Both ends are stored so that
                    // onResume can restore the selection after the screen is left. Example: a
                    // first tap on May gives start 5 and end 5; a later tap on June gives end 6.
                    positionEnd = Integer.parseInt(resultViewCardTransactionItem.get(position).getKodeBulan());
                    SharedPreferences.Editor dataCardEditor = dataCard.edit();
                    dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, positionStart);
                    dataCardEditor.putInt("bulanAkhir" + kodeRumah + tahun, positionEnd);
                    dataCardEditor.apply();
                    namaBulanStart(positionStart-1);
                    namaBulanEnd(positionEnd-1);

                    if (positionEnd - positionStart == 0) {
                        volBulan.setText("Pembayaran bulan " + monthNameStart + " " + tahun);
                    } else if (positionEnd - positionStart == 1) {
                        volBulan.setText("Pembayaran bulan " + monthNameStart + " dan " + monthNameEnd + " " + tahun);
                    } else {
                        volBulan.setText("Pembayaran bulan " + monthNameStart + " s.d. " + monthNameEnd + " " + tahun);
                    }

                    Double tarifIuranDouble = Double.parseDouble(String.valueOf(tarif * (positionEnd-positionStart+1)));

                    DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
                    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                    decimalFormatSymbols.setCurrencySymbol("");
                    decimalFormatSymbols.setMonetaryDecimalSeparator(',');
                    decimalFormatSymbols.setGroupingSeparator('.');
                    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                    tarifIuran.setText(decimalFormat.format(tarifIuranDouble));

                    showBottomNav();
                }
            }
        };
    }

    /**
     * Builds the timestamp from the device clock and goes straight to callApiRequestBuyer,
     * skipping validation. Calendar.MONTH is zero-based, hence the plus one. Calendar.HOUR gives a
     * 12-hour value from 0 to 11, and time carries no milliseconds here.
     */
    private void getTime() {
        Calendar calendar = Calendar.getInstance();
        int tanggal = calendar.get(Calendar.DAY_OF_MONTH);
        int bulan = calendar.get(Calendar.MONTH);
        int tahunSekarang = calendar.get(Calendar.YEAR);
        int jam = calendar.get(Calendar.HOUR);
        int menit = calendar.get(Calendar.MINUTE);
        int detik = calendar.get(Calendar.SECOND);

        day = String.format("%02d", tanggal);
        month = String.format("%02d", bulan + 1);
        year = String.valueOf(tahunSekarang);
        time = String.format("%02d", jam) + ":" + String.format("%02d", menit) + ":" + String.format("%02d", detik);

        callApiRequestBuyer();
    }

    /**
     * Takes the date and time from url rather than from the device clock; on success it continues
     * with callApiRequestBuyerValidasi. A network error hides the loader and offers an indefinite
     * retry that restarts this method.
     */
    public void getDateTime() {
        // An empty JSON object goes along as the request body.
        JSONObject object = new JSONObject();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response must contain each field as an integer; a missing one surfaces
                    // as a RuntimeException. time takes the form HH:mm:ss.SSS, so hour 9, minute
                    // 5, second 7 and 42 ms give "09:05:07.042".
                    day = String.format("%02d", response.getInt("day"));
                    month = String.format("%02d", response.getInt("month"));
                    year = String.valueOf(response.getInt("year"));
                    hour = String.format("%02d", response.getInt("hour"));
                    minute = String.format("%02d", response.getInt("minute"));
                    seconds = String.format("%02d", response.getInt("seconds"));
                    miliSeconds = String.format("%03d", response.getInt("milliSeconds"));
                    time = String.format("%02d", response.getInt("hour")) + ":" +
                            String.format("%02d", response.getInt("minute")) + ":" +
                            String.format("%02d", response.getInt("seconds")) + "." +
                            String.format("%03d", response.getInt("milliSeconds"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Sits outside the try, so it runs only once every field has parsed.
                callApiRequestBuyerValidasi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi",
                        Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                            showDialog();
                            getDateTime();
                        }).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks the server whether a request already exists for this group, the "KIKK" card, this
     * house, year and start month, before a new one is written.
     */
    private void callApiRequestBuyerValidasi() {
        apiInterface = ApiClient.getApiInterface();
        Call<ResultTransaksiMasukItem> call = apiInterface.getPermintaanBayarValidasi(
                dataUser.getString("kode_group", ""),
                "KIKK",
                kodeRumah,
                dataTransaction.getString("tahun", ""),
                String.valueOf(positionStart));
        call.enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, retrofit2.Response<ResultTransaksiMasukItem> response) {
                // An empty body means no request exists yet, so a new one is created. An error
                // status is no answer, and is shown with a retry.
                if (!response.isSuccessful()) {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiRequestBuyerValidasi();
                            }).show();
                } else if (response.body() == null) {
                    callApiRequestBuyer();
                } else {
                    // A request for this start month is already on record. The name of the device
                    // that made it is kept for the message. The flag is set to a value
                    // openActivity does not match, so after the reload openActivity reaches its
                    // last branch and reports that device.
                    namaPerangkat = response.body().getNamaPerangkat();

                    SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
                    dataActivityEditor.putString("aktivitas_request_card", "Card01ViewActivityRestart");
                    dataActivityEditor.apply();

                    SharedPreferences.Editor dataTransactionEditor = dataTransaction.edit();
                    // Writes the year this screen shows back under "tahun" before the reload.
                    dataTransactionEditor.putString("tahun", tahun);
                    dataTransactionEditor.apply();

                    callApi();
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                // The connection check only chooses the wording; both cases hide the loader and
                // retry this same validation.
                if (checkConnection.isInternetAvailable()) {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiRequestBuyerValidasi();
                            }).show();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiRequestBuyerValidasi();
                            }).show();
                }
            }
        });
    }

    @SuppressLint("HardwareIds")
    private void callApiRequestBuyer() {
        // Receipt date as yyyy-MM-dd from the parts getDateTime filled; it is sent twice alongside
        // jamTerima.
        String tanggalTerima = year + "-" + month + "-" + day;
        String jamTerima = time;

        // ANDROID_ID is sent with the device name so the server can tell which device made the
        // request.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // This local variable hides the field of the same name. Single quotes in the device name
        // are backslash-escaped before sending.
        // A device without a set name is named by its model.
        String namaPerangkat = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);
        namaPerangkat = (namaPerangkat == null ? Build.MODEL : namaPerangkat).replace("'", "\\'");

        // Level 2 pays cash (Tunai) and level 3 by book transfer (Pemindahbukuan); any other level
        // leaves caraBayar as it was.
        if (dataUser.getString("level", "").equals("2")) {
            caraBayar = "Tunai";
        } else if (dataUser.getString("level", "").equals("3")) {
            caraBayar = "Pemindahbukuan";
        }

        String keterangan = "Lunas";

        // Inclusive month count: months 3 to 5 are 3 months.
        int jumlahBulan = positionEnd-positionStart+1;
        int totalTarif = tarif*jumlahBulan;

        // kode joins the year, the group, "KIKK", the house number and the RT (each zero-padded to
        // three digits), a literal "0", and the start month padded to two digits. Example: house
        // "7", RT "2" and start 3 end in "KIKK007002003". Both noRumah and noRT must parse as
        // integers, or a NumberFormatException is thrown.
        kode = dataTransaction.getString("tahun", "") + dataUser.getString("kode_group", "") + "KIKK" +
                String.format("%03d",Integer.parseInt(noRumah)) + String.format("%03d",Integer.parseInt(noRT)) + "0" +
                String.format("%02d", positionStart);

        // kodeBayar joins the group, house code, "KIKK" and the fetched date and time with dashes,
        // so two requests for the same house differ by their timestamp.
        kodeBayar = dataUser.getString("kode_group", "") + "-" + kodeRumah + "-KIKK-" + year + "-" + month + "-" + day + "-" + time;

        apiInterface = ApiClient.getApiInterface();
        Call<ResultTransaksiMasuk> call = apiInterface.setPermintaanBayar(
                kode,
                kodeBayar,
                "Debit",
                "",
                dataUser.getString("kode_group", ""),
                "KIKK",
                kodeRumah,
                tanggalTerima,
                jamTerima,
                tahun,
                email,
                namaUser,
                namaPerangkat,
                deviceId,
                String.valueOf(positionStart),
                String.valueOf(positionEnd),
                tanggalTerima,
                jamTerima,
                caraBayar,
                String.valueOf(tarif),
                String.valueOf(totalTarif),
                keterangan,
                profileURL);
        call.enqueue(new Callback<ResultTransaksiMasuk>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasuk> call, retrofit2.Response<ResultTransaksiMasuk> response) {
                if (response.isSuccessful()) {
                    // Any result other than "Berhasil" goes back to validation instead of retrying
                    // the write.
                    if (response.body().getResult().equals("Berhasil")) {
                        callApiUpdateBuyer();
                    } else {
                        callApiRequestBuyerValidasi();
                    }
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiRequestBuyer();
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasuk> call, Throwable t) {
                if (checkConnection.isInternetAvailable()) {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiRequestBuyer();
                            }).show();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiRequestBuyer();
                            }).show();
                }
            }
        });
    }

    /**
     * After the request is written, sends the group, card, year, house number and receipt stamp to
     * the server. The reply is only checked for a body.
     */
    private void callApiUpdateBuyer() {
        apiInterface = ApiClient.getApiInterface();
        Call<ResultUser> call = apiInterface.setUpdateEmailUser(
                dataUser.getString("kode_group", ""),
                "KIKK",
                dataTransaction.getString("tahun", ""),
                noRumah,
                year + "-" + month + "-" + day,
                time
        );
        call.enqueue(new Callback<ResultUser>() {
            @Override
            public void onResponse(Call<ResultUser> call, retrofit2.Response<ResultUser> response) {
                // If the body is null, the loading dialog closes and a retry is offered.
                if (response.body() != null) {
                    // The flag "Card01ViewActivity" steers openActivity to the status screen after
                    // the reload. bulan_akhir goes into the intent now because openActivity zeroes
                    // positionEnd before it fills in the rest.
                    SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
                    dataActivityEditor.putString("aktivitas_request_card", "Card01ViewActivity");
                    dataActivityEditor.apply();

                    SharedPreferences.Editor dataTransactionEditor = dataTransaction.edit();
                    dataTransactionEditor.putString("tahun", tahun);
                    dataTransactionEditor.apply();

                    intentViewTransaction = new Intent(Card01ViewActivity.this, TransactionStatusActivity.class);
                    intentViewTransaction.putExtra("bulan_akhir", positionEnd);

                    callApi();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiUpdateBuyer();
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<ResultUser> call, Throwable t) {
                // A failure while the connection is up still continues exactly like a success;
                // only an offline failure stops and offers a retry.
                if (checkConnection.isInternetAvailable()) {
                    SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
                    dataActivityEditor.putString("aktivitas_request_card", "Card01ViewActivity");
                    dataActivityEditor.apply();
                    
                    SharedPreferences.Editor dataTransactionEditor = dataTransaction.edit();
                    dataTransactionEditor.putString("tahun", tahun);
                    dataTransactionEditor.apply();

                    intentViewTransaction = new Intent(Card01ViewActivity.this, TransactionStatusActivity.class);
                    intentViewTransaction.putExtra("bulan_akhir", positionEnd);

                    callApi();
                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                showDialog();
                                callApiUpdateBuyer();
                            }).show();
                }
            }
        });
    }

    /**
     * Reloads card data through RequestCardData for level "1" and through RequestCardDataAdmin
     * otherwise, passing dialogLayout.
     */
    private void callApi() {
        if (dataUser.getString("level", "").equals("1")) {
            RequestCardData requestData = new RequestCardData(this);
            requestData.callSharedData(dialogLayout);
        } else {
            RequestCardDataAdmin requestDataAdmin = new RequestCardDataAdmin(this);
            requestDataAdmin.callSharedData(dialogLayout);
        }
    }

    /**
     * Decides what follows a reload: infoProses is tested first, then the aktivitas_request_card
     * flag. positionEnd is cleared up front in every case.
     */
    public void openActivity() {
        hideDialog();
        positionEnd = 0;

        // Both update cases drop the stored range, clear infoProses and redraw by calling onResume
        // directly. With infoProses empty again, onResume re-attaches the Firebase listener if a
        // kode is still stored.
        if (infoProses.equals("Update Kartu")) {
            SharedPreferences.Editor dataCardEditor = dataCard.edit();
            dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, 0);
            dataCardEditor.putInt("bulanAkhir" + kodeRumah + tahun, 0);
            dataCardEditor.apply();

            positionCounter = 0;
            infoProses = "";

            onResume();
        } else if (infoProses.equals("Update Kartu Otomatis")) {
            SharedPreferences.Editor dataCardEditor = dataCard.edit();
            dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, 0);
            dataCardEditor.putInt("bulanAkhir" + kodeRumah + tahun, 0);
            dataCardEditor.apply();

            positionCounter = 0;
            infoProses = "";

            onResume();
        } else if (infoProses.equals("Lihat Riwayat")) {
            // intentTransactionStatus was filled by callApiCheckRequestBuyer. infoProses stays
            // "Lihat Riwayat", so onResume does not attach the Firebase listener while it keeps
            // that value.
            startActivityForResult(intentTransactionStatus, 301);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else if (dataActivity.getString("aktivitas_request_card", "").equals("Card01ViewActivity")) {
            // Reached once callApiUpdateBuyer has set the flag. The intent it created receives the
            // remaining transaction details from local fields, and the status screen opens.
            SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
            dataActivityEditor.putString("aktivitas_request_card", "");
            dataActivityEditor.apply();

            // The paid months are no longer a selection: the next one starts afresh.
            dataCard.edit().putInt("bulanAwal" + kodeRumah + tahun, 0).putInt("bulanAkhir" + kodeRumah + tahun, 0).apply();
            positionCounter = 0;

            intentViewTransaction.putExtra("tanggal_terima", year + "-" + month + "-" + day);
            intentViewTransaction.putExtra("jam_terima", time);
            intentViewTransaction.putExtra("kode", kode);
            intentViewTransaction.putExtra("kode_rumah", kodeRumah);
            intentViewTransaction.putExtra("kode_bayar", kodeBayar);
            // positionStart is still set here, since only positionEnd was zeroed above.
            intentViewTransaction.putExtra("bulan_awal", positionStart);
            intentViewTransaction.putExtra("tahun", tahun);
            intentViewTransaction.putExtra("tarif", tarif);
            intentViewTransaction.putExtra("profile_url", profileURL);
            intentViewTransaction.putExtra("nama_user", namaUser);
            intentViewTransaction.putExtra("alamat_komplek", dataTransaction.getString("alamat_komplek", ""));
            intentViewTransaction.putExtra("alamat_jalan", dataTransaction.getString("alamat_jalan", ""));
            intentViewTransaction.putExtra("alamat_no_rumah", noRumah);
            intentViewTransaction.putExtra("alamat_rt", noRT);
            intentViewTransaction.putExtra("cara_bayar", caraBayar);
            intentViewTransaction.putExtra("keterangan", "Lunas");
            // Sound is "On" on this path, against "Off" on the Firebase confirmation path.
            intentViewTransaction.putExtra("suara_notifikasi", "On");
            startActivityForResult(intentViewTransaction, 301);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else {
            // Remaining case, which includes the "Card01ViewActivityRestart" flag set by
            // validation. The range is dropped, the card redrawn, and an indefinite snackbar names
            // the device that already holds a request.
            SharedPreferences.Editor dataCardEditor = dataCard.edit();
            dataCardEditor.putInt("bulanAwal" + kodeRumah + tahun, 0);
            dataCardEditor.putInt("bulanAkhir" + kodeRumah + tahun, 0);
            dataCardEditor.apply();

            onResume();
            Snackbar snackbar = Snackbar.make(mainLayout, "Sudah ada pilihan pembayaran dari perangkat " + namaPerangkat, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", v -> {
                snackbar.dismiss();
            });
            snackbar.show();
        }
    }

    /**
     * RESULT_FIRST_USER from either child screen closes this screen and passes RESULT_OK up to the
     * caller. RESULT_OK from a child only clears the end month.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 300) {
            if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_OK, getIntent());
                finish();
            } else if (resultCode == RESULT_OK) {
                positionEnd = 0;
            }
        } else if (requestCode == 301) {
            if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_OK, getIntent());
                finish();
            } else if (resultCode == RESULT_OK) {
                positionEnd = 0;
            }
        }
    }

    /**
     * Pads the list's bottom by the bar's height so the last rows stay above the bar, then slides
     * the bar back into place over 300 ms. The height reads 0 until the bar has been laid out.
     */
    private void showBottomNav() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
        params.bottomMargin = bottomAppBar.getHeight();
        mainLayout.setLayoutParams(params);

        bottomAppBar.clearAnimation();
        bottomAppBar.animate().translationY(0).setDuration(300);
    }

    /**
     * Shrinks the list's bottom margin from its current value to 0 while the bar slides down by
     * its own height, both over 300 ms.
     */
    private void hideBottomNav() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
        int initialBottomMargin = params.bottomMargin;
        int initialBottomMarginLiner = 0;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
                // Linear blend by interpolatedTime: a 150-pixel starting margin at 0.5 gives 150 +
                // (0 - 150) * 0.5 = 75.
                params.bottomMargin = initialBottomMargin + (int) (((initialBottomMarginLiner - initialBottomMargin) * interpolatedTime));
                mainLayout.setLayoutParams(params);
            }
        };
        animation.setDuration(300);
        mainLayout.startAnimation(animation);

        bottomAppBar.clearAnimation();
        bottomAppBar.animate().translationY(bottomAppBar.getHeight()).setDuration(300);
    }

    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Back goes through finish so that the slide-down exit animation plays as well.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so this exit transition replaces the default one.
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
    }

    /**
     * Detaches the Firebase listener so transaction changes are not handled while paused. onResume
     * attaches it again when a kode is stored and infoProses is empty.
     */
    @Override
    public void onPause() {
        super.onPause();
        setOnClickListener();

        if (databaseReference != null && listenerTransaksi != null) {
            databaseReference.removeEventListener(listenerTransaksi);
        }
    }

    /**
     * Rebuilds the whole card each time. It marks this screen in the flag, reloads the year, fee,
     * paid count and month list from preferences, restores any stored range, and re-attaches the
     * Firebase listener when needed. openActivity also calls it directly to redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
        dataActivityEditor.putString("aktivitas_request_card", "Card01ViewActivity");
        dataActivityEditor.apply();

        tahun = dataTransaction.getString("tahun", "");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Kartu Iuran Komplek " + tahun);
        }

        setOnClickListener();

        // A fresh adapter is made with the current listener each time; the list it starts with is
        // then swapped for the one decoded from JSON.
        resultViewCardTransactionItem = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapterCardView = new AdapterCard01ViewActivity(getApplicationContext(), resultViewCardTransactionItem, listener);
        recyclerView.setAdapter(adapterCardView);

        // Level "1" keys carry only the year. Other levels add the house code, which is re-read
        // from preferences on every resume.
        if (dataUser.getString("level", "").equals("1")) {
            countPembayaran = dataTransaction.getInt("jumlahPembayaran" + tahun, 0);
            tarif = dataTransaction.getInt("tarifPembayaran" + tahun, 0);

            String json = dataArrayList.getString("MyCardKIK" + tahun, "");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ResultTransaksiMasukJOINItem>>(){}.getType();
            // Gson decodes the card list cached under "MyCardKIK" plus the year (level "1") or
            // plus house code and year (other levels).
            resultViewCardTransactionItem = gson.fromJson(json, type);
            adapterCardView.setConsolidatedList(resultViewCardTransactionItem);
        } else {
            kodeRumah = dataTransaction.getString("kode_rumah", "");
            countPembayaran = dataTransaction.getInt("jumlahPembayaran" + kodeRumah + tahun, 0);
            tarif = dataTransaction.getInt("tarifPembayaran" + kodeRumah + tahun, 0);

            String json = dataArrayList.getString("MyCardKIK" + kodeRumah + tahun, "");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ResultTransaksiMasukJOINItem>>(){}.getType();
            resultViewCardTransactionItem = gson.fromJson(json, type);
            adapterCardView.setConsolidatedList(resultViewCardTransactionItem);
        }

        // The paid count is shown with two digits, e.g. 3 as "03", against a bar whose maximum is
        // 12.
        jumlahPembayaran.setText(String.format("%02d", countPembayaran));
        progressBulan.setMax(12);
        progressBulan.setProgress(countPembayaran);

        // With nothing paid, both the counter and the bar are hidden.
        if (countPembayaran == 0) {
            counterPayment.setVisibility(View.GONE);
            progressBulan.setVisibility(View.GONE);
        } else {
            counterPayment.setVisibility(View.VISIBLE);
            progressBulan.setVisibility(View.VISIBLE);
        }

        // Only a full year of twelve payments replaces the info text.
        if (countPembayaran == 12) {
            info.setText("Terima kasih atas partisipasi Anda sudah ikut serta melakukan pembayaran Iuran Komplek selama 1 (satu) tahun");
        }

        // Reads back the range stored by the click listener; both values are 0 when nothing is
        // selected.
        positionStart = dataCard.getInt("bulanAwal" + kodeRumah + tahun, 0);
        positionEnd = dataCard.getInt("bulanAkhir" + kodeRumah + tahun, 0);

        if (positionEnd != 0) {
            // Restore the months that were already selected before leaving the screen
            for (int i = positionStart; i <= positionEnd; i++) {
                data = new ResultTransaksiMasukJOINItem(
                        String.valueOf(i),
                        null,
                        null,
                        String.valueOf(tarif),
                        "Tunggu",
                        caraBayar,
                        true,
                        true);
                // Month i sits at index i-1. Each restored row is marked selected with status
                // "Tunggu", as the click listener does.
                resultViewCardTransactionItem.set(i - 1, data);
                adapterCardView.notifyItemChanged(i - 1);
            }

            Double tarifIuranDouble = Double.parseDouble(String.valueOf(tarif * (positionEnd-positionStart+1)));

            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            decimalFormatSymbols.setCurrencySymbol("");
            decimalFormatSymbols.setMonetaryDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            tarifIuran.setText(decimalFormat.format(tarifIuranDouble));
            namaBulanStart(positionStart-1);
            namaBulanEnd(positionEnd-1);

            if (positionEnd - positionStart == 0) {
                volBulan.setText("Pembayaran bulan " + monthNameStart + " " + tahun);
            } else if (positionEnd - positionStart == 1) {
                volBulan.setText("Pembayaran bulan " + monthNameStart + " dan " + monthNameEnd + " " + tahun);
            } else {
                volBulan.setText("Pembayaran bulan " + monthNameStart + " s.d. " + monthNameEnd + " " + tahun);
            }

            showBottomNav();
        } else {
            // No selection: the list loses its bottom padding, and the bar is moved down at once
            // (duration 0) rather than through hideBottomNav's 300 ms animation.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
            params.bottomMargin = 0;
            mainLayout.setLayoutParams(params);

            bottomAppBar.clearAnimation();
            bottomAppBar.animate().translationY(262).setDuration(0);
        }

        // The listener is attached only while a transaction kode is stored and no confirmation
        // step is under way.
        if (!dataTransaction.getString("kode", "").equals("") && infoProses.equals("")) {
            getFirebaseDatabase();
        }
    }

    /**
     * Sets monthNameStart for index 0 (Januari) through 11 (Desember); any other index leaves the
     * previous name in place.
     */
    private void namaBulanStart(int index) {
        switch (index) {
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
            default:
                break;
        }
    }

    /**
     * Same table as namaBulanStart, filling monthNameEnd; an index outside 0 to 11 keeps the
     * previous name.
     */
    private void namaBulanEnd(int index) {
        switch (index) {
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
            default:
                break;
        }
    }

    /**
     * Listens on app_name_firebase / Transaksi / group / KIKK / kode for the stored transaction.
     * addValueEventListener fires once with the current data and again on every change, until the
     * listener is removed.
     */
    private void getFirebaseDatabase() {
        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(dataUser.getString("kode_group", "")).child("KIKK").child(dataTransaction.getString("kode", ""));
        listenerTransaksi = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ResultFirebaseTransaksi result = snapshot.getValue(ResultFirebaseTransaksi.class);

                if (result != null) {
                    // A QR request's node has no month range; ViewQRActivity confirms that one.
                    if (result.getBulanAwal() == null) return;
                    String keterangan = result.getKeterangan();

                    // The month range arrives as strings and must parse as integers.
                    bulanAwal = Integer.parseInt(result.getBulanAwal());
                    bulanAkhir = Integer.parseInt(result.getBulanAkhir());

                    // Only "Lunas" moves things on; any other status waits for the next change.
                    // Setting "Dialog Konfirmasi" first stops a later removal of the node from
                    // starting an automatic update while the confirmation is pending.
                    if (keterangan.equals("Lunas")) {
                        infoProses = "Dialog Konfirmasi";
                        callApiCheckRequestBuyer();
                    }
                } else {
                    // The node is gone. Unless a confirmation is pending, the stored kode and
                    // kode_bayar are cleared and the card is reloaded as "Update Kartu Otomatis";
                    // openActivity answers that by resetting the range and redrawing.
                    if (!infoProses.equals("Dialog Konfirmasi")) {
                        showDialog();
                        infoProses = "Update Kartu Otomatis";

                        SharedPreferences.Editor dataEditor = dataTransaction.edit();
                        dataEditor.putString("kode", "");
                        dataEditor.putString("kode_bayar", "");
                        dataEditor.apply();

                        callApi();
                    }
                }
            }

            // Cancellation is not handled, and nothing retries the listener.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Fetches the full request by the stored kode_bayar and prepares the status-screen intent from
     * the server's values. It then clears the pending transaction keys, shows the confirmation
     * dialog, plays the notification sound and detaches the listener.
     */
    private void callApiCheckRequestBuyer() {
        kodeBayar = dataTransaction.getString("kode_bayar", "");
        apiInterface = ApiClient.getApiInterface();
        Call<ResultTransaksiMasukItem> call = apiInterface.getDataPermintaanBayar(kodeBayar);
        call.enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, retrofit2.Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Built from the server's values; openActivity starts it only after the
                        // user picks "Lihat Riwayat".
                        intentTransactionStatus = new Intent(Card01ViewActivity.this, TransactionStatusActivity.class);
                        intentTransactionStatus.putExtra("tanggal_terima", response.body().getTanggalTerima());
                        intentTransactionStatus.putExtra("jam_terima", response.body().getJamTerima());
                        intentTransactionStatus.putExtra("kode", response.body().getKode());
                        intentTransactionStatus.putExtra("kode_bayar", kodeBayar);
                        intentTransactionStatus.putExtra("bulan_awal", response.body().getBulanAwal());
                        intentTransactionStatus.putExtra("bulan_akhir", response.body().getBulanAkhir());
                        intentTransactionStatus.putExtra("tahun", response.body().getTahun());
                        intentTransactionStatus.putExtra("tarif", response.body().getTarif());
                        intentTransactionStatus.putExtra("profile_url", response.body().getProfileURL());
                        intentTransactionStatus.putExtra("nama_user", response.body().getNamaUser());
                        intentTransactionStatus.putExtra("alamat_komplek", response.body().getNamaKomplek());
                        intentTransactionStatus.putExtra("alamat_jalan", response.body().getNamaJalan());
                        intentTransactionStatus.putExtra("alamat_no_rumah", response.body().getNoRumah());
                        intentTransactionStatus.putExtra("alamat_rt", response.body().getNoRT());
                        intentTransactionStatus.putExtra("cara_bayar", response.body().getCaraBayar());
                        intentTransactionStatus.putExtra("keterangan", "Lunas");
                        intentTransactionStatus.putExtra("suara_notifikasi", "Off");

                        // With kode cleared, onResume no longer attaches a listener for this
                        // transaction.
                        SharedPreferences.Editor dataEditor = dataTransaction.edit();
                        dataEditor.putString("cara_bayar", "");
                        dataEditor.putString("kode", "");
                        dataEditor.putString("kode_bayar", "");
                        dataEditor.apply();

                        dialogKonfirmasi();

                        // The sound source comes from a string resource. Each player releases
                        // itself on completion, and any error during setup is only logged.
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(getString(R.string.sound_notif_alamat));
                            mediaPlayer.prepare();
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Removed only after a confirmed payment, so the listener stays active
                        // through server errors and retries.
                        if (databaseReference != null && listenerTransaksi != null)
                            databaseReference.removeEventListener(listenerTransaksi);
                    }
                } else {
                    // No loader is shown on this path; the retry reruns this lookup.
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                callApiCheckRequestBuyer();
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                if (checkConnection.isInternetAvailable()) {
                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi",
                            Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", v -> {
                                callApiCheckRequestBuyer();
                            }).show();
                } else {
                    // Offline failures retry by themselves every 5 seconds with a short toast each
                    // time, for as long as the connection stays down.
                    Toast.makeText(Card01ViewActivity.this, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callApiCheckRequestBuyer();
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Bottom dialog announcing that the months Firebase reported were paid. The total is the local
     * fee times the reported month count; it is written into tarifIuran and read back for the
     * message. The dialog cannot be cancelled, so one of its two buttons must be used.
     */
    private void dialogKonfirmasi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_alert, viewGroup, false);
        TextView textDialog1Konfirmasi = dialogView.findViewById(R.id.textDialog1);
        TextView textDialog2Konfirmasi = dialogView.findViewById(R.id.textDialog2);
        TextView buttonBatal = dialogView.findViewById(R.id.buttonCancel);
        TextView buttonKonfirmasi = dialogView.findViewById(R.id.buttonOK);

        textDialog1Konfirmasi.setText("Konfirmasi Pembayaran");
        // Names come from the months Firebase reported, not from the on-screen selection.
        namaBulanStart(bulanAwal-1);
        namaBulanEnd(bulanAkhir-1);
        String textDialog2 ;

        if (bulanAkhir - bulanAwal == 0) {
            textDialog2 = "Permintaan pembayaran bulan " + monthNameStart + " " + tahun;
        } else if (bulanAkhir - bulanAwal == 1) {
            textDialog2 = "Permintaan pembayaran bulan " + monthNameStart + " dan " + monthNameEnd + " " + tahun;
        } else {
            textDialog2 = "Permintaan pembayaran bulan " + monthNameStart + " s.d. " + monthNameEnd + " " + tahun;
        }

        Double tarifIuranDouble = Double.parseDouble(String.valueOf(tarif * (bulanAkhir-bulanAwal+1)));

        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("");
        decimalFormatSymbols.setMonetaryDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        tarifIuran.setText(decimalFormat.format(tarifIuranDouble));

        // A payment method of "Transfer" is shown as "Transfer Bank"; other values appear as the
        // server sent them.
        String metodePembayaran = intentTransactionStatus.getStringExtra("cara_bayar");
        textDialog2Konfirmasi.setText(textDialog2 + " sebesar Rp " + tarifIuran.getText().toString() + " dengan metode pembayaran " + ("Transfer".equals(metodePembayaran) ? "Transfer Bank" : metodePembayaran) + " sudah diterima.");
        buttonKonfirmasi.setText("Update Kartu");
        buttonBatal.setText("Lihat Riwayat");

        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        // "Lihat Riwayat" reloads and then opens the status screen through openActivity; "Update
        // Kartu" reloads and then resets the card.
        buttonBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoProses = "Lihat Riwayat";

                SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
                dataActivityEditor.putString("aktivitas_request_card", "Card01ViewActivity");
                dataActivityEditor.apply();

                alertDialog.dismiss();
                showDialog();
                callApi();
            }
        });

        buttonKonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoProses = "Update Kartu";

                SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
                dataActivityEditor.putString("aktivitas_request_card", "Card01ViewActivity");
                dataActivityEditor.apply();

                alertDialog.dismiss();
                showDialog();
                callApi();
            }
        });
        alertDialog.show();
        // Window settings are applied after show: a transparent background and full width.
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
