/*
 * Hosts a two-page ViewPager2 history screen, with a process tab at page 0 and a finished tab at
 * page 1, and keeps the tab buttons, the stored tab choice and notifications in step with the page
 * shown. Button taps and swipes both lead to tombolProsesSelect or tombolSelesaiSelect, which save
 * "Berlangsung" or "Selesai" under aktivitas_main_history in sharedActivity. While the fragment is
 * resumed, a Firebase listener on the group's Progress node reacts to its keterangan value. An
 * "Update" is acknowledged by writing "Update Ready" back; other values pick a page through
 * openActivity. Delayed steps run on one Handler, which onPause clears along with the listener.
 */
package com.ixbetia.kartudigital.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragment;
import com.ixbetia.kartudigital.model.ResultFirebaseTransaksi;

import java.util.HashMap;

public class MainHistoryFragment extends Fragment {

    Toolbar toolbar;
    LinearLayout userLayout;
    ViewPager2 viewPager;
    TableRow tombolProses;
    Button tombolSelesai;
    TextView textProses;
    TextView badgeProses;
    /**
     * These preference files are also read by the other history fragments: sharedActivity holds
     * the tab choice, the statusBar flag and the aktivitas_request_card marker, and
     * sharedTransaction holds the counters that openActivity reads.
     */
    SharedPreferences dataUser;
    SharedPreferences dataActivity;
    SharedPreferences dataTransaction;
    SharedPreferences dataArrayList;
    /**
     * Rebuilt on every onResume and kept together with listener, so onPause can detach exactly the
     * listener that was added.
     */
    DatabaseReference databaseReference;
    // Runs the 150 ms steps; onPause drops those still waiting, and onResume's listener posts them
    // again.
    Handler handler = new Handler();
    ValueEventListener listener;
    AdapterMainHistoryFragment adapterMainHistoryFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragmen_activity_main_history, container ,false);
        setHasOptionsMenu(true);
        toolbar = v.findViewById(R.id.toolbar);
        userLayout = v.findViewById(R.id.user_layout);
        viewPager = v.findViewById(R.id.view_pager);
        tombolProses = v.findViewById(R.id.buttonProses);
        tombolSelesai = v.findViewById(R.id.buttonSelesai);
        textProses = v.findViewById(R.id.textProses);
        badgeProses = v.findViewById(R.id.badgeProses);

        dataUser = getActivity().getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = getActivity().getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = getActivity().getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        dataArrayList = getActivity().getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);

        adapterMainHistoryFragment = new AdapterMainHistoryFragment(getActivity(),2);
        viewPager.setAdapter(adapterMainHistoryFragment);
        ((RecyclerView)viewPager.getChildAt(0)).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // When the page actually changes, the onPageSelected callback below also runs the select
        // method, so it runs twice; both runs leave the same state.
        tombolProses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                tombolProsesSelect();
            }
        });

        tombolSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                tombolSelesaiSelect();
            }
        });

        // Keeps the buttons, the stored tab and the badge in step when the user swipes instead of
        // tapping; positions other than 0 and 1 change nothing.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position==0) {
                    tombolProsesSelect();
                } else if (position==1){
                    tombolSelesaiSelect();
                }
            }
        });

        return v;
    }

    /**
     * Marks the process tab as active. It clears the app's notifications unless the stored level
     * is "1", and saves "Berlangsung" so the Firebase listener and openActivity can restore this
     * tab. It then swaps the tints so that cyan_110 marks the active button, and hides the badge
     * that callBadgeProses shows.
     */
    void tombolProsesSelect() {
        if (!dataUser.getString("level", "").equals("1")) {
            // Membersihkan notifikasi yang masuk
            NotificationManager notificationManager = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

        SharedPreferences.Editor editor2 = dataActivity.edit();
        editor2.putString("aktivitas_main_history", "Berlangsung");
        editor2.apply();
        tombolProses.setBackgroundTintList(this.getContext().getResources().getColorStateList(R.color.cyan_110));
        tombolSelesai.setBackgroundTintList(this.getContext().getResources().getColorStateList(R.color.cyan_100));
        textProses.setTextColor(getResources().getColor(R.color.black));
        tombolSelesai.setTextColor(getResources().getColor(R.color.cyan_200));
        badgeProses.setVisibility(View.GONE);
    }

    /**
     * Mirrors tombolProsesSelect for the finished tab, with two differences: notifications are
     * cleared only when the level is "1", and the badge is not touched, so a badge shown while on
     * this tab stays until the process tab is chosen.
     */
    void tombolSelesaiSelect() {

        if (dataUser.getString("level", "").equals("1")) {
            // Membersihkan notifikasi yang masuk
            NotificationManager notificationManager = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

        SharedPreferences.Editor editor3 = dataActivity.edit();
        editor3.putString("aktivitas_main_history", "Selesai");
        editor3.apply();
        tombolProses.setBackgroundTintList(this.getContext().getResources().getColorStateList(R.color.cyan_100));
        tombolSelesai.setBackgroundTintList(this.getContext().getResources().getColorStateList(R.color.cyan_110));
        textProses.setTextColor(getResources().getColor(R.color.cyan_200));
        tombolSelesai.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new listener is added on every onResume; removing it here keeps no more than one
        // attached and stops callbacks from touching the views while paused.
        if (databaseReference != null && listener != null) {
            databaseReference.removeEventListener(listener);
        }
        // Passing null drops every pending Runnable on this handler, so no delayed page switch or
        // Firebase write runs after the fragment leaves the foreground.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        getFirebaseDatabase();
    }

    private void getFirebaseDatabase() {

        // The path is built from the app_name_firebase string resource, then "Transaksi", then the
        // group code stored in sharedUser (empty if absent), then two fixed children;
        // MainHistoryFragmentStart listens on the same node.
        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase))
                .child("Transaksi")
                .child(dataUser.getString("kode_group", ""))
                .child("KIKK")
                .child("Progress");

        // The listener fires once with the node's current value and again on every change, until
        // onPause removes it.
        listener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ResultFirebaseTransaksi resultFirebaseTransaksi = snapshot.getValue(ResultFirebaseTransaksi.class);
                // A missing node yields a null object and so a null keterangan, which makes the
                // whole handler below do nothing.
                final String keterangan = resultFirebaseTransaksi != null ? resultFirebaseTransaksi.getKeterangan() : null;
                // Nothing happens unless statusBar is 1. With level "1", every non-null keterangan
                // goes to openActivity. With any other level, only "Update", "" and "Update
                // Berhenti" are handled, and any other value, such as the "Update Ready" written
                // below, is ignored.
                if (dataActivity.getInt("statusBar", 0) == 1) {
                    if (keterangan != null) {
                        if (!dataUser.getString("level", "").equals("1")) {
                            if (keterangan.equals("Update")) {
                                // An empty stored tab counts as the process tab: the user is moved
                                // to page 0 before the acknowledgement is written. On the finished
                                // tab, the page stays and the badge flags the update instead.
                                if (dataActivity.getString("aktivitas_main_history", "").equals("") || dataActivity.getString("aktivitas_main_history", "").equals("Berlangsung")) {
                                    // The switch to page 0 and the write-back run 150 ms later on
                                    // the fragment's handler.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Memberi tampilan terhadap usernya secara otomatis
                                            tombolProsesSelect();
                                            viewPager.setCurrentItem(0);
                                            SharedPreferences.Editor editor2 = dataActivity.edit();
                                            editor2.putString("aktivitas_main_history", "Berlangsung");
                                            editor2.apply();

                                            // Melakukan callback ulang ke Firebase dengan format data baru
                                            DatabaseReference databaseReferenceProgress = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase))
                                                    .child("Transaksi")
                                                    .child(dataUser.getString("kode_group", ""))
                                                    .child("KIKK")
                                                    .child("Progress");
                                            // setValue replaces the whole Progress node with only
                                            // permintaanBayar and keterangan "Update Ready".
                                            // resultFirebaseTransaksi is non-null here because
                                            // keterangan was non-null. This write fires this
                                            // listener again, which ignores the value, and it also
                                            // fires the listener in MainHistoryFragmentStart,
                                            // which reloads on "Update Ready" when its own
                                            // conditions hold.
                                            HashMap<String, Object> output = new HashMap<>();
                                            output.put("permintaanBayar", resultFirebaseTransaksi.getPermintaanBayar());
                                            output.put("keterangan", "Update Ready");
                                            databaseReferenceProgress.setValue(output);
                                        }
                                    }, 150);
                                } else if (dataActivity.getString("aktivitas_main_history", "").equals("Selesai")) {
                                    // Menampilkan badge pada tombol proses selama transaksi belum selesai
                                    callBadgeProses();

                                    // Melakukan callback ulang ke Firebase dengan format data baru
                                    DatabaseReference databaseReferenceProgress = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase))
                                            .child("Transaksi")
                                            .child(dataUser.getString("kode_group", ""))
                                            .child("KIKK")
                                            .child("Progress");
                                    HashMap<String, Object> output = new HashMap<>();
                                    output.put("permintaanBayar", resultFirebaseTransaksi.getPermintaanBayar());
                                    output.put("keterangan", "Update Ready");
                                    databaseReferenceProgress.setValue(output);
                                }
                            } else if (keterangan.equals("") || keterangan.equals("Update Berhenti")) {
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
     * After 150 ms, picks the page from the transaction counters, and where both are positive,
     * from the stored route marker and tab.
     */
    public void openActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Missing counters read as 0. For example: process 2 and finish 0 gives page 0;
                // process 0 and finish 3 gives page 1. When both are positive, an empty marker
                // opens page 0, and a "MainHistoryFragment" marker restores the saved tab. Counter
                // values that fit no branch leave the page unchanged.
                if (dataTransaction.getInt("counterDataProcess", 0) == 0 && dataTransaction.getInt("counterDataFinish", 0) == 0) {
                    tombolProsesSelect();
                    viewPager.setCurrentItem(0);
                } else if (dataTransaction.getInt("counterDataProcess", 0) > 0 && dataTransaction.getInt("counterDataFinish", 0) == 0) {
                    tombolProsesSelect();
                    viewPager.setCurrentItem(0);
                } else if (dataTransaction.getInt("counterDataProcess", 0) > 0 && dataTransaction.getInt("counterDataFinish", 0) > 0) {
                    if (dataActivity.getString("aktivitas_request_card", "").equals("")) {
                        tombolProsesSelect();
                        viewPager.setCurrentItem(0);
                        SharedPreferences.Editor editor1 = dataActivity.edit();
                        editor1.putString("aktivitas_request_card", "MainHistoryFragment");
                        editor1.apply();
                    } else if (dataActivity.getString("aktivitas_request_card", "").equals("MainHistoryFragment")) {
                        if (dataActivity.getString("aktivitas_main_history", "").equals("Berlangsung")) {
                            tombolProsesSelect();
                            viewPager.setCurrentItem(0);
                        } else if (dataActivity.getString("aktivitas_main_history", "").equals("Selesai")) {
                            tombolSelesaiSelect();
                            viewPager.setCurrentItem(1);
                        }
                    }
                } else if (dataTransaction.getInt("counterDataProcess", 0) == 0 && dataTransaction.getInt("counterDataFinish", 0) > 0) {
                    tombolSelesaiSelect();
                    viewPager.setCurrentItem(1);
                }

                // Menyimpan status terkini activity ke database sharedActivity
                SharedPreferences.Editor editor4 = dataActivity.edit();
                editor4.putString("aktivitas_request_card", "MainHistoryFragment");
                editor4.apply();
            }
        }, 150);
    }

    /**
     * Only tombolProsesSelect hides this badge again.
     */
    public void callBadgeProses() {
        badgeProses.setVisibility(View.VISIBLE);
    }
}
