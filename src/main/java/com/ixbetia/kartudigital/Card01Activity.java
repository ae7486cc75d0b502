/*
 * Shows a screen of cards: two fixed cards filled from per-card keys (suffix "1" or "2") in the
 * "sharedTransaction" preferences, and a list of further cards parsed from JSON stored in
 * "sharedArrayList". Tapping any card copies that card's values into the unsuffixed keys of
 * "sharedTransaction" and then starts Card01ViewActivity with request code 300. The "level" value
 * in "sharedUser" decides what is copied: for level "1" the address and codes, otherwise the user
 * name, email, profile URL and address. The back key and the close button scroll to the top before
 * closing, and a RESULT_OK from the detail screen closes this screen as well.
 */
package com.ixbetia.kartudigital;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbetia.kartudigital.adapter.AdapterCard01Activity;
import com.ixbetia.kartudigital.model.ResultGroupUserItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Card01Activity extends AppCompatActivity {

    /**
     * Adapter for the extra cards; it is created over an empty list and receives the parsed list
     * in getDataShared.
     */
    AdapterCard01Activity adapterCard;
    /**
     * Items behind the recycler rows. getDataShared replaces this list with the parsed one, and
     * the row click handler reads from this field by position, so it must stay the list the
     * adapter is showing.
     */
    List<ResultGroupUserItem> resultViewCardItem;
    ResultGroupUserItem resultViewCardItem1, resultViewCardItem2;
    Toolbar toolbar;
    LinearLayout mainLayout, groupKIKLayout, groupShimmerLayout;
    ShimmerFrameLayout shimmerCard1, shimmerCard2, shimmerCard3;
    RelativeLayout cardKIK1, cardKIK2;
    Button buttonCardKIK;
    TextView textTahun1, textTahun2, textNama1, textNama2, textAlamat1, textAlamat2;
    RecyclerView recyclerView;
    NestedScrollView scrollCard;
    /**
     * "sharedUser" holds the level, "sharedTransaction" holds both the per-card values and the
     * selected card's values, and "sharedArrayList" holds the JSON list of extra cards.
     */
    SharedPreferences dataUser, dataTransaction, dataArrayList;
    /**
     * The card years come from "tahun1" and "tahun2", with 0 when a key is absent. scrollPositionY
     * is the last vertical offset reported by scrollCard's listener, and 0 means the top.
     */
    int tahunKartu1, tahunKartu2, scrollPositionY;
    /**
     * Scratch values shared by the click handlers; each click overwrites the ones it uses before
     * writing them back.
     */
    String kode, kodeRumah, kodeBayar, noRumah, namaKomplek, namaJalan, noRT;
    String noRumah1, namaJalan1, noRT1;
    String noRumah2, namaJalan2, noRT2;
    String namaUser, email, profileURL, tahun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return no views.
        setContentView(R.layout.activity_card01);

        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.mainLayout);
        groupKIKLayout = findViewById(R.id.groupKIKLayout);
        groupShimmerLayout = findViewById(R.id.groupShimmerLayout);
        shimmerCard1 = findViewById(R.id.cardShimmer1);
        shimmerCard2 = findViewById(R.id.cardShimmer2);
        shimmerCard3 = findViewById(R.id.cardShimmer3);
        cardKIK1 = findViewById(R.id.cardKIK1);
        cardKIK2 = findViewById(R.id.cardKIK2);
        buttonCardKIK = findViewById(R.id.buttonCardKIK);
        textTahun1 = findViewById(R.id.tvTahun1);
        textTahun2 = findViewById(R.id.tvTahun2);
        textNama1 = findViewById(R.id.tvNama1);
        textAlamat1 = findViewById(R.id.tvAlamat1);
        textNama2 = findViewById(R.id.tvNama2);
        textAlamat2 = findViewById(R.id.tvAlamat2);
        recyclerView = findViewById(R.id.cardKIKOther);
        scrollCard = findViewById(R.id.scrollCard);

        // The toolbar shows the logo icon instead of a title and has no up arrow.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setIcon(R.drawable.logo_toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        dataUser = getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataTransaction = getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        dataArrayList = getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);

        // The recycler gets its adapter over an empty list right away, so it can lay out before
        // getDataShared supplies the real items.
        resultViewCardItem = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapterCard = new AdapterCard01Activity(getApplicationContext(), resultViewCardItem);
        recyclerView.setAdapter(adapterCard);

        // Without a scroll view, scrollPositionY stays 0, so closing finishes at once without
        // scrolling.
        if (scrollCard != null) {
            scrollCard.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollPositionY = scrollY;
                }
            });
        }

        // Store the first card's data and open its detail screen
        cardKIK1.setOnClickListener(v -> {
            // The year is stored as a decimal string; an absent "tahun1" gives 0 and is stored as
            // "0".
            tahun = String.valueOf(tahunKartu1);
            SharedPreferences.Editor editor = dataTransaction.edit();
            editor.putString("tahun", tahun);

            // The level lookup defaults to "", so a missing level takes the else branch.
            if (dataUser.getString("level", "").equals("1")) {
                // A nonzero counterData means the per-card values were already saved under the
                // suffixed keys ("...1"); with 0 the values come from resultViewCardItem1 when it
                // is set, and otherwise from the same "...1" keys that this card shows.
                if (!(dataTransaction.getInt("counterData", 0) == 0) || resultViewCardItem1 == null) {
                    noRumah = dataTransaction.getString("alamat_no_rumah1", "");
                    noRT = dataTransaction.getString("alamat_rt1", "");
                    namaKomplek = dataTransaction.getString("alamat_komplek1", "");
                    namaJalan = dataTransaction.getString("alamat_jalan1", "");
                    kodeRumah = dataTransaction.getString("kode_rumah1", "");
                    kode = dataTransaction.getString("kode1", "");
                    kodeBayar = dataTransaction.getString("kode_bayar1", "");
                } else {
                    noRumah = resultViewCardItem1.getNoRumah();
                    noRT = resultViewCardItem1.getNoRT();
                    namaKomplek = resultViewCardItem1.getNamaKomplek();
                    namaJalan = resultViewCardItem1.getNamaJalan();
                    kodeRumah = resultViewCardItem1.getKodeRumah();
                    kode = resultViewCardItem1.getKode();
                    kodeBayar = resultViewCardItem1.getKodeBayar();
                }

                editor.putString("alamat_no_rumah", noRumah);
                editor.putString("alamat_rt", noRT);
                editor.putString("alamat_komplek", namaKomplek);
                editor.putString("alamat_jalan", namaJalan);
                editor.putString("kode_rumah", kodeRumah);
                editor.putString("kode", kode);
                editor.putString("kode_bayar", kodeBayar);

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the screen started next already sees these values.
                editor.apply();
                openActivity();

            } else {
                // This branch copies name, email and profile URL, and it leaves "kode" and
                // "kode_bayar" as they were.
                email = dataTransaction.getString("nama_email1", "");
                namaUser = dataTransaction.getString("nama_user1", "");
                profileURL = dataTransaction.getString("profile_url1", "");
                kodeRumah = dataTransaction.getString("kode_rumah1", "");
                noRumah = dataTransaction.getString("alamat_no_rumah1", "");
                namaKomplek = dataTransaction.getString("alamat_komplek1", "");
                namaJalan = dataTransaction.getString("alamat_jalan1", "");
                noRT = dataTransaction.getString("alamat_rt1", "");

                editor.putString("nama_user", namaUser);
                editor.putString("nama_email", email);
                editor.putString("profile_url", profileURL);
                editor.putString("kode_rumah", kodeRumah);
                editor.putString("alamat_no_rumah", noRumah);
                editor.putString("alamat_komplek", namaKomplek);
                editor.putString("alamat_jalan", namaJalan);
                editor.putString("alamat_rt", noRT);

                editor.apply();
                openAdminActivity();
            }
        });

        // Store the second card's data and open its detail screen
        cardKIK2.setOnClickListener(v -> {
            // Same steps as the first card, reading the keys with suffix "2".
            tahun = String.valueOf(tahunKartu2);
            SharedPreferences.Editor editor = dataTransaction.edit();
            editor.putString("tahun", tahun);

            if (dataUser.getString("level", "").equals("1")) {
                if (!(dataTransaction.getInt("counterData", 0) == 0) || resultViewCardItem2 == null) {
                    noRumah = dataTransaction.getString("alamat_no_rumah2", "");
                    noRT = dataTransaction.getString("alamat_rt2", "");
                    namaKomplek = dataTransaction.getString("alamat_komplek2", "");
                    namaJalan = dataTransaction.getString("alamat_jalan2", "");
                    kodeRumah = dataTransaction.getString("kode_rumah2", "");
                    kode = dataTransaction.getString("kode2", "");
                    kodeBayar = dataTransaction.getString("kode_bayar2", "");
                } else {
                    noRumah = resultViewCardItem2.getNoRumah();
                    noRT = resultViewCardItem2.getNoRT();
                    namaKomplek = resultViewCardItem2.getNamaKomplek();
                    namaJalan = resultViewCardItem2.getNamaJalan();
                    kodeRumah = resultViewCardItem2.getKodeRumah();
                    kode = resultViewCardItem2.getKode();
                    kodeBayar = resultViewCardItem2.getKodeBayar();
                }

                editor.putString("alamat_no_rumah", noRumah);
                editor.putString("alamat_rt", noRT);
                editor.putString("alamat_komplek", namaKomplek);
                editor.putString("alamat_jalan", namaJalan);
                editor.putString("kode_rumah", kodeRumah);
                editor.putString("kode", kode);
                editor.putString("kode_bayar", kodeBayar);

                editor.apply();
                openActivity();

            } else {
                email = dataTransaction.getString("nama_email2", "");
                namaUser = dataTransaction.getString("nama_user2", "");
                profileURL = dataTransaction.getString("profile_url2", "");
                kodeRumah = dataTransaction.getString("kode_rumah2", "");
                noRumah = dataTransaction.getString("alamat_no_rumah2", "");
                namaKomplek = dataTransaction.getString("alamat_komplek2", "");
                namaJalan = dataTransaction.getString("alamat_jalan2", "");
                noRT = dataTransaction.getString("alamat_rt2", "");

                editor.putString("nama_user", namaUser);
                editor.putString("nama_email", email);
                editor.putString("profile_url", profileURL);
                editor.putString("kode_rumah", kodeRumah);
                editor.putString("alamat_no_rumah", noRumah);
                editor.putString("alamat_komplek", namaKomplek);
                editor.putString("alamat_jalan", namaJalan);
                editor.putString("alamat_rt", noRT);

                editor.apply();
                openAdminActivity();
            }
        });

        // onBind is a static hook on the adapter, set here to run for each bound row. The click
        // listener captures the row's position at bind time and looks the item up in
        // resultViewCardItem when tapped.
        AdapterCard01Activity.onBind = (holder, position) -> holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = dataTransaction.edit();
                editor.putString("tahun", resultViewCardItem.get(position).getTahun());

                // As with the fixed cards, level "1" copies the address and house code; every
                // other level also copies name, email and profile URL.
                if (dataUser.getString("level", "").equals("1")) {
                    editor.putString("alamat_no_rumah", resultViewCardItem.get(position).getNoRumah());
                    editor.putString("alamat_rt", resultViewCardItem.get(position).getNoRT());
                    editor.putString("alamat_komplek", resultViewCardItem.get(position).getNamaKomplek());
                    editor.putString("alamat_jalan", resultViewCardItem.get(position).getNamaJalan());
                    editor.putString("kode_rumah", resultViewCardItem.get(position).getKodeRumah());

                    editor.apply();
                    openActivity();

                } else {
                    editor.putString("nama_user", resultViewCardItem.get(position).getNamaUser());
                    editor.putString("nama_email", resultViewCardItem.get(position).getNamaEmail());
                    editor.putString("profile_url", resultViewCardItem.get(position).getProfileURL());
                    editor.putString("kode_rumah", resultViewCardItem.get(position).getKodeRumah());
                    editor.putString("alamat_no_rumah", resultViewCardItem.get(position).getNoRumah());
                    editor.putString("alamat_komplek", resultViewCardItem.get(position).getNamaKomplek());
                    editor.putString("alamat_jalan", resultViewCardItem.get(position).getNamaJalan());
                    editor.putString("alamat_rt", resultViewCardItem.get(position).getNoRT());

                    editor.apply();
                    openAdminActivity();

                }
            }
        });

        // The close button goes through the same scroll-to-top check as the back key.
        buttonCardKIK.setOnClickListener(v -> checkPositionScrollY());

        // Runs last because it calls setConsolidatedList, which needs the adapter created above.
        getDataShared();
    }

    /**
     * Fills both fixed cards from the suffixed keys, then loads the extra cards from the
     * "MyCardKIK" JSON and hides the shimmer placeholders.
     */
    void getDataShared() {

        tahunKartu1 = dataTransaction.getInt("tahun1", 0);
        tahunKartu2 = dataTransaction.getInt("tahun2", 0);

        // The years are shown as plain numbers, so a missing year shows as "0".
        textTahun1.setText(String.valueOf(tahunKartu1));
        textTahun2.setText(String.valueOf(tahunKartu2));
        textNama1.setText(dataTransaction.getString("nama_user1",""));
        textNama1.setAllCaps(true);
        namaJalan1 = dataTransaction.getString("alamat_jalan1","");
        // Each address part gets its prefix and a trailing space only when it is non-empty.
        // Example: street "Mawar", number "12" and an empty RT give "Jalan Mawar No. 12 ".
        if ("".equals(namaJalan1)) namaJalan1 = ""; else namaJalan1 = "Jalan " + dataTransaction.getString("alamat_jalan1","")+ " ";
        noRumah1 = dataTransaction.getString("alamat_no_rumah1","");
        if ("".equals(noRumah1)) noRumah1 = ""; else noRumah1 = "No. " + dataTransaction.getString("alamat_no_rumah1","")+ " ";
        noRT1 = dataTransaction.getString("alamat_rt1","");
        if ("".equals(noRT1)) noRT1 = ""; else noRT1 = "RT. " + dataTransaction.getString("alamat_rt1","")+ " ";
        textAlamat1.setText(namaJalan1 + noRumah1 + noRT1);
        textNama2.setText(dataTransaction.getString("nama_user2",""));
        textNama2.setAllCaps(true);
        namaJalan2 = dataTransaction.getString("alamat_jalan2","");
        if ("".equals(namaJalan2)) namaJalan2 = ""; else namaJalan2 = "Jalan " + dataTransaction.getString("alamat_jalan2","")+ " ";
        noRumah2 = dataTransaction.getString("alamat_no_rumah2","");
        if ("".equals(noRumah2)) noRumah2 = ""; else noRumah2 = "No. " + dataTransaction.getString("alamat_no_rumah2","")+ " ";
        noRT2 = dataTransaction.getString("alamat_rt2","");
        if ("".equals(noRT2)) noRT2 = ""; else noRT2 = "RT. " + dataTransaction.getString("alamat_rt2","")+ " ";
        textAlamat2.setText(namaJalan2 + noRumah2 + noRT2);

        Gson converter = new Gson();
        String data = dataArrayList.getString("MyCardKIK", "");
        // The TypeToken keeps the element type, so Gson builds ResultGroupUserItem objects instead
        // of generic maps.
        Type type = new TypeToken<List<ResultGroupUserItem>>() {}.getType();
        resultViewCardItem = converter.fromJson(data, type);
        // The field now points to the parsed list, and the adapter gets that same list, so row
        // positions in the click handler match the displayed rows.
        adapterCard.setConsolidatedList(resultViewCardItem);
        // The placeholders are hidden only after both fixed cards and the list have been set.
        groupShimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Request code 300 is what onActivityResult matches, so both openers lead back to the same
     * result handling.
     */
    public void openActivity() {
        startActivityForResult(new Intent(this, Card01ViewActivity.class), 300);
        // The slide-up transition has to be set right after starting the activity for it to take
        // effect.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void openAdminActivity() {
        startActivityForResult(new Intent(this, Card01ViewActivity.class), 300);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // Scroll back to the top first, then close once the top is reached
    private void checkPositionScrollY() {
        if (scrollPositionY == 0) {
            // RESULT_FIRST_USER marks a plain close, as distinct from RESULT_OK passed up after the
            // detail screen reports success.
            setResult(RESULT_FIRST_USER, getIntent());
            Card01Activity.this.finish();
        } else {
            scrollCard.fling(0);
            // Animates to the top over 300 ms, then checks again after the same 300 ms. For
            // example, at offset 800 the first check starts the scroll; once the listener has
            // recorded 0, the next check closes the screen, and if the offset is not yet 0 the
            // check repeats.
            scrollCard.smoothScrollTo(0, 0, 300);
            // Handler() without arguments posts to the current thread's looper, which here is the
            // main thread, so the recheck runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPositionScrollY();
                }
            }, 300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful detail screen closes this list as well, passing RESULT_OK on to the
        // caller.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            // The result must be set before finish() for the caller to receive it.
            setResult(RESULT_OK, getIntent());
            this.finish();
            // finish() has just set a transition of (0, 0) through the override below; this call
            // replaces it with the slide-down animation for this path.
            overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it first scrolls to the top, like the close
        // button.
        checkPositionScrollY();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation for a plain close; callers that want an animation set it
        // after calling finish().
        overridePendingTransition(0, 0);
    }
}
