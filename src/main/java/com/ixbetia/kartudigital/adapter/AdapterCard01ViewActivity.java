/*
 * Shows a year of monthly dues, one row per month item, and takes the checkbox state, the tariff
 * and the receipt text from each item's status. Binding also writes enabled and checked flags back
 * into the items, so the list holds the selection state as well as the display data. Under those
 * flags an unpaid month becomes selectable only when the month before it has a status.
 * setConsolidatedList saves the list as JSON and marks the card status "Berhasil" in preferences,
 * under keys built from the user level, the house code and the year. Row clicks go to the listener
 * with the adapter position.
 */
package com.ixbetia.kartudigital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukJOINItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AdapterCard01ViewActivity extends RecyclerView.Adapter<AdapterCard01ViewActivity.ViewHolder> {

    Context context;
    List<ResultTransaksiMasukJOINItem> consolidatedList;
    AdapterCard01ViewClickListener listener;

    public AdapterCard01ViewActivity(Context context, List<ResultTransaksiMasukJOINItem> consolidatedList, AdapterCard01ViewClickListener listener) {
        this.context = context;
        this.consolidatedList = consolidatedList;
        this.listener = listener;
    }

    /**
     * Replaces the list, refreshes the rows, then saves. The JSON key is "MyCardKIK" followed by
     * the year when the level is "1", and otherwise the house code and then the year; the status
     * key follows the same pattern with "statusCardKIK".
     */
    public void setConsolidatedList(List<ResultTransaksiMasukJOINItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();

        SharedPreferences sharedUser = context.getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        SharedPreferences sharedCard = context.getSharedPreferences("sharedCard", Context.MODE_PRIVATE);
        SharedPreferences sharedTransaction = context.getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        SharedPreferences sharedArrayList = context.getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);
        // When no year is stored, the default "" leaves the keys as bare "MyCardKIK" or
        // "MyCardKIK" plus the house code.
        String tahun = sharedTransaction.getString("tahun", "");
        SharedPreferences.Editor editor = sharedArrayList.edit();

        Gson gson = new Gson();
        String json = gson.toJson(consolidatedList);

        // Compares the stored level string with "1", and a missing level reads as "", so it takes
        // the else branch.
        if (sharedUser.getString("level", "").equals("1")) {
            editor.putString("MyCardKIK" + tahun, json);
            editor.apply();

            SharedPreferences.Editor editorKartu = sharedCard.edit();
            editorKartu.putString("statusCardKIK" + tahun, "Berhasil");
            editorKartu.apply();
        } else {
            String kode_rumah = sharedTransaction.getString("kode_rumah", "");

            editor.putString("MyCardKIK" + kode_rumah + tahun, json);
            editor.apply();

            SharedPreferences.Editor editorKartu = sharedCard.edit();
            editorKartu.putString("statusCardKIK" + kode_rumah + tahun, "Berhasil");
            editorKartu.apply();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_activity_card01_view, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String tanggal_diterima = null;
        String jam_diterima = null;
        String hari = null;
        String tahun = null;
        String bulannama = null;
        String bulan = null;
        int tanggal = 0;
        int harike = 0;
        int bulanke = 0;
        int tahunke = 0;

        // The month code is a 1-based string turned into a 0-based index, so "3" becomes 2, which
        // is "Maret". A code outside 1–12 matches no case and leaves bulan null, and a non-numeric
        // code makes parseInt throw.
        switch (Integer.parseInt(consolidatedList.get(position).getKodeBulan()) - 1) {
            case 0:
                bulan = "Januari";
                break;
            case 1:
                bulan = "Februari";
                break;
            case 2:
                bulan = "Maret";
                break;
            case 3:
                bulan = "April";
                break;
            case 4:
                bulan = "Mei";
                break;
            case 5:
                bulan = "Juni";
                break;
            case 6:
                bulan = "Juli";
                break;
            case 7:
                bulan = "Agustus";
                break;
            case 8:
                bulan = "September";
                break;
            case 9:
                bulan = "Oktober";
                break;
            case 10:
                bulan = "November";
                break;
            case 11:
                bulan = "Desember";
                break;
        }

        holder.textBulan.setText(bulan);

        // A null status means the month is unpaid; any non-null status shows the tariff row.
        if (consolidatedList.get(position).getKeterangan() != null) {
            if (consolidatedList.get(position).getKeterangan().equals("Lunas")) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(false);
                // A recycled row may have hidden these for an unpaid month
                holder.rowTarif.setVisibility(View.VISIBLE);
                holder.rowTanggal.setVisibility(View.VISIBLE);
                holder.textTanggal.setVisibility(View.VISIBLE);

                // Transferred records show a fixed note with the app name instead of a receipt
                // date.
                if (consolidatedList.get(position).getCaraBayar().equals("Pemindahbukuan")) {

                    holder.textTanggal.setText("Pemindahcatatan dari Kartu Iuran Komplek ke aplikasi " + context.getString(R.string.app_name));

                } else {

                    try {
                        // Reads the receipt date as year-month-day. Calendar reports the weekday
                        // as 1 for Sunday to 7 for Saturday and the month from 0, which the two
                        // switches below rely on.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(consolidatedList.get(position).getTanggalTerima());

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(Objects.requireNonNull(date));
                        harike = calendar.get(Calendar.DAY_OF_WEEK);
                        bulanke = calendar.get(Calendar.MONTH);
                        tanggal = calendar.get(Calendar.DAY_OF_MONTH);
                        tahunke = calendar.get(Calendar.YEAR);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Pads with a zero and keeps the padding only for one-digit days: 5 gives
                    // "05", while 17 gives "017", which is over two characters and so falls back
                    // to "17".
                    tanggal_diterima = "0" + tanggal;
                    if (tanggal_diterima.length() > 2) {
                        tanggal_diterima = String.valueOf(tanggal);
                    }

                    switch (harike) {
                        case 1:
                            hari = "Minggu";
                            break;
                        case 2:
                            hari = "Senin";
                            break;
                        case 3:
                            hari = "Selasa";
                            break;
                        case 4:
                            hari = "Rabu";
                            break;
                        case 5:
                            hari = "Kamis";
                            break;
                        case 6:
                            hari = "Jumat";
                            break;
                        case 7:
                            hari = "Sabtu";
                            break;
                    }

                    switch (bulanke) {
                        case 0:
                            bulannama = "Januari";
                            break;
                        case 1:
                            bulannama = "Februari";
                            break;
                        case 2:
                            bulannama = "Maret";
                            break;
                        case 3:
                            bulannama = "April";
                            break;
                        case 4:
                            bulannama = "Mei";
                            break;
                        case 5:
                            bulannama = "Juni";
                            break;
                        case 6:
                            bulannama = "Juli";
                            break;
                        case 7:
                            bulannama = "Agustus";
                            break;
                        case 8:
                            bulannama = "September";
                            break;
                        case 9:
                            bulannama = "Oktober";
                            break;
                        case 10:
                            bulannama = "November";
                            break;
                        case 11:
                            bulannama = "Desember";
                            break;
                    }
                    tahun = String.valueOf(tahunke);
                    // Keeps the first eight characters of the receipt time, such as an "HH:mm:ss"
                    // prefix; a shorter string makes substring throw.
                    jam_diterima = consolidatedList.get(position).getJamTerima().substring(0, 8);

                    holder.textTanggal.setText("Pembayaran diterima pada hari " + hari + ",\n" + tanggal_diterima + " " + bulannama + " " + tahun + " - " + jam_diterima);
                }

                Double tarif = Double.parseDouble(consolidatedList.get(position).getTarif());

                // Takes the default locale's currency pattern, blanks the symbol and sets a comma
                // for decimals and a dot for grouping. With a two-fraction-digit pattern, 150000
                // is shown as "150.000,00"; the number of fraction digits still follows the
                // locale.
                DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance();
                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                dfs.setCurrencySymbol("");
                dfs.setMonetaryDecimalSeparator(',');
                dfs.setGroupingSeparator('.');
                df.setDecimalFormatSymbols(dfs);
                holder.textTarif.setText(df.format(tarif));

            } else if (consolidatedList.get(position).getKeterangan().equals("Proses")) {
                holder.checkBox.setChecked(true);
                // The model flags are cleared, while the holder's checkbox stays checked and is
                // locked, as is the month.
                holder.checkBox.setEnabled(false);
                consolidatedList.get(position).setChecked(false);
                consolidatedList.get(position).setEnabled(false);
                holder.rowTarif.setVisibility(View.VISIBLE);
                holder.rowTanggal.setVisibility(View.VISIBLE);
                holder.textTanggal.setVisibility(View.VISIBLE);

                holder.textTanggal.setText("Menunggu konfirmasi penerimaan pembayaran");
                Double tarif = Double.parseDouble(consolidatedList.get(position).getTarif());

                DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance();
                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                dfs.setCurrencySymbol("");
                dfs.setMonetaryDecimalSeparator(',');
                dfs.setGroupingSeparator('.');
                df.setDecimalFormatSymbols(dfs);
                holder.textTarif.setText(df.format(tarif));

                // Unlocks the next month in the model. Position 0 always does so, and positions
                // 1–10 do so only when the previous month has a status. Position 11 is left out so
                // index position + 1 stays inside a twelve-month list.
                if (position == 0) {
                    consolidatedList.get(position + 1).setEnabled(true);
                } else if (position > 0 && position < 11) {
                    if (consolidatedList.get(position - 1).getKeterangan() != null) {
                        consolidatedList.get(position + 1).setEnabled(true);
                    }
                }

            } else {
                // Any other non-null status, such as "Tunggu", counts as selected in both the view
                // and the model, with the tariff shown and the receipt text hidden.
                holder.checkBox.setChecked(true);
                consolidatedList.get(position).setChecked(true);
                holder.rowTarif.setVisibility(View.VISIBLE);
                holder.rowTanggal.setVisibility(View.GONE);

                Double tarif = Double.parseDouble(consolidatedList.get(position).getTarif());

                DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance();
                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                dfs.setCurrencySymbol("");
                dfs.setMonetaryDecimalSeparator(',');
                dfs.setGroupingSeparator('.');
                df.setDecimalFormatSymbols(dfs);
                holder.textTarif.setText(df.format(tarif));

                holder.textTanggal.setVisibility(View.GONE);

                // The same next-month unlock rule as in the "Proses" branch, with the same bound
                // at position 11.
                if (position == 0) {
                    consolidatedList.get(position + 1).setEnabled(true);
                } else if (position > 0 && position < 11) {
                    if (consolidatedList.get(position - 1).getKeterangan() != null) {
                        consolidatedList.get(position + 1).setEnabled(true);
                    }
                }
            }
        } else {
            // The row's checkbox is enabled here, but the model's enabled flag set below decides
            // which unpaid month may be picked.
            holder.checkBox.setEnabled(true);
            holder.rowTarif.setVisibility(View.GONE);
            holder.textTanggal.setVisibility(View.GONE);
            holder.rowTanggal.setVisibility(View.GONE);

            // An unpaid month is only selectable once the previous month has a status
            if (position == 0) {
                // The first month has no predecessor, so it is always selectable when unpaid.
                consolidatedList.get(position).setEnabled(true);
                holder.checkBox.setChecked(false);
            } else {
                if (consolidatedList.get(position - 1).getKeterangan() != null) {
                    // After a "Lunas" or "Tunggu" month, this one opens and the next is locked, so
                    // only the earliest unpaid month can be picked. Example: months 0 and 1 are
                    // "Lunas" and month 2 is null, so month 2 is enabled and month 3 disabled.
                    if (consolidatedList.get(position - 1).getKeterangan().equals("Lunas") || consolidatedList.get(position - 1).getKeterangan().equals("Tunggu")) {
                        consolidatedList.get(position).setEnabled(true);
                        holder.checkBox.setChecked(false);
                        if (position < 11) {
                            consolidatedList.get(position + 1).setEnabled(false);
                        }

                    } else if (consolidatedList.get(position - 1).getKeterangan().equals("Proses")) {
                        holder.checkBox.setEnabled(false);
                        consolidatedList.get(position).setEnabled(false);
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    // With an unpaid previous month, this month is locked in both the view and the
                    // model.
                    holder.checkBox.setEnabled(false);
                    consolidatedList.get(position).setEnabled(false);
                    holder.checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return consolidatedList.size();
    }

    public interface AdapterCard01ViewClickListener {
        void onClick(View view, int position);
    }

    /**
     * Non-static so it can reach the adapter's listener; a click on the whole row, not only on the
     * checkbox, is forwarded.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox checkBox;
        LinearLayout rowTarif, rowTanggal;
        TextView textBulan, textTarif, textTanggal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbList);
            textBulan = itemView.findViewById(R.id.tvBulan);
            rowTarif = itemView.findViewById(R.id.rowTarif);
            textTarif = itemView.findViewById(R.id.tvTarif);
            rowTanggal = itemView.findViewById(R.id.rowTanggal);
            textTanggal = itemView.findViewById(R.id.tvTanggal);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is no longer
            // bound, and the listener receives that value unchanged.
            listener.onClick(view, getAdapterPosition());
        }
    }
}
