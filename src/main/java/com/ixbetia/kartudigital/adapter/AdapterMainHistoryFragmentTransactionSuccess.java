/*
 * Binds a list of successful payment records to RecyclerView cards. Each card shows the payer's
 * picture, the payment day and time in Indonesian, and a sentence naming the paid months with a
 * bold Rupiah amount. setConsolidatedList swaps in a new list, redraws the cards and saves the
 * list as JSON in shared preferences. It also opens the preferences that the click handler writes
 * to, so it has to run before any card is tapped. A tap opens TransactionStatusActivity with the
 * row's fields as extras, then records which screen made the request.
 */
package com.ixbetia.kartudigital.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.ixbetia.kartudigital.MainActivity;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.TransactionStatusActivity;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AdapterMainHistoryFragmentTransactionSuccess extends RecyclerView.Adapter<AdapterMainHistoryFragmentTransactionSuccess.ViewHolder> {
  /**
   * Used for preferences, the Google sign-in lookup and starting activities; the click handler
   * casts it to MainActivity, so any other kind of context throws when a card is tapped.
   */
  Context context;
  List<ResultTransaksiMasukItem> consolidatedList;
  /**
   * Preferences file "sharedArrayList", where setConsolidatedList stores the list as JSON.
   */
  SharedPreferences dataArrayList;
  /**
   * Set only in setConsolidatedList and written by the card click handler under
   * "aktivitas_request_card".
   */
  SharedPreferences dataActivity;

  /**
   * Scratch values shared by every bind and overwritten for each row; if a row's date fails to
   * parse, the values from the previously bound row are kept.
   */
  int getDay = 0, getWeekDay = 0, getMonth = 0, getYear = 0;
  String day = null, dayName = null, monthName = null, monthNameStart = null, monthNameEnd = null;
  String uraian;

  public AdapterMainHistoryFragmentTransactionSuccess(Context context, List<ResultTransaksiMasukItem> consolidatedList) {
    this.context = context;
    this.consolidatedList = consolidatedList;
  }

  /**
   * Replaces the rows, asks the RecyclerView to rebind, and saves the new list under
   * "MyTransactionSuccess" so it can be read back as JSON.
   */
  public void setConsolidatedList(List<ResultTransaksiMasukItem> consolidatedList) {
    this.consolidatedList = consolidatedList;
    notifyDataSetChanged();

    dataActivity = context.getSharedPreferences("sharedActivity", Context.MODE_PRIVATE);

    dataArrayList = context.getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE);
    SharedPreferences.Editor dataArrayListEditor = dataArrayList.edit();

    dataArrayListEditor.putString("MyTransactionSuccess", new Gson().toJson(this.consolidatedList));
    dataArrayListEditor.apply();
  }

  @NonNull
  @Override
  public AdapterMainHistoryFragmentTransactionSuccess.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView adds the row view itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_fragment_activity_main_history, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // A recycled holder may still show the previous row, so its picture request is cancelled and
    // the placeholder state is restored before any new data is applied.
    holder.mainShimmer.startShimmer();
    // A recycled row starts again from the shimmer and the default picture
    Picasso.get().cancelRequest(holder.profile);
    holder.profile.setImageResource(R.drawable.usertile);
    holder.mainShimmer.setVisibility(View.VISIBLE);

    // The shimmer is replaced by the real layout once the profile picture has loaded
    if (!consolidatedList.get(position).getProfileURL().equals("") && GoogleSignIn.getLastSignedInAccount(context) != null) {
      // On failure Picasso shows the default tile, but onError does nothing, so the shimmer keeps
      // covering the card. Only a successful load shows mainLayout. An empty URL, or no signed-in
      // Google account, means no load is made at all. A null URL would throw at the equals call.
      Picasso.get().load(consolidatedList.get(position).getProfileURL()).error(R.drawable.usertile).into(holder.profile, new Callback() {
        @Override
        public void onSuccess() {
          holder.mainShimmer.stopShimmer();
          holder.mainShimmer.setVisibility(View.INVISIBLE);
          holder.mainLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Exception e) { }
      });
    }

    String tanggalBayar = consolidatedList.get(position).getTanggalBayar();
    // The pattern reads only the date part; the pieces are read back through Calendar in the
    // default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date mDate = sdf.parse(tanggalBayar);
      Calendar calendar = Calendar.getInstance();
      // parse either returns a Date or throws ParseException, so requireNonNull only guards the
      // declared nullability.
      calendar.setTime(Objects.requireNonNull(mDate));

      getDay = calendar.get(Calendar.DATE);
      getWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
      getMonth = calendar.get(Calendar.MONTH);
      getYear = calendar.get(Calendar.YEAR);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Pads the day of month to two digits, e.g. 5 becomes "05".
    day = String.format("%02d", getDay);
    dayName = null;

    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. dayName is reset just above,
    // so any other value would leave "null" in the text.
    switch (getWeekDay) {
      case 1: {
        dayName = "Minggu";
        break;
      }
      case 2: {
        dayName = "Senin";
        break;
      }
      case 3: {
        dayName = "Selasa";
        break;
      }
      case 4: {
        dayName = "Rabu";
        break;
      }
      case 5: {
        dayName = "Kamis";
        break;
      }
      case 6: {
        dayName = "Jumat";
        break;
      }
      case 7: {
        dayName = "Sabtu";
        break;
      }
    }

    // Calendar.MONTH is zero-based, so 0 is January and 11 is December.
    switch (getMonth) {
      case 0: {
        monthName = "Januari";
        break;
      }
      case 1: {
        monthName = "Februari";
        break;
      }
      case 2: {
        monthName = "Maret";
        break;
      }
      case 3: {
        monthName = "April";
        break;
      }
      case 4: {
        monthName = "Mei";
        break;
      }
      case 5: {
        monthName = "Juni";
        break;
      }
      case 6: {
        monthName = "Juli";
        break;
      }
      case 7: {
        monthName = "Agustus";
        break;
      }
      case 8: {
        monthName = "September";
        break;
      }
      case 9: {
        monthName = "Oktober";
        break;
      }
      case 10: {
        monthName = "November";
        break;
      }
      case 11: {
        monthName = "Desember";
        break;
      }
    }

    // The first eight characters of the payment time are appended, e.g. an hour-minute-second
    // value like "14:05:09". A shorter string throws StringIndexOutOfBoundsException. The shimmer
    // copy gets the same text so the placeholder matches the real layout.
    holder.textTanggal.setText(dayName + ", " + day + " " + monthName + " " + getYear + " - " + consolidatedList.get(position).getJamBayar().substring(0, 8));
    holder.textTanggalShimmer.setText(dayName + ", " + day + " " + monthName + " " + getYear + " - " + consolidatedList.get(position).getJamBayar().substring(0, 8));

    // Months in the record are 1-based, so 1 is subtracted. A value outside 1 to 12 matches no
    // case and keeps monthNameStart from an earlier row, because the field is not reset.
    switch (consolidatedList.get(position).getBulanAwal() - 1) {
      case 0: {
        monthNameStart = "Januari";
        break;
      }
      case 1: {
        monthNameStart = "Februari";
        break;
      }
      case 2: {
        monthNameStart = "Maret";
        break;
      }
      case 3: {
        monthNameStart = "April";
        break;
      }
      case 4: {
        monthNameStart = "Mei";
        break;
      }
      case 5: {
        monthNameStart = "Juni";
        break;
      }
      case 6: {
        monthNameStart = "Juli";
        break;
      }
      case 7: {
        monthNameStart = "Agustus";
        break;
      }
      case 8: {
        monthNameStart = "September";
        break;
      }
      case 9: {
        monthNameStart = "Oktober";
        break;
      }
      case 10: {
        monthNameStart = "November";
        break;
      }
      case 11: {
        monthNameStart = "Desember";
        break;
      }
    }

    switch (consolidatedList.get(position).getBulanAkhir() - 1) {
      case 0: {
        monthNameEnd = "Januari";
        break;
      }
      case 1: {
        monthNameEnd = "Februari";
        break;
      }
      case 2: {
        monthNameEnd = "Maret";
        break;
      }
      case 3: {
        monthNameEnd = "April";
        break;
      }
      case 4: {
        monthNameEnd = "Mei";
        break;
      }
      case 5: {
        monthNameEnd = "Juni";
        break;
      }
      case 6: {
        monthNameEnd = "Juli";
        break;
      }
      case 7: {
        monthNameEnd = "Agustus";
        break;
      }
      case 8: {
        monthNameEnd = "September";
        break;
      }
      case 9: {
        monthNameEnd = "Oktober";
        break;
      }
      case 10: {
        monthNameEnd = "November";
        break;
      }
      case 11: {
        monthNameEnd = "Desember";
        break;
      }
    }

    // The gap between the end and start month picks the wording. For example, 3 to 3 gives "Maret
    // <tahun>", 3 to 4 gives "Maret dan April <tahun>", and 3 to 5 gives "Maret s.d. Mei <tahun>".
    // A negative gap also falls into the last branch.
    if (consolidatedList.get(position).getBulanAkhir() - consolidatedList.get(position).getBulanAwal() == 0) {
      uraian = monthNameStart + " " + consolidatedList.get(position).getTahun();
    } else if (consolidatedList.get(position).getBulanAkhir() - consolidatedList.get(position).getBulanAwal() == 1) {
      uraian = monthNameStart + " dan " + monthNameEnd + " " + consolidatedList.get(position).getTahun();
    } else {
      uraian = monthNameStart + " s.d. " + monthNameEnd + " " + consolidatedList.get(position).getTahun();
    }

    // The count is inclusive, so months 3 to 5 give 5 - 3 + 1 = 3 months.
    int bulanDibayar = (consolidatedList.get(position).getBulanAkhir()) - (consolidatedList.get(position).getBulanAwal()) + 1;
    // tarif times months is turned into a Double through its string form. For example, 50000 × 3 =
    // 150000.
    Double jumlahDibayar = Double.parseDouble(String.valueOf(consolidatedList.get(position).getTarif() * bulanDibayar));

    // The default locale's currency format is used with a blank symbol, dots for grouping and a
    // comma for decimals, so 150000 is printed as 150.000. The number of fraction digits after the
    // comma comes from the locale's currency.
    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setCurrencySymbol("");
    symbols.setMonetaryDecimalSeparator(',');
    symbols.setGroupingSeparator('.');
    formatter.setDecimalFormatSymbols(symbols);

    String bagian1 = "Pembayaran bulan " + uraian + " sebesar ";
    String bagian2 = "Rp " + formatter.format(jumlahDibayar);
    String gabung = bagian1 + bagian2;

    SpannableString spannableString = new SpannableString(gabung);
    // The span starts at the end of bagian1 and runs to the end of the text, so only the "Rp …"
    // amount is bold.
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), bagian1.length(), bagian1.length() + bagian2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    holder.textUraian.setText(spannableString);
    holder.textUraianShimmer.setText(spannableString);

    // position is captured when the row is bound, so the tap reads the list entry at that index
    // when it fires.
    holder.cardLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each extra is read by TransactionStatusActivity under the same key name, so renaming a
        // key here needs a matching change there.
        Intent intent = new Intent(context, TransactionStatusActivity.class);
        intent.putExtra("tanggal_terima", consolidatedList.get(position).getTanggalTerima());
        intent.putExtra("jam_terima", consolidatedList.get(position).getJamTerima());
        intent.putExtra("kode", consolidatedList.get(position).getKode());
        intent.putExtra("kode_bayar", consolidatedList.get(position).getKodeBayar());
        intent.putExtra("kode_rumah", consolidatedList.get(position).getKodeRumah());
        intent.putExtra("bulan_awal", consolidatedList.get(position).getBulanAwal());
        intent.putExtra("bulan_akhir", consolidatedList.get(position).getBulanAkhir());
        intent.putExtra("tahun", consolidatedList.get(position).getTahun());
        intent.putExtra("tarif", consolidatedList.get(position).getTarif());
        intent.putExtra("profile_url", consolidatedList.get(position).getProfileURL());
        intent.putExtra("nama_user", consolidatedList.get(position).getNamaUser());
        intent.putExtra("alamat_komplek", consolidatedList.get(position).getNamaKomplek());
        intent.putExtra("alamat_jalan", consolidatedList.get(position).getNamaJalan());
        intent.putExtra("alamat_no_rumah", consolidatedList.get(position).getNoRumah());
        intent.putExtra("alamat_rt", consolidatedList.get(position).getNoRT());
        intent.putExtra("cara_bayar", consolidatedList.get(position).getCaraBayar());
        intent.putExtra("keterangan", consolidatedList.get(position).getKeterangan());
        intent.putExtra("suara_notifikasi", "Off");

        view.getContext().startActivity(intent);
        ((MainActivity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        // dataActivity is null unless setConsolidatedList has run before the tap.
        SharedPreferences.Editor dataActivityEditor = dataActivity.edit();
        dataActivityEditor.putString("aktivitas_request_card", "MainHistoryFragment");
        dataActivityEditor.apply();
      }
    });
  }

  @Override
  public int getItemCount() {
    return consolidatedList.size();
  }

  /**
   * Holds the real views and their shimmer copies, which are found once per inflated row and
   * reused across binds.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    CardView cardLayout;
    RelativeLayout mainLayout;
    CircularImageView profile;
    ShimmerFrameLayout mainShimmer;
    TextView textKartu, textUraian, textTanggal, textKartuShimmer, textUraianShimmer, textTanggalShimmer;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);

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
