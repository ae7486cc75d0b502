/*
 * Shows the home screen's stack of cards, driven by an integer "counterData" kept in the
 * "sharedTransaction" preferences, and routes taps on those cards to other screens. onCreateView
 * picks a layout from that count, binds the views and toolbar, builds a progress dialog and a
 * Volley queue, then calls viewCard. viewCard sets visibility, text and margins, then calls
 * viewButton to wire the click listeners. Tapping a filled card copies that card's fields into
 * unnumbered preference keys before opening the view screen, so that screen reads the chosen card
 * from shared state. The blank card fetches the current date and time over HTTP in addCard and
 * passes them as extras to the new-card screen, and onActivityResult reacts to request codes 100,
 * 200 and 300.
 */
package com.ixbetia.kartudigital.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixbetia.kartudigital.Card01Activity;
import com.ixbetia.kartudigital.Card01NewActivity;
import com.ixbetia.kartudigital.Card01ViewActivity;
import com.ixbetia.kartudigital.MainActivity;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.adapter.AdapterCard01ViewActivity;
import com.ixbetia.kartudigital.model.ResultGroupUserItem;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukJOINItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a MainActivity, which is also an AppCompatActivity, because onCreateView and
 * onActivityResult cast getActivity() to both; arguments may carry a "card" string that
 * viewViewButton-time logic in viewButton acts on.
 */
public class MainHomeFragment extends Fragment {

    /**
     * Backing list for adapterCardView; it is created empty in onCreateView and handed to the
     * adapter in the same call.
     */
    List<ResultTransaksiMasukJOINItem> resultViewCardTransactionItem;
    AdapterCard01ViewActivity adapterCardView;

    /**
     * Fallback sources for card 1 and card 2 in the click handlers, read only when counterData is
     * 0.
     */
    ResultGroupUserItem resultViewCardItem1;
    ResultGroupUserItem resultViewCardItem2;
    List<ResultGroupUserItem> resultViewCardList;
    RequestQueue requestQueue;

    /**
     * Scratch fields: viewCard fills the address parts, and addCard's response fills the date and
     * time parts before it puts them in the intent.
     */
    String tahun, namaJalan1, noRumah1, noRT1, namaJalan2, noRumah2, noRT2, dayOnline, monthOnline, yearOnline, timeOnline;
    /**
     * Hold the tapped card's fields between reading them and writing them back under the
     * unnumbered preference keys in the click handlers.
     */
    String email, namaUser, profileURL, noRumah, noRT, namaKomplek, namaJalan, kodeRumah, kode, kodeBayar;
    /**
     * dataUser supplies "level", which picks the click-handler branch and the visibility of the
     * Setting menu item; dataTransaction supplies the card count and the per-card fields whose
     * keys end in 1 or 2.
     */
    SharedPreferences dataUser;
    SharedPreferences dataTransaction;

    ImageView wallet;

    RelativeLayout cardKIKPosition, cardKIK1Position, cardKIK2Position, offline;
    CardView cardKIK, cardKIK1, cardKIK2;
    LinearLayout textCardKIK, lineCard;
    TextView textNama1, textAlamat1, textNama2, textAlamat2, textTahun1, textTahun2, textCountCardKIK, tombolAddCardKIK;
    FloatingActionButton tombolScrollBawah;

    MotionLayout groupKIKMotion;

    CoordinatorLayout mainLayout;

    Toolbar toolbar;

    /**
     * The "timeapi.url" system property overrides the default time-service endpoint; addCard needs
     * the JSON response to carry integer fields day, month, year, hour, minute, seconds and
     * milliSeconds.
     */
    String url = System.getProperty("timeapi.url", "https://timeapi.io/api/Time/current/zone?timeZone=Asia/Hong_Kong");

    /**
     * Holds pixels, not dp: the scroll-down button stores 90 dp converted to pixels here, and
     * onActivityResult reuses it as the start offset when it slides the button back.
     */
    int heightMarginInDp;
    /**
     * Once viewButton has acted on a "card" or "cardNew" argument, it sets this to false so later
     * viewButton calls do not open the screen again; viewCard runs again after each result 100.
     */
    boolean dataBundle = true;

    /**
     * Progress dialog shown while addCard waits for the time request; only addCard's two callbacks
     * dismiss it.
     */
    Dialog dialog;

    /**
     * Passed as is to adapterCardView as its click listener.
     */
    AdapterCard01ViewActivity.AdapterCard01ViewClickListener listener;

    /**
     * Kept so onActivityResult can inflate a layout with the same inflater and parent as
     * onCreateView.
     */
    LayoutInflater mInflater;
    ViewGroup mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        mInflater = inflater;
        mContainer = container;

        // Both stores are opened in private mode on the host activity; this fragment reads them
        // and, in the click handlers, also writes to "sharedTransaction".
        dataUser = getActivity().getSharedPreferences("sharedUser",
                Context.MODE_PRIVATE);
        dataTransaction = getActivity().getSharedPreferences("sharedTransaction",
                Context.MODE_PRIVATE);

        // Initiate the Volley's Request Queue to process the HTTP Request
        requestQueue = Volley.newRequestQueue(getActivity());

        // Create a new ArrayList instance for holding the CardView Item
        resultViewCardList = new ArrayList<>();

        // Create a new ArrayList instance for holding the Transaction Item
        resultViewCardTransactionItem = new ArrayList<>();

        // Counts 0 and 1 use layout home_0, and any other value uses home_2, including negative
        // ones. For example, counterData 3 inflates home_2.
        View view;

        if (dataTransaction.getInt("counterData",0) == 0){
            view = inflater.inflate(R.layout.fragmen_activity_main_home_0,container,false);
        }
        else if (dataTransaction.getInt("counterData",0) == 1){
            view = inflater.inflate(R.layout.fragmen_activity_main_home_0,container,false);
        }
        else {
            view = inflater.inflate(R.layout.fragmen_activity_main_home_2,container,false);
        }
        setHasOptionsMenu(true);

        // The same lookups run on either layout, so every id below must exist in both home_0 and
        // home_2.
        toolbar = view.findViewById(R.id.toolbar);
        mainLayout = view.findViewById(R.id.mainLayout);

        // Gesture Motion Layout
        groupKIKMotion = view.findViewById(R.id.groupKIKMotion);
        lineCard = view.findViewById(R.id.lineCard);

        // Card Item
        textCountCardKIK = view.findViewById(R.id.tvCountCardKIK);
        cardKIKPosition = view.findViewById(R.id.cardKIKPosition);
        cardKIK1Position = view.findViewById(R.id.cardKIK1Position);
        cardKIK2Position = view.findViewById(R.id.cardKIK2Position);

        // Text Content in KIK Group
        cardKIK = view.findViewById(R.id.cardKIK);
        cardKIK1 = view.findViewById(R.id.cardKIK1);
        cardKIK2 = view.findViewById(R.id.cardKIK2);

        textCardKIK = view.findViewById(R.id.textCardKIK);
        textTahun1 = view.findViewById(R.id.tvTahun1);
        textNama1 = view.findViewById(R.id.tvNama1);
        textAlamat1 = view.findViewById(R.id.tvAlamat1);
        textTahun2 = view.findViewById(R.id.tvTahun2);
        textNama2 = view.findViewById(R.id.tvNama2);
        textAlamat2 = view.findViewById(R.id.tvAlamat2);

        wallet = view.findViewById(R.id.wallet);
        tombolAddCardKIK = view.findViewById(R.id.tvAddCardKIK);
        tombolScrollBawah = view.findViewById(R.id.fabDownBottom);
        offline = view.findViewById(R.id.rl_offline);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.logo_toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Kept hidden until viewCard finishes the layout; both branches of viewCard make it
        // visible again at the end.
        groupKIKMotion.setVisibility(View.GONE);

        // Create a new adapter for the Cards Item
        adapterCardView = new AdapterCard01ViewActivity(getActivity(), resultViewCardTransactionItem, listener);

        // The dialog cannot be cancelled by the user, has a transparent background and spans the
        // full width; it is closed only through hideDialog.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dialog_transparent);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // viewCard must run after every findViewById above, because it touches those views and
        // then wires their listeners.
        viewCard();

        return view;
    }

    /**
     * Lays out the cards from counterData, then wires the listeners through viewButton. It reads
     * the preferences on each call, so calling it again after a result picks up changed counts.
     */
    private void  viewCard(){
        // With no cards, only the blank card shows, moved to the top with margin 0, and the
        // counter, the add text and the scroll button are hidden.
        if (dataTransaction.getInt("counterData",0) == 0){
            cardKIK1Position.setVisibility(View.GONE);
            cardKIK2Position.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParameter1 =
                    (ConstraintLayout.LayoutParams) cardKIKPosition.getLayoutParams();
            layoutParameter1.topMargin = 0;
            cardKIKPosition.setLayoutParams(layoutParameter1);
            textCountCardKIK.setVisibility(View.GONE);
            tombolAddCardKIK.setVisibility(View.GONE);
            tombolScrollBawah.setVisibility(View.GONE);
            groupKIKMotion.setVisibility(View.VISIBLE);
        }
        else {
            // A count of 1 shows card 1 with only its year from "tahun1"; both level branches set
            // the same text.
            if (dataTransaction.getInt("counterData",0) == 1){
                cardKIK1Position.setVisibility(View.VISIBLE);
                cardKIK2Position.setVisibility(View.GONE);
                if (dataUser.getString("level","").equals("1")) {
                    textTahun1.setText(String.valueOf(dataTransaction.getInt("tahun1",0)));
                } else {
                    textTahun1.setText(String.valueOf(dataTransaction.getInt("tahun1",0)));
                }
                tombolScrollBawah.setVisibility(View.GONE);
            } else if (dataTransaction.getInt("counterData",0) == 2) {
                cardKIK1Position.setVisibility(View.VISIBLE);
                cardKIK2Position.setVisibility(View.VISIBLE);
                textTahun1.setText(String.valueOf(dataTransaction.getInt("tahun1",0)));
                textTahun2.setText(String.valueOf(dataTransaction.getInt("tahun2",0)));
                tombolScrollBawah.setVisibility(View.GONE);
            } else {
                tombolScrollBawah.setVisibility(View.VISIBLE);
                cardKIK1Position.setVisibility(View.VISIBLE);
                cardKIK2Position.setVisibility(View.VISIBLE);
                textTahun1.setText(String.valueOf(dataTransaction.getInt("tahun1",0)));
                textTahun2.setText(String.valueOf(dataTransaction.getInt("tahun2",0)));
                textNama1.setText(dataTransaction.getString("nama_user1",""));
                textNama1.setAllCaps(true);
                // Each address part gets its label and a trailing space only when it is non-empty.
                // For example, jalan "Melati", an empty no_rumah and rt "05" give "Jalan Melati
                // RT. 05 ".
                if ((namaJalan1 = dataTransaction.getString("alamat_jalan1","")).isEmpty())namaJalan1 = "";
                else namaJalan1 = "Jalan " + dataTransaction.getString("alamat_jalan1","") + " ";

                if ((noRumah1 = dataTransaction.getString("alamat_no_rumah1","")).isEmpty())noRumah1 = "";
                else noRumah1 = "No. " + dataTransaction.getString("alamat_no_rumah1","") + " ";

                if ((noRT1 = dataTransaction.getString("alamat_rt1","")).isEmpty())noRT1 = "";
                else noRT1 = "RT. " + dataTransaction.getString("alamat_rt1","") + " ";

                textAlamat1.setText(namaJalan1 + noRumah1 + noRT1);
                textNama2.setText(dataTransaction.getString("nama_user2",""));
                textNama2.setAllCaps(true);
                if ((namaJalan2 = dataTransaction.getString("alamat_jalan2","")).isEmpty())namaJalan2 = "";
                else namaJalan2 = "Jalan " + dataTransaction.getString("alamat_jalan2","") + " ";

                if ((noRumah2 = dataTransaction.getString("alamat_no_rumah2","")).isEmpty())noRumah2 = "";
                else noRumah2 = "No. " + dataTransaction.getString("alamat_no_rumah2","") + " ";

                if ((noRT2 = dataTransaction.getString("alamat_rt2","")).isEmpty())noRT2 = "";
                else noRT2 = "RT. " + dataTransaction.getString("alamat_rt2","") + " ";

                textAlamat2.setText(namaJalan2 + noRumah2 + noRT2);
            }
            // -145 dp converted to pixels pulls the blank card up under the stacked cards; at a
            // density of 2.0 that is -290 px. This local shadows the field of the same name, so
            // the field keeps the value set by the scroll button.
            int heightMarginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    -145, getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams layoutParameter1 = (ConstraintLayout.LayoutParams) cardKIKPosition.getLayoutParams();
            layoutParameter1.topMargin = heightMarginInDp;
            cardKIKPosition.setLayoutParams(layoutParameter1);
            textCountCardKIK.setVisibility(View.VISIBLE);
            // Shows the raw count; a count of 2 reads "2 Kartu".
            textCountCardKIK.setText(dataTransaction.getInt("counterData",0) + " Kartu");
            tombolAddCardKIK.setVisibility(View.VISIBLE);
            groupKIKMotion.setVisibility(View.VISIBLE);
        }
        // viewButton runs on every viewCard call, and each setOnClickListener replaces the earlier
        // listener, so the listeners do not pile up.
        viewButton();
    }

    /**
     * Handles a one-time argument-driven launch, then attaches the click behaviour of the three
     * cards and the scroll-down button.
     */
    private void viewButton(){
        // ===== Open Activity if have not been opened =====
        if (dataBundle == true){
            if (getArguments() != null) {
                // The argument "card" opens the view screen directly with request 300. "cardNew"
                // follows the same path as tapping the blank card: the dialog shows, then addCard
                // runs 300 ms later.
                if (getArguments().getString("card").equals("card")) {
                    startActivityForResult(new Intent(getActivity(), Card01ViewActivity.class),300);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    dataBundle = false;
                } else if (getArguments().getString("card").equals("cardNew")) {
                    showDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addCard();
                        }
                    },300);
                    dataBundle = false;
                }
            }
        }

        // Card 1 plays the slide animation and returns the motion layout to its start. After 50 ms
        // it copies card 1's fields into the unnumbered keys and opens the view screen.
        cardKIK1.setOnClickListener(v -> {
            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.card_slide_in_up);
            cardKIK1Position.startAnimation(slideIn);
            groupKIKMotion.transitionToStart();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When counterData is non-zero, the year comes from the int key "tahun1" and
                    // is stored as a string, so 2024 becomes "2024"; when it is zero, it comes
                    // from resultViewCardItem1.
                    if (dataTransaction.getInt("counterData",0) != 0) {
                        tahun = String.valueOf(dataTransaction.getInt("tahun1",0));
                    } else {
                        tahun = resultViewCardItem1.getTahun();
                    }

                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so the screen opened afterwards already sees these
                    // values.
                    SharedPreferences.Editor dataTransactionEditor = dataTransaction.edit();
                    dataTransactionEditor.putString("tahun", tahun);

                    // Level "1" writes the address and the kode/kode_bayar keys; any other level
                    // writes the name, email, profile and address keys instead. Both paths open
                    // Card01ViewActivity with request 300.
                    if (dataUser.getString("level","").equals("1")) {
                        if (dataTransaction.getInt("counterData",0) != 0){
                            noRumah = dataTransaction.getString("alamat_no_rumah1","");
                            noRT = dataTransaction.getString("alamat_rt1","");
                            namaKomplek = dataTransaction.getString("alamat_komplek1","");
                            namaJalan = dataTransaction.getString("alamat_jalan1","");
                            kodeRumah = dataTransaction.getString("kode_rumah1","");
                            kode = dataTransaction.getString("kode1","");
                            kodeBayar = dataTransaction.getString("kode_bayar1","");
                        } else {
                            noRumah = resultViewCardItem1.getNoRumah();
                            noRT = resultViewCardItem1.getNoRT();
                            namaKomplek = resultViewCardItem1.getNamaKomplek();
                            namaJalan = resultViewCardItem1.getNamaJalan();
                            kodeRumah = resultViewCardItem1.getKodeRumah();
                            kode = resultViewCardItem1.getKode();
                            kodeBayar = resultViewCardItem1.getKodeBayar();
                        }

                        dataTransactionEditor.putString("alamat_no_rumah", noRumah);
                        dataTransactionEditor.putString("alamat_rt", noRT);
                        dataTransactionEditor.putString("alamat_komplek", namaKomplek);
                        dataTransactionEditor.putString("alamat_jalan", namaJalan);
                        dataTransactionEditor.putString("kode_rumah", kodeRumah);
                        dataTransactionEditor.putString("kode", kode);
                        dataTransactionEditor.putString("kode_bayar", kodeBayar);
                        dataTransactionEditor.apply();

                        openActivity();
                    } else {
                        if (dataTransaction.getInt("counterData",0) != 0){
                            email = dataTransaction.getString("nama_email1","");
                            namaUser = dataTransaction.getString("nama_user1","");
                            profileURL = dataTransaction.getString("profile_url1","");
                            kodeRumah = dataTransaction.getString("kode_rumah1","");
                            noRumah = dataTransaction.getString("alamat_no_rumah1","");
                            namaKomplek = dataTransaction.getString("alamat_komplek1","");
                            namaJalan = dataTransaction.getString("alamat_jalan1","");
                            noRT = dataTransaction.getString("alamat_rt1","");
                        } else {
                            email =  resultViewCardItem1.getNamaEmail();
                            namaUser = resultViewCardItem1.getNamaUser();
                            profileURL = resultViewCardItem1.getProfileURL();
                            kodeRumah = resultViewCardItem1.getKodeRumah();
                            noRumah = resultViewCardItem1.getNoRumah();
                            namaKomplek = resultViewCardItem1.getNamaKomplek();
                            namaJalan = resultViewCardItem1.getNamaJalan();
                            noRT = resultViewCardItem1.getNoRT();
                        }

                        dataTransactionEditor.putString("nama_user",namaUser);
                        dataTransactionEditor.putString("nama_email", email);
                        dataTransactionEditor.putString("profile_url", profileURL);
                        dataTransactionEditor.putString("kode_rumah", kodeRumah);
                        dataTransactionEditor.putString("alamat_no_rumah", noRumah);
                        dataTransactionEditor.putString("alamat_komplek", namaKomplek);
                        dataTransactionEditor.putString("alamat_jalan", namaJalan);
                        dataTransactionEditor.putString("alamat_rt", noRT);
                        dataTransactionEditor.apply();

                        openAdminActivity();
                    }
                }
            },50);
        });

        // Mirrors the card 1 handler with the keys ending in 2 and resultViewCardItem2, but it
        // does not reset the motion layout.
        cardKIK2.setOnClickListener(v -> {
            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.card_slide_in_up);
            cardKIK2Position.startAnimation(slideIn);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dataTransaction.getInt("counterData",0) != 0) {
                        tahun = String.valueOf(dataTransaction.getInt("tahun2",0));
                    } else {
                        tahun = resultViewCardItem2.getTahun();
                    }

                    SharedPreferences.Editor dataTransactionEditor = dataTransaction.edit();
                    dataTransactionEditor.putString("tahun", tahun);

                    if (dataUser.getString("level","").equals("1")) {
                        if (dataTransaction.getInt("counterData",0) != 0){
                            noRumah = dataTransaction.getString("alamat_no_rumah2","");
                            noRT = dataTransaction.getString("alamat_rt2","");
                            namaKomplek = dataTransaction.getString("alamat_komplek2","");
                            namaJalan = dataTransaction.getString("alamat_jalan2","");
                            kodeRumah = dataTransaction.getString("kode_rumah2","");
                            kode = dataTransaction.getString("kode2","");
                            kodeBayar = dataTransaction.getString("kode_bayar2","");
                        } else {
                            noRumah = resultViewCardItem2.getNoRumah();
                            noRT = resultViewCardItem2.getNoRT();
                            namaKomplek = resultViewCardItem2.getNamaKomplek();
                            namaJalan = resultViewCardItem2.getNamaJalan();
                            kodeRumah = resultViewCardItem2.getKodeRumah();
                            kode =  resultViewCardItem2.getKode();
                            kodeBayar = resultViewCardItem2.getKodeBayar();
                        }

                        dataTransactionEditor.putString("alamat_no_rumah", noRumah);
                        dataTransactionEditor.putString("alamat_rt", noRT);
                        dataTransactionEditor.putString("alamat_komplek", namaKomplek);
                        dataTransactionEditor.putString("alamat_jalan", namaJalan);
                        dataTransactionEditor.putString("kode_rumah", kodeRumah);
                        dataTransactionEditor.putString("kode", kode);
                        dataTransactionEditor.putString("kode_bayar", kodeBayar);
                        dataTransactionEditor.apply();

                        openActivity();
                    } else {
                        if (dataTransaction.getInt("counterData",0) != 0){
                            email = dataTransaction.getString("nama_email2","");
                            namaUser = dataTransaction.getString("nama_user2","");
                            profileURL = dataTransaction.getString("profile_url2","");
                            kodeRumah = dataTransaction.getString("kode_rumah2","");
                            noRumah = dataTransaction.getString("alamat_no_rumah2","");
                            namaKomplek = dataTransaction.getString("alamat_komplek2","");
                            namaJalan = dataTransaction.getString("alamat_jalan2","");
                            noRT = dataTransaction.getString("alamat_rt2","");
                        } else {
                            email =  resultViewCardItem2.getNamaEmail();
                            namaUser = resultViewCardItem2.getNamaUser();
                            profileURL = resultViewCardItem2.getProfileURL();
                            kodeRumah = resultViewCardItem2.getKodeRumah();
                            noRumah = resultViewCardItem2.getNoRumah();
                            namaKomplek = resultViewCardItem2.getNamaKomplek();
                            namaJalan = resultViewCardItem2.getNamaJalan();
                            noRT = resultViewCardItem2.getNoRT();
                        }

                        dataTransactionEditor.putString("nama_user",namaUser);
                        dataTransactionEditor.putString("nama_email", email);
                        dataTransactionEditor.putString("profile_url", profileURL);
                        dataTransactionEditor.putString("kode_rumah", kodeRumah);
                        dataTransactionEditor.putString("alamat_no_rumah", noRumah);
                        dataTransactionEditor.putString("alamat_komplek", namaKomplek);
                        dataTransactionEditor.putString("alamat_jalan", namaJalan);
                        dataTransactionEditor.putString("alamat_rt", noRT);
                        dataTransactionEditor.apply();

                        openAdminActivity();
                    }
                }
            },50);
        });

        // The blank card waits 50 ms for the slide to start, shows the dialog, then calls addCard
        // 300 ms later, which is the same sequence as the "cardNew" argument.
        cardKIK.setOnClickListener(v -> {
            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.card_slide_in_up);
            cardKIKPosition.startAnimation(slideIn);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addCard();
                        }
                    },300);
                }
            },50);
        });

        // Slides the button down 90 dp over 150 ms and fillAfter keeps it there. It then hides the
        // button, runs the motion to its end, fades out the text over 300 ms and hides the bottom
        // navigation. After another 300 ms it opens Card01Activity with request 200 and no
        // transition; the 450 ms total matches the delay that onActivityResult uses to reverse
        // this.
        tombolScrollBawah.setOnClickListener(view -> {
            heightMarginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    90, getResources().getDisplayMetrics());
            Animation slideOut = new TranslateAnimation(0,0,0,heightMarginInDp);
            slideOut.setDuration(150);
            slideOut.setFillAfter(true);
            tombolScrollBawah.startAnimation(slideOut);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tombolScrollBawah.setVisibility(View.GONE);
                    groupKIKMotion.transitionToEnd();
                    AlphaAnimation textOut = new AlphaAnimation(1, 0);
                    textOut.setDuration(300);
                    textOut.setFillAfter(true);
                    textCardKIK.startAnimation(textOut);
                    MainActivity.hideBottomNav();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), Card01Activity.class);
                            startActivityForResult(intent,200);
                            getActivity().overridePendingTransition(0,0);
                        }
                    },300);
                }
            },150);
        });
    }

    /**
     * Sends one GET to the time service and opens the new-card screen with its date and time.
     * Volley delivers both callbacks on the main thread, so they can touch views and start
     * activities directly.
     */
    public void addCard() {
        JSONObject data = new JSONObject();
        // Request GET OBJECT ONLINE
        // 1. Tanggal Online
        // 2. Jam Online
        JsonObjectRequest jObjectRequestTime = new JsonObjectRequest(Request.Method.GET, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // Mendapatkan Result dari Server menggunakan format JSON
                try {

                    // Tanggal Online
                    dayOnline = String.format("%02d", result.getInt("day"));
                    monthOnline = String.format("%02d", result.getInt("month"));
                    yearOnline = String.valueOf(result.getInt("year"));

                    String hourOnline = String.format("%02d", result.getInt("hour"));
                    String minuteOnline = String.format("%02d", result.getInt("minute"));
                    String secondOnline = String.format("%02d", result.getInt("seconds"));
                    String milisecondOnline = String.format("%03d", result.getInt("milliSeconds"));
                    timeOnline = hourOnline + ":" + minuteOnline + ":" + secondOnline + "." + milisecondOnline;
                } catch (JSONException e) {
                    // A missing or non-integer field is rethrown unchecked, so the code after this
                    // block runs only when all seven fields parse.
                    throw new RuntimeException(e);
                }
                // The dialog is dismissed before the next screen opens; its result comes back to
                // onActivityResult as request 100.
                hideDialog();
                Intent intent = new Intent(getActivity(), Card01NewActivity.class);
                intent.putExtra("day", dayOnline);
                intent.putExtra("month", monthOnline);
                intent.putExtra("year", yearOnline);
                intent.putExtra("time", timeOnline);
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or HTTP error dismisses the dialog and shows a short toast; nothing
                // retries the request.
                hideDialog();
                Toast.makeText(getActivity(), "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
            }
        });

        // The request runs asynchronously, so addCard returns at once and the dialog stays up
        // until a callback runs.
        requestQueue.add(jObjectRequestTime);
    }

    /**
     * Opens the card view screen with request 300, whose RESULT_OK makes MainActivity load its
     * history fragment.
     */
    private void openActivity(){
        startActivityForResult(new Intent(getActivity(), Card01ViewActivity.class),300);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Opens the same screen with the same request code and animation as openActivity; the click
     * handlers call it on the branch for levels other than "1".
     */
    private void openAdminActivity(){
        startActivityForResult(new Intent(getActivity(), Card01ViewActivity.class),300);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        //Add Menu Items to the MenuItems
        inflater.inflate(R.menu.menu_main_home, menu);

        //Find the "Setting" Menu Item
        MenuItem menuSettingItem = menu.findItem(R.id.menu_setting);

        // The Setting item shows only for level "3"; any other level, or a missing one, hides it.
        if (dataUser.getString("level","").equals("3")){
            menuSettingItem.setVisible(true);
        } else {
            menuSettingItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.menu_setting) {
            // Returning false leaves this item unhandled here, so normal menu processing can
            // continue elsewhere.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // After the new-card screen returns RESULT_OK, viewCard re-reads counterData and updates
        // the existing views; inflate is called without attaching its view to the parent.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (dataTransaction.getInt("counterData",0) == 0){
                mInflater.inflate(R.layout.fragmen_activity_main_home_0,mContainer,false);
            }
            else if (dataTransaction.getInt("counterData",0) == 1){
                mInflater.inflate(R.layout.fragmen_activity_main_home_0,mContainer,false);
            }
            else {
                mInflater.inflate(R.layout.fragmen_activity_main_home_2,mContainer,false);
            }
            setHasOptionsMenu(true);
            viewCard();
        }
        if (requestCode == 200){
            // RESULT_FIRST_USER from Card01Activity reverses the exit animation: the motion goes
            // back to start, the text fades in and the bottom navigation returns. The button
            // slides back after 450 ms, once the 300 ms fade has ended.
            if (resultCode == Activity.RESULT_FIRST_USER){
                groupKIKMotion.transitionToStart();
                AlphaAnimation textIn = new AlphaAnimation(0, 1);
                textIn.setDuration(300);
                textIn.setFillAfter(true);
                textCardKIK.startAnimation(textIn);
                MainActivity.showBottomNav();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tombolScrollBawah.setVisibility(View.VISIBLE);
                        Animation slideIn = new TranslateAnimation(0,0,heightMarginInDp,0);
                        slideIn.setDuration(150);
                        slideIn.setFillAfter(true);
                        tombolScrollBawah.startAnimation(slideIn);
                    }
                },450);
            }
            // RESULT_OK from Card01Activity restores the bottom navigation without animation and
            // has the host MainActivity switch to its history fragment.
            if (resultCode == Activity.RESULT_OK){
                MainActivity.showBottomNavWithoutAnimation();
                ((MainActivity) getActivity()).loadFragmentHistory();
            }
        }
        // The view screen returning RESULT_OK also switches the host to the history fragment.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK){
            ((MainActivity) getActivity()).loadFragmentHistory();
        }
    }

    /**
     * The guard keeps repeated calls, such as an argument launch and a card tap, from showing the
     * dialog twice.
     */
    private void showDialog() {
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * The guard makes it harmless to call this when the dialog is already closed.
     */
    private void hideDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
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
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new queue each time; this one's threads end with its view
        requestQueue.stop();
    }
}
