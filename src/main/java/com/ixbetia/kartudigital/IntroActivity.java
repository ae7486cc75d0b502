/*
 * Splash screen that shimmers the logo and, after one second, opens MainActivity with an extra
 * naming the section to show. The incoming extras are checked in a fixed order: scan, transaction,
 * account, card1, card2. The first match wins. The card branches first copy the chosen stored year
 * into "tahun". With none of these extras, nothing is scheduled and the splash stays up. The
 * shared handler holds the pending open until onDestroy clears it.
 */
package com.ixbetia.kartudigital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;

public class IntroActivity extends AppCompatActivity {

    ShimmerFrameLayout logoShimmer;
    ImageView logo;
    Intent openActivity;
    SharedPreferences dataTransaction;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        logo = findViewById(R.id.logo);
        logoShimmer = findViewById(R.id.logoShimmer);
        dataTransaction = getSharedPreferences("sharedTransaction", MODE_PRIVATE);

        logoShimmer.startShimmer();

        Intent intentFromActivity = getIntent();
        openActivity = new Intent(IntroActivity.this, MainActivity.class);

        if (intentFromActivity.hasExtra("scan")) {
            openActivity.putExtra("scan", "scan");

            openActivity();
        } else if (intentFromActivity.hasExtra("transaction")) {
            openActivity.putExtra("transaction", "transaction");

            openActivity();
        } else if (intentFromActivity.hasExtra("account")) {
            openActivity.putExtra("account", "account");

            openActivity();
        } else if (intentFromActivity.hasExtra("card1")) {
            //simpan tahun sesuai dengan card yang dipilih
            SharedPreferences.Editor editor = dataTransaction.edit();
            // The stored int becomes a String, so a missing tahun1 is saved as "0". apply updates
            // the in-memory preferences at once, so MainActivity can read the value even before
            // the write reaches disk.
            editor.putString("tahun", String.valueOf(dataTransaction.getInt("tahun1", 0)));
            editor.apply();

            // Both card branches send the same "card" extra. Only the saved "tahun" value tells
            // them apart.
            openActivity.putExtra("card", "card");

            openActivity();
        } else if (intentFromActivity.hasExtra("card2")) {
            //simpan tahun sesuai dengan card yang dipilih
            SharedPreferences.Editor editor = dataTransaction.edit();
            editor.putString("tahun", String.valueOf(dataTransaction.getInt("tahun2", 0)));
            editor.apply();

            openActivity.putExtra("card", "card");

            openActivity();
        }

        transparentActionBar();
    }

    private void openActivity() {
        // The 1000 ms delay keeps the shimmering logo on screen before MainActivity opens; a
        // screen destroyed before then opens nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(openActivity);

                logoShimmer.stopShimmer();
                finish();

                // This call comes after finish(), whose override sets the slide-down pair, so the
                // slide-up pair is the one requested last.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private void transparentActionBar() {
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, hence the version guard.
        // The transparent status bar below is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
    }
}
