/*
 * Shows the signed-in account's name, email, address and photo, and handles logout. onCreateView
 * binds the views, opens seven SharedPreferences files and reads the Firebase user. Only when a
 * Google account is signed in does startActivity blank the real fields, start a shimmer and hand
 * off to callDataAkun. callDataAkun fills the shimmer copies at once and loads the photo with
 * Picasso, whose callback reveals the real fields whether the load succeeds or fails. Logout
 * writes status_login, signs out, and calls clearData, which removes topics, files, preferences
 * and shortcuts and finishes the host before LoginActivity starts.
 */
package com.ixbetia.kartudigital.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixbetia.kartudigital.LoginActivity;
import com.ixbetia.kartudigital.R;

import java.io.File;

public class MainAccountFragment extends Fragment {

    Toolbar toolbar;
    CoordinatorLayout mainLayout;

    /**
     * Kept INVISIBLE by startActivity until the Picasso callback runs.
     */
    CircularImageView profile;
    TextView nama;
    TextView email;
    TextView alamatJudul;
    TextView alamat;
    /**
     * Placeholder copies of the four fields above: callDataAkun fills them at once, while the real
     * fields stay blank until the photo callback.
     */
    TextView namaShimmer;
    TextView emailShimmer;
    TextView alamatJudulShimmer;
    TextView alamatShimmer;
    ShimmerFrameLayout profileShimmer;
    Button buttonTombolLogout;

    /* Google Account */
    GoogleSignInClient googleSignInClient;
    /**
     * Null when no Google account is signed in; then startActivity never runs, the views keep
     * their inflated content and the logout button gets no listener.
     */
    GoogleSignInAccount googleSignInAccount;
    FirebaseAuth firebaseAuth;

    /**
     * All seven files are opened in onCreateView, and clearData empties every one except
     * dataLogin.
     */
    SharedPreferences dataServer;
    SharedPreferences dataLogin;
    SharedPreferences dataUser;
    SharedPreferences dataCard;
    SharedPreferences dataActivity;
    SharedPreferences dataTransaction;
    SharedPreferences dataArrayList;

    /**
     * getCurrentUser must be non-null when onCreateView runs, or the getUid call throws a
     * NullPointerException.
     */
    String userID;

    /**
     * Display strings built by callDataAkun; each address part holds either empty text or a
     * labelled piece ending in a space.
     */
    String namaUser;
    String namaEmail;
    String namaKomplek;
    String namaJalan;
    String noRumah;
    String noRT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmen_activity_main_account, container, false);
        setHasOptionsMenu(true);

        this.toolbar = view.findViewById(R.id.toolbar);
        this.mainLayout = view.findViewById(R.id.mainLayout);

        this.profile = view.findViewById(R.id.civProfile);
        this.profileShimmer = view.findViewById(R.id.main_shimmer);
        this.nama = view.findViewById(R.id.tvNama);
        this.email = view.findViewById(R.id.tvEmail);
        this.alamatJudul = view.findViewById(R.id.tv_alamatJudul);
        this.alamat = view.findViewById(R.id.tv_alamat);

        this.namaShimmer = view.findViewById(R.id.tvNamaShimmer);
        this.emailShimmer = view.findViewById(R.id.tvEmailShimmer);
        this.alamatJudulShimmer = view.findViewById(R.id.tv_alamatJudulShimmer);
        this.alamatShimmer = view.findViewById(R.id.tv_alamatShimmer);

        this.buttonTombolLogout = view.findViewById(R.id.buttonLogout);

        dataServer = getActivity().getSharedPreferences("sharedServer", Context.MODE_PRIVATE);
        dataLogin = getActivity().getSharedPreferences("sharedLogin", Context.MODE_PRIVATE);
        dataUser = getActivity().getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataCard = getActivity().getSharedPreferences("sharedCard", Context.MODE_PRIVATE);
        dataActivity = getActivity().getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = getActivity().getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        dataArrayList = getActivity().getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);

        /* Register Google API Client */
        firebaseAuth = FirebaseAuth.getInstance();
        userID = firebaseAuth.getCurrentUser().getUid();

        googleSignInClient = GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (googleSignInAccount != null) {
            startActivity();
        }
        return view;
    }

    private void startActivity() {
        // Blanking the real fields means only the shimmer copies show text until the photo
        // callback refills them.
        this.nama.setText("");
        this.email.setText("");
        this.alamatJudul.setText("");
        this.alamat.setText("");

        this.profileShimmer.setVisibility(View.VISIBLE);
        this.profileShimmer.startShimmer();
        this.profile.setVisibility(View.INVISIBLE);

        this.buttonTombolLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status_login is written before clearData runs, and clearData queues nothing on
                // this file, so the value outlives the logout.
                SharedPreferences.Editor editorLogin = dataLogin.edit();
                editorLogin.putString("status_login", "Proses Login");
                editorLogin.apply();

                if (googleSignInAccount != null) {
                    // The Google sign-out goes on by itself; the Firebase session and the local
                    // data are cleared at once, before LoginActivity starts below.
                    googleSignInClient.signOut();
                    firebaseAuth.signOut();
                }
                // clearData ends by calling finish on the host, but finish only schedules the
                // activity's end, so getActivity still returns it for the Intent and
                // overridePendingTransition below.
                clearData();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        callDataAkun();
    }

    private void callDataAkun() {
        this.namaUser = dataUser.getString("nama_user","");
        // The email comes from the Google account, not from preferences; the other values fall
        // back to empty text.
        this.namaEmail = googleSignInAccount.getEmail();
        this.namaKomplek = dataUser.getString("alamat_komplek","");
        this.namaJalan = dataUser.getString("alamat_jalan","");
        this.noRumah = dataUser.getString("alamat_no_rumah","");
        this.noRT = dataUser.getString("alamat_rt","");

        // Each part gets its label and a trailing space only when it is stored non-empty. For
        // example, komplek A, empty jalan, no rumah 5 and rt 3 give "Komplek A No. 5 RT. 3 ", and
        // all-empty parts give empty text.
        this.namaKomplek = "".equals(this.namaKomplek) ? "" : "Komplek " + dataUser.getString("alamat_komplek","") + " ";
        this.namaJalan = "".equals(this.namaJalan) ? "" : "Jalan " + dataUser.getString("alamat_jalan","") + " ";
        this.noRumah = "".equals(this.noRumah) ? "" : "No. " + dataUser.getString("alamat_no_rumah","") + " ";
        this.noRT = "".equals(this.noRT) ? "" : "RT. " + dataUser.getString("alamat_rt","") + " ";

        this.namaShimmer.setText(this.namaUser);
        this.emailShimmer.setText(this.namaEmail);
        this.alamatJudulShimmer.setText("Alamat");
        this.alamatShimmer.setText(this.namaKomplek + this.namaJalan + this.noRumah + this.noRT);

        // alamat receives its text now but stays INVISIBLE; onSuccess shows it rather than setting
        // it again.
        this.alamat.setText(this.namaKomplek + this.namaJalan + this.noRumah + this.noRT);
        this.alamat.setVisibility(View.INVISIBLE);

        // The real fields are shown in onSuccess, and with the default picture when the account has
        // no photo or it fails to load.
        (googleSignInAccount.getPhotoUrl() == null ? Picasso.get().load(R.drawable.usertile) : Picasso.get().load(googleSignInAccount.getPhotoUrl()))
                .error(R.drawable.usertile).into(this.profile, new Callback() {
            @Override
            public void onSuccess() {
                profileShimmer.stopShimmer();
                profileShimmer.setVisibility(View.INVISIBLE);
                profile.setVisibility(View.VISIBLE);

                nama.setText(namaUser);
                email.setText(namaEmail);
                alamatJudul.setText("Alamat");
                alamat.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                // Routing errors through onSuccess means any change to the reveal steps applies to
                // both outcomes.
                onSuccess();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs the fragment still attached, because getString, getContext and getActivity all go
     * through the host.
     */
    public void clearData() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.app_name_firebase));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.app_name_firebase) + "-" +
                dataUser.getString("kode_group", ""));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.app_name_firebase) + "-" +
                dataUser.getString("kode_group", "") + "-KIKK");
        // With kode_group G7, the topics above are the base name, base-G7 and base-G7-KIKK; level
        // "1" then drops base-G7-KIKK-<kode_rumah>, and any other level drops
        // base-G7-KIKK-Bendahara.
        if (!dataUser.getString("level", "").equals("1")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.app_name_firebase) + "-" +
                    dataUser.getString("kode_group", "") + "-KIKK-Bendahara");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.app_name_firebase) + "-" +
                    dataUser.getString("kode_group", "") + "-KIKK-" + dataUser.getString("kode_rumah", ""));
        }

        File directoryFile = new ContextWrapper(getContext().getApplicationContext()).getDir("Update", Context.MODE_PRIVATE);
        if (directoryFile.exists()) {
            // File.list can return null for a non-directory, hence the isDirectory check; only
            // entries directly inside are deleted, and a non-empty subfolder's delete returns
            // false.
            if (directoryFile.isDirectory()) {
                String[] children = directoryFile.list();
                for (int i = 0; i < children.length; i++) {
                    new File(directoryFile, children[i]).delete();
                }
            }
        }

        // apply commits to memory at once and writes to disk in the background, so the cleared
        // values are visible immediately.
        SharedPreferences.Editor editorServer = dataServer.edit();
        editorServer.clear();
        editorServer.apply();

        // Nothing is queued on this editor, so sharedLogin keeps all its keys.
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

        // ShortcutManager exists only from API 25, so older devices skip shortcut removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
            shortcutManager.removeAllDynamicShortcuts();
        }

        getActivity().finish();
    }
}
