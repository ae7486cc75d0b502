/*
 * Shows the finished payment transactions from a JSON list cached in sharedArrayList, or a blank
 * message when the finish counter in sharedTransaction is zero. The layout manager, list and
 * adapter are rebuilt on every onResume, so the screen reflects whatever the two preference files
 * hold at that moment; nothing in this class fetches data itself.
 */
package com.ixbetia.kartudigital.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragmentTransactionSuccess;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.util.ArrayList;
import java.util.List;

// Fragment MainHistoryFragmentEnd adalah fragment yang menampilkan daftar riwayat transaksi pembayaran user yang telah selesai
public class MainHistoryFragmentEnd extends Fragment {

    LinearLayout mainLayout;
    LinearLayout blankLayout;

    TextView blankText;
    RecyclerView recyclerView;
    /**
     * The adapter starts with an empty list, and getDataShared then hands it the parsed list.
     */
    List<ResultTransaksiMasukItem> resultViewTransactionSuccessItem;
    AdapterMainHistoryFragmentTransactionSuccess adapterTransactionSuccess;

    SharedPreferences dataTransaction;
    SharedPreferences dataArrayList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmen_activity_main_history_end, container, false);
        setHasOptionsMenu(true);

        mainLayout = v.findViewById(R.id.mainLayout);
        blankLayout = v.findViewById(R.id.keteranganLayout);
        blankText = v.findViewById(R.id.textKeterangan);
        recyclerView = v.findViewById(R.id.rvTransactionSuccess);

        dataTransaction = getActivity().getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        dataArrayList = getActivity().getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);

        return v;
    }

    /**
     * Parses the JSON stored under MyTransactionSuccess with a Gson TypeToken, so the generic
     * element type is kept, and passes the result to the adapter. It needs the adapter that
     * onResume creates, which is why only onResume calls it, after that setup.
     */
    void getDataShared() {
        // Mengkonversi data String ke aray list
        String dataTransactionSuccess = dataArrayList.getString("MyTransactionSuccess", "");
        Gson gsonTransactionSuccess = new Gson();
        List<ResultTransaksiMasukItem> arrayTransactionSuccess = gsonTransactionSuccess.fromJson(dataTransactionSuccess, new TypeToken<List<ResultTransaksiMasukItem>>(){}.getType());
        resultViewTransactionSuccessItem = arrayTransactionSuccess;

        adapterTransactionSuccess.setConsolidatedList(arrayTransactionSuccess);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing counter reads as 0 and shows the blank message. A positive count first
        // attaches a fresh empty adapter and then loads the cached list into it.
        if (dataTransaction.getInt("counterDataFinish", 0) > 0) {
            blankLayout.setVisibility(View.GONE);

            resultViewTransactionSuccessItem = new ArrayList<>();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            recyclerView.setLayoutManager(layoutManager);
            adapterTransactionSuccess = new AdapterMainHistoryFragmentTransactionSuccess(this.getContext(), resultViewTransactionSuccessItem);
            recyclerView.setAdapter(adapterTransactionSuccess);

            getDataShared();
        } else {
            blankLayout.setVisibility(View.VISIBLE);
            blankText.setText("Anda belum memiliki transaksi pembayaran");
        }

    }
}
