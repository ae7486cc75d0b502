/*
 * Feeds a three-page intro slider for the login screen. Each page inflates the same layout and
 * fills its logo, title and description by position. Every page view is added to the container on
 * creation and removed on destruction, and the view itself is the key object the pager uses to
 * match pages.
 */
package com.ixbetia.kartudigital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixbetia.kartudigital.R;

public class AdapterLoginActivitySliderView extends PagerAdapter {

    Context context;

    public AdapterLoginActivitySliderView(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at three, which must match the cases 0–2 below; any other position would show the
        // layout's default content.
        return 3;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object is the page view, because instantiateItem returns the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.activity_login_slide_screen, container, false);

        ImageView logo = view.findViewById(R.id.logo);
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);

        switch (position) {
            case 0:
                logo.setImageResource(R.drawable.intro_wallet);
                title.setText("Dompet Digital untuk Anda!");
                // The app name from resources is shown in capitals inside the description.
                description.setText("Kartu Iuran Anda akan terjaga kemulusannya dan semuanya akan tersimpan rapi di dalam aplikasi " + context.getString(R.string.app_name).toUpperCase());
                break;
            case 1:
                logo.setImageResource(R.drawable.intro_scan_qr);
                title.setText("Pembayaran lebih mudah!");
                description.setText("Petugas datang kerumah? Scan Kode QR Anda.\nAnda sedang tidak dirumah? Kirimkan bukti transfer dan Kode QR Anda");
                break;
            case 2:
                logo.setImageResource(R.drawable.intro_safety_qr);
                title.setText("Transaksi tetap aman!");
                description.setText("Semua transaksi pembayaran menggunakan Kode QR dan hanya bisa di scan menggunakan smartphone petugas");
                break;
        }

        // The page must be attached to the container before it is returned, because the pager does
        // not add it itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Takes the key object as a View, which holds because instantiateItem always returns one.
        container.removeView((View) object);
    }
}
