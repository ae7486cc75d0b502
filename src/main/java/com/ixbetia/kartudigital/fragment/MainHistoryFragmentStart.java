/*
 * Shows the user's ongoing payment transactions and reloads them when the shared Progress node in
 * Firebase signals new data. On every onResume it attaches a listener to that node and runs
 * callApi. callApi marks the route as "MainHistoryFragmentStart" and, unless the stored level is
 * "1", calls RequestCardDataAdmin.callSharedData with mainLayout. When the listener sees "Update
 * Ready" while the process tab is stored as active, it shows the loading view and runs callApi
 * again; other values go to openActivity, which hides the loading view and shows either a message
 * or the cached list. A static instance and two public snackbar methods offer a retry of callApi
 * to callers outside this class.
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

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragmentTransactionProcess;
import com.ixbetia.kartudigital.method.RequestCardDataAdmin;
import com.ixbetia.kartudigital.model.ResultFirebaseTransaksi;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.util.ArrayList;
import java.util.List;

// Fragment MainHistoryFragmentStart adalah fragment yang menampilkan daftar riwayat transaksi pembayaran user yang masih berlangsung atau belum selesai
public class MainHistoryFragmentStart extends Fragment {
    LinearLayout mainLayout;
    LinearLayout blankLayout;
    LinearLayout loadingLayout;

    TextView blankText;
    RecyclerView recyclerView;
    List<ResultTransaksiMasukItem> resultViewTransactionProcessItem;
    AdapterMainHistoryFragmentTransactionProcess adapterTransactionProcess;

    SharedPreferences dataUser;
    SharedPreferences dataActivity;
    SharedPreferences dataTransaction;
    SharedPreferences dataArrayList;
    DatabaseReference databaseReference;
    ValueEventListener listener;

    /**
     * Refers to the fragment whose view was created most recently and is never cleared, so
     * getInstance returns null until the first onCreateView.
     */
    private static MainHistoryFragmentStart instance;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmen_activity_main_history_start, container, false);
        setHasOptionsMenu(true);

        mainLayout = v.findViewById(R.id.mainLayout);
        blankLayout = v.findViewById(R.id.keteranganLayout);
        loadingLayout = v.findViewById(R.id.loadingLayout);

        blankText = v.findViewById(R.id.textKeterangan);
        recyclerView = v.findViewById(R.id.rvTransactionProcess);

        dataUser = getActivity().getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = getActivity().getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = getActivity().getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        dataArrayList = getActivity().getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);

        // Assigning through this still sets the shared static field, so each new view replaces the
        // earlier fragment.
        this.instance = this;

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is added again on every resume; removing it here keeps only one attached
        // and stops view updates while paused.
        if (databaseReference != null && listener != null) {
            databaseReference.removeEventListener(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, so the list is refreshed even when the Progress node has not
        // changed.
        getFirebaseDatabase();

        callApi();
    }

    public void getFirebaseDatabase() {

        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase))
                .child("Transaksi")
                .child(dataUser.getString("kode_group", ""))
                .child("KIKK")
                .child("Progress");

        listener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ResultFirebaseTransaksi resultFirebaseTransaksi = snapshot.getValue(ResultFirebaseTransaksi.class);
                final String keterangan = resultFirebaseTransaksi != null ? resultFirebaseTransaksi.getKeterangan() : null;

                // Only acts when statusBar is 1 and keterangan is non-null. With level "1", or
                // with a stored tab other than "Berlangsung", every value goes to openActivity. On
                // the process tab, "Update Ready" triggers a reload, "Update Berhenti" and ""
                // redraw from the cache, and any other value, such as "Update", is ignored here.
                if (dataActivity.getInt("statusBar", 0) == 1) {
                    if (keterangan != null) {
                        if (!dataUser.getString("level", "").equals("1")) {
                            if (dataActivity.getString("aktivitas_main_history", "").equals("Berlangsung")) {
                                if (keterangan.equals("Update Ready")) {
                                    blankLayout.setVisibility(View.GONE);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    callApi();
                                } else if (keterangan.equals("Update Berhenti")) {
                                    openActivity();

                                    // Mengembalikan aktivitas ke awal
                                    SharedPreferences.Editor editor1 = dataActivity.edit();
                                    editor1.putString("aktivitas_request_card", "");
                                    editor1.apply();
                                } else if (keterangan.equals("")) {
                                    openActivity();
                                }
                            } else {
                                openActivity();
                            }
                        } else {
                            openActivity();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Writes the route marker on every call, including retries from the snackbars, so
     * MainHistoryFragment's openActivity leaves the page as it is while both counters are
     * positive.
     */
    private void callApi() {

        // Menyimpan status terkini activity ke database sharedActivity
        SharedPreferences.Editor editor1 = dataActivity.edit();
        editor1.putString("aktivitas_request_card", "MainHistoryFragmentStart");
        editor1.apply();

        if (!dataUser.getString("level", "").equals("1")) {
            new RequestCardDataAdmin(getActivity()).callSharedData(mainLayout);
        }
    }

    /**
     * Worked cases: process 0 and finish 0 shows the "no transactions" message; process 0 and
     * finish 4 shows the "already completed" message; process 2 hides the message, attaches a
     * fresh adapter and loads the cached list.
     */
    private void openActivity() {
        loadingLayout.setVisibility(View.GONE);

        if (dataTransaction.getInt("counterDataProcess", 0) >= 0 || dataTransaction.getInt("counterDataFinish", 0) == 0) {
            if (dataTransaction.getInt("counterDataProcess", 0) == 0 && dataTransaction.getInt("counterDataFinish", 0) == 0) {
                blankLayout.setVisibility(View.VISIBLE);
                blankText.setText("Anda belum memiliki transaksi pembayaran");
            } else if (dataTransaction.getInt("counterDataProcess", 0) == 0 && dataTransaction.getInt("counterDataFinish", 0) > 0) {
                blankLayout.setVisibility(View.VISIBLE);
                blankText.setText("Anda sudah menyelesaikan transaksi pembayaran");
            } else {
                blankLayout.setVisibility(View.GONE);

                resultViewTransactionProcessItem = new ArrayList<>();
                LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
                recyclerView.setLayoutManager(layoutManager);
                adapterTransactionProcess = new AdapterMainHistoryFragmentTransactionProcess(this.getContext(), resultViewTransactionProcessItem);
                recyclerView.setAdapter(adapterTransactionProcess);

                getDataShared();
            }
        }
    }

    /**
     * Lets code without a reference to the fragment reach the latest one.
     */
    public static MainHistoryFragmentStart getInstance(){
        return instance;
    }

    /**
     * LENGTH_INDEFINITE keeps the bar up until it is dismissed or its action is tapped; the action
     * reruns callApi. The host activity's layout must contain mainLayoutActivity.
     */
    public void showSnackbarOffline(){
        Snackbar.make(getActivity().findViewById(R.id.mainLayoutActivity), "Gagal tersambung ke server host, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", v -> callApi())
                .show();
    }

    /**
     * Offers the same retry as showSnackbarOffline, with a message about a lost internet
     * connection instead of an unreachable server.
     */
    public void showSnackbarOffline2(){
        Snackbar.make(getActivity().findViewById(R.id.mainLayoutActivity), "Gagal tersambung ke internet, silakan coba lagi", Snackbar.LENGTH_INDEFINITE)
                .setAction("Coba Lagi", v -> callApi())
                .show();
    }

    /**
     * Parses MyTransactionProcess the same way MainHistoryFragmentEnd parses the finished list. It
     * is only called from openActivity's last branch, after the adapter has been created.
     */
    void getDataShared() {
        // Mengkonversi data String ke aray list
        String dataTransactionProcess = dataArrayList.getString("MyTransactionProcess", "");
        Gson gsonTransactionProcess = new Gson();
        List<ResultTransaksiMasukItem> arrayTransactionProcess = gsonTransactionProcess.fromJson(dataTransactionProcess, new TypeToken<List<ResultTransaksiMasukItem>>(){}.getType());
        resultViewTransactionProcessItem = arrayTransactionProcess;

        adapterTransactionProcess.setConsolidatedList(arrayTransactionProcess);
    }
}
