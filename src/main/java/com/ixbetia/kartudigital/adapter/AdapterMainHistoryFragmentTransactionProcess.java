/*
 * Shows pending incoming payment records as RecyclerView cards. Each card has an Indonesian date
 * and time, a sentence naming the months paid for, and the total amount in bold.
 * setConsolidatedList swaps in a new list, refreshes the view and stores that list as JSON in the
 * "sharedArrayList" preferences. onCreateViewHolder opens three preference files that the click
 * listener from onBindViewHolder later reads or writes. Clicking a card opens one of three
 * activities, chosen by the stored user level and the payment method. Each click casts the context
 * to MainActivity for the transition animation, so the adapter must be built with a MainActivity
 * context.
 */
package com.ixbetia.kartudigital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixbetia.kartudigital.Card01ViewActivity;
import com.ixbetia.kartudigital.MainActivity;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.TransactionDetailActivity;
import com.ixbetia.kartudigital.ViewQRActivity;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Formatting state lives in fields rather than locals, so every bind overwrites the values the
 * previous bind left behind.
 */
public class AdapterMainHistoryFragmentTransactionProcess extends RecyclerView.Adapter<AdapterMainHistoryFragmentTransactionProcess.ViewHolder> {

    Context context;
    List<ResultTransaksiMasukItem> consolidatedList;
    /**
     * These are assigned only in onCreateViewHolder, so they stay null until the first holder is
     * created, and every holder then uses the same instances.
     */
    SharedPreferences dataUser, dataActivity, dataTransaction;
    String uraian;
    /**
     * These start at 0 and are updated only when a date parses, so a row whose date fails to parse
     * shows the date parts of the last row bound before it.
     */
    int getDay = 0, getWeekDay = 0, getMonth = 0, getYear = 0;
    String day = null, dayName = null, monthName = null, monthNameStart = null, monthNameEnd = null;

    public AdapterMainHistoryFragmentTransactionProcess(Context context, List<ResultTransaksiMasukItem> consolidatedList) {
        this.context = context;
        this.consolidatedList = consolidatedList;
    }

    /**
     * Replaces the list reference, redraws every row and then saves the new list under the key
     * "MyTransactionProcess".
     */
    public void setConsolidatedList(List<ResultTransaksiMasukItem> consolidatedList){
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();

        // Gson turns the whole list into one JSON array string. apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_status = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(this.consolidatedList);
        editor_status.putString("MyTransactionProcess", json);
        editor_status.apply();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_fragment_activity_main_history, parent, false);
        // Reopened on every holder creation; each call returns the preference file with the same
        // name.
        dataUser = view.getContext().getSharedPreferences("sharedUser", Context.MODE_PRIVATE);
        dataActivity = view.getContext().getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);
        dataTransaction = view.getContext().getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE);
        return new ViewHolder(view);
    }

    @SuppressLint({"RecyclerView", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Shimmer Effect
        holder.mainShimmer.startShimmer();

        // When no Google account is signed in, no image is loaded, so the shimmer keeps running
        // and mainLayout keeps whatever visibility the layout gives it.
        if(GoogleSignIn.getLastSignedInAccount(context) != null){
            // If the load fails, Picasso shows the usertile drawable, but onError is empty, so the
            // shimmer stays visible.
            Picasso.get()
                    .load(consolidatedList.get(position).getProfileURL())
                    .error(R.drawable.usertile)
                    .into(holder.profile, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Shimmer Effect
                            holder.mainShimmer.stopShimmer();
                            // The shimmer is hidden with INVISIBLE rather than GONE, so it still
                            // takes up its space in the layout while the real content shows.
                            holder.mainShimmer.setVisibility(View.INVISIBLE);
                            holder.mainLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        // Tanggal bayar
        String tanggalBayar = consolidatedList.get(position).getTanggalBayar();
        // Parses with the default locale, and only the date part is used; the time comes
        // separately from getJamBayar.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(tanggalBayar);
            Calendar calendar = Calendar.getInstance();
            // requireNonNull throws a NullPointerException if parse returns null instead of
            // throwing ParseException.
            calendar.setTime(Objects.requireNonNull(date));
            getDay = calendar.get(Calendar.DAY_OF_MONTH);
            getWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
            // Calendar.MONTH is zero-based, which matches the Calendar.JANUARY..DECEMBER constants
            // in the month switch below.
            getMonth = calendar.get(Calendar.MONTH);
            getYear = calendar.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Pads to two digits, so day 5 becomes "05".
        day = String.format("%02d", getDay);
        // dayName is reset for each row, but monthName is not, so a value outside the switch
        // leaves the previous row's month name.
        dayName = null;
        switch (getWeekDay) {
            case Calendar.SUNDAY: dayName = "Minggu"; break;
            case Calendar.MONDAY: dayName = "Senin"; break;
            case Calendar.TUESDAY: dayName = "Selasa"; break;
            case Calendar.WEDNESDAY: dayName = "Rabu"; break;
            case Calendar.THURSDAY: dayName = "Kamis"; break;
            case Calendar.FRIDAY: dayName = "Jumat"; break;
            case Calendar.SATURDAY: dayName = "Sabtu"; break;
        }
        switch(getMonth){
            case Calendar.JANUARY: monthName = "Januari"; break;
            case Calendar.FEBRUARY: monthName = "Februari"; break;
            case Calendar.MARCH: monthName = "Maret"; break;
            case Calendar.APRIL: monthName = "April"; break;
            case Calendar.MAY: monthName = "Mei"; break;
            case Calendar.JUNE: monthName = "Juni"; break;
            case Calendar.JULY: monthName = "Juli"; break;
            case Calendar.AUGUST: monthName = "Agustus"; break;
            case Calendar.SEPTEMBER: monthName = "September"; break;
            case Calendar.OCTOBER: monthName = "Oktober"; break;
            case Calendar.NOVEMBER: monthName = "November"; break;
            case Calendar.DECEMBER: monthName = "Desember"; break;
        }
        // Builds text of the form "<day name>, 05 <month> <year> - " plus the first eight
        // characters of the payment time. A time string shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        holder.textTanggal.setText(dayName+", "+day+" "+monthName+" "+getYear+" - "+consolidatedList.get(position).getJamBayar().substring(0, 8));
        // The shimmer copy gets the same text, so the placeholder has the same size as the real
        // line.
        holder.textTanggalShimmer.setText(dayName+", "+day+" "+monthName+" "+getYear+" - "+consolidatedList.get(position).getJamBayar().substring(0, 8));

        // getBulanAwal is 1-based, so subtracting 1 lines it up with Calendar's 0-based constants:
        // 3 becomes 2, which is MARCH, giving "Maret". A value outside 1..12 keeps the name from
        // the previous bind.
        switch(consolidatedList.get(position).getBulanAwal()-1){
            case Calendar.JANUARY: monthNameStart = "Januari"; break;
            case Calendar.FEBRUARY: monthNameStart = "Februari"; break;
            case Calendar.MARCH: monthNameStart = "Maret"; break;
            case Calendar.APRIL: monthNameStart = "April"; break;
            case Calendar.MAY: monthNameStart = "Mei"; break;
            case Calendar.JUNE: monthNameStart = "Juni"; break;
            case Calendar.JULY: monthNameStart = "Juli"; break;
            case Calendar.AUGUST: monthNameStart = "Agustus"; break;
            case Calendar.SEPTEMBER: monthNameStart = "September"; break;
            case Calendar.OCTOBER: monthNameStart = "Oktober"; break;
            case Calendar.NOVEMBER: monthNameStart = "November"; break;
            case Calendar.DECEMBER: monthNameStart = "Desember"; break;
        }
        // Same 1-based to 0-based mapping for the last month of the range.
        switch(consolidatedList.get(position).getBulanAkhir()-1){
            case Calendar.JANUARY: monthNameEnd = "Januari"; break;
            case Calendar.FEBRUARY: monthNameEnd = "Februari"; break;
            case Calendar.MARCH: monthNameEnd = "Maret"; break;
            case Calendar.APRIL: monthNameEnd = "April"; break;
            case Calendar.MAY: monthNameEnd = "Mei"; break;
            case Calendar.JUNE: monthNameEnd = "Juni"; break;
            case Calendar.JULY: monthNameEnd = "Juli"; break;
            case Calendar.AUGUST: monthNameEnd = "Agustus"; break;
            case Calendar.SEPTEMBER: monthNameEnd = "September"; break;
            case Calendar.OCTOBER: monthNameEnd = "Oktober"; break;
            case Calendar.NOVEMBER: monthNameEnd = "November"; break;
            case Calendar.DECEMBER: monthNameEnd = "Desember"; break;
        }
        // The month span picks the wording. A span of 0 gives one month name, 1 joins two months
        // with "dan", and anything larger, such as 3 to 5, gives "Maret s.d. Mei". The year from
        // getTahun follows in every case.
        if(consolidatedList.get(position).getBulanAkhir() - consolidatedList.get(position).getBulanAwal() == 0){
            uraian = monthNameStart+" "+consolidatedList.get(position).getTahun();
        }
        else if(consolidatedList.get(position).getBulanAkhir() - consolidatedList.get(position).getBulanAwal() == 1) {
            uraian = monthNameStart+" dan "+monthNameEnd+" "+consolidatedList.get(position).getTahun();
        }
        else {
            uraian = monthNameStart+" s.d. "+monthNameEnd+" "+consolidatedList.get(position).getTahun();
        }

        // The month count is inclusive: months 3 to 5 give 5 - 3 + 1 = 3.
        int bulan = (consolidatedList.get(position).getBulanAkhir() - consolidatedList.get(position).getBulanAwal()) + 1;
        // The fee is multiplied by the month count, turned into a string and parsed back into a
        // Double; a fee of 50000 over 3 months gives 150000.0.
        Double totalTagihan = Double.parseDouble(String.valueOf(consolidatedList.get(position).getTarif() * bulan));
        // Starts from the default locale's currency format and then replaces its symbols, so that
        // "Rp " can be added by hand.
        DecimalFormat df = (DecimalFormat)DecimalFormat.getCurrencyInstance();
        // A fresh symbol set for the default locale, with the currency symbol removed, a comma as
        // the decimal separator and a dot for grouping. With a two-decimal currency pattern,
        // 150000 prints as 150.000,00.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("");
        decimalFormatSymbols.setMonetaryDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator('.');
        df.setDecimalFormatSymbols(decimalFormatSymbols);

        String message1 = "Menunggu konfirmasi penerimaan pembayaran bulan "+uraian+" sebesar ";
        String message2 = "Rp "+df.format(totalTagihan);
        String message = message1+message2;

        SpannableString ss = new SpannableString(message);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // Span to make text bold
        // The bold span runs from the end of message1 to the end of the full string, so only "Rp
        // <amount>" is bold. EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted
        // at its edges.
        ss.setSpan(boldSpan, message1.length(), message1.length()+message2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make the amount bold

        holder.textUraian.setText(ss);
        holder.textUraianShimmer.setText(ss);

        // The listener keeps the position from this bind and reads consolidatedList only when the
        // card is clicked.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cardIntent;

                // Level "1" goes to the QR or card screens. Any other level, or a missing level
                // (which defaults to ""), goes to the transaction detail.
                if(dataUser.getString("level", "").equals("1")){
                    // The match is exact and case-sensitive; any other payment method goes to the
                    // card view branch.
                    if(consolidatedList.get(position).getCaraBayar().equals("Kode QR")){
                        // The QR screen receives the four record identifiers as intent extras.
                        cardIntent = new Intent(context, ViewQRActivity.class);
                        cardIntent.putExtra("kode",consolidatedList.get(position).getKode());
                        cardIntent.putExtra("kode_bayar",consolidatedList.get(position).getKodeBayar());
                        cardIntent.putExtra("kode_rumah",consolidatedList.get(position).getKodeRumah());
                        cardIntent.putExtra("tahun",consolidatedList.get(position).getTahun());
                        v.getContext().startActivity(cardIntent);
                        ((MainActivity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                    else{
                        // For the card view, the record's address and codes are passed through the
                        // sharedTransaction preferences instead of intent extras. apply() updates
                        // memory before startActivity, so readers of that file see the new values
                        // at once.
                        SharedPreferences.Editor editorTransaction = dataTransaction.edit();
                        editorTransaction.putString("tahun",consolidatedList.get(position).getTahun());
                        editorTransaction.putString("alamat_no_rumah",consolidatedList.get(position).getNoRumah());
                        editorTransaction.putString("alamat_rt",consolidatedList.get(position).getNoRT());
                        editorTransaction.putString("alamat_komplek",consolidatedList.get(position).getNamaKomplek());
                        editorTransaction.putString("alamat_jalan",consolidatedList.get(position).getNamaJalan());
                        editorTransaction.putString("kode_rumah",consolidatedList.get(position).getKodeRumah());
                        editorTransaction.putString("kode",consolidatedList.get(position).getKode());
                        editorTransaction.putString("kode_bayar",consolidatedList.get(position).getKodeBayar());
                        editorTransaction.apply();

                        // This intent carries no extras; all the data for this screen was written
                        // to the preferences just above.
                        cardIntent = new Intent(context, Card01ViewActivity.class);
                        v.getContext().startActivity(cardIntent);
                        ((MainActivity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                }
                else{
                    // Stores "MainHistoryFragmentStart" under aktivitas_request_card before the
                    // detail screen opens, marking where the request came from.
                    SharedPreferences.Editor editorActivity = dataActivity.edit();
                    editorActivity.putString("aktivitas_request_card", "MainHistoryFragmentStart");
                    editorActivity.apply();

                    // The detail screen receives the full record, including the fee and the month
                    // range, as intent extras.
                    cardIntent = new Intent(context, TransactionDetailActivity.class);
                    cardIntent.putExtra("kode",consolidatedList.get(position).getKode());
                    cardIntent.putExtra("kode_bayar",consolidatedList.get(position).getKodeBayar());
                    cardIntent.putExtra("kode_rumah",consolidatedList.get(position).getKodeRumah());
                    cardIntent.putExtra("tahun",consolidatedList.get(position).getTahun());
                    cardIntent.putExtra("tarif",consolidatedList.get(position).getTarif());
                    cardIntent.putExtra("nama_user",consolidatedList.get(position).getNamaUser());
                    cardIntent.putExtra("alamat_komplek",consolidatedList.get(position).getNamaKomplek());
                    cardIntent.putExtra("alamat_jalan",consolidatedList.get(position).getNamaJalan());
                    cardIntent.putExtra("alamat_no_rumah",consolidatedList.get(position).getNoRumah());
                    cardIntent.putExtra("alamat_rt",consolidatedList.get(position).getNoRT());
                    cardIntent.putExtra("profile_url",consolidatedList.get(position).getProfileURL());
                    cardIntent.putExtra("bulan_awal",consolidatedList.get(position).getBulanAwal());
                    cardIntent.putExtra("bulan_akhir",consolidatedList.get(position).getBulanAkhir());
                    cardIntent.putExtra("cara_bayar",consolidatedList.get(position).getCaraBayar());
                    v.getContext().startActivity(cardIntent);
                    ((MainActivity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the current list, so it changes as soon as
        // setConsolidatedList swaps the list.
        return consolidatedList.size();
    }

    /**
     * Looks up each row's views once. The three text fields appear twice, once for the real
     * content and once for its shimmer placeholder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textKartu, textUraian, textTanggal, textKartuShimmer, textUraianShimmer, textTanggalShimmer;
        CardView cardLayout;
        CircularImageView profile;
        ShimmerFrameLayout mainShimmer;
        RelativeLayout mainLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // mainLayout and mainShimmer are the two layers that the image callback switches
            // between.
            mainLayout = itemView.findViewById(R.id.main_layout);
            mainShimmer = itemView.findViewById(R.id.main_shimmer);
            cardLayout = itemView.findViewById(R.id.cv_main);
            profile = itemView.findViewById(R.id.civProfile);
            textKartu = itemView.findViewById(R.id.tvKartu);
            textKartuShimmer = itemView.findViewById(R.id.tvKartuShimmer);
            textUraian = itemView.findViewById(R.id.tvUraian);
            textUraianShimmer = itemView.findViewById(R.id.tvUraianShimmer);
            textTanggal = itemView.findViewById(R.id.tvTanggal);
            textTanggalShimmer = itemView.findViewById(R.id.tvTanggalShimmer);
        }
    }
}
