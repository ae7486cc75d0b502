/*
 * Binds group-user records to card rows that show the year, the name in capitals and an address,
 * and fades each text in. setConsolidatedList swaps in a new list, refreshes the rows and saves
 * that list as JSON in the "sharedArrayList" preferences under "MyCardKIK". Before each row is
 * filled, the static OnBindCallback is told about it if one is set. The address-part fields are
 * instance state that each bind overwrites, so they hold only the values of the row bound last.
 */
package com.ixbetia.kartudigital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.model.ResultGroupUserItem;

import java.util.List;
import java.util.Objects;

public class AdapterCard01Activity extends RecyclerView.Adapter<AdapterCard01Activity.ViewHolder> {

    Context context;
    /**
     * Scratch values that every onBindViewHolder call overwrites; they are not per-row state.
     */
    String namaJalan, noRT, noRumah, kodeRumah;
    List<ResultGroupUserItem> consolidatedList;
    /**
     * Static, so it is shared by every instance of this adapter, and setting it changes the
     * callback for all of them.
     */
    public static OnBindCallback onBind;

    public AdapterCard01Activity(Context context, List<ResultGroupUserItem> consolidatedList) {
        this.context = context;
        this.consolidatedList = consolidatedList;
    }

    /**
     * The refresh runs before the save, so the rows update even if writing preferences is slow;
     * apply() writes asynchronously, and each call replaces the earlier JSON under the same key.
     */
    public void setConsolidatedList(List<ResultGroupUserItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();

        SharedPreferences sharedArrayList = context.getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedArrayList.edit();

        Gson gson = new Gson();
        String json = gson.toJson(consolidatedList);

        editor.putString("MyCardKIK", json);
        editor.apply();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_activity_card01, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Runs before the texts are set, so the callback sees the holder still showing whatever a
        // recycled row left in it.
        if (onBind != null) {
            onBind.onViewBound(holder, position);
        }

        // One animation object is shared by the three texts so they fade from 0 to 1 together over
        // 150 ms; setFillAfter keeps them fully opaque when it ends.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        anim.setFillAfter(true);

        holder.textTahun.setText(consolidatedList.get(position).getTahun());
        holder.textTahun.startAnimation(anim);

        holder.textNama.setText(consolidatedList.get(position).getNamaUser());
        holder.textNama.setAllCaps(true);
        holder.textNama.startAnimation(anim);

        // An empty part is dropped and a non-empty part gets a label and a trailing space: street
        // "Melati", house "12" and RT "03" give "Jalan Melati No. 12 RT. 03 ", while an empty
        // street gives "No. 12 RT. 03 ".
        namaJalan = (Objects.equals(consolidatedList.get(position).getNamaJalan(), "")) ? "" : "Jalan " + consolidatedList.get(position).getNamaJalan() + " ";
        noRumah = (Objects.equals(consolidatedList.get(position).getNoRumah(), "")) ? "" : "No. " + consolidatedList.get(position).getNoRumah() + " ";
        noRT = (Objects.equals(consolidatedList.get(position).getNoRT(), "")) ? "" : "RT. " + consolidatedList.get(position).getNoRT() + " ";

        holder.textAlamat.setText(namaJalan + noRumah + noRT);
        holder.textAlamat.startAnimation(anim);

        kodeRumah = consolidatedList.get(position).getKodeRumah();
    }

    @Override
    public int getItemCount() {
        return consolidatedList.size();
    }

    /**
     * Static, so it holds no adapter reference; cardView is public so code outside the adapter,
     * such as a bind callback, can reach it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout cardView;
        TextView textTahun, textNama, textAlamat;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.menuCardView);
            textTahun = itemView.findViewById(R.id.tvTahun);
            textNama = itemView.findViewById(R.id.tvNama);
            textAlamat = itemView.findViewById(R.id.tvAlamat);
        }
    }

    public interface OnBindCallback {
        void onViewBound(ViewHolder holder, int position);
    }
}
