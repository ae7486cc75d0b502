package com.ixbetia.kartudigital.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.TransactionDetailActivity;
import com.ixbetia.kartudigital.api.ApiClient;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Fragment MainScanFragment: bendahara atau admin memindai kode QR pembayaran yang ditampilkan ViewQRActivity milik warga
public class MainScanFragment extends Fragment implements BarcodeCallback {

    DecoratedBarcodeView scannerView;
    SharedPreferences dataActivity;
    Dialog dialog;
    String kodeBayar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmen_activity_main_scan, container, false);
        scannerView = v.findViewById(R.id.scanner_view);
        scannerView.decodeSingle(this);
        scannerView.setStatusText("Arahkan kamera ke kode QR pembayaran");

        dataActivity = getActivity().getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);

        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dialog_transparent);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.resume();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scannerView.resume();
        }
    }

    // Teks kode QR adalah kode_bayar permintaan pembayaran
    @Override
    public void barcodeResult(BarcodeResult result) {
        kodeBayar = result.getText();
        showDialog();
        callApiRequestCode();
    }

    // Kode QR harus masih terdaftar (tambahKode dari ViewQRActivity)
    private void callApiRequestCode() {
        ApiClient.getApiInterface().getDataPermintaanKode(kodeBayar).enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callApiRequestPayment();
                } else {
                    scanFailed("Kode QR tidak terdaftar");
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                scanFailed("Gagal tersambung ke server host, silakan coba lagi");
            }
        });
    }

    private void callApiRequestPayment() {
        ApiClient.getApiInterface().getDataPermintaanBayar(kodeBayar).enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful() && response.body() != null && "Proses".equals(response.body().getKeterangan())) {
                    callApiUpdatePayment(response.body());
                } else {
                    scanFailed("Permintaan pembayaran tidak ditemukan");
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                scanFailed("Gagal tersambung ke server host, silakan coba lagi");
            }
        });
    }

    // Mencatat perangkat bendahara yang memindai pada permintaan pembayaran
    private void callApiUpdatePayment(ResultTransaksiMasukItem item) {
        String namaPerangkat = Settings.Global.getString(getActivity().getContentResolver(), Settings.Global.DEVICE_NAME);
        String idPerangkat = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiClient.getApiInterface().setUpdatePermintaanBayar(kodeBayar, namaPerangkat, idPerangkat, "Proses").enqueue(new Callback<ResultTransaksiMasukItem>() {
            @Override
            public void onResponse(Call<ResultTransaksiMasukItem> call, Response<ResultTransaksiMasukItem> response) {
                if (response.isSuccessful()) {
                    openTransactionDetail(item);
                } else {
                    scanFailed("Gagal tersambung ke server database, silakan coba lagi");
                }
            }

            @Override
            public void onFailure(Call<ResultTransaksiMasukItem> call, Throwable t) {
                scanFailed("Gagal tersambung ke server host, silakan coba lagi");
            }
        });
    }

    private void openTransactionDetail(ResultTransaksiMasukItem item) {
        hideDialog();

        // Bukan "MainHistoryFragmentStart": TransactionDetailActivity memantau permintaan dan membatalkannya saat kembali
        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putString("aktivitas_request_card", "MainScanFragment");
        editor.apply();

        Intent intent = new Intent(getActivity(), TransactionDetailActivity.class);
        intent.putExtra("kode", item.getKode());
        intent.putExtra("kode_bayar", kodeBayar);
        intent.putExtra("kode_rumah", item.getKodeRumah());
        intent.putExtra("tahun", item.getTahun());
        intent.putExtra("tarif", item.getTarif());
        intent.putExtra("bulan_awal", item.getBulanAwal());
        intent.putExtra("bulan_akhir", item.getBulanAkhir());
        intent.putExtra("nama_user", item.getNamaUser());
        intent.putExtra("alamat_komplek", item.getNamaKomplek());
        intent.putExtra("alamat_jalan", item.getNamaJalan());
        intent.putExtra("alamat_no_rumah", item.getNoRumah());
        intent.putExtra("alamat_rt", item.getNoRT());
        intent.putExtra("profile_url", item.getProfileURL());
        intent.putExtra("cara_bayar", item.getCaraBayar());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        scannerView.decodeSingle(this);
    }

    private void scanFailed(String message) {
        hideDialog();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        scannerView.decodeSingle(this);
    }

    private void showDialog() {
        if (!dialog.isShowing())
            dialog.show();
    }

    private void hideDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
