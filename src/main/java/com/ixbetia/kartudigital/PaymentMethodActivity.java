/*
 * Confirms a monthly dues payment for one house. It shows the chosen month range and total, lets
 * the user pick bank transfer or QR, and on confirm runs a chain of asynchronous steps, each
 * started from the previous step's success callback. The chain fetches the current time from a web
 * time service, then asks the server whether a payment request already exists for this group,
 * house, year and start month. If none exists it creates one, mirrors it into a Firebase node,
 * updates the server record and hands off to RequestCardData. openActivity then branches on the
 * "aktivitas_request_card" marker in sharedActivity: it either opens the QR page, or notifies the
 * treasurer topic and updates a progress counter, or reports that another device already chose a
 * method. State moves between steps through instance fields and four SharedPreferences files, and
 * most failures hide the shared progress dialog and offer a Snackbar retry that re-enters the
 * chain.
 */
package com.ixbetia.kartudigital;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.method.CheckConnection;
import com.ixbetia.kartudigital.method.RequestCardData;
import com.ixbetia.kartudigital.model.ResultTransaksiMasuk;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;
import com.ixbetia.kartudigital.model.ResultUser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The string fields below are written by callExtraData, getDateTime and callApiRequestBuyer and
 * read by later steps. A retry that re-enters the chain midway reuses the values computed before
 * it instead of recomputing them.
 */
public class PaymentMethodActivity extends AppCompatActivity {

  /**
   * Used only in onFailure callbacks, to choose between the "server host" message and the
   * "internet" message shown for the retry.
   */
  CheckConnection checkConnection;
  /**
   * The one transparent progress dialog shared by every step. Steps show it before starting and
   * hide it on failure or on the final finish.
   */
  Dialog dialog;
  ApiInterface apiInterface;

  String url;
  /**
   * sharedUser supplies group, email, name and profile URL. sharedTransaction supplies house,
   * address and stored year and receives the new codes. sharedCard holds per-house, per-year month
   * selections that are reset here. sharedActivity holds the marker read by openActivity.
   */
  SharedPreferences dataUser, dataCard, dataActivity, dataTransaction;
  RequestQueue requestQueue;
  Toolbar toolbar;
  LinearLayout mainLayout, dialogLayout;
  Button tombolKonfirmasi;
  RadioGroup metodePembayaran;
  RadioButton bayarTunai, bayarTransfer;

  TextView volBulan, tarifIuran;
  /**
   * day, month, hour, minute and seconds hold zero-padded text from getDateTime, for example "03"
   * and "09". miliSeconds is padded to three digits and time joins them as "HH:mm:ss.SSS".
   */
  String
      day, month, year,
      hour, minute, seconds, miliSeconds,
      time, tglBayar, jamBayar, kodeGroup, kode, kodeBayar, deviceId, email, namaUser, profileURL,
      noRumah, noRT, namaJalan, namaKomplek, uraianLengkap,
      kodeRumah, tahun, caraBayar = null, uraian, namaPerangkat;
  /**
   * valuePembayaran holds the radio label, "Transfer Bank" or "Kode QR". It stays empty until a
   * radio is checked, and onBackPressed relies on that. The month names stay null when a month is
   * outside 1 to 12.
   */
  String monthNameStart = null, monthNameEnd = null, valuePembayaran = "";
  /**
   * bulanAwal and bulanAkhir are 1-based months forming an inclusive range. counterDataProcess is
   * filled from the count response and written to Firebase in PushNotification.
   */
  int bulanAwal, bulanAkhir, tarif, counterDataProcess;
  // Set when the server refused to create the request, so the next check that finds none shows
  // the failure instead of creating it again.
  boolean permintaanGagal;

  public PaymentMethodActivity() {
    // System.getProperty returns the built-in time endpoint unless the "timeapi.url" property is
    // set. getDateTime reads this field on every attempt, including retries.
    url                                             =System.getProperty("timeapi.url", "https://timeapi.io/api/Time/current/zone?timeZone=Asia/Hong_Kong");
    checkConnection                                 = new CheckConnection(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_method);

    //region POST VIEW BY ID
    toolbar                                         = findViewById(R.id.toolbar);
    mainLayout                                      = findViewById(R.id.mainLayout);
    dialogLayout                                    = findViewById(R.id.dialogLayout);

    volBulan                                        = findViewById(R.id.volBulan);
    tarifIuran                                      = findViewById(R.id.tvTarif);
    metodePembayaran                                = findViewById(R.id.rgPembayaran);
    bayarTunai                                      = findViewById(R.id.rbTunai);
    bayarTransfer                                   = findViewById(R.id.rbTransfer);
    tombolKonfirmasi                                = findViewById(R.id.buttonConfirm);
    //endregion

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null){
        // Disable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // set toolbar title
        getSupportActionBar().setTitle("Konfirmasi Pembayaran");
    }

    //region READ SHARED DATA
    dataUser                                        = getSharedPreferences("sharedUser", MODE_PRIVATE);
    dataCard                                        = getSharedPreferences("sharedCard", Context.MODE_PRIVATE);
    dataActivity                                    = getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
    dataTransaction                                 = getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
    //endregion

    metodePembayaran.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.rbTransfer:
            valuePembayaran = "Transfer Bank";
            break;
          case R.id.rbTunai:
            valuePembayaran = "Kode QR";
            break;
          default:
            break;
        }
      }
    });

    tombolKonfirmasi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog appears at once only when a method is chosen. Without a choice the delayed
        // runnable shows the toast instead.
        if (metodePembayaran.getCheckedRadioButtonId() != -1) {
          showDialog();
        }

        // The no-argument Handler posts to the current (main) looper, so the runnable runs on the
        // UI thread about 300 ms later. It re-checks the selection before starting the chain with
        // getDateTime.
        new Handler().postDelayed(new Runnable() { //delay process for dialog, little bit sec
          @Override
          public void run() {
            if (metodePembayaran.getCheckedRadioButtonId() != -1) {
              getDateTime();
            } else {
              Toast.makeText(PaymentMethodActivity.this, "Pilih Metode Pembayaran", Toast.LENGTH_SHORT).show();
            }
          }
        }, 300);
      }
    });

    // The same Volley queue carries both the time request in getDateTime and the push request in
    // PushNotification.
    requestQueue                                = Volley.newRequestQueue(this);
    dialog                                      = new Dialog(this);
    dialog.setContentView(R.layout.custom_dialog_transparent);
    // Non-cancelable, so a back press or an outside tap cannot dismiss the dialog while a step is
    // in flight. Only hideDialog closes it.
    dialog.setCancelable(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);

    // Must run after the preference files are opened above, because callExtraData reads dataUser
    // and dataTransaction.
    callExtraData();
  }

  private void callExtraData() {
    //region GET CALL Extra WHITEBOARD DATA
    Intent intent                               = getIntent();
    // Missing extras default to 0. A month of 0 reaches case -1 in the switch below and leaves the
    // month name null.
    bulanAwal                                   = intent.getIntExtra("bulan_awal", 0);
    bulanAkhir                                  = intent.getIntExtra("bulan_akhir", 0);
    tahun                                       = intent.getStringExtra("tahun");
    tarif                                       = intent.getIntExtra("tarif", 0);

    kodeGroup                                   = dataUser.getString("kode_group","");
    kodeRumah                                   = dataTransaction.getString("kode_rumah","");
    noRumah                                     = dataTransaction.getString("alamat_no_rumah","");
    noRT                                        = dataTransaction.getString("alamat_rt","");
    namaJalan                                   = dataTransaction.getString("alamat_jalan","");
    namaKomplek                                 = dataTransaction.getString("alamat_komplek","");

    email                                       = dataUser.getString("nama_email","");
    namaUser                                    = dataUser.getString("nama_user","");
    profileURL                                  = dataUser.getString("profile_url","");
    //endregion

    //switch case month
    switch (bulanAwal-1) {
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
    switch (bulanAkhir-1) {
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

    // A difference of 0 means a single month and 1 joins two months with "dan". Every other
    // difference uses "s.d.", including a negative one when the end month precedes the start.
    if (bulanAkhir - bulanAwal == 0) {
      volBulan.setText("Pembayaran bulan " + monthNameStart + " " + tahun);
      uraian                                  = "Menunggu konfirmasi penerimaan pembayaran bulan " + monthNameStart + " " + tahun;
    } else if (bulanAkhir - bulanAwal == 1) {
      volBulan.setText("Pembayaran bulan " + monthNameStart + " dan " + monthNameEnd + " " + tahun);
      uraian                                  = "Menunggu konfirmasi penerimaan pembayaran bulan " + monthNameStart + " dan " + monthNameEnd + " " + tahun;
    } else {
      volBulan.setText("Pembayaran bulan " + monthNameStart + " s.d. " + monthNameEnd + " " + tahun);
      uraian                                  = "Menunggu konfirmasi penerimaan pembayaran bulan " + monthNameStart + " s.d. " + monthNameEnd + " " + tahun;
    }

    //region SET FORMAT MONETER
    Double totalDanaDouble                    = Double.parseDouble(String.valueOf(intent.getIntExtra("tarif", 0) * (bulanAkhir - bulanAwal + 1)));
    // The pattern, including how many fraction digits appear, comes from the default locale's
    // currency format. The cast assumes that format is a DecimalFormat.
    DecimalFormat formatter                   = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols formatRp             = new DecimalFormatSymbols();

    // The symbols object replaces the locale's symbols. The currency symbol is blanked so the
    // visible "Rp " can be prefixed by hand, with '.' used for grouping and ',' for decimals.
    formatRp.setCurrencySymbol("");
    formatRp.setMonetaryDecimalSeparator(',');
    formatRp.setGroupingSeparator('.');

    formatter.setDecimalFormatSymbols(formatRp);
    tarifIuran.setText("Rp " + formatter.format(totalDanaDouble));
    //endregion
    uraianLengkap                             = uraian + " sebesar Rp " + formatter.format(totalDanaDouble);
  }

  public void getDateTime() {
    final JSONObject jsonBody                 = new JSONObject();

    // The response must carry integer fields day, month, year, hour, minute, seconds and
    // milliSeconds. For example, hour 9, minute 5, seconds 3 and milliSeconds 7 give "09", "05",
    // "03" and "007".
    JsonObjectRequest getRequest              = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, jsonBody, new Response.Listener<JSONObject>()
    {
      @Override
      public void onResponse(JSONObject response) {
        try {
          day                                 = String.format("%02d",response.getInt("day"));
          month                               = String.format("%02d",response.getInt("month"));
          year                                = String.valueOf(response.getInt("year"));
          hour                                = String.format("%02d",response.getInt("hour"));
          minute                              = String.format("%02d",response.getInt("minute"));
          seconds                             = String.format("%02d",response.getInt("seconds"));
          miliSeconds                         = String.format("%03d",response.getInt("milliSeconds"));
          // Builds time in the same "HH:mm:ss.SSS" form, for example "09:05:03.007". jamBayar and
          // kodeBayar reuse it.
          time                                = String.format("%02d",response.getInt("hour")) + ":"
                                                  + String.format("%02d",response.getInt("minute")) + ":"
                                                  + String.format("%02d",response.getInt("seconds")) + "."
                                                  + String.format("%03d",response.getInt("milliSeconds"));
        } catch (JSONException e) {
          // A missing or non-integer field throws out of the listener, so
          // callApiRequestBuyerValidasi is never reached for that response.
          throw new RuntimeException(e);
        }
        // Called only after every date field has been parsed, because tglBayar and kodeBayar in
        // callApiRequestBuyer are built from them.
        callApiRequestBuyerValidasi();
      }
    }, new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A failed time fetch has no step before it to fall back to, so its retry repeats the
        // fetch itself.
        hideDialog();
        // Tampilkan Snackbar dengan pesan yang diinginkan
        Snackbar snackbar                     = Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Coba Lagi", view -> {
          // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
          showDialog();
          getDateTime();
        });
        snackbar.show();
      }
    });
    requestQueue.add(getRequest);
  }

  private void callApiRequestBuyerValidasi() {
    // Each step fetches the interface again instead of keeping one. The field is overwritten by
    // every later step.
    apiInterface = ApiClient.getApiInterface();
    // The check is keyed on group, "KIKK", house, the stored year and bulanAwal. A null body means
    // no request exists yet, so a new one is created, unless the server has just refused to create
    // it or answered with an error status: that is shown with a retry. A non-null body means
    // another device already submitted one.
    Call<ResultTransaksiMasukItem> call = apiInterface.getPermintaanBayarValidasi(kodeGroup, "KIKK", kodeRumah, dataTransaction.getString("tahun",""), String.valueOf(bulanAwal));
    call.enqueue(new Callback<ResultTransaksiMasukItem>() {
      @Override
      public void onResponse(Call<ResultTransaksiMasukItem> call, retrofit2.Response<ResultTransaksiMasukItem> response) {
        if (!response.isSuccessful() || (response.body() == null && permintaanGagal)) {
          // Clearing the flag means the retry's next check, if it again finds no request, tries to
          // create one instead of failing again.
          permintaanGagal                     = false;
          // Dialog dinyatakan gagal
          hideDialog();
          Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                showDialog();
                callApiRequestBuyerValidasi();
              })
              .show();
        } else if (response.body() == null) {
          callApiRequestBuyer();
        } else {
          // Keeps the other device's name in the field, not in the shadowing local of
          // callApiRequestBuyer, so the message in openActivity can name that device.
          namaPerangkat                       = response.body().getNamaPerangkat();
          //ubah aktivitas di halaman ini
          SharedPreferences.Editor editorActivity = dataActivity.edit();
          // Any value other than "PaymentMethodActivity" sends openActivity to its "already
          // chosen" branch, which finishes without a new request.
          editorActivity.putString("aktivitas_request_card", "PaymentMethodActivityRestart");
          editorActivity.apply();

          //record variabel transaksi
          SharedPreferences.Editor editorTransaction = dataTransaction.edit();
          editorTransaction.putString("kode_rumah", kodeRumah);
          // Stores the tahun extra, overwriting the stored year that this check just used as its
          // key.
          editorTransaction.putString("tahun", tahun);
          editorTransaction.apply(); // Jangan lupa untuk melakukan apply setelah melakukan perubahan

          // No new request is created on this path. It goes straight to the card-data hand-off.
          callApi();
        }
      }

      @Override
      public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
        // Both branches hide the dialog and retry this check. Only the message differs, depending
        // on whether a network connection exists.
        if (checkConnection.isInternetAvailable()) {
          // Dialog dinyatakan gagal
          hideDialog();
          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiRequestBuyerValidasi();
              })
              .show();
        } else {
          // Dialog dinyatakan gagal
          hideDialog();
          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiRequestBuyerValidasi();
              })
              .show();
        }
      }
    });
  }

  private void callApiRequestBuyer() {
    //region GET DATA FROM WHITEBOARD
    //tanggal dibayar
    tglBayar                                  = year+"-"+month+"-"+day;
    jamBayar                                  = time;
    //metode pembayaran
    if (valuePembayaran.equals("Kode QR")) {
      caraBayar                               = "Kode QR";
    } else {
      caraBayar                               = "Transfer";
    }
    // The request is always sent with a total of "0". The tarif is sent separately as its own
    // argument.
    String total                              = String.valueOf(0);
    //buat kode pembayaran
    kode                                      = dataTransaction.getString("tahun","") + kodeGroup +"KIKK"+String.format("%03d",Integer.parseInt(noRumah))+String.format("%03d",Integer.parseInt(noRT))+ "0" + String.format("%02d",bulanAwal);
    // For example, group G and house R give "G-R-KIKK-yyyy-03-07-09:05:03.007". The time-service
    // clock makes the code unique per attempt.
    kodeBayar                                 = kodeGroup + "-" + kodeRumah + "-KIKK"+ "-" + year + "-" + month + "-" + day + "-" + time;

    // This local shadows the field of the same name. The Firebase map below stores this unescaped
    // device name, while the request sends the escaped copy.
    // A device without a set name is named by its model.
    String namaPerangkatSetelan               = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);
    String namaPerangkat                      = namaPerangkatSetelan != null ? namaPerangkatSetelan : Build.MODEL;
    // Each apostrophe gets a backslash in front. For example, O'x becomes O\'x.
    String namaPerangkatFirebase              = namaPerangkat.replace("'", "\\'");
    // ANDROID_ID identifies this device to the server alongside the device name.
    deviceId                                  = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    //endregion

    apiInterface = ApiClient.getApiInterface();
    // The arguments are positional and must follow the parameter order of setPermintaanBayar.
    // "Debit" and the status "Proses" are fixed literals, and the empty strings fill unused slots.
    Call<ResultTransaksiMasuk> call = apiInterface.setPermintaanBayar(
        kode, kodeBayar, "Debit", "", kodeGroup,
        "KIKK", kodeRumah, tglBayar, jamBayar, tahun,
        email, namaUser, namaPerangkatFirebase, deviceId, String.valueOf(bulanAwal),
        String.valueOf(bulanAkhir), "", "", caraBayar, String.valueOf(tarif), total, "Proses", profileURL);
    call.enqueue(new Callback<ResultTransaksiMasuk>() {
      @Override
      public void onResponse(Call<ResultTransaksiMasuk> call, retrofit2.Response<ResultTransaksiMasuk> response) {
        // Only the HTTP status is checked here. The body is then dereferenced directly for its
        // result.
        if (response.isSuccessful()) {
          // Any result other than "Berhasil" goes back to the validation check. If a request now
          // exists, that path takes the "already chosen" branch; if none does, it shows the
          // failure.
          if (response.body().getResult().equals("Berhasil")) {
            //region SHARED DATA
            //ubah aktivitas di halaman ini
            SharedPreferences.Editor editorActivity = dataActivity.edit();
            // This marker tells openActivity that this device created the request, so it proceeds
            // to the QR page or to the transfer notification.
            editorActivity.putString("aktivitas_request_card", "PaymentMethodActivity");
            editorActivity.apply();

            //record variabel transaksi
            SharedPreferences.Editor editorTransaction = dataTransaction.edit();
            editorTransaction.putString("tahun", tahun);
            // kode and kode_bayar are persisted so the codes of this request can be read from
            // sharedTransaction after this step.
            editorTransaction.putString("kode", kode);
            editorTransaction.putString("kode_bayar", kodeBayar);
            editorTransaction.apply(); // Jangan lupa untuk melakukan apply setelah melakukan perubahan
            //endregion

            //region SEND FIREBASE MAP
            DatabaseReference databaseTransaction = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(kodeGroup).child("KIKK").child(kode);
            // setValue replaces everything under that node with this map. bulanAwal and bulanAkhir
            // are written only for "Transfer Bank", so a QR entry has no month fields.
            Map mapSave                           = new HashMap();
                                                    mapSave.put("namaPerangkat", namaPerangkat);
                                                    // Stores the radio label, not the caraBayar value
                                                    // sent to the server.
                                                    mapSave.put("caraBayar", valuePembayaran);
                                                    if (valuePembayaran.equals("Transfer Bank")) {
                                                      mapSave.put("bulanAwal", String.valueOf(bulanAwal));
                                                      mapSave.put("bulanAkhir", String.valueOf(bulanAkhir));
                                                    }
                                                    mapSave.put("keterangan", "Proses");
            databaseTransaction.setValue(mapSave).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                          @Override
                                                                          public void onComplete(@NonNull Task<Void> task) {
                                                                            // The next step runs only on a successful Firebase
                                                                            // write. A failed write is shown with a retry of the
                                                                            // same write.
                                                                            if (task.isSuccessful()) {
                                                                              //reset variabel card
                                                                              SharedPreferences.Editor editorCard = dataCard.edit();
                                                                              // Clears the month selection for this house and
                                                                              // year. For example, the keys are "bulanAwal" +
                                                                              // kodeRumah + tahun, each set to 0.
                                                                              editorCard.putInt("bulanAwal" + kodeRumah + tahun, 0);
                                                                              editorCard.putInt("bulanAkhir" + kodeRumah + tahun, 0);
                                                                              editorCard.apply();

                                                                              // The server update runs only after Firebase holds
                                                                              // the request, so the two stores are changed in a
                                                                              // fixed order.
                                                                              callApiUpdateBuyerTransaction();
                                                                            } else {
                                                                              hideDialog();
                                                                              // this is the anonymous listener itself. The retry
                                                                              // re-registers the same completion logic, so a
                                                                              // second failure offers another retry.
                                                                              OnCompleteListener<Void> sendFirebase = this;
                                                                              Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                                                                                  .setAction("Coba Lagi", view -> {
                                                                                    showDialog();
                                                                                    databaseTransaction.setValue(mapSave).addOnCompleteListener(sendFirebase);
                                                                                  })
                                                                                  .show();
                                                                            }
                                                                          }
                                                                        });
            //endregion
          } else {
            permintaanGagal                       = true;
            callApiRequestBuyerValidasi();
          }
        } else {
          // Dialog dinyatakan gagal
          hideDialog();

          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                // An HTTP error retries the creation directly, without going back through the
                // validation check.
                callApiRequestBuyer();
              })
              .show();
        }
      }

      @Override
      public void onFailure(Call<ResultTransaksiMasuk> call, Throwable t) {
        // As with validation, the connectivity check only chooses the message. Both branches retry
        // the creation.
        if (checkConnection.isInternetAvailable()) {
          // Dialog dinyatakan gagal
          hideDialog();

          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiRequestBuyer();
              })
              .show();
        } else {
          // Dialog dinyatakan gagal
          hideDialog();

          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiRequestBuyer();
              })
              .show();
        }
      }
    });
  }

  private void callApiUpdateBuyerTransaction() {
    //ganti data email pada permintaan pembayaran
    String getKode, getKodeBayar;
    // For QR payments the server update is sent with empty codes. Transfer payments send the codes
    // just created.
    if (valuePembayaran.equals("Kode QR")) {
      getKode                                 = "";
      getKodeBayar                            = "";
    } else {
      getKode                                 = kode;
      getKodeBayar                            = kodeBayar;
    }

    apiInterface = ApiClient.getApiInterface();
    // Passes noRumah, the house number, where the other calls pass kodeRumah.
    Call<ResultUser> call                     = apiInterface.setUpdateEmailUserTransaction(getKode, getKodeBayar, kodeGroup, "KIKK", tahun, noRumah);
    call.enqueue(new Callback<ResultUser>() {
      @Override
      public void onResponse(Call<ResultUser> call, retrofit2.Response<ResultUser> response) {
        // A null body stops the chain here with a retry.
        if (response.body() != null) {
          callApi();
        } else {
          // Dialog dinyatakan gagal
          hideDialog();
          Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                showDialog();
                callApiUpdateBuyerTransaction();
              })
              .show();
        }
      }

      @Override
      public void onFailure(Call<ResultUser> call, Throwable t) {
        // When a network connection exists, a failed update still continues to callApi. Only a
        // missing connection stops here with a retry.
        if (checkConnection.isInternetAvailable()) {
          callApi();
        } else {
          // Dialog dinyatakan gagal
          hideDialog();

          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiUpdateBuyerTransaction();
              })
              .show();
        }
      }
    });

  }
  /**
   * Every path that reaches the end of the request steps passes through here, with dialogLayout
   * handed to RequestCardData.
   */
  private void callApi() {
    //load shared card data
    new RequestCardData(this).callSharedData(dialogLayout);
  }

  public void openActivity() {
    // The marker is written in callApiRequestBuyer on creation and in callApiRequestBuyerValidasi
    // when a request already exists. This check therefore separates "created here" from "found
    // existing".
    if (dataActivity.getString("aktivitas_request_card","").equals("PaymentMethodActivity")) {
      if (valuePembayaran.equals("Kode QR")) {
        //buka halaman kode QR
        Intent intent                         = new Intent(this, ViewQRActivity.class);
        intent.putExtra("kode", kode);
        intent.putExtra("kode_bayar", kodeBayar);
        intent.putExtra("kode_rumah", kodeRumah);
        intent.putExtra("tahun", tahun);
        startActivityForResult(intent, 300);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
      } else {
        //region SHARED DATA
        //reset variabel card
        SharedPreferences.Editor editorCard = dataCard.edit();
        editorCard.putInt("bulanAwal" + kodeRumah + tahun, 0);
        editorCard.putInt("bulanAkhir" + kodeRumah + tahun, 0);
        editorCard.apply();

        //record variabel transaksi
        SharedPreferences.Editor editorTransaction = dataTransaction.edit();
        editorTransaction.putString("alamat_no_rumah", noRumah);
        editorTransaction.putString("alamat_rt", noRT);
        editorTransaction.putString("alamat_komplek", namaKomplek);
        editorTransaction.putString("alamat_jalan", namaJalan);
        editorTransaction.putString("kode_rumah", kodeRumah);
        editorTransaction.putString("cara_bayar", "Transfer");
        editorTransaction.apply(); // Jangan lupa untuk melakukan apply setelah melakukan perubahan
        //endregion

        callApiRequestCountTransaction();
      }
    } else {
      hideDialog();
      // Uses namaPerangkat as set from the validation response, naming the device that made the
      // existing request.
      Snackbar snackbar                       = Snackbar.make(mainLayout, "Sudah ada pilihan pembayaran dari perangkat " + namaPerangkat, Snackbar.LENGTH_INDEFINITE);
      // OK clears this house and year's month selection and closes the page. The Snackbar is
      // indefinite, so it stays until pressed.
      snackbar.setAction("OK", view -> {
        //region SHARED DATA
        //reset variabel card
        SharedPreferences.Editor editorCard = dataCard.edit();
        editorCard.putInt("bulanAwal" + kodeRumah + tahun, 0);
        editorCard.putInt("bulanAkhir" + kodeRumah + tahun, 0);
        editorCard.apply();
        //endregion

        // Aksi yang akan dilakukan saat tombol "OK" diklik
        snackbar.dismiss(); // Menutup Snackbar
        finish();
      });
      snackbar.show();
      // The caller sees success even though no new request was made.
      setResult(RESULT_OK, getIntent());
    }
  }

  public void callApiRequestCountTransaction() {
    apiInterface = ApiClient.getApiInterface();
    // Queries counts for the group with the literals "Proses", "Lunas" and "Transfer". Only the
    // in-process count is read from the response.
    Call<ResultTransaksiMasukItem> call = apiInterface.getJumlahTransaksiGroup(kodeGroup,"KIKK","Proses","Lunas","Transfer", "", "");
    call.enqueue(new Callback<ResultTransaksiMasukItem>() {
      @Override
      public void onResponse(Call<ResultTransaksiMasukItem> call, retrofit2.Response<ResultTransaksiMasukItem> response) {
        if (response.isSuccessful()) {
          // Kept in a field so the Firebase write inside PushNotification's response listener can
          // publish it.
          counterDataProcess              = response.body().getJumlahTransaksiProses();

          // The topic is app name + "-" + group + "-KIKK-Bendahara". For example, group G gives
          // "<app>-G-KIKK-Bendahara".
          PushNotification(
              getString(R.string.app_name_firebase) + "-" + kodeGroup + "-KIKK-Bendahara",
              namaUser,
              uraianLengkap,
              profileURL);
        } else {
          // Dialog dinyatakan gagal
          hideDialog();
          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiRequestCountTransaction();
              })
              .show();
        }
      }

      @Override
      public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
        if (checkConnection.isInternetAvailable()) {
          // Dialog dinyatakan gagal
          hideDialog();
          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiRequestCountTransaction();
              })
              .show();
        } else {
          // Dialog dinyatakan gagal
          hideDialog();

          // Tampilkan Snackbar dengan pesan yang diinginkan
          Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
              .setAction("Coba Lagi", view -> {
                // Aksi yang akan dilakukan saat tombol "Coba Lagi" diklik
                showDialog();
                callApiUpdateBuyerTransaction();
              })
              .show();
        }
      }
    });
  }

  /**
   * Builds a topic message with a data payload describing the request, posts it with Volley, and
   * on a response writes the in-process count to the group's Progress node before finishing.
   */
  private void PushNotification(String channel, String title, String message, String iconurl) {
    // Replaces the calling thread's StrictMode policy with one that permits everything. The policy
    // then stays in effect for that thread after this method returns.
    StrictMode.ThreadPolicy policy            = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    try {
      JSONObject json                         = new JSONObject();
                 // "to" addresses a topic rather than a device. All request details travel in
                 // "data", so the receiving app reads them by the keys below.
                 json.put("to", "/topics/" + channel);
      JSONObject data                         = new JSONObject();
                 data.put("title", title);
                 data.put("body", message);
                 data.put("iconLarge", iconurl);
                 data.put("kode", kode);
                 data.put("kode_bayar", kodeBayar);
                 data.put("kode_rumah", kodeRumah);
                 data.put("tahun", tahun);
                 data.put("tarif", String.valueOf(tarif));
                 data.put("nama_user", namaUser);
                 data.put("alamat_komplek", namaKomplek);
                 data.put("alamat_jalan", namaJalan);
                 data.put("alamat_no_rumah", noRumah);
                 data.put("alamat_rt", noRT);
                 data.put("profile_url", profileURL);
                 data.put("bulan_awal", String.valueOf(bulanAwal));
                 data.put("bulan_akhir", String.valueOf(bulanAkhir));
                 data.put("cara_bayar", caraBayar);
                 json.put("data", data);
    // The endpoint can be replaced through the "fcm.url" system property, and the default is used
    // otherwise.
    String url                                = System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send");
    JsonObjectRequest request                 = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        //update data counter pada progress admin bendahara
        DatabaseReference databaseCountProcess= FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(kodeGroup).child("KIKK").child("Progress");
        Map mapSave                           = new HashMap();
                                                mapSave.put("permintaanBayar", counterDataProcess);
                                                mapSave.put("keterangan", "Update");
        databaseCountProcess.setValue(mapSave).addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(@NonNull Task<Void> task) {
            // The page finishes only when this write succeeds. finish also plays the slide-down
            // animation from the override below.
            if (task.isSuccessful()) {
              hideDialog();

              finish();
            }
          }
        });
      }
    }, new Response.ErrorListener() {
      // An error here hides the dialog and offers a retry from the count.
      @Override
      public void onErrorResponse(VolleyError error) {
        hideDialog();
        Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
            .setAction("Coba Lagi", view -> {
              showDialog();
              callApiRequestCountTransaction();
            })
            .show();
      }
    }){
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("Authorization", "key=" + "YOUR_FCM_SERVER_KEY");
        return header;
      }
    };
    requestQueue.add(request);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 300) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, getIntent());
        finish();
      } else if (resultCode == RESULT_CANCELED) {
        // RESULT_FIRST_USER lets the caller tell a cancelled QR page apart from
        // RESULT_OK and RESULT_CANCELED.
        setResult(RESULT_FIRST_USER, getIntent());
        finish();
      }
    } else if (requestCode == 301) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, getIntent());
        finish();
      } else if (resultCode == RESULT_CANCELED) {
        setResult(RESULT_FIRST_USER, getIntent());
        finish();
      }
    }
  }

  /**
   * Shown from onBackPressed once a method is chosen. "Ya" closes the page, and "Lanjut Bayar"
   * only dismisses the dialog and keeps the page.
   */
  private void dialogBatal() {
    AlertDialog.Builder builder               = new AlertDialog.Builder(this);

    ViewGroup viewGroup                       = findViewById(android.R.id.content);
    View dialogView                           = LayoutInflater.from(this).inflate(R.layout.custom_dialog_alert, viewGroup, false);
    TextView textDialog1                      = dialogView.findViewById(R.id.textDialog1);
    TextView textDialog2                      = dialogView.findViewById(R.id.textDialog2);
    TextView buttonCancel                     = dialogView.findViewById(R.id.buttonCancel);
    TextView buttonOK                         = dialogView.findViewById(R.id.buttonOK);

    textDialog1.setText("Tutup halaman");
    String bulan;
    // Uses the same month-range wording as callExtraData, so the sentence matches the header text.
    if (bulanAkhir - bulanAwal == 0) {
      bulan                                   = "Sudah dipilih pembayaran bulan " + monthNameStart + " " + tahun;
    } else if (bulanAkhir - bulanAwal == 1) {
      bulan                                   = "Sudah dipilih pembayaran bulan " + monthNameStart + " dan " + monthNameEnd + " " + tahun;
    } else {
      bulan                                   = "Sudah dipilih pembayaran bulan " + monthNameStart + " s.d. " + monthNameEnd + " " + tahun;
    }
    // tarifIuran already starts with "Rp "
    textDialog2.setText(bulan + " sebesar " + tarifIuran.getText().toString() + " dengan metode pembayaran " + valuePembayaran + ".\n\nApakah tetap ingin menutup halaman ini?");
    buttonOK.setText("Ya");
    buttonCancel.setText("Lanjut Bayar");
    builder.setView(dialogView);

    AlertDialog alertDialog                     = builder.create();
    // The window exists once create() has returned, so gravity can be set before show().
    alertDialog.getWindow().setGravity(Gravity.BOTTOM);
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });

    buttonOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Background, full width and non-cancelable are applied after show(), so only the two buttons
    // close the dialog.
    alertDialog.show();

    //show dialog full width
    alertDialog.setCancelable(false);
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    alertDialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
  }

  public void showDialog() {
    // Both guards make repeated calls harmless, since several retry paths call showDialog or
    // hideDialog without knowing the dialog's state.
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  public void hideDialog() {
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    // valuePembayaran is "" only before any radio has been checked. The radio listener never
    // clears it, so once a choice is made, back always opens the confirmation.
    if (valuePembayaran.equals("")) {
      finish();
    } else {
      //custom dialog
      dialogBatal();
    }
  }

  @Override
  public void finish() {
    // Every finish call, including those inside network callbacks, plays the slide-down animation.
    super.finish();
    overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
  }
}
