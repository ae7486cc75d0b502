package com.ixbetia.kartudigital;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixbetia.kartudigital.adapter.AdapterLoginActivitySliderView;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.api.ApiInterface;
import com.ixbetia.kartudigital.method.CheckConnection;
import com.ixbetia.kartudigital.method.RequestCardData;
import com.ixbetia.kartudigital.method.RequestCardDataAdmin;
import com.ixbetia.kartudigital.model.ResultFirebaseServer;
import com.ixbetia.kartudigital.model.ResultFirebaseTransaksi;
import com.ixbetia.kartudigital.model.ResultUpdateAPK;
import com.ixbetia.kartudigital.model.ResultUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Nearly all state lives in instance fields that the asynchronous callbacks fill in one after
 * another, so a field is only valid once the callback that sets it has run.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Strings filled by the Firebase, Google and API callbacks; all are null until their step
     * runs. levelUser is set to "1", "2" or "3" from the server's level or the admin email check,
     * while level holds the raw value sent by the server.
     */
    String profileURL, namaEmail, token, userID, levelUser, kodeGroup, kodeRumah, level, jenisUpdate, tglUpdate, notes, appURL;
    /**
     * Published version code and name read from the Firebase Info node; they are sent to the
     * update API and also form the name of the downloaded APK file.
     */
    int versionCodeUpdate;
    String versionNameUpdate;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    GoogleSignInClient googleSignInClient;
    GoogleSignInOptions googleSignInOptions;
    /**
     * Built when the activity object is created, with the activity as its argument; its
     * isInternetAvailable result chooses between the "server" and "internet" failure messages and
     * gates every result handled in onActivityResult.
     */
    CheckConnection checkConnection = new CheckConnection(this);
    /**
     * Static holder for the application context, assigned in onCreate, so other classes can reach
     * a context without holding this activity.
     */
    public static Context contextOfApplication;

    ViewPager viewPager;
    AdapterLoginActivitySliderView adapterLoginActivitySliderView;

    /**
     * Five preference files: sharedServer holds address_server, sharedLogin holds status_login and
     * status_load_data, sharedUser holds the profile and level, sharedActivity holds
     * aktivitas_request_card, and sharedTransaction holds counterData, tahun1 and tahun.
     */
    SharedPreferences dataLogin, dataUser, dataActivity, dataTransaction, dataServer;
    /**
     * References are kept in fields so each ValueEventListener can remove itself after its first
     * delivery, which turns a live listener into a one-time read.
     */
    DatabaseReference databaseReference, databaseReferenceUpdate;
    ValueEventListener listener, listenerUpdate;
    ApiInterface apiInterface;

    /**
     * progressUpdate is the download panel, hidden until DownloadTask starts; progressText and
     * progressSize show the percent and the megabytes.
     */
    LinearLayout introLayout, loginLayout,progressUpdate;
    RelativeLayout mainLayout;
    Dialog dialog;
    TextView textDialog1, textDialog2,progressText,progressSize;
    /**
     * Set in downloadConfirmation and then read by DownloadTask and installAPK, so both depend on
     * downloadConfirmation having run first.
     */
    File directory, file;
    AlertDialog alertDialog;
    Intent intent;
    Button buttonGoogleLogin;
    ProgressBar progressBar;
    /**
     * url is assigned by SizeFileTask and opened again by DownloadTask; fileLength is the
     * Content-Length from that first connection and is the divisor for every progress figure.
     */
    URL url;
    double fileLength;
    ShimmerFrameLayout logoShimmer;
    ImageView logo, ind1, ind2, ind3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        viewPager = findViewById(R.id.viewPager);
        mainLayout = findViewById(R.id.mainLayout);
        introLayout = findViewById(R.id.introLayout);
        loginLayout = findViewById(R.id.loginLayout);
        logo = findViewById(R.id.logo);
        logoShimmer = findViewById(R.id.logoShimmer);
        ind1 = findViewById(R.id.ind1);
        ind2 = findViewById(R.id.ind2);
        ind3 = findViewById(R.id.ind3);
        buttonGoogleLogin = findViewById(R.id.googleLogin);
        progressUpdate = findViewById(R.id.progressUpdate);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        progressSize = findViewById(R.id.progressSize);

        // Set before any other code runs, so the static field is ready once onCreate returns.
        contextOfApplication = getApplicationContext();
        // MODE_PRIVATE files are readable only by this app; the same names must be used wherever
        // else these keys are read.
        dataServer = getSharedPreferences("sharedServer", MODE_PRIVATE);
        dataLogin = getSharedPreferences("sharedLogin", MODE_PRIVATE);
        dataUser = getSharedPreferences("sharedUser", MODE_PRIVATE);
        dataActivity = getSharedPreferences("sharedActivity", MODE_PRIVATE);
        dataTransaction = getSharedPreferences("sharedTransaction", MODE_PRIVATE);

        // One loading dialog is reused for the whole lifetime of the activity; showDialog and
        // hideDialog guard against showing or dismissing it twice.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_transparent);
        // Not cancelable, so the back key cannot close it while a sign-in or API request is still
        // running.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Starts the startup chain; every later step is reached from Firebase or network callbacks
        // rather than from onCreate.
        cekServer();
        transparentActionBar();
    }

    /**
     * Starts the logo shimmer and reads the "Server" node once. An "Online" status saves the base
     * address and goes on to the version check, while any other status wipes sharedServer and
     * sharedLogin and closes the app.
     */
    public void cekServer() {
        // Memulai animasi shimmer efek pada logo
        logoShimmer.startShimmer();

        // Mendapatkan referensi ke lokasi data "Server" di Firebase
        databaseReference = FirebaseDatabase.getInstance().getReference("Server");

        // Menambahkan listener untuk perubahan nilai dalam lokasi data "Server"
        listener = databaseReference.addValueEventListener(new ValueEventListener() {
            // Runs on the main thread; the removal at the end of this method means only the first
            // snapshot is acted on, even if the node changes later.
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                //memanggil nilai firebase
                ResultFirebaseServer resultFirebaseServer = snapshot.getValue(ResultFirebaseServer.class);

                // The match is exact and case-sensitive, so any other value, including a
                // differently cased one, takes the clearData exit.
                if (resultFirebaseServer.getStatus().equals("Online")) { // cek nilai status server firebase
                    // Menyimpan alamat URL dalam SharedPreferences

                    SharedPreferences.Editor editor = dataServer.edit();
                    // The fixed path is appended with no separator added, so any trailing slash
                    // has to come from the address stored in Firebase.
                    editor.putString("address_server", resultFirebaseServer.getAddress()+"AndroidStudio/devProjects/2023/kartu_digital/android/java/");
                    // apply() updates the in-memory copy at once and writes to disk in the
                    // background, so code that runs later in this process already sees the new
                    // address.
                    editor.apply();

                    cekAplikasiUpdate(); // Memanggil metode untuk memeriksa pembaruan aplikasi
                } else {
                    // clearData ends the process, so nothing after this call has any visible
                    // effect.
                    clearData(); // Memanggil metode untuk membersihkan data aplikasi
                }

                // Menghentikan listener setelah data diperoleh
                databaseReference.removeEventListener(listener);
            }

            // A cancelled read starts no further step, and the screen stays on the shimmering
            // logo.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Reads the Info node under the app's Firebase root once, compares it with the installed
     * package and picks one of three paths: continue, continue without asking (sign-in still in
     * progress or never completed), or ask the update API for a download.
     */
    public void cekAplikasiUpdate() {
        // Mendapatkan referensi ke lokasi informasi pembaruan aplikasi di Firebase
        databaseReferenceUpdate = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Info");

        // Menambahkan listener untuk perubahan nilai dalam lokasi informasi pembaruan aplikasi
        listenerUpdate = databaseReferenceUpdate.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The snapshot is mapped onto ResultFirebaseTransaksi, which supplies the
                // published version code and name.
                ResultFirebaseTransaksi resultFirebaseTransaksi = snapshot.getValue(ResultFirebaseTransaksi.class);

                versionCodeUpdate = resultFirebaseTransaksi.getVersionCode();
                versionNameUpdate = resultFirebaseTransaksi.getVersionName();

                try {
                     // mendapatkan informasi versi aplikasi yang terpasang
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                    int versionCode = packageInfo.versionCode;
                    String versionLevel = packageInfo.versionName;
                    // Keeps the last two characters of the installed versionName, so it must be at
                    // least two characters long. For example "2.3.11" gives "11", and that is
                    // compared with the name from Firebase.
                    String versionName = versionLevel.substring(versionLevel.length() - 2);

                    // Memeriksa apakah versi terbaru berbeda dari versi aplikasi saat ini
                    if (versionCodeUpdate <= versionCode && versionName.equals(versionNameUpdate)) {
                        startActivity(); // Memulai kembali aktivitas jika kode versi sama

                    } else {
                        // "Proses Login" is the status of a user who has not finished signing in,
                        // and such a user is never offered the download.
                        if (dataLogin.getString("status_login", "").equals("Proses Login")) {
                            startActivity(); // Memulai kembali aktivitas jika sedang dalam proses login

                        } else if (dataLogin.getString("status_login","").equals("Success")) {// Memriksaa Jika status login sudah success akan  meminta download file
                            // Only a user whose login already succeeded is asked to update; any
                            // other status falls through to the normal start.
                            callApiRequestCheckUpdateAPK();// Panggil metode untuk memeriksa pembaruan aplikasi melalui API
                        } else {

                            startActivity(); // Memulai kembali aktivitas dalam kondisi lain
                        }
                    }
                    // Reached only when getPackageInfo succeeds; after the rethrow below the
                    // listener stays attached.
                    databaseReferenceUpdate.removeEventListener(listenerUpdate); // Menghentikan listener setelah memeriksa pembaruan aplikasi

                } catch (PackageManager.NameNotFoundException e) {
                    // The app's own package always exists, so this wraps a checked exception that
                    // getPackageInfo declares.
                    throw new RuntimeException(e);// Melempar eksepsi jika nama paket tidak ditemukan
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Sends the published version to the API and, when a body comes back, keeps the download URL,
     * notes, date and update type in fields before measuring the file. A null body starts no
     * further step.
     */
    private void callApiRequestCheckUpdateAPK() {
        // The interface comes from ApiClient, which presumably builds on the address_server value
        // saved in cekServer.
        apiInterface = ApiClient.getApiInterface();
        Call<ResultUpdateAPK> call = apiInterface.getCekUpdateAPK(versionCodeUpdate, versionNameUpdate);
        call.enqueue(new Callback<ResultUpdateAPK>() {
            @Override
            public void onResponse(Call<ResultUpdateAPK> call, Response<ResultUpdateAPK> response) {
                if (response.body() != null) {
                    appURL = response.body().getAppURL();
                    notes = response.body().getCatatan();
                    tglUpdate = response.body().getTglUpdate();
                    jenisUpdate = response.body().getJenisUpdate();

                    // SizeFileTask reads appURL from the field, not from this argument, so the
                    // field must be assigned before this line.
                    new SizeFileTask().execute(appURL);
                }
            }

            @Override
            public void onFailure(Call<ResultUpdateAPK> call, Throwable t) {
                // "Update" makes a back press close the app (see onBackPressed) while the retry
                // Snackbar is showing.
                SharedPreferences.Editor editor = dataLogin.edit();
                editor.putString("status_load_data", "Update");
                editor.apply();

                // Only the message differs between the two branches; both retries show the loading
                // dialog, call this method again and clear status_load_data.
                if (checkConnection.isInternetAvailable()) {
                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", view -> {
                        showDialog();
                        callApiRequestCheckUpdateAPK();

                        // The editor created above is captured by the lambda and reused; apply()
                        // after the second put writes the cleared status.
                        editor.putString("status_load_data", "");
                        editor.apply();
                    }).show();

                } else {
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", view -> {
                        showDialog();
                        callApiRequestCheckUpdateAPK();

                        editor.putString("status_load_data", "");
                        editor.apply();
                    }).show();
                }
            }
        });
    }

    /**
     * Runs one network round trip off the main thread to learn the APK size and to set the url
     * field that DownloadTask opens later; onPostExecute then shows the confirmation on the main
     * thread.
     */
    class SizeFileTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {
            try {
                url = new URL(appURL);
                // The connection is opened only to read its headers; the body is fetched again by
                // DownloadTask.
                URLConnection connection = url.openConnection();
                connection.connect();

                // getContentLength returns an int, widened here to double so the later megabyte
                // and percent arithmetic is done in floating point.
                fileLength = connection.getContentLength();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so creating the dialog there is allowed.
         */
        protected void onPostExecute(String file_url) {
            downloadConfirmation();
        }
    }

    /**
     * Checks whether this version's APK is already in private storage. If it is, installation
     * starts at once; if not, a bottom dialog shows the size, date and notes with an Update button
     * and a second button whose label depends on the update type.
     */
    private void downloadConfirmation() {
        // format angka desimal untuk ukuran file
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("");
        decimalFormatSymbols.setMonetaryDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        // Bytes to mebibytes: 5,242,880 / 1024 / 1024 = 5.0.
        double sizeFile = fileLength / 1024.0 / 1024.0;

        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // getDir creates or opens a private directory that Android prefixes with "app_", so the
        // APK is stored in "app_Update" inside the app's data folder.
        directory = contextWrapper.getDir("Update", Context.MODE_PRIVATE);
        // The file name carries the published version, e.g. code 12 and name "11" give
        // "KartuDigital-12.11-release.apk", so each version is downloaded once and an existing
        // file is reused.
        file = new File(directory, "KartuDigital-" + versionCodeUpdate + "." + versionNameUpdate + "-release.apk");

        // Jika file APK belum ada, lakukan unduhan
        if (!file.exists()) {
            // Ubah status pengunduhan menjadi "Update"
            SharedPreferences.Editor editor = dataLogin.edit();
            // Lets a back press close the app while this dialog is open; downloadCall clears it
            // again.
            editor.putString("status_load_data", "Update");
            editor.apply();

            // Buat dialog konfirmasi unduhan
            AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
            // The content root is passed only so the inflated layout gets the right layout
            // parameters; attachToRoot is false, and the view is handed to the dialog instead.
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_update, viewGroup, false);
            textDialog1 = view.findViewById(R.id.textDialog1);
            textDialog2 = view.findViewById(R.id.textDialog2);
            TextView textDialog3 = view.findViewById(R.id.textDialog3);
            TextView textDialog4 = view.findViewById(R.id.textDialog4);
            TextView textDialog5 = view.findViewById(R.id.textDialog5);
            TextView textDialogOK = view.findViewById(R.id.buttonOK);
            TextView textDialogCancel = view.findViewById(R.id.buttonCancel);
            textDialog1.setText("Update Kartu Digital");

            // Jika jenis pembaruan adalah "Sangat Penting", tampilkan pesan khusus
            if (jenisUpdate.equals("Sangat Penting")) {
                textDialog2.setText("Untuk menggunakan aplikasi " + getString(R.string.app_name).toUpperCase() + ", silakan update ke versi terbaru. Anda dapat tetap menggunakannya bila sudah melakukan proses pembaharuan sampai selesai.");
                textDialogCancel.setText("Keluar");
            } else {
                textDialog2.setText("Telah dilakukan pembaharuan aplikasi " + getString(R.string.app_name).toUpperCase() + ", silakan update ke versi terbaru.");
                textDialogCancel.setText("Lewati");
            }

            // Tampilkan ukuran berkas dalam MB
            textDialog3.setText(decimalFormat.format(sizeFile) + " MB");

            // Ubah format tanggal pembaruan dan tampilkan
            int day = 0, month = 0, year = 0;
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // tglUpdate must start with a yyyy-MM-dd date; SimpleDateFormat parses from the
                // start of the string and ignores anything after the date.
                Date date = simpleDateFormat.parse(tglUpdate);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(Objects.requireNonNull(date));

                day = calendar.get(Calendar.DATE);
                // Calendar.MONTH is zero-based, which is why the switch below maps 0 to "Januari"
                // and 11 to "Desember".
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // %02d pads single-digit days, so day 7 prints as "07".
            String tanggal = String.format("%02d", day), bulan = null;
            switch (month) {
                case 0:
                    bulan = "Januari";
                    break;
                case 1:
                    bulan = "Februari";
                    break;
                case 2:
                    bulan = "Maret";
                    break;
                case 3:
                    bulan = "April";
                    break;
                case 4:
                    bulan = "Mei";
                    break;
                case 5:
                    bulan = "Juni";
                    break;
                case 6:
                    bulan = "Juli";
                    break;
                case 7:
                    bulan = "Agustus";
                    break;
                case 8:
                    bulan = "September";
                    break;
                case 9:
                    bulan = "Oktober";
                    break;
                case 10:
                    bulan = "November";
                    break;
                case 11:
                    bulan = "Desember";
                    break;
            }
            textDialog4.setText("Terakhir diperbaharui " + tanggal + " " + bulan + " " + year);

            // Tampilkan catatan pembaruan
            textDialog5.setText(notes);

            // Tombol "OK" untuk memulai unduhan
            textDialogOK.setText("Update");
            builderDialog.setView(view);
            alertDialog = builderDialog.create();
            // Places the dialog at the bottom of the screen; the full-width layout is applied
            // after show() further down.
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);
            textDialogOK.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onClick(View view) {
                    // Periksa izin instalasi paket sebelum memulai unduhan
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Without permission to install unknown apps, the dialog stays open and
                        // the settings screen opens with request code 102, whose result dismisses
                        // the dialog and resumes or ends the flow.
                        if (getPackageManager().canRequestPackageInstalls()) {
                            alertDialog.dismiss();
                            // The dialog is dismissed before the download begins, so the progress
                            // panel shown by DownloadTask is not covered.
                            downloadCall();
                        } else {
                            requestForInstallPackages();
                        }
                    } else {
                        // Sebelum Android O tidak ada izin instalasi yang perlu diminta
                        alertDialog.dismiss();
                        downloadCall();
                    }
                }
            });

            // Tombol "Cancel" untuk membatalkan unduhan
            textDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed on both labels before the branch runs.
                    alertDialog.dismiss();

                    // The branch depends on the button's visible text, so the literal "Keluar"
                    // here must match the one set above.
                    if (textDialogCancel.getText().toString().equals("Keluar")) {
                        // The one-second delay lets the dialog close before finishAffinity ends
                        // the task and System.exit stops the process.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishAffinity();
                                System.exit(0);
                            }
                        }, 1000);

                    } else {
                        // Skipping goes back to the normal start, which for a logged-in user means
                        // loading card data with the old version.
                        startActivity();
                    }
                }
            });

            // Tampilkan dialog
            alertDialog.show();
            // Window size and background are set after show(), so they apply to the window that
            // show() has created; the width becomes full screen and the height wraps the content.
            alertDialog.setCancelable(false);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            // Panggil metode untuk menginstal aplikasi jika file APK sudah ada
            installAPK();
        }
    }

    /**
     * Clears status_load_data, so from now on onBackPressed matches neither branch and ignores the
     * back key during the download, then starts the download on the shared url and file fields.
     */
    private void downloadCall() {
        // Mengupdate SharedPreferences
        SharedPreferences.Editor editor = dataLogin.edit();
        editor.putString("status_load_data", "");
        editor.apply();

        // Memulai tugas unduhan baru
        new DownloadTask().execute(appURL);
    }

    /**
     * Streams the APK from the url field into the file field in 1 KB chunks, publishes an integer
     * percent after each chunk, and hands over to installAPK one second after it finishes.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Bytes returned by the latest read; it is -1 once the stream ends, which stops the loop.
         */
        int count;

        // Metode yang dipanggil sebelum tugas eksekusi dimulai
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the panel is visible from the
            // first progress update.
            progressUpdate.setVisibility(View.VISIBLE);
        }

        // Mengunduh file APK di latar belakang
        protected String doInBackground(String... f_url) {
            // A failed download leaves no partial file behind, and the streams are closed
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(file)) {

                // The 1024-byte buffer sets how often progress is published: about once per
                // kilobyte read.
                byte[] data = new byte[1024];
                long total = 0;

                // Membaca data dari input dan menulis ke output
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 cannot overflow an int for large files
                    // before the division.
                    total += count;
                    // Percent from bytes so far: 2,621,440 of 5,242,880 bytes gives 50. The cast
                    // truncates, so values below a whole percent round down.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    // The chunk is written after its progress is published; both happen inside the
                    // same loop pass.
                    output.write(data, 0, count);
                }
                // Flushes buffered bytes before try-with-resources closes the streams, so the file
                // is complete before installAPK runs.
                output.flush();
            } catch (IOException e) {
                // A partial file is removed so the exists() check in downloadConfirmation does not
                // take it for a finished download on the next launch.
                file.delete();
                throw new RuntimeException(e);
            }
            return null;
        }

        // Fungsi yang dipanggil saat ada pembaharuan progres unduhan
        protected void onProgressUpdate(String... progress) {
            // progress[0] is always the integer string built in doInBackground, so parseInt gets a
            // plain number.
            progressBar.setProgress(Integer.parseInt(progress[0])); // Memperbarui progress bar
            progressText.setText(progress[0] + "%"); // Menampilkan persentase unduhan

            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            decimalFormatSymbols.setCurrencySymbol("");
            decimalFormatSymbols.setMonetaryDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

            // Recomputed on every update from the same fileLength, e.g. 5,242,880 bytes gives 5.0
            // MB each time.
            double sizeFile = fileLength / 1024.0 / 1024.0;
            // The downloaded size is estimated from the whole percent rather than the byte count,
            // so it moves in 1 % steps: 50 % of 5.0 MB shows "2,50 MB dari 5,00 MB".
            double progress_sizeFile = Integer.parseInt(progress[0]) * (sizeFile / 100.0); // Menghitung ukuran file yang telah terunduh

            progressSize.setText("Ukuran file: " + decimalFormat.format(progress_sizeFile) + " MB dari " + decimalFormat.format(sizeFile) + " MB"); // Menampilkan ukuran file
        }

        // Fungsi yang dipanggil setelah unduhan selesai
        protected void onPostExecute(String file_url) {
            // The one-second wait leaves the finished progress visible before the system installer
            // screen covers it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    installAPK(); // Menginstal aplikasi yang diunduh
                }
            }, 1000); // Menunda eksekusi selama 1000 milidetik (1 detik)
        }
    }

    /**
     * Opens the "install unknown apps" settings page for this package only; the answer comes back
     * through onActivityResult with code 102.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestForInstallPackages() {
        // Membuat intent untuk meminta izin instalasi paket
        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The package: URI scopes the settings screen to this app rather than listing every app.
        permissionIntent.setData(Uri.parse(String.format("package:%s", getPackageName())));
        startActivityForResult(permissionIntent, 102);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); //transisi
    }

    /**
     * Hands the stored APK to the system installer through a content URI. The installer's return
     * arrives as code 103, which closes the app.
     */
    private void installAPK() {

        // Mendapatkan URI konten dari berkas APK yang akan diinstal menggunakan FileProvider
        Uri fileUri = FileProvider.getUriForFile(
                LoginActivity.this,
                getApplicationContext().getPackageName() + ".provider",
                file);

        // Membuat intent untuk menginstal APK
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(fileUri,
                "application/vnd.android.package-archive");
        // Gives the installer temporary read access to the content URI; without it the installer
        // cannot open the private file.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(installIntent, 103);
    }

    /**
     * A private no-argument helper separate from the framework's startActivity(Intent). It decides
     * between showing the login screen and loading data. In every path it calls introSlider, which
     * builds googleSignInClient and firebaseAuth synchronously, so they exist before the delayed
     * runnable below uses them.
     */
    private void startActivity() {
        // A user in the middle of signing in sees the login screen at once, with no one-second
        // delay.
        if (dataLogin.getString("status_login", "").equals("Proses Login")) {
            // Mengubah status data pemuatan menjadi "Proses"
            SharedPreferences.Editor editor = dataLogin.edit();
            // "Process" makes a back press sign out, clear data and exit, because status_login is
            // not "Success" on this path.
            editor.putString("status_load_data", "Process");
            editor.apply();

            // Mengatur tampilan layar login dan intro
            logoShimmer.stopShimmer();
            introLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {

            // Menggunakan Handler untuk menunda tindakan selama 1000 milidetik (1 detik)
            final Handler handler = new Handler();
            // The one-second delay keeps the shimmering logo on screen before either branch runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Memeriksa apakah status login adalah "Success"
                    if (dataLogin.getString("status_login", "").equals("Success")) {

                        // Mengatur aktivitas untuk permintaan kartu ke "LoginActivitySuccess"
                        SharedPreferences.Editor editor = dataActivity.edit();
                        // Tells the card-data request that it was started from an already
                        // logged-in launch; the sign-in path stores "LoginActivityProcess"
                        // instead.
                        editor.putString("aktivitas_request_card", "LoginActivitySuccess");
                        editor.apply();

                        // Memanggil API
                        callApi();
                    } else {
                        // Keluar dari Google Sign In dan Firebase Auth
                        googleSignInClient.signOut().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                firebaseAuth.signOut();
                            }
                        });

                        // Mengubah status data pemuatan menjadi "Proses"
                        SharedPreferences.Editor editor = dataLogin.edit();
                        editor.putString("status_load_data", "Process");
                        editor.apply();

                        // Menghentikan efek 'shimmer' dan menyembunyikan tampilan 'intro', menampilkan tampilan 'login'
                        logoShimmer.stopShimmer();
                        introLayout.setVisibility(View.INVISIBLE);
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);
        }

        // Memanggil fungsi untuk membuat 'slide intro'
        introSlider();
    }

    /**
     * Sets up the three-page intro slider with its dot indicators and the Google button, then
     * prepares the sign-in client through prosesLogin.
     */
    private void introSlider() {
        // Membuat adapter untuk menampilkan slide intro
        adapterLoginActivitySliderView = new AdapterLoginActivitySliderView(this);
        // The adapter decides how many pages exist; the indicator switch below handles positions 0
        // to 2.
        viewPager.setAdapter(adapterLoginActivitySliderView);

        // Mengatur perubahan halaman slide intro
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected page gets the selector drawable and the other two get unselected;
                // other positions change nothing.
                switch (position) {
                    case 0:
                        ind1.setImageResource(R.drawable.selector);
                        ind2.setImageResource(R.drawable.unselected);
                        ind3.setImageResource(R.drawable.unselected);
                        break;
                    case 1:
                        ind1.setImageResource(R.drawable.unselected);
                        ind2.setImageResource(R.drawable.selector);
                        ind3.setImageResource(R.drawable.unselected);
                        break;
                    case 2:
                        ind1.setImageResource(R.drawable.unselected);
                        ind2.setImageResource(R.drawable.unselected);
                        ind3.setImageResource(R.drawable.selector);
                        // Menampilkan tombol 'Login Google' ketika sampai di slide terakhir
                        buttonGoogleLogin.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Mengatur tombol 'Login Google'
        buttonGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in starts only when a connection is available; otherwise a toast is shown
                // and the dialog is hidden.
                if (checkConnection.isInternetAvailable()) {
                    // Memulai proses login Google jika koneksi internet tersedia
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    // Request code 100 routes the account picker's result to handleSignInResult
                    // through onActivityResult.
                    startActivityForResult(signInIntent, 100);
                } else {
                    // Menampilkan pemberitahuan jika tidak ada koneksi internet
                    internetStatus();
                }
            }
        });

        // Memanggil fungsi untuk memproses login
        prosesLogin();
    }

    /**
     * Creates the FirebaseAuth instance and the Google client. Requesting the ID token is required
     * because handleSignInResult turns that token into a Firebase credential, and requesting the
     * email supplies namaEmail.
     */
    private void prosesLogin() {
        // Instance dari Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();

        // Opsi login dengan Google Sign-In
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Klien Google Sign-In
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
    }

    /**
     * Exchanges a successful Google sign-in for a Firebase session, then fetches the device's FCM
     * token and checks the email with the server. An unsuccessful task does nothing, and the
     * loading dialog is not shown.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (completedTask.isSuccessful()) {

            // Daftarkan identitas user menggunakan email ke Firebase Authentication
            try {
                // Menampilkan dialog proses loading
                showDialog();

                // An empty status makes onBackPressed ignore the back key until the email check
                // decides the outcome.
                SharedPreferences.Editor editor = dataLogin.edit();
                editor.putString("status_load_data", "");
                editor.apply();

                // getResult rethrows a sign-in failure as ApiException, which the catch below only
                // logs.
                GoogleSignInAccount googleSignInAccount = completedTask.getResult(ApiException.class);//identitas dari user

                if (googleSignInAccount != null) {
                    // Only the ID token is used; the second argument, an access token, is null.
                    AuthCredential authCredential = GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null); //membuat permintaan autentikasi
                    firebaseAuth.signInWithCredential(authCredential)// masukkan informasi login yang sudah diotentikasi oleh google
                            .addOnSuccessListener(authResult -> {

                                if (completedTask.isSuccessful()) {
                                    // The instance is fetched again so getCurrentUser reflects the
                                    // session that signInWithCredential has just set.
                                    firebaseAuth = FirebaseAuth.getInstance();
                                    firebaseUser = firebaseAuth.getCurrentUser();

                                    if (firebaseUser != null) {
                                        // Mendapatkan ID pengguna (User ID) dari pengguna yang masuk
                                        userID = firebaseUser.getUid();

                                        // Mendapatkan alamat email dari pengguna yang masuk
                                        namaEmail = firebaseUser.getEmail();

                                        // Mendapatkan Firebase Cloud Messaging/FCM token dari device
                                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                            @Override
                                            public void onComplete(@NonNull Task<String> task) {
                                                if (task.isSuccessful()) {
                                                    // Mendapatkan token FCM dari task yang berhasil
                                                    token = task.getResult();
                                                }

                                                // Melakukan proses pengecekan email untuk otentikasi, setelah token diperoleh
                                                callApiRequestCheckEmail();
                                            }
                                        });
                                    }
                                }
                            });
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server whether the Google email is registered. A body leads to a role-specific
     * Firebase registration (admin email, level "2" or level "1"), followed by
     * callApiRequestUpdateEmail; no body signs the user out with a message.
     */
    private void callApiRequestCheckEmail() {
        // Mendapatkan objek ApiInterface
        apiInterface = ApiClient.getApiInterface();
        Call<ResultUser> call = apiInterface.getCekEmail(namaEmail);
        call.enqueue(new Callback<ResultUser>() {
            @Override
            public void onResponse(Call<ResultUser> call, Response<ResultUser> response) {
                if (response.body() != null) {
                    // Mendapatkan nilai-nilai yang diperlukan dari respons server
                    kodeGroup = response.body().getKodeGroup();
                    // Both numbers must be numeric strings. Each is zero-padded to three digits,
                    // so RT "5" and house "12" give "005-012", which is used as a Firebase key and
                    // as part of a topic name.
                    kodeRumah = String.format("%03d", Integer.parseInt(response.body().getNoRT())) + "-" + String.format("%03d", Integer.parseInt(response.body().getNoRumah())); // untuk menjadikan 3 angka supaya nilainya cocok dan sama
                    level = response.body().getLevel();

                    // Mendapatkan objek GoogleSignInAccount dari perangkat (device)
                    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(LoginActivity.this);
                    // The last signed-in Google account is read locally, with no network call.
                    if (googleSignInAccount != null) {
                        // Mengambil URL profil dari akun Google yang sudah login; akun tanpa foto memberi ""
                        profileURL = googleSignInAccount.getPhotoUrl() != null ? googleSignInAccount.getPhotoUrl().toString() : "";
                    }

                    // Status Admin
                    if (response.body().getEmail().equals("admin.user@example.com")) {

                        levelUser = "3";

                        DatabaseReference databaseReferenceNode = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child("Admin");
                        HashMap<String, Object> hashMapAdmin = new HashMap<>();
                        hashMapAdmin.put("id", userID);
                        hashMapAdmin.put("email", namaEmail);
                        hashMapAdmin.put("token", token);
                        // setValue overwrites every child of the node, so any earlier admin entry
                        // is replaced rather than merged.
                        databaseReferenceNode.setValue(hashMapAdmin).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    callApiRequestUpdateEmail();
                                }
                            }
                        });
                    }

                    // Status Bendahara
                    else if (level.equals("2")) {

                        levelUser = "2";

                        DatabaseReference databaseReferenceCek = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(kodeGroup).child("KIKK").child("Progress").child("keterangan");
                        databaseReferenceCek.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                String keterangan = snapshot.getValue(String.class);
                                if (keterangan != null) {

                                    // Writes id, email and token under the card code, then the
                                    // house-level user entry; callApiRequestUpdateEmail runs only
                                    // if both writes succeed.
                                    DatabaseReference databaseReferenceNode = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child(kodeGroup).child("Bendahara").child(response.body().getKodeKartu());
                                    HashMap<String, Object> hashMapBendahara = new HashMap<>();
                                    hashMapBendahara.put("id", userID);
                                    hashMapBendahara.put("email", namaEmail);
                                    hashMapBendahara.put("token", token);
                                    databaseReferenceNode.setValue(hashMapBendahara).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                DatabaseReference databaseReferenceNodeUser = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child(kodeGroup).child(kodeRumah).child(userID);
                                                HashMap<String, Object> hashMapUser = new HashMap<>();
                                                hashMapUser.put("email", namaEmail);
                                                hashMapUser.put("statusAkun", "Aktif");
                                                databaseReferenceNodeUser.setValue(hashMapUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            callApiRequestUpdateEmail();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {

                                    // updateChildren changes only permintaanBayar and keterangan
                                    // and keeps the other children of Progress.
                                    DatabaseReference databaseReferenceHapus = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(kodeGroup).child("KIKK").child("Progress");
                                    Map<String, Object> hashMapProgress = new HashMap<>();
                                    hashMapProgress.put("permintaanBayar", 0);
                                    hashMapProgress.put("keterangan", "");

                                    // This completion goes on to the Bendahara write whether or
                                    // not the reset succeeded; only the two writes that follow are
                                    // checked.
                                    databaseReferenceHapus.updateChildren(hashMapProgress).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            DatabaseReference databaseReferenceNode = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child(kodeGroup).child("Bendahara").child(response.body().getKodeKartu());
                                            HashMap<String, Object> hashMapBendahara = new HashMap<>();
                                            hashMapBendahara.put("id", userID);
                                            hashMapBendahara.put("email", namaEmail);
                                            hashMapBendahara.put("token", token);
                                            databaseReferenceNode.setValue(hashMapBendahara).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {

                                                        DatabaseReference databaseReferenceNodeUser = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child(kodeGroup).child(kodeRumah).child(userID);
                                                        HashMap<String, Object> hashMapUser = new HashMap<>();
                                                        hashMapUser.put("email", namaEmail);
                                                        hashMapUser.put("statusAkun", "Aktif");
                                                        databaseReferenceNodeUser.setValue(hashMapUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    callApiRequestUpdateEmail();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        });

                        // Runs right after the read is started, before its callback fires, so the
                        // stored token is whatever the field holds at this moment.
                        SharedPreferences.Editor editor = dataUser.edit();
                        editor.putString("token", token);
                        editor.apply();

                    } else if (level.equals("1")) { // Status Warga

                        levelUser = "1";

                        // Level "1" writes only the house entry keyed by userID; for a level other
                        // than the admin email, "2" or "1", no Firebase write and no further call
                        // happen here.
                        DatabaseReference databaseReferenceNode = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child(kodeGroup).child(kodeRumah).child(userID);
                        HashMap<String, Object> hashMapWarga = new HashMap<>();
                        hashMapWarga.put("email", namaEmail);
                        hashMapWarga.put("statusAkun", "Aktif");
                        databaseReferenceNode.setValue(hashMapWarga).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    callApiRequestUpdateEmail();
                                }
                            }
                        });
                    }

                    // Written synchronously in onResponse, before any Firebase callback completes,
                    // so the "level" that callApi reads later is already in memory.
                    SharedPreferences.Editor editor = dataUser.edit();
                    editor.putString("kode_group", kodeGroup);
                    editor.putString("nama_email", namaEmail);
                    editor.putString("nama_user", response.body().getNamaUser());
                    editor.putString("profile_url", profileURL);
                    editor.putString("level", levelUser);
                    editor.putString("alamat_komplek", response.body().getNamaKomplek());
                    editor.putString("alamat_jalan", response.body().getNamaJalan());
                    editor.putString("alamat_no_rumah", response.body().getNoRumah());
                    editor.putString("alamat_rt", response.body().getNoRT());
                    editor.putString("kode_rumah", kodeRumah);
                    editor.putString("user_id", userID);
                    editor.apply();

                } else {
                    // An empty body is treated as an unregistered email: the dialog closes, both
                    // sessions are signed out, and "Process" lets a back press clear data and
                    // exit.
                    hideDialog();
                    googleSignOut();

                    SharedPreferences.Editor editor = dataLogin.edit();
                    editor.putString("status_load_data", "Process");
                    editor.apply();

                    // Muncul pesan toast
                    Toast.makeText(LoginActivity.this, "Email belum terdaftar", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultUser> call, Throwable t) {
                // "Process" applies while the retry Snackbar is showing; tapping "Coba Lagi"
                // clears it again before the new request.
                SharedPreferences.Editor editor = dataLogin.edit();
                editor.putString("status_load_data", "Process");
                editor.apply();

                if (checkConnection.isInternetAvailable()) {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", view -> {
                        showDialog();
                        callApiRequestCheckEmail();

                        editor.putString("status_load_data", "");
                        editor.apply();
                    }).show();

                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", view -> {
                        showDialog();
                        callApiRequestCheckEmail();

                        editor.putString("status_load_data", "");
                        editor.apply();
                    }).show();
                }
            }
        });
    }

    /**
     * Creates the notification channels on Android O and later, subscribes to the FCM topics for
     * this user's group and role, and reports the email and photo URL to the server before card
     * data is requested.
     */
    private void callApiRequestUpdateEmail() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence namaKanal;
            String deskripsiKanal, idKanal;

            // Notifikasi aplikasi
            idKanal = "kartu_digital";
            namaKanal = "Kartu Digital";
            deskripsiKanal = "Notifikasi terkait pembaharuan aplikasi dan informasi umum lainnya";
            NotificationManager notificationManagerUpdate;
            NotificationChannel notificationChannelUpdate;

            // Creating a channel whose id already exists does not create a duplicate, so this is
            // safe on every sign-in; the importance of an existing channel is not raised again.
            notificationChannelUpdate = new NotificationChannel(idKanal, namaKanal, NotificationManager.IMPORTANCE_HIGH);
            notificationChannelUpdate.setDescription(deskripsiKanal);
            notificationChannelUpdate.enableLights(false);
            notificationChannelUpdate.enableVibration(true);
            notificationChannelUpdate.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManagerUpdate = this.getSystemService(NotificationManager.class);
            notificationManagerUpdate.createNotificationChannel(notificationChannelUpdate);

            // Notifikasi transaksi
            idKanal = kodeGroup + "transaksi_KIKK";
            namaKanal = "Transaksi Kartu Iuran Komplek";
            deskripsiKanal = "Notifikasi untuk permintaan dan konfirmasi pembayaran iuran komplek";
            NotificationManager notificationManagerTransaksi;
            NotificationChannel notificationChannelTransaksi;

            notificationChannelTransaksi = new NotificationChannel(idKanal, namaKanal, NotificationManager.IMPORTANCE_HIGH);
            notificationChannelTransaksi.setDescription(deskripsiKanal);
            notificationChannelTransaksi.enableLights(false);
            notificationChannelTransaksi.enableVibration(true);
            notificationChannelTransaksi.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManagerTransaksi = this.getSystemService(NotificationManager.class);
            notificationManagerTransaksi.createNotificationChannel(notificationChannelTransaksi);
        }

        // With root name R and group G1, the topics are R, R-G1 and R-G1-KIKK, plus
        // R-G1-KIKK-Bendahara for levels "2" and "3", or R-G1-KIKK-005-012 for a level "1" house.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name_firebase));
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name_firebase) + "-" + kodeGroup);
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name_firebase) + "-" + kodeGroup + "-KIKK");
        // levelUser must already be set by callApiRequestCheckEmail, and this method is called
        // only from there or from its own retry.
        if (!levelUser.equals("1")) {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name_firebase) + "-" + kodeGroup + "-KIKK" + "-Bendahara");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name_firebase) + "-" + kodeGroup + "-KIKK" + "-" + kodeRumah);
        }

        apiInterface = ApiClient.getApiInterface();
        // Sends the email with the profile URL, which is "" for accounts without a photo.
        Call<ResultUser> call = apiInterface.setUpdateEmail(namaEmail, profileURL);
        call.enqueue(new Callback<ResultUser>() {
            @Override
            public void onResponse(Call<ResultUser> call, Response<ResultUser> response) {
                if (response.body() != null) {

                    SharedPreferences.Editor editor = dataActivity.edit();
                    // Marks the card-data request as coming from a fresh sign-in.
                    editor.putString("aktivitas_request_card", "LoginActivityProcess");
                    editor.apply();

                    callApi();

                } else {
                    // The same handling as an unregistered email: hide, sign out, set "Process"
                    // and show the toast.
                    hideDialog();
                    googleSignOut();

                    SharedPreferences.Editor editor = dataLogin.edit();
                    editor.putString("status_load_data", "Process");
                    editor.apply();

                    // Muncul pesan toast
                    Toast.makeText(LoginActivity.this, "Email belum terdaftar", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultUser> call, Throwable t) {
                // A failure with a connection still goes on to callApi, so a failed email update
                // does not block login; only a missing connection stops here and offers a retry.
                if (checkConnection.isInternetAvailable()) {

                    SharedPreferences.Editor editor = dataActivity.edit();
                    editor.putString("aktivitas_request_card", "LoginActivityProcess");
                    editor.apply();

                    callApi();

                } else {
                    hideDialog();
                    Snackbar.make(mainLayout, "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE).setAction("Coba Lagi", view -> {
                        showDialog();
                        callApiRequestUpdateEmail();
                    }).show();
                }
            }
        });
    }

    /**
     * Chooses the card loader by the level saved in sharedUser: "1" uses RequestCardData, and any
     * other value, including an empty one, uses RequestCardDataAdmin.
     */
    private void callApi() {

        if (dataUser.getString("level", "").equals("1")) { // Jika status == Warga
            new RequestCardData(this).callSharedData(mainLayout);
        } else {
            new RequestCardDataAdmin(this).callSharedData(mainLayout); // Jika status == Admin & Bendahara
        }
    }

    /**
     * Publishes the launcher shortcuts on Android 7.1 and later, then leaves for MainActivity.
     * Every shortcut reopens LoginActivity with one extra, so a shortcut launch goes through the
     * full startup chain before openShortcutActivity reads that extra.
     */
    public void openActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            // Kustomisasi shortcut
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            Intent intentTemp; //create intent
            List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

            // A level "1" user with at least one stored transaction gets a card shortcut; all
            // other users get a QR scan shortcut in the first slot.
            if (dataUser.getString("level", "").equals("1") && dataTransaction.getInt("counterData", 0) >= 1) {
                intentTemp = new Intent(this, LoginActivity.class);
                intentTemp.putExtra("card", "card");
                // MULTIPLE_TASK with EXCLUDE_FROM_RECENTS makes each shortcut launch a task of its
                // own that does not appear in the recent apps list.
                intentTemp.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intentTemp.setAction(Intent.ACTION_VIEW);

                // Mengizinkan unduhan foto profil di thread utama
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                // An empty profile_url makes new URL throw MalformedURLException, an IOException,
                // so null comes back and the default user tile is used.
                Bitmap bitmap = getBitmapFromURL(dataUser.getString("profile_url", ""));
                // Without a profile photo the shortcut takes the default user picture
                Icon icon = bitmap != null ? Icon.createWithBitmap(bitmap) : Icon.createWithResource(this, R.drawable.usertile);

                // The label ends with the stored tahun1 value, or 0 when none is stored.
                shortcutInfoList.add(new ShortcutInfo.Builder(this, "card")
                        .setShortLabel("Kartu Iuran Komplek "+ dataTransaction.getInt("tahun1",0))
                        .setIcon(icon)
                        .setIntent(intentTemp)
                        .build());

            } else {

                intentTemp = new Intent(this, LoginActivity.class);
                intentTemp.putExtra("scan", "scan");
                intentTemp.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intentTemp.setAction(Intent.ACTION_VIEW);

                shortcutInfoList.add(new ShortcutInfo.Builder(this, "scan")
                        .setShortLabel("Scan Kode QR")
                        .setIcon(Icon.createWithResource(this, R.drawable.baseline_qr_code_2_24))
                        .setIntent(intentTemp)
                        .build());
            }

            intentTemp = new Intent(this, LoginActivity.class);
            intentTemp.putExtra("cardNew", "cardNew");
            intentTemp.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intentTemp.setAction(Intent.ACTION_VIEW);

            shortcutInfoList.add(new ShortcutInfo.Builder(this, "cardNew")
                    .setShortLabel("Buat Kartu Baru")
                    .setIcon(Icon.createWithResource(this, R.drawable.baseline_sticky_note_2_24))
                    .setIntent(intentTemp)
                    .build());

            intentTemp = new Intent(this, LoginActivity.class);
            intentTemp.putExtra("transaction", "transaction");
            intentTemp.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intentTemp.setAction(Intent.ACTION_VIEW);

            shortcutInfoList.add(new ShortcutInfo.Builder(this, "transaction")
                    .setShortLabel("Buka Laporan")
                    .setIcon(Icon.createWithResource(this, R.drawable.menu_report_selector))
                    .setIntent(intentTemp)
                    .build());

            intentTemp = new Intent(this, LoginActivity.class);
            intentTemp.putExtra("account", "account");
            intentTemp.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intentTemp.setAction(Intent.ACTION_VIEW);

            shortcutInfoList.add(new ShortcutInfo.Builder(this, "account")
                    .setShortLabel("Buka Akun")
                    .setIcon(Icon.createWithResource(this, R.drawable.menu_account_selector))
                    .setIntent(intentTemp)
                    .build());

            // setDynamicShortcuts replaces the whole dynamic set, so exactly four shortcuts
            // remain: card or scan, new card, report and account.
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }
        openShortcutActivity();
    }

    /**
     * Downloads and decodes an image in the calling thread. It returns null on any I/O error, and
     * decodeStream also returns null for data it cannot decode. The input stream is closed before
     * the connection is disconnected.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Routes the three request codes: 100 sign-in, 102 install permission, 103 installer. Without
     * a connection none of them is handled; the user is signed out and shown the no-internet toast
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (checkConnection.isInternetAvailable()) {
            if (requestCode == 100) {
                // getSignedInAccountFromIntent builds a Task from the picker result, and
                // handleSignInResult checks whether it succeeded.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else if (requestCode == 102) {
                // Code 102 comes only from the confirmation dialog's Update button, so alertDialog
                // exists here; it stayed open while the settings screen was shown.
                alertDialog.dismiss();
                if (getPackageManager().canRequestPackageInstalls()) {
                    downloadCall();

                } else {
                    overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
                    // Refusing permission for a "Sangat Penting" update closes the app after one
                    // second; for other types the normal start continues.
                    if (jenisUpdate.equals("Sangat Penting")) {

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishAffinity();
                                System.exit(0);
                            }
                        }, 1000);

                    }else{
                        startActivity();
                    }

                }
            }  else if (requestCode ==103){
                // An update file already there is installed without the dialog being made
                if (alertDialog != null) alertDialog.dismiss();

                // The app closes one second after the installer returns, whatever the installer's
                // result was.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishAffinity();
                        System.exit(0);
                    }
                }, 1000);
            }
        } else {
            googleSignOut();
            internetStatus();
        }
    }

    /**
     * Stops the shimmer, hides the loading dialog and starts MainActivity with whichever shortcut
     * extra launched this activity, then finishes this activity and those below it in its task.
     * Checks run in a fixed order, so an intent carrying several extras follows the first match;
     * no extra opens MainActivity in a new task.
     */
    public void openShortcutActivity() {
        logoShimmer.stopShimmer();
        hideDialog();

        intent = getIntent();
        Intent intentTemp;
        Bundle bundleShortcut = new Bundle();

        // The "kode" branch copies each field to MainActivity by name; a missing extra is passed
        // on as null.
        if (intent.hasExtra("kode")) {
            // Membangun dan memulai MainActivity dengan parameter shortcut
            intentTemp = new Intent(this, MainActivity.class);
            bundleShortcut.putString("dataBundle", "shortcut");
            intentTemp.putExtra("tanggal_terima", intent.getStringExtra("tanggal_terima"));
            intentTemp.putExtra("jam_terima", intent.getStringExtra("jam_terima"));
            intentTemp.putExtra("kode", intent.getStringExtra("kode"));
            intentTemp.putExtra("kode_bayar", intent.getStringExtra("kode_bayar"));
            intentTemp.putExtra("kode_rumah", intent.getStringExtra("kode_rumah"));
            intentTemp.putExtra("bulan_awal", intent.getStringExtra("bulan_awal"));
            intentTemp.putExtra("bulan_akhir", intent.getStringExtra("bulan_akhir"));
            intentTemp.putExtra("tahun", intent.getStringExtra("tahun"));
            intentTemp.putExtra("tarif", intent.getStringExtra("tarif"));
            intentTemp.putExtra("profile_url", intent.getStringExtra("profile_url"));
            intentTemp.putExtra("nama_user", intent.getStringExtra("nama_user"));
            intentTemp.putExtra("alamat_komplek", intent.getStringExtra("alamat_komplek"));
            intentTemp.putExtra("alamat_jalan", intent.getStringExtra("alamat_jalan"));
            intentTemp.putExtra("alamat_no_rumah", intent.getStringExtra("alamat_no_rumah"));
            intentTemp.putExtra("alamat_rt", intent.getStringExtra("alamat_rt"));
            intentTemp.putExtra("cara_bayar", intent.getStringExtra("cara_bayar"));
            intentTemp.putExtra("keterangan", intent.getStringExtra("keterangan"));
            intentTemp.putExtra("suara_notifikasi", intent.getStringExtra("suara_notifikasi"));
            // NEW_TASK is set only on this branch and the default one; the other branches start
            // MainActivity in the current task.
            intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentTemp);

        } else if (intent.hasExtra("scan")) {
            // Membangun dan memulai MainActivity dengan parameter scan
            intentTemp = new Intent(this, MainActivity.class);
            bundleShortcut.putString("dataBundle", "shortcut");
            intentTemp.putExtra("scan", "scan");
            startActivity(intentTemp);

        } else if (intent.hasExtra("card")) {
            // Membangun dan memulai MainActivity dengan parameter card
            SharedPreferences.Editor editor = dataTransaction.edit();
            // The card shortcut copies the int tahun1 into the string key "tahun", e.g. 0 becomes
            // "0" when no year is stored.
            editor.putString("tahun", String.valueOf(dataTransaction.getInt("tahun1", 0)));
            editor.apply();

            intentTemp = new Intent(this, MainActivity.class);
            bundleShortcut.putString("dataBundle", "shortcut");
            intentTemp.putExtra("card", "card");
            startActivity(intentTemp);

        } else if (intent.hasExtra("cardNew")) {
            // Membangun dan memulai MainActivity dengan parameter cardNew
            intentTemp = new Intent(this, MainActivity.class);
            bundleShortcut.putString("dataBundle", "shortcut");
            intentTemp.putExtra("cardNew", "cardNew");
            startActivity(intentTemp);

        } else if (intent.hasExtra("transaction")) {
            // Membangun dan memulai MainActivity dengan parameter transaction
            intentTemp = new Intent(this, MainActivity.class);
            bundleShortcut.putString("dataBundle", "shortcut");
            intentTemp.putExtra("transaction", "transaction");
            startActivity(intentTemp);

        } else if (intent.hasExtra("account")) { // Parameter shortcut Account
            // Membangun dan memulai MainActivity dengan parameter account
            intentTemp = new Intent(this, MainActivity.class);
            bundleShortcut.putString("dataBundle", "shortcut");
            intentTemp.putExtra("account", "account");
            startActivity(intentTemp);

        } else {
            startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        // finishAffinity closes this activity and the ones below it with the same affinity; a
        // MainActivity just started above it in the same task is not closed.
        finishAffinity();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Signs out only when a Google account is cached. Firebase sign-out follows only after Google
     * sign-out succeeds, and googleSignInClient must already be built by prosesLogin.
     */
    public void googleSignOut() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            // Keluar dari Google Sign In dan Firebase Auth
            googleSignInClient.signOut().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    firebaseAuth.signOut();
                }
            });
        }
    }

    /**
     * Hides the loading dialog first so the toast is not shown behind it.
     */
    private void internetStatus() {
        hideDialog();
        Toast.makeText(this, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
    }

    public void showDialog() {
        // Showing only when hidden lets retries call this repeatedly without stacking show()
        // calls.
        if (!dialog.isShowing())
            dialog.show();
    }

    public void hideDialog() {
        // Dismissing only when showing lets every failure path call this without checking first.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * super.onBackPressed is never called, so the key does nothing unless status_load_data is
     * "Process" or "Update". During sign-in and downloads the status is empty, so back is ignored.
     */
    @Override
    public void onBackPressed() {
        // "Process" with an unfinished login signs out and wipes sharedServer and sharedLogin
        // before exiting, so the next launch starts from the login screen; with a successful login
        // the app only exits.
        if (dataLogin.getString("status_load_data", "").equals("Process")) {

            // memeriksa apakah status login sudah berhasil atau belum
            if (!dataLogin.getString("status_login", "").equals("Success")) {
                // jika status login belum berhasil, keluar dari akun Google lalu hapus data dan keluar aplikasi
                if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                    // clearData runs only after Google sign-out succeeds, so a failed sign-out
                    // leaves the app open.
                    googleSignInClient.signOut().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            firebaseAuth.signOut();
                            clearData();
                        }
                    });
                } else {
                    clearData();
                }
            } else {
                // jika status login sudah berhasil, maka keluar aplikasi
                // keluar dari LoginActivity dan MainActivity dan keluar dari aplikasi
                SharedPreferences.Editor editor = dataLogin.edit();
                editor.putString("status_load_data", "");
                editor.apply();

                finishAffinity();
                System.exit(0);
            }

        } else if (dataLogin.getString("status_load_data", "").equals("Update")) {
            // keluar dari LoginActivity dan MainActivity dan keluar dari aplikasi
            SharedPreferences.Editor editor = dataLogin.edit();
            editor.putString("status_load_data", "");
            editor.apply();

            finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Empties only sharedServer and sharedLogin; user, activity and transaction preferences are
     * kept. Then it ends the task and the process.
     */
    private void clearData() {
        SharedPreferences.Editor editor = dataServer.edit();
        editor.clear();
        editor.apply();

        SharedPreferences.Editor editor2 = dataLogin.edit();
        editor2.clear();
        editor2.apply();

        finishAffinity();
        System.exit(0);
    }

    /**
     * Lets the layout draw under a transparent status bar. LIGHT_NAVIGATION_BAR needs API 26,
     * which is why dark system icons are asked for only on O and later, while Lollipop to N get
     * the transparent color alone.
     */
    private void transparentActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
