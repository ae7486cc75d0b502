package com.ixbetia.kartudigital;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.ixbetia.kartudigital.method.RequestCardData;
import com.ixbetia.kartudigital.method.RequestCardDataAdmin;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

// Bukti pembayaran. Hasil: RESULT_OK (tetap di halaman pemanggil) atau 1 (lanjut ke riwayat)
public class TransactionStatusActivity extends AppCompatActivity {

    static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};

    Dialog dialog;
    SharedPreferences dataUser, dataActivity, dataTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_status);

        dataUser = getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_transparent);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent data = getIntent();
        String jam = data.getStringExtra("jam_terima");
        ((TextView) findViewById(R.id.tv_statusPembayaran)).setText("Lunas".equals(data.getStringExtra("keterangan")) ? "Pembayaran Berhasil" : "Pembayaran " + data.getStringExtra("keterangan"));
        ((TextView) findViewById(R.id.tv_noReferensi)).setText("No. Referensi " + data.getStringExtra("kode_bayar"));
        ((TextView) findViewById(R.id.tv_tglTerima)).setText("Diterima " + data.getStringExtra("tanggal_terima") + " " + (jam != null && jam.length() >= 8 ? jam.substring(0, 8) : jam));
        ((TextView) findViewById(R.id.tv_nama)).setText(data.getStringExtra("nama_user"));
        ((TextView) findViewById(R.id.tv_noRumah)).setText(data.getStringExtra("alamat_no_rumah"));
        ((TextView) findViewById(R.id.tv_alamat)).setText("Komplek " + data.getStringExtra("alamat_komplek") + " Jalan " + data.getStringExtra("alamat_jalan") + " No. " + data.getStringExtra("alamat_no_rumah") + " RT. " + data.getStringExtra("alamat_rt"));

        int bulanAwal = data.getIntExtra("bulan_awal", 0);
        int bulanAkhir = data.getIntExtra("bulan_akhir", 0);
        int jumlahBulan = bulanAkhir - bulanAwal + 1;
        String tahun = data.getStringExtra("tahun");
        String uraian = bulanAwal < 1 || bulanAkhir > 12 || jumlahBulan < 1 ? "" :
                jumlahBulan == 1 ? BULAN[bulanAwal - 1] + " " + tahun :
                jumlahBulan == 2 ? BULAN[bulanAwal - 1] + " dan " + BULAN[bulanAkhir - 1] + " " + tahun :
                BULAN[bulanAwal - 1] + " s.d. " + BULAN[bulanAkhir - 1] + " " + tahun;
        ((TextView) findViewById(R.id.tv_jumlahBulan)).setText(jumlahBulan + " bulan");
        ((TextView) findViewById(R.id.tv_uraianBulan)).setText(uraian);
        ((TextView) findViewById(R.id.tv_caraBayar)).setText("Transfer".equals(data.getStringExtra("cara_bayar")) ? "Transfer Bank" : data.getStringExtra("cara_bayar"));

        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        symbols.setMonetaryDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        numberFormat.setDecimalFormatSymbols(symbols);
        int tarif = data.getIntExtra("tarif", 0);
        ((TextView) findViewById(R.id.tv_tarif)).setText("Rp " + numberFormat.format(tarif));
        ((TextView) findViewById(R.id.tv_total)).setText("Rp " + numberFormat.format((long) tarif * jumlahBulan));

        CircularImageView profile = findViewById(R.id.civProfile);
        String profileURL = data.getStringExtra("profile_url");
        if (profileURL != null && !profileURL.isEmpty()) {
            Picasso.get().load(profileURL).error(R.drawable.usertile).into(profile);
        }

        Button buttonHistory = findViewById(R.id.buttonHistory);
        buttonHistory.setOnClickListener(v -> {
            setResult(RESULT_FIRST_USER, getIntent());
            finish();
        });

        if ("On".equals(data.getStringExtra("suara_notifikasi"))) {
            // Kegagalan pemutaran hanya dicatat, seperti di Card01ViewActivity
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(getString(R.string.sound_notif_alamat));
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dibuka dari notifikasi (bukan untuk hasil): data kartu anggota dimuat ulang
            if (getCallingActivity() == null) {
                callApi(data);
            }
        }
    }

    private void callApi(Intent data) {
        SharedPreferences.Editor editorActivity = dataActivity.edit();
        editorActivity.putString("aktivitas_request_card", "TransactionStatusActivity");
        editorActivity.apply();

        SharedPreferences.Editor editorTransaction = dataTransaction.edit();
        editorTransaction.putString("tahun", data.getStringExtra("tahun"));
        editorTransaction.putString("kode_rumah", data.getStringExtra("kode_rumah"));
        editorTransaction.apply();

        showDialog();
        View view = findViewById(android.R.id.content);
        if (dataUser.getString("level", "").equals("1")) {
            new RequestCardData(this).callSharedData(view);
        } else {
            new RequestCardDataAdmin(this).callSharedData(view);
        }
    }

    public void openActivity() {
        hideDialog();
        SharedPreferences.Editor editorActivity = dataActivity.edit();
        editorActivity.putString("aktivitas_request_card", "");
        editorActivity.apply();
    }

    public void showDialog() {
        if (!dialog.isShowing())
            dialog.show();
    }

    public void hideDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
    }
}
