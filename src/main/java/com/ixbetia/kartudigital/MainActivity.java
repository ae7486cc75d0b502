/*
 * Hosts a screen where a bottom navigation bar and a floating scan button swap five reused
 * fragments into one container, while Firebase Realtime Database listeners stay attached until the
 * activity finishes. onCreate binds the views and seven SharedPreferences files, asks for the
 * notification permission, and then calls loadMenu. loadMenu sets up the menu by the saved user
 * level, attaches the listeners and wires the tab and button clicks. Every navigation path writes
 * the chosen tab index to the "statusBar" key of sharedActivity, and later navigations read that
 * key to pick the slide direction. onResume either reloads the selected tab or acts once on launch
 * extras, and finish detaches the listeners before it closes the task.
 */
package com.ixbetia.kartudigital;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixbetia.kartudigital.fragment.MainAccountFragment;
import com.ixbetia.kartudigital.fragment.MainHistoryFragment;
import com.ixbetia.kartudigital.fragment.MainHomeFragment;
import com.ixbetia.kartudigital.fragment.MainReportFragment;
import com.ixbetia.kartudigital.fragment.MainScanFragment;
import com.ixbetia.kartudigital.fragment.OnFragmentInteractionListener;
import com.ixbetia.kartudigital.model.ResultFirebaseTransaksi;

/**
 * Implements OnFragmentInteractionListener so that a fragment can call changeFragment to make the
 * menu check mark and button tint follow it.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    BottomNavigationView bottomNavView;
    /**
     * Static, like bottomAppBar and heightMarginInDp, so the static hide and show methods can
     * reach it without an instance. It points at the view of the MainActivity that ran onCreate
     * most recently.
     */
    public static FloatingActionButton fl_scan;
    /**
     * doubleBackAction sets this to true, a delayed task clears it 2000 ms later, and
     * onBackPressed reads it.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Each fragment is created once per activity instance and reused by every replace, so data
     * held in a fragment's fields lasts while the user switches tabs.
     */
    public MainHomeFragment homeFragment = new MainHomeFragment();
    public MainHistoryFragment historyFragment = new MainHistoryFragment();
    public MainScanFragment scanFragment = new MainScanFragment();
    public MainReportFragment transactionFragment = new MainReportFragment();
    public MainAccountFragment accountFragment = new MainAccountFragment();

    /**
     * Named preference files. clearData empties every one of them except dataLogin, whose
     * status_login key the sign-out paths write instead.
     */
    SharedPreferences dataServer, dataLogin, dataUser, dataCard, dataActivity, dataTransaction, dataArrayList;
    Intent intent;
    /**
     * The payment-request count from the most recent Progress snapshot. It decides whether the
     * history tab shows a badge.
     */
    int permintaanBayar;
    /**
     * Each reference is kept next to its listener in the line below so that finish can remove each
     * listener from the node it was added to.
     */
    DatabaseReference databaseReference, databaseReferenceAkun, databaseReferenceBendahara;
    ValueEventListener listener, listenerAkun, listenerBendahara;
    CoordinatorLayout mainLayout;
    public static BottomAppBar bottomAppBar;

    /**
     * Animation resource ids picked for each navigation and passed to loadFragmentAnimasi.
     */
    int intEnter, intExit;
    /**
     * Holds pixels converted from 10 dp, for example 30 px at a density of 3.0. It is used as the
     * extra vertical offset for the floating button.
     */
    public static int heightMarginInDp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainLayout = findViewById(R.id.mainLayout);
        bottomAppBar = findViewById(R.id.bottom_app_bar);
        bottomNavView = findViewById(R.id.bottom_nav_view);
        fl_scan = findViewById(R.id.fab);

        dataServer = getSharedPreferences("sharedServer", Context.MODE_PRIVATE);
        dataLogin = getSharedPreferences("sharedLogin", Context.MODE_PRIVATE);
        dataUser = getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataCard = getSharedPreferences("sharedCard", Context.MODE_PRIVATE);
        dataActivity = getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        dataArrayList = getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);

        // The notification permission is asked for only when it is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // The request is asynchronous, so loadMenu runs at once whether or not the user grants
            // the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

        loadMenu();
    }

    // ----------------------------------------------- METHOD ------------------------------------------------------------------------------------------------------------------------------

    private void loadMenu() {
        // The level value comes from sharedUser. With "1", menu slot 2 (the scan slot) and the
        // floating button are hidden. With "2", both are shown. Any other value, including a
        // missing one, shows both but skips cekStatusAkun, so no account or Bendahara listener is
        // attached.
        if (dataUser.getString("level", "").equals("1")) {
            bottomNavView.getMenu().getItem(2).setVisible(false);
            fl_scan.setVisibility(View.INVISIBLE);

            getFirebaseDatabase();
            cekStatusAkun();
        } else if (dataUser.getString("level", "").equals("2")) {
            bottomNavView.getMenu().getItem(2).setVisible(true);
            fl_scan.setVisibility(View.VISIBLE);

            getFirebaseDatabase();
            cekStatusAkun();
        } else {
            bottomNavView.getMenu().getItem(2).setVisible(true);
            fl_scan.setVisibility(View.VISIBLE);

            getFirebaseDatabase();
        }

        // Converted once here, after onCreate has set the layout, because hideBottomNav and
        // showBottomNav are static and cannot get the display metrics themselves.
        heightMarginInDp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        bottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // A field of the anonymous listener, so it keeps its value between clicks. An item id
            // that no case below handles reloads whichever fragment was chosen before.
            Fragment fragment = null;

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int switchId = item.getItemId();
                SharedPreferences.Editor editor = dataActivity.edit();

                // The slide direction comes from comparing the stored statusBar index with the
                // target index. A lower target enters left to right and a higher one enters right
                // to left. For example, moving from report (3) to history (1) gives 3 > 1, so the
                // history case picks enter_left_to_right.
                switch (switchId) {
                    case R.id.navigation_home:
                        fragment = homeFragment;
                        intEnter = R.anim.enter_left_to_right;
                        intExit = R.anim.exit_left_to_right;
                        bottomNavView.getMenu().getItem(0).setChecked(true);

                        fabColor();

                        // Records tab 0 so that the next navigation can compare indices, and
                        // empties aktivitas_request_card, which onResume sets for detail launches.
                        editor.putInt("statusBar", 0);
                        editor.putString("aktivitas_request_card", "");
                        editor.apply();

                        // Clears aktivitas_main_history, which the Progress listener checks before
                        // it asks the history fragment to refresh.
                        resetMainHistoryFragment();

                        break;
                    case R.id.navigation_history:
                        fragment = historyFragment;

                        if (dataActivity.getInt("statusBar", 0) > 1) {
                            intEnter = R.anim.enter_left_to_right;
                            intExit = R.anim.exit_left_to_right;
                        } else {
                            intEnter = R.anim.enter_right_to_left;
                            intExit = R.anim.exit_right_to_left;
                        }

                        bottomNavView.getMenu().getItem(1).setChecked(true);

                        fabColor();

                        editor.putInt("statusBar", 1);
                        editor.putString("aktivitas_request_card", "");
                        editor.apply();

                        resetMainHistoryFragment();

                        break;
                    case R.id.navigation_report:
                        fragment = transactionFragment;

                        // Report is index 3, so any earlier tab (0 to 2) slides in from the right,
                        // and account (4) slides in from the left.
                        if (dataActivity.getInt("statusBar", 0) < 3) {
                            intEnter = R.anim.enter_right_to_left;
                            intExit = R.anim.exit_right_to_left;
                        } else {
                            intEnter = R.anim.enter_left_to_right;
                            intExit = R.anim.exit_left_to_right;
                        }

                        bottomNavView.getMenu().getItem(3).setChecked(true);

                        fabColor();

                        editor.putInt("statusBar", 3);
                        editor.putString("aktivitas_request_card", "");
                        editor.apply();

                        resetMainHistoryFragment();

                        break;
                    case R.id.navigation_account:
                        fragment = accountFragment;
                        intEnter = R.anim.enter_right_to_left;
                        intExit = R.anim.exit_right_to_left;
                        bottomNavView.getMenu().getItem(4).setChecked(true);

                        fabColor();

                        editor.putInt("statusBar", 4);
                        editor.putString("aktivitas_request_card", "");
                        editor.apply();

                        resetMainHistoryFragment();

                        break;
                }

                // Returning true, which loadFragmentAnimasi always does, lets the view mark the
                // tapped item as selected.
                return loadFragmentAnimasi(intEnter, intExit, fragment);
            }
        });

        // The floating button acts as tab 2. Coming from report or account (index above 2) it
        // slides left to right, and from home or history it slides right to left.
        fl_scan.setOnClickListener(view -> {
            if (dataActivity.getInt("statusBar", 0) > 2) {
                intEnter = R.anim.enter_left_to_right;
                intExit = R.anim.exit_left_to_right;
            } else {
                intEnter = R.anim.enter_right_to_left;
                intExit = R.anim.exit_right_to_left;
            }

            loadFragmentAnimasi(intEnter, intExit, scanFragment);
            bottomNavView.getMenu().getItem(2).setChecked(true);
            // The scan path gives the button a fixed active tint, and every other path resets it
            // through fabColor.
            fl_scan.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028DFF")));

            SharedPreferences.Editor editor = dataActivity.edit();
            editor.putInt("statusBar", 2);
            editor.putString("aktivitas_request_card", "");
            editor.apply();

            resetMainHistoryFragment();
        });
    }

    public void getFirebaseDatabase() {
        // The path is the app-name root, then Transaksi, the user's kode_group, KIKK and Progress.
        // The node is read as one ResultFirebaseTransaksi object.
        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("Transaksi").child(dataUser.getString("kode_group", "")).child("KIKK").child("Progress");
        // addValueEventListener fires once with the current value and then again on every change,
        // until finish removes it.
        listener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ResultFirebaseTransaksi result = snapshot.getValue(ResultFirebaseTransaksi.class);
                // A group whose Progress node does not exist yet has nothing to show.
                if (result == null) return;
                permintaanBayar = result.getPermintaanBayar();
                String loadKeterangan = result.getKeterangan();

                // A count of 0 removes the history badge. Any other count redraws it, so a value
                // of 3 shows a badge reading "3".
                if (permintaanBayar == 0) {
                    removeBadge(bottomNavView, R.id.navigation_history);
                } else {
                    showBadge(MainActivity.this, bottomNavView, R.id.navigation_history, permintaanBayar);

                    // Only an "Update" notice, while the user is on history (statusBar 1) and
                    // aktivitas_main_history is "Selesai", makes the history fragment refresh its
                    // badge data.
                    if (loadKeterangan.equals("Update")) {
                        if (dataActivity.getInt("statusBar", 0) == 1 && dataActivity.getString("aktivitas_main_history", "").equals("Selesai")) {
                            historyFragment.callBadgeProses();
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
     * Watches the signed-in user's own record and, for level "2", the group's Bendahara record.
     * Either one can clear local data and send the user to LoginActivity.
     */
    public void cekStatusAkun() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // The client and the last Google account are captured once, when the listeners are
        // attached, and every later callback uses these same objects.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(MainActivity.this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // The path is User, then kode_group, kode_rumah and user_id, all taken from sharedUser.
        databaseReferenceAkun = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child(dataUser.getString("kode_group", "")).child(dataUser.getString("kode_rumah", "")).child(dataUser.getString("user_id", ""));
        listenerAkun = databaseReferenceAkun.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ResultFirebaseTransaksi result = snapshot.getValue(ResultFirebaseTransaksi.class);
                // A missing record or status is not a stopped account.
                String loadStatusAkun = result != null ? result.getStatusAkun() : null;

                if ("Berhenti".equals(loadStatusAkun)) {
                    // With a Google account, Firebase sign-out and clearData run only after the
                    // Google sign-out task succeeds, so on failure the local data stays. Without
                    // one, clearData runs at once and Firebase auth is left as it is.
                    if (googleSignInAccount != null) {
                        googleSignInClient.signOut().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                firebaseAuth.signOut();
                                clearData();
                            }
                        });
                    } else {
                        clearData();
                    }

                    // This write happens before the asynchronous clearData in the Google branch,
                    // and clearData never empties dataLogin, so the value survives the wipe.
                    SharedPreferences.Editor editor = dataLogin.edit();
                    editor.putString("status_login", "Proses Login");
                    editor.apply();

                    // LoginActivity starts at once, even while a Google sign-out is still pending.
                    // clearData later calls finish, which runs finishAffinity.
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Only level "2" watches this node, so for every other level listenerBendahara stays null,
        // which finish checks for.
        if (dataUser.getString("level", "").equals("2")) {
            // The path is User, then kode_group, Bendahara and KIKK. The token stored there is
            // compared with the one saved in sharedUser.
            databaseReferenceBendahara = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name_firebase)).child("User").child(dataUser.getString("kode_group", "")).child("Bendahara").child("KIKK");
            listenerBendahara = databaseReferenceBendahara.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ResultFirebaseTransaksi result = snapshot.getValue(ResultFirebaseTransaksi.class);
                    String loadToken = result != null ? result.getToken() : null;

                    // Any token that differs from the saved one, including a saved value or a
                    // record that is missing, triggers the sign-out.
                    if (!dataUser.getString("token", "").equals(loadToken)) {
                        // Runs the same sign-out, clear and redirect sequence as the account
                        // listener above.
                        if (googleSignInAccount != null) {
                            googleSignInClient.signOut().addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    firebaseAuth.signOut();
                                    clearData();
                                }
                            });
                        } else {
                            clearData();
                        }

                        SharedPreferences.Editor editor = dataLogin.edit();
                        editor.putString("status_login", "Proses Login");
                        editor.apply();

                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    @Override
    public void changeFragment(int indexFragment) {
        if (indexFragment == 0) {
            bottomNavView.getMenu().getItem(0).setChecked(true);
            fabColor();
        } else if (indexFragment == 1){
            bottomNavView.getMenu().getItem(1).setChecked(true);
            fabColor();
        } else if (indexFragment == 3){
            bottomNavView.getMenu().getItem(3).setChecked(true);
            fabColor();
        } else {
            bottomNavView.getMenu().getItem(4).setChecked(true);
            fabColor();
        }
    }

    /**
     * The replacement without animation, used by the loadFragmentX methods. Each replace is added
     * to the back stack.
     */
    private boolean loadFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.nav_host_fragment, fragment)
                .addToBackStack(null)
                .commit();

        return true;
    }

    /**
     * Each loadFragmentX method does the same thing as the matching tab click except the
     * animation: it replaces, checks the slot, sets the tint, records statusBar, and clears the
     * request and history flags.
     */
    public void loadFragmentHome() {
        loadFragment(homeFragment);
        bottomNavView.getMenu().getItem(0).setChecked(true);
        fabColor();

        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putInt("statusBar", 0);
        editor.putString("aktivitas_request_card", "");
        editor.apply();

        resetMainHistoryFragment();
    }

    public void loadFragmentHistory() {
        loadFragment(historyFragment);
        bottomNavView.getMenu().getItem(1).setChecked(true);
        fabColor();

        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putInt("statusBar", 1);
        editor.putString("aktivitas_request_card", "");
        editor.apply();

        resetMainHistoryFragment();
    }

    /**
     * The scan variant sets the active tint directly instead of calling fabColor.
     */
    public void loadFragmentScan() {
        loadFragment(scanFragment);
        bottomNavView.getMenu().getItem(2).setChecked(true);
        fl_scan.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028DFF")));

        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putInt("statusBar", 2);
        editor.putString("aktivitas_request_card", "");
        editor.apply();

        resetMainHistoryFragment();
    }

    public void loadFragmentTransaction() {
        loadFragment(transactionFragment);
        bottomNavView.getMenu().getItem(3).setChecked(true);
        fabColor();

        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putInt("statusBar", 3);
        editor.putString("aktivitas_request_card", "");
        editor.apply();

        resetMainHistoryFragment();
    }

    public void loadFragmentAccount() {
        loadFragment(accountFragment);
        bottomNavView.getMenu().getItem(4).setChecked(true);
        fabColor();

        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putInt("statusBar", 4);
        editor.putString("aktivitas_request_card", "");
        editor.apply();

        resetMainHistoryFragment();
    }

    /**
     * Same as loadFragment, with the enter and exit animations applied to the incoming and
     * outgoing fragment.
     */
    private boolean loadFragmentAnimasi(int enter, int exit, Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(enter, exit)
                .replace(R.id.nav_host_fragment, fragment)
                .addToBackStack(null)
                .commit();

        return true;
    }

    /**
     * Slides the bar down by the bar height plus the button height, and the button further by the
     * margin. For example, with a bar of 168 px, a button of 168 px and a margin of 30 px, the bar
     * moves 336 px and the button 366 px.
     */
    public static void hideBottomNav() {
        bottomAppBar.clearAnimation();
        fl_scan.clearAnimation();

        bottomAppBar.animate().translationY(bottomAppBar.getHeight() + fl_scan.getHeight()).setDuration(300);
        fl_scan.animate().translationY(bottomAppBar.getHeight() + fl_scan.getHeight() + heightMarginInDp).setDuration(300);
    }

    public static void showBottomNav() {
        bottomAppBar.clearAnimation();
        fl_scan.clearAnimation();

        bottomAppBar.animate().translationY(0).setDuration(300);
        // When shown, the button rests at minus the margin, that is raised by it, which matches
        // the extra distance hideBottomNav adds.
        fl_scan.animate().translationY(-heightMarginInDp).setDuration(300);
    }

    /**
     * A duration of 0 makes the views jump straight to the shown position.
     */
    public static void showBottomNavWithoutAnimation() {
        bottomAppBar.clearAnimation();
        fl_scan.clearAnimation();

        bottomAppBar.animate().translationY(0).setDuration(0);
        fl_scan.animate().translationY(-heightMarginInDp).setDuration(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the badge from counterDataProcess in sharedTransaction for every level except "1".
        // The Progress listener may replace it later.
        if (dataTransaction.getInt("counterDataProcess", 0) > 0) {
            if (!dataUser.getString("level", "").equals("1")) {
                showBadge(this, bottomNavView, R.id.navigation_history, dataTransaction.getInt("counterDataProcess", 0));
            }
        }

        intent = getIntent();

        // Without extras, the fragment of the currently selected item is loaded again. Each resume
        // therefore adds another back-stack entry.
        if (getIntent().getExtras() == null) {
            if (bottomNavView.getSelectedItemId() == R.id.navigation_home) {
                loadFragmentHome();
            } else if (bottomNavView.getSelectedItemId() == R.id.navigation_history) {
                loadFragmentHistory();
            } else if (bottomNavView.getSelectedItemId() == R.id.navigation_scan) {
                loadFragmentScan();
            } else if (bottomNavView.getSelectedItemId() == R.id.navigation_report) {
                loadFragmentTransaction();
            } else {
                loadFragmentAccount();
            }
        } else {
            // A "kode" extra opens the history tab and then a detail screen. Level "1" gets
            // TransactionStatusActivity with the receipt fields. Other levels set
            // aktivitas_request_card and get TransactionDetailActivity.
            if (intent.hasExtra("kode")) {
                Intent intentDetail;
                loadFragmentHistory();

                if (dataUser.getString("level", "").equals("1")) {
                    intentDetail = new Intent(MainActivity.this, TransactionStatusActivity.class);
                    intentDetail.putExtra("tanggal_terima", intent.getStringExtra("tanggal_terima"));
                    intentDetail.putExtra("jam_terima", intent.getStringExtra("jam_terima"));
                    intentDetail.putExtra("keterangan", intent.getStringExtra("keterangan"));
                    intentDetail.putExtra("suara_notifikasi", intent.getStringExtra("suara_notifikasi"));
                } else {
                    SharedPreferences.Editor editor = dataActivity.edit();
                    editor.putString("aktivitas_request_card", "MainHistoryFragmentStart");
                    editor.apply();

                    intentDetail = new Intent(MainActivity.this, TransactionDetailActivity.class);
                }

                intentDetail.putExtra("kode", intent.getStringExtra("kode"));
                intentDetail.putExtra("kode_bayar", intent.getStringExtra("kode_bayar"));
                intentDetail.putExtra("kode_rumah", intent.getStringExtra("kode_rumah"));
                // bulan_awal, bulan_akhir and tarif must arrive as numeric strings, because
                // Integer.valueOf throws NumberFormatException otherwise. For example, "12"
                // becomes 12.
                intentDetail.putExtra("bulan_awal", Integer.valueOf(intent.getStringExtra("bulan_awal")));
                intentDetail.putExtra("bulan_akhir", Integer.valueOf(intent.getStringExtra("bulan_akhir")));
                intentDetail.putExtra("tahun", intent.getStringExtra("tahun"));
                intentDetail.putExtra("tarif", Integer.valueOf(intent.getStringExtra("tarif")));
                intentDetail.putExtra("profile_url", intent.getStringExtra("profile_url"));
                intentDetail.putExtra("nama_user", intent.getStringExtra("nama_user"));
                intentDetail.putExtra("alamat_komplek", intent.getStringExtra("alamat_komplek"));
                intentDetail.putExtra("alamat_jalan", intent.getStringExtra("alamat_jalan"));
                intentDetail.putExtra("alamat_no_rumah", intent.getStringExtra("alamat_no_rumah"));
                intentDetail.putExtra("alamat_rt", intent.getStringExtra("alamat_rt"));
                intentDetail.putExtra("cara_bayar", intent.getStringExtra("cara_bayar"));
                startActivity(intentDetail);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            } else if (intent.hasExtra("scan")) {
                loadFragmentScan();
            } else if (intent.hasExtra("card")) {
                // The card and cardNew extras both reach the home fragment as a "card" argument,
                // with the value "card" or "cardNew".
                Bundle mArgs = new Bundle();
                mArgs.putString("card", "card");

                homeFragment.setArguments(mArgs);
                loadFragmentHome();
            } else if (intent.hasExtra("cardNew")) {
                Bundle mArgs = new Bundle();
                mArgs.putString("card", "cardNew");

                homeFragment.setArguments(mArgs);
                loadFragmentHome();
            } else if (intent.hasExtra("transaction")) {
                loadFragmentTransaction();
            } else if (intent.hasExtra("account")) {
                loadFragmentAccount();
            }
            // The launch extras are handled once; a later resume keeps the tab shown.
            setIntent(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Removes any existing badge first so that repeated calls never stack. Calling it twice with 5
     * leaves one badge reading "5".
     */
    public static void showBadge(Context context, BottomNavigationView bottomNavigationView, int itemId, int value) {
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context).inflate(R.layout.layout_menu_badge, bottomNavigationView, false);

        TextView text = badge.findViewById(R.id.badge_text_view);
        text.setText(String.valueOf(value));
        itemView.addView(badge);
    }

    public static void removeBadge(BottomNavigationView bottomNavigationView, int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        // Expects the item view's own content to be two children, so a third child is taken to be
        // the badge, and only the view at index 2 is removed.
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 101 the overlay permission is checked again, and if it is still not
        // granted the user only sees a short toast.
        if (requestCode == 101) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this,"This feature is crucial to this app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the home tab, a first press arms the exit and a second press within 2000 ms finishes.
        // On any other tab, back returns to home with a left-to-right slide instead of popping the
        // back stack.
        if (bottomNavView.getSelectedItemId() == R.id.navigation_home) {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }

            doubleBackAction();
        } else {
            intEnter = R.anim.enter_left_to_right;
            intExit = R.anim.exit_left_to_right;

            // Passes the same ids as the fields set above, and records tab 0 just as a home tab
            // click would.
            loadFragmentAnimasi(R.anim.enter_left_to_right, R.anim.exit_left_to_right, homeFragment);
            bottomNavView.getMenu().getItem(0).setChecked(true);

            fabColor();

            SharedPreferences.Editor editor = dataActivity.edit();
            editor.putInt("statusBar", 0);
            editor.putString("aktivitas_request_card", "");
            editor.apply();

            resetMainHistoryFragment();
        }
    }

    /**
     * Emptying this key stops the Progress listener from calling callBadgeProses until something
     * sets it to "Selesai" again.
     */
    private void resetMainHistoryFragment() {
        SharedPreferences.Editor editor = dataActivity.edit();
        editor.putString("aktivitas_main_history", "");
        editor.apply();
    }

    private void doubleBackAction() {
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tekan sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();

        // A Handler created without arguments posts to this thread's looper, the main thread here,
        // and resets the flag after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Empties six preference files through apply, which writes them asynchronously, and then calls
     * finish, which detaches the listeners and closes the task.
     */
    public void clearData() {
        SharedPreferences.Editor editorServer = dataServer.edit();
        editorServer.clear();
        editorServer.apply();

        SharedPreferences.Editor editorLogin = dataLogin.edit();
        editorLogin.apply();

        SharedPreferences.Editor editorUser = dataUser.edit();
        editorUser.clear();
        editorUser.apply();

        SharedPreferences.Editor editorCard = dataCard.edit();
        editorCard.clear();
        editorCard.apply();

        SharedPreferences.Editor editorActivity = dataActivity.edit();
        editorActivity.clear();
        editorActivity.apply();

        SharedPreferences.Editor editorTransaction = dataTransaction.edit();
        editorTransaction.clear();
        editorTransaction.apply();

        SharedPreferences.Editor editorArrayList = dataArrayList.edit();
        editorArrayList.clear();
        editorArrayList.apply();

        finish();
    }

    /**
     * The Progress listener is always present, because every loadMenu branch calls
     * getFirebaseDatabase. finishAffinity then finishes this activity and those beneath it in the
     * same task.
     */
    @Override
    public void finish() {
        // The Progress listener, and the account and Bendahara listeners where cekStatusAkun
        // added them.
        databaseReference.removeEventListener(listener);
        if (listenerAkun != null) databaseReferenceAkun.removeEventListener(listenerAkun);
        if (listenerBendahara != null) databaseReferenceBendahara.removeEventListener(listenerBendahara);
        finishAffinity();
    }

    /**
     * A neutral tint, applied whenever any tab other than scan becomes current.
     */
    private void fabColor() {
        fl_scan.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#616161")));
    }
}
