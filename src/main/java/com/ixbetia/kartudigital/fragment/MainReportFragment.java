package com.ixbetia.kartudigital.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.adapter.AdapterMainReportFragment;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

// Fragment MainReportFragment menampilkan laporan penerimaan pembayaran yang disimpan oleh RequestReportData(Admin)
public class MainReportFragment extends Fragment {

    RecyclerView recyclerView;
    TextView textReport, textTotal;
    SharedPreferences dataTransaction, dataArrayList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmen_activity_main_report, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Laporan");

        recyclerView = v.findViewById(R.id.rvReport);
        textReport = v.findViewById(R.id.textReport);
        textTotal = v.findViewById(R.id.textTotal);

        dataTransaction = getActivity().getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        dataArrayList = getActivity().getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // counterDataReport menentukan tampilan daftar atau keterangan kosong, seperti riwayat selesai
        List<ResultTransaksiMasukItem> report = null;
        if (dataTransaction.getInt("counterDataReport", 0) > 0) {
            report = new Gson().fromJson(dataArrayList.getString("MyReport", ""), new TypeToken<List<ResultTransaksiMasukItem>>(){}.getType());
        }

        if (report == null || report.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            textTotal.setVisibility(View.GONE);
            textReport.setVisibility(View.VISIBLE);
            textReport.setText("Belum ada laporan penerimaan pembayaran");
        } else {
            textReport.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new AdapterMainReportFragment(getContext(), report));

            long total = 0;
            for (ResultTransaksiMasukItem item : report) {
                total += item.getTotal();
            }
            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setCurrencySymbol("");
            symbols.setMonetaryDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            decimalFormat.setDecimalFormatSymbols(symbols);
            textTotal.setVisibility(View.VISIBLE);
            textTotal.setText("Total penerimaan Rp " + decimalFormat.format(total));
        }
    }
}
