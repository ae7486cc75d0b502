/*
 * Shows a card-request screen for a year passed in the launching intent, fills in the member's
 * name and address from the sharedUser preferences, and on a button press sends an add-card
 * request to the server. onCreate reads the intent extras, then fills the labels, then wires the
 * listeners; each step calls the next. The day, month, year and time from the intent and the
 * group, house, email and name from preferences are kept in fields and sent in the request. On
 * "Berhasil" the work is handed to RequestCardData or RequestCardDataAdmin. Any other answer
 * finishes the screen with RESULT_OK.
 */
package com.ixbetia.kartudigital;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.method.CheckConnection;
import com.ixbetia.kartudigital.method.RequestCardData;
import com.ixbetia.kartudigital.method.RequestCardDataAdmin;
import com.ixbetia.kartudigital.model.ResultGroupUser;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Card01NewActivity extends AppCompatActivity {

    Dialog dialog;
    TextView textTahun, textNama, textAlamat;
    String day, month, year, time, email, namaUser, namaJalan, noRumah, noRT, kodeGroup, kodeRumah;
    CheckConnection checkConnection = new CheckConnection(this);
    SharedPreferences dataLogin, dataUser, dataActivity;
    Button buttonAddCard;
    ApiInterface apiInterface;
    Toolbar toolbar;
    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card01_new);

        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.mainLayout);
        textTahun = findViewById(R.id.tvTahun);
        textNama = findViewById(R.id.tvNama);
        textAlamat = findViewById(R.id.tvAlamat);
        buttonAddCard = findViewById(R.id.buttonAddCard);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle("");
        }

        dataLogin = getSharedPreferences("sharedLogin", MODE_PRIVATE);
        dataUser = getSharedPreferences("sharedUser", MODE_PRIVATE);
        dataActivity = getSharedPreferences("sharedActivity", MODE_PRIVATE);

        // The dialog cannot be cancelled by the user, so it stays up from showDialog until
        // hideDialog dismisses it.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_transparent);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Writes this class name under aktivitas_request_card in sharedActivity each time the
        // screen is created.
        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putString("aktivitas_request_card", "Card01NewActivity");
        editor.apply();

        getDataIntent();
    }

    void getDataIntent() {
        Bundle dataIntent = getIntent().getExtras();

        // With no extras, day, month, year and time stay null and are used as they are by
        // callApiRequestAddCard.
        if (dataIntent != null) {
            day = dataIntent.getString("day");
            month = dataIntent.getString("month");
            year = dataIntent.getString("year");
            time = dataIntent.getString("time");

            textTahun.setText(String.valueOf(year));
        }

        callDataAkun();
    }

    private void callDataAkun() {
        // A level "3" user gets the placeholder text "Nama Anggota", and the button listener
        // compares against that exact text. setAllCaps only changes how the label is drawn, so
        // getText still returns the mixed-case string and the level-3 request is always blocked.
        if (dataUser.getString("level", "").equals("3")) {
            textNama.setText("Nama Anggota");
            textNama.setAllCaps(true);
            textAlamat.setText("Alamat Anggota");
        } else {
            kodeGroup = dataUser.getString("kode_group", "");
            kodeRumah = dataUser.getString("kode_rumah", "");
            email = dataUser.getString("nama_email", "");
            namaUser = dataUser.getString("nama_user", "");
            namaJalan = dataUser.getString("alamat_jalan", "");
            noRumah = dataUser.getString("alamat_no_rumah", "");
            noRT = dataUser.getString("alamat_rt", "");

            // Each non-empty part gets a label and a trailing space, and empty parts drop out. For
            // example, jalan "Melati", no "12" and an empty RT give "Jalan Melati No. 12 ".
            if ("".equals(namaJalan)) { namaJalan = ""; }
            else { namaJalan = "Jalan " + dataUser.getString("alamat_jalan", "") + " "; }
            if ("".equals(noRumah)) { noRumah = ""; }
            else { noRumah = "No. " + dataUser.getString("alamat_no_rumah", "") + " "; }
            if ("".equals(noRT)) { noRT = ""; }
            else { noRT = "RT. " + dataUser.getString("alamat_rt", "") + " "; }

            textNama.setText(namaUser);
            textNama.setAllCaps(true);
            textAlamat.setText(namaJalan + noRumah + noRT);
        }

        startActivity();
    }

    private void startActivity() {
        if (dataUser.getString("level", "").equals("3")) {
            textNama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(Card01NewActivity.this, "Nama Anggota masih kosong", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The dialog is shown first and the name check runs 300 ms later on the main thread. Only
        // the "still empty" path dismisses the dialog here.
        buttonAddCard.setOnClickListener(v -> {
            showDialog();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (textNama.getText().toString().equals("Nama Anggota")) {
                        hideDialog();

                        Toast.makeText(Card01NewActivity.this, "Nama Anggota masih kosong", Toast.LENGTH_SHORT).show();
                    } else {
                        callApiRequestAddCard();
                    }
                }
            }, 300);
        });
    }

    private void getTime() {
        Calendar calendar = Calendar.getInstance();
        year = String.valueOf(calendar.get(Calendar.YEAR));

        textTahun.setText(String.valueOf(year));
    }

    private void callApiRequestAddCard() {
        apiInterface = ApiClient.getApiInterface();
        // The card code is built as kodeGroup-kodeRumah-KIKK-year, for example "G1-R5-" followed
        // by "KIKK-" and the year. The house number is sent unprefixed from preferences, not as
        // the "No. "-prefixed noRumah field. The date is sent in year-month-day order.
        Call<ResultGroupUser> callAddCard = apiInterface.setTambahKartu(kodeGroup + "-" + kodeRumah + "-KIKK-" + year, kodeGroup, "KIKK", kodeRumah, year, dataUser.getString("alamat_no_rumah", ""), email, namaUser, year + "-" + month + "-" + day, time);

        callAddCard.enqueue(new Callback<ResultGroupUser>() {
            @Override
            public void onResponse(Call<ResultGroupUser> call, Response<ResultGroupUser> response) {
                if (response.isSuccessful()) {
                    // Only the exact string "Berhasil" counts as success. This path leaves the
                    // dialog showing. Any other value is treated as a card that already exists.
                    if (response.body().getResultTambahKartu().equals("Berhasil")) {
                        callApi();
                    } else {
                        Toast.makeText(Card01NewActivity.this, "Kartu sudah tersedia", Toast.LENGTH_SHORT).show();

                        statusAddCard();
                    }
                } else {
                    hideDialog();

                    // Each retry action shows the dialog again and resends the same request with
                    // the same field values.
                    Snackbar.make(mainLayout, "Gagal tersambung ke server database, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Coba Lagi", view -> {
                                showDialog();
                                callApiRequestAddCard();
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<ResultGroupUser> call, Throwable t) {
                // The failure is put down either to the host or to the device's internet
                // connection. The two cases differ only in the message.
                if (checkConnection.isInternetAvailable()) {
                    hideDialog();

                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Coba Lagi", view -> {
                                showDialog();
                                callApiRequestAddCard();
                            }).show();
                } else {
                    hideDialog();

                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Coba Lagi", view -> {
                                showDialog();
                                callApiRequestAddCard();
                            }).show();
                }
            }
        });
    }

    private void callApi() {
        // Only level "1" uses RequestCardData. Every other level, including an empty one, goes to
        // RequestCardDataAdmin.
        if (dataUser.getString("level", "").equals("1")) {
            new RequestCardData(this).callSharedData(mainLayout);
        } else {
            new RequestCardDataAdmin(this).callSharedData(mainLayout);
        }
    }

    /**
     * Returns the launching intent unchanged as the result, and then finishes the screen.
     */
    public void statusAddCard() {
        hideDialog();
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * The isShowing guards make repeated show or hide calls harmless, as happens when a retry
     * follows an earlier show.
     */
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
     * Every finish, including the one in statusAddCard, plays the slide-down transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
    }
}
