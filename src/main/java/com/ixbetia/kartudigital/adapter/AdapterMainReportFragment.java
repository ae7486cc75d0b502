/*
 * Shows incoming and outgoing cash transactions as report cards in a RecyclerView. Each card has
 * the receipt day and time in Indonesian, a description, and an amount coloured by direction.
 * setConsolidatedList replaces the rows, triggers a redraw and saves them as JSON under "MyReport"
 * in the "sharedArrayList" preferences. onBindViewHolder builds the description and the amount
 * from two things: the transaction type, "Debit" or "Kredit", and one character of the row's code.
 */
package com.ixbetia.kartudigital.adapter;

import android.content.Context;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixbetia.kartudigital.R;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AdapterMainReportFragment extends RecyclerView.Adapter<AdapterMainReportFragment.ViewHolder> {
  /**
   * Used to open preferences and to resolve colours while binding.
   */
  Context context;
  List<ResultTransaksiMasukItem> consolidatedList;

  /**
   * Scratch values shared by every bind; a date that fails to parse keeps the values from the
   * previously bound row.
   */
  int getDay = 0, getWeekDay = 0, getMonth = 0, getYear = 0;
  String day = null, dayName = null, monthName = null, monthNameStart = null, monthNameEnd = null;
  String uraian;

  public AdapterMainReportFragment(Context context, List<ResultTransaksiMasukItem> consolidatedList) {
    this.context = context;
    this.consolidatedList = consolidatedList;
  }

  /**
   * Saving with apply writes the JSON in the background, after the list has already been swapped
   * and the redraw requested.
   */
  public void setConsolidatedList(List<ResultTransaksiMasukItem> consolidatedList) {
    this.consolidatedList = consolidatedList;
    notifyDataSetChanged();

    SharedPreferences.Editor dataArrayListEditor = context.getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE).edit();
    dataArrayListEditor.putString("MyReport", new Gson().toJson(this.consolidatedList));
    dataArrayListEditor.apply();
  }

  @NonNull
  @Override
  public AdapterMainReportFragment.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView attaches the row itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_fragment_activity_main_report, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // The receipt date is used here, not the payment date, so the card shows when the money was
    // received.
    String tanggalTerima = consolidatedList.get(position).getTanggalTerima();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date mDate = sdf.parse(tanggalTerima);
      Calendar calendar = Calendar.getInstance();
      // parse returns a Date or throws, so requireNonNull only satisfies nullability.
      calendar.setTime(Objects.requireNonNull(mDate));

      getDay = calendar.get(Calendar.DATE);
      getWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
      getMonth = calendar.get(Calendar.MONTH);
      getYear = calendar.get(Calendar.YEAR);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Pads the day to two digits, e.g. 7 becomes "07".
    day = String.format("%02d", getDay);
    dayName = null;

    // DAY_OF_WEEK goes from 1 for Sunday to 7 for Saturday; any other value leaves dayName null.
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

    // Calendar.MONTH is zero-based, so 0 maps to "Januari".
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

    // Only the first eight characters of the receipt time are shown; a shorter string throws
    // StringIndexOutOfBoundsException.
    holder.textTanggal.setText(dayName + ", " + day + " " + monthName + " " + getYear + " - " + consolidatedList.get(position).getJamTerima().substring(0,8));

    // Stored months are 1-based, so 1 is subtracted. An out-of-range month keeps the previous
    // row's name, because the field is not reset.
    switch (consolidatedList.get(position).getBulanAwal()-1) {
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

    switch (consolidatedList.get(position).getBulanAkhir()-1) {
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

    // For example, months 2 to 2 give "Februari <tahun>", 2 to 3 use "dan", and 2 to 6 use "s.d.".
    if (consolidatedList.get(position).getBulanAkhir() - consolidatedList.get(position).getBulanAwal() == 0) {
      uraian = monthNameStart + " " + consolidatedList.get(position).getTahun();
    } else if (consolidatedList.get(position).getBulanAkhir() - consolidatedList.get(position).getBulanAwal() == 1) {
      uraian = monthNameStart + " dan " + monthNameEnd + " " + consolidatedList.get(position).getTahun();
    } else {
      uraian = monthNameStart + " s.d. " + monthNameEnd+ " " + consolidatedList.get(position).getTahun();
    }

    // The 28th character of the code tells which kind of incoming transaction this is
    String jenisKode = consolidatedList.get(position).getKode().substring(27, 28);
    // Both start empty, so a row that fits no branch below gets an empty description.
    String bagian1 = "", gabung = "";

    // Only Debit with "0", Debit with "3", and Kredit set the text. Any other combination leaves
    // it empty.
    if (consolidatedList.get(position).getJenisTransaksi().equals("Debit")) {
      // Code type "0" is a member's dues, described with the house number and the month range
      // built above.
      if (jenisKode.equals("0")) {
        bagian1 = "Penerimaan pembayaran dari anggota no. " + consolidatedList.get(position).getNoRumah() + " untuk pembayaran bulan " + uraian;
        gabung = bagian1;
      } else if (jenisKode.equals("3")) {
        bagian1 = "Penerimaan dari " + consolidatedList.get(position).getUraian();
        gabung = bagian1;
      }
    } else if (consolidatedList.get(position).getJenisTransaksi().equals("Kredit")) {
      bagian1 = "Pengeluaran untuk pembayaran " + consolidatedList.get(position).getUraian();
      gabung = bagian1;
    }

    // The text is wrapped in a SpannableString so that it can carry style spans.
    SpannableString spannableString = new SpannableString(gabung);
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), bagian1.length(), bagian1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.textUraian.setText(spannableString);

    // The amount follows the same branches as the text. Member dues are tarif × inclusive months,
    // e.g. 2 months × 50000 = 100000. Other Debit rows, Kredit rows and a row that fits no branch
    // use getTotal.
    Double jumlahTransaksi = Double.parseDouble(String.valueOf(consolidatedList.get(position).getTotal()));

    if (consolidatedList.get(position).getJenisTransaksi().equals("Debit")) {
      if (jenisKode.equals("0")) {
        int bulanDibayar = (consolidatedList.get(position).getBulanAkhir())-(consolidatedList.get(position).getBulanAwal())+1;
        jumlahTransaksi = Double.parseDouble(String.valueOf(consolidatedList.get(position).getTarif()*bulanDibayar));
      } else if (jenisKode.equals("3")) {
        // Gives the same value as the default set before this if; it is written out so each type
        // has its own amount line.
        jumlahTransaksi = Double.parseDouble(String.valueOf(consolidatedList.get(position).getTotal()));
      }
    } else if (consolidatedList.get(position).getJenisTransaksi().equals("Kredit")) {
      jumlahTransaksi = Double.parseDouble(String.valueOf(consolidatedList.get(position).getTotal()));
    }

    // The number is printed with a blank currency symbol, dot grouping and a comma for decimals.
    // For example, 100000 becomes 100.000, plus any fraction digits the locale's currency uses.
    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setCurrencySymbol("");
    symbols.setMonetaryDecimalSeparator(',');
    symbols.setGroupingSeparator('.');
    formatter.setDecimalFormatSymbols(symbols);

    String jumlahFinal = formatter.format(jumlahTransaksi);
    // Only the number goes into textJumlah; textRupiah is a separate view and is recoloured below
    // together with it.
    holder.textJumlah.setText(jumlahFinal);

    // Kredit rows are shown in the primary colour; the others are set back to black, since
    // holders are recycled.
    if (consolidatedList.get(position).getJenisTransaksi().equals("Kredit")) {
      // Both views change colour together, so the label and the number always match.
      holder.textRupiah.setTextColor(ContextCompat.getColor(context,R.color.primary));
      holder.textJumlah.setTextColor(ContextCompat.getColor(context,R.color.primary));
    } else {
      holder.textRupiah.setTextColor(ContextCompat.getColor(context,R.color.black));
      holder.textJumlah.setTextColor(ContextCompat.getColor(context,R.color.black));
    }

    holder.cardLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
  }

  @Override
  public int getItemCount() {
    return consolidatedList.size();
  }

  /**
   * Caches the views of one report row so each bind avoids repeated findViewById lookups.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    CardView cardLayout;
    RelativeLayout mainLayout;
    TextView textKartu, textUraian, textTanggal, textJumlah, textRupiah;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);

      mainLayout = itemView.findViewById(R.id.main_layout);

      cardLayout = itemView.findViewById(R.id.cv_main);
      textKartu = itemView.findViewById(R.id.tvKartu);
      textUraian = itemView.findViewById(R.id.tvUraian);
      textTanggal = itemView.findViewById(R.id.tvTanggal);
      textJumlah = itemView.findViewById(R.id.tvJumlah);
      textRupiah = itemView.findViewById(R.id.tvRupiah);
    }
  }
}
