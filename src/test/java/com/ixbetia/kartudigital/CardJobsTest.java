/*
 * Robolectric tests of the card screens: the card stack on the home tab, adding a card for the
 * current year, the failure when the server time cannot be read, and the month grid of one card
 * with its selection, totals and payments. Rows are put straight into the server's kartu and
 * permintaan_bayar tables through card and paid, then a user is signed in and MainActivity built.
 * openCardView follows the click from home to Card01ViewActivity and keeps its controller, so
 * tests can pause and resume it to make it reload. month lays the list out at a fixed size so each
 * of the twelve month rows has a view holder to click or read.
 */
package com.ixbetia.kartudigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetia.kartudigital.adapter.AdapterCard01ViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;

@Config(qualifiers = "w400dp-h1600dp")
public class CardJobsTest extends JobTest {
    /**
     * The current year in one fixed zone, used both in seeded rows and in expected texts, so the
     * tests follow the calendar instead of a fixed year.
     */
    static final String YEAR = String.valueOf(Year.now(java.time.ZoneId.of("Asia/Hong_Kong")).getValue());

    /**
     * kode_user joins group, house, card type and year, so house "001-007" and year YEAR give
     * "KOMPLEKPBIRU2-001-007-KIKK-" followed by YEAR; the group and card type are always the same.
     */
    static void card(String house, String year, String noRumah, String email, String name) throws Exception {
        Host.server.execute("INSERT INTO kartu (kode_user, kode_group, kode_kartu, kode_rumah, tahun, alamat_no_rumah, email, nama_user) VALUES (?, 'KOMPLEKPBIRU2', 'KIKK', ?, ?, ?, ?, ?)",
                "KOMPLEKPBIRU2-" + house + "-KIKK-" + year, house, year, noRumah, email, name);
    }

    /**
     * Inserts one payment request covering months from to to. kode ends in the two-digit start
     * month, so from 3 adds "03". total is 50000 per month only when keterangan is "Lunas": months
     * 1 to 2 give 2 × 50000 = 100000, any other state gives 0. profile_url points to a file on the
     * test server.
     */
    static void paid(String house, int from, int to, String keterangan, String caraBayar, String kodeBayar) throws Exception {
        Host.server.execute("INSERT INTO permintaan_bayar (kode_bayar, kode, jenis_transaksi, kode_group, kode_kartu, kode_rumah, tanggal_bayar, jam_bayar, tahun, email, nama_user, nama_perangkat, bulan_awal, bulan_akhir, tanggal_terima, jam_terima, cara_bayar, tarif, total, keterangan, profile_url)"
                        + " VALUES (?, ?, 'Debit', 'KOMPLEKPBIRU2', 'KIKK', ?, '2026-01-05', '09:00:00.000', ?, 'warga.satu@example.com', 'Siti Warga', 'Pixel Lain', ?, ?, '2026-01-05', '09:30:00.000', ?, 50000, ?, ?, ?)",
                kodeBayar, YEAR + "KOMPLEKPBIRU2KIKK0070010" + String.format("%02d", from), house, YEAR, from, to, caraBayar, "Lunas".equals(keterangan) ? 50000 * (to - from + 1) : 0, keterangan, Host.server.address() + "files/photo.png");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Signs in, builds MainActivity and waits until the home fragment is resumed, which is where
     * the cards are shown.
     */
    MainActivity main(String email) {
        Host.nextStarted(Host.signIn(email));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> activity.homeFragment.isResumed());
        return activity;
    }

    /**
     * Kept so a test can pause and resume the card view opened by openCardView.
     */
    ActivityController<Card01ViewActivity> controller;

    Card01ViewActivity openCardView(MainActivity activity) {
        // The first card of the home stack opens that card's month view.
        activity.findViewById(R.id.cardKIK1).performClick();
        Intent intent = Host.nextStarted(activity);
        assertEquals(Card01ViewActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(Card01ViewActivity.class, intent).setup();
        Card01ViewActivity view = controller.get();
        // Twelve children mean one row for each month of the year has been bound.
        Host.until(() -> ((RecyclerView) view.findViewById(R.id.cardView)).getChildCount() == 12);
        return view;
    }

    /**
     * Measures and lays out the list at 1000×4000 px before every lookup, so all month rows have
     * holders. month counts from 1: March is 3, at adapter position 2. A row without a holder
     * gives a NullPointerException.
     */
    static View month(Activity activity, int month) {
        RecyclerView rows = activity.findViewById(R.id.cardView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        return rows.findViewHolderForAdapterPosition(month - 1).itemView;
    }

    @Test
    public void homeShowsTheCardStack() throws Exception {
        // A user with no card shows neither the first card position nor the card count.
        MainActivity empty = main("warga.dua@example.com");
        assertEquals(View.GONE, empty.findViewById(R.id.cardKIK1Position).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.tvCountCardKIK).getVisibility());

        // With one card the count reads "1 Kartu" and the second position stays hidden.
        card("002-012", "2026", "12", "warga.dua@example.com", "Agus Warga");
        Host.putPhoneAway();
        MainActivity one = main("warga.dua@example.com");
        assertEquals("1 Kartu", text(one.getWindow().getDecorView(), R.id.tvCountCardKIK));
        assertEquals(View.GONE, one.findViewById(R.id.cardKIK2Position).getVisibility());

        // A second, older card takes the second position; with only two cards the button that
        // opens the full list stays hidden.
        card("002-012", "2025", "12", "warga.dua@example.com", "Agus Warga");
        Host.putPhoneAway();
        MainActivity two = main("warga.dua@example.com");
        assertEquals("2025", text(two.getWindow().getDecorView(), R.id.tvTahun2));
        assertEquals(View.GONE, two.findViewById(R.id.fabDownBottom).getVisibility());

        // The admin sees every card of the group: four, the newest year on top, and the button to
        // the full list shows.
        Host.putPhoneAway();
        card("001-007", "2026", "7", "warga.satu@example.com", "Siti Warga");
        card("001-007", "2024", "7", "warga.satu@example.com", "Siti Warga");
        MainActivity admin = main("admin.user@example.com");
        assertEquals("4 Kartu", text(admin.getWindow().getDecorView(), R.id.tvCountCardKIK));
        assertEquals("2026", text(admin.getWindow().getDecorView(), R.id.tvTahun1));
        assertEquals("Agus Warga", text(admin.getWindow().getDecorView(), R.id.tvNama2));
        assertEquals("Jalan Melati No. 12 RT. 2 ", text(admin.getWindow().getDecorView(), R.id.tvAlamat2));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.fabDownBottom).getVisibility());

        // That button opens Card01Activity, and any card shown there opens the month view.
        admin.findViewById(R.id.fabDownBottom).performClick();
        Intent all = Host.nextStarted(admin);
        assertEquals(Card01Activity.class.getName(), all.getComponent().getClassName());
        Card01Activity cards = Robolectric.buildActivity(Card01Activity.class, all).setup().get();
        Host.until(() -> cards.findViewById(R.id.groupKIKLayout).getVisibility() == View.VISIBLE);
        cards.findViewById(R.id.cardKIK2).performClick();
        assertEquals(Card01ViewActivity.class.getName(), Host.nextStarted(cards).getComponent().getClassName());

        // A warga's card with no count saved opens with the values that card shows
        prefs("sharedUser").edit().putString("level", "1").commit();
        prefs("sharedTransaction").edit().putInt("counterData", 0).commit();
        Card01Activity resident = Robolectric.buildActivity(Card01Activity.class, all).setup().get();
        resident.findViewById(R.id.cardKIK1).performClick();
        assertEquals(Card01ViewActivity.class.getName(), Host.nextStarted(resident).getComponent().getClassName());
        // Opening card 1 must make its stored house code the current one in sharedTransaction.
        assertEquals(prefs("sharedTransaction").getString("kode_rumah1", null), prefs("sharedTransaction").getString("kode_rumah", null));
        resident.findViewById(R.id.cardKIK2).performClick();
        assertEquals(Card01ViewActivity.class.getName(), Host.nextStarted(resident).getComponent().getClassName());
    }

    @Test
    public void newCardIsAddedOnceAndAdminNeedsAName() throws Exception {
        MainActivity activity = main("warga.satu@example.com");
        activity.findViewById(R.id.cardKIK).performClick();
        Intent intent = Host.nextStarted(activity);
        // The new-card screen is given the current year to add the card for.
        assertEquals(YEAR, intent.getStringExtra("year"));

        Card01NewActivity add = Robolectric.buildActivity(Card01NewActivity.class, intent).setup().get();
        add.findViewById(R.id.buttonAddCard).performClick();
        // A successful add finishes with RESULT_OK and sets counterData to 1.
        Host.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, context.getSharedPreferences("sharedTransaction", Context.MODE_PRIVATE).getInt("counterData", 0));
        // Handing the result back to MainActivity makes it reload, after which the new card shows
        // with YEAR.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        Host.until(() -> activity.findViewById(R.id.cardKIK1Position).isShown());
        assertEquals(YEAR, text(activity.getWindow().getDecorView(), R.id.tvTahun1));

        // Adding a card for the same year again only shows "Kartu sudah tersedia" and adds
        // nothing.
        Card01NewActivity again = Robolectric.buildActivity(Card01NewActivity.class, intent).setup().get();
        again.findViewById(R.id.buttonAddCard).performClick();
        Host.until(again::isFinishing);
        assertEquals("Kartu sudah tersedia", ShadowToast.getTextOfLatestToast());

        // With level "3" the add needs a member name, and an empty one gives a toast instead of a
        // new card.
        context.getSharedPreferences("sharedUser", Context.MODE_PRIVATE).edit().putString("level", "3").commit();
        Card01NewActivity admin = Robolectric.buildActivity(Card01NewActivity.class, intent).setup().get();
        admin.findViewById(R.id.buttonAddCard).performClick();
        Host.until(() -> "Nama Anggota masih kosong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noServerTimeMeansNoNewCard() {
        // The time API is pointed at an address the test expects to fail, so without server time
        // the click shows the no-connection toast and opens no new-card screen.
        System.setProperty("timeapi.url", "http://127.0.0.1:9/api/Time/current/zone");
        MainActivity activity = main("warga.satu@example.com");
        activity.findViewById(R.id.cardKIK).performClick();
        Host.until(() -> "Tidak ada koneksi internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardViewShowsMonthsAndKeepsOneRunSelected() throws Exception {
        card("001-007", YEAR, "7", "warga.satu@example.com", "Siti Warga");
        paid("001-007", 1, 2, "Lunas", "Tunai", "KB-1");
        Card01ViewActivity view = openCardView(main("warga.satu@example.com"));

        // January and February are paid, so the count reads "02" and month 1 shows when payment
        // was received.
        assertEquals("02", text(view.getWindow().getDecorView(), R.id.tvJumlahPembayaran));
        assertTrue(text(month(view, 1), R.id.tvTanggal).startsWith("Pembayaran diterima pada hari"));
        // Only the month right after the paid run can be ticked: March is enabled, April is not
        // until March is selected.
        assertTrue(month(view, 3).findViewById(R.id.cbList).isEnabled());
        assertTrue(!month(view, 4).findViewById(R.id.cbList).isEnabled());

        // Selecting March to May gives the range text and 3 × 50000 = 150000, written as
        // "150,000,00".
        month(view, 3).performClick();
        month(view, 4).performClick();
        month(view, 5).performClick();
        assertEquals("Pembayaran bulan Maret s.d. Mei " + YEAR, text(view.getWindow().getDecorView(), R.id.volBulan));
        assertEquals("150,000,00", view.tarifIuran.getText().toString());

        // Clicking April inside the run drops April and May, so one unbroken run from March stays
        // selected; clicking April again extends it to "Maret dan April".
        month(view, 4).performClick();
        assertEquals("Pembayaran bulan Maret " + YEAR, text(view.getWindow().getDecorView(), R.id.volBulan));
        month(view, 4).performClick();
        assertEquals("Pembayaran bulan Maret dan April " + YEAR, text(view.getWindow().getDecorView(), R.id.volBulan));

        // After pause and resume the start month is kept in sharedCard under "bulanAwal" + house +
        // YEAR, and the total is 2 × 50000 = 100000.
        controller.pause().resume();
        Host.until(() -> true);
        assertEquals(3, context.getSharedPreferences("sharedCard", Context.MODE_PRIVATE).getInt("bulanAwal001-007" + YEAR, 0));
        assertEquals("100,000,00", view.tarifIuran.getText().toString());
    }

    @Test
    public void bendaharaRecordsCashPaymentAndSeesOtherDevicesRequest() throws Exception {
        card("001-007", YEAR, "7", "warga.satu@example.com", "Siti Warga");
        // A phone without a device name set
        android.provider.Settings.Global.putString(context.getContentResolver(), android.provider.Settings.Global.DEVICE_NAME, null);
        // Signed in as the treasurer, the pay button goes straight to the receipt with "Tunai"
        // instead of to a payment method screen.
        Card01ViewActivity view = openCardView(main("bendahara.user@example.com"));
        month(view, 1).performClick();
        month(view, 2).performClick();
        view.findViewById(R.id.tombolBayar).performClick();

        Intent receipt = Host.nextStarted(view);
        assertEquals(TransactionStatusActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("Tunai", receipt.getStringExtra("cara_bayar"));
        assertEquals(2, receipt.getIntExtra("bulan_akhir", 0));
        // Request code 301 with RESULT_OK is the result the card view handles when the receipt
        // closes; the reload must then show month 2 as paid.
        view.onActivityResult(301, Activity.RESULT_OK, null);
        controller.pause().resume();
        Host.until(() -> true);
        assertTrue(text(month(view, 2), R.id.tvTanggal).startsWith("Pembayaran diterima pada hari"));

        // A pending transfer for March from another device and a paid April are seeded, so paying
        // March must be refused with a snackbar naming that device.
        paid("001-007", 3, 3, "Proses", "Transfer", "KB-2");
        paid("001-007", 4, 4, "Lunas", "Tunai", "KB-3");
        month(view, 3).performClick();
        view.findViewById(R.id.tombolBayar).performClick();
        Host.until(() -> {
            View bar = view.findViewById(com.google.android.material.R.id.snackbar_text);
            return bar != null && ((TextView) bar).getText().toString().equals("Sudah ada pilihan pembayaran dari perangkat Pixel Lain");
        });

        // Reloaded, the awaited month shows its state and can't be ticked
        controller.pause().resume();
        Host.until(() -> month(view, 3).findViewById(R.id.tvTanggal).isShown());
        assertEquals("Menunggu konfirmasi penerimaan pembayaran", text(month(view, 3), R.id.tvTanggal));
        assertTrue(!month(view, 3).findViewById(R.id.cbList).isEnabled());

        // A row that showed an unpaid month (June), bound again to the paid April
        RecyclerView.ViewHolder row = ((RecyclerView) view.findViewById(R.id.cardView)).findViewHolderForAdapterPosition(5);
        assertTrue(!row.itemView.findViewById(R.id.tvTanggal).isShown());
        ((AdapterCard01ViewActivity) ((RecyclerView) view.findViewById(R.id.cardView)).getAdapter()).onBindViewHolder((AdapterCard01ViewActivity.ViewHolder) row, 3);
        assertTrue(text(row.itemView, R.id.tvTanggal).startsWith("Pembayaran diterima pada hari"));
        assertTrue(row.itemView.findViewById(R.id.tvTanggal).isShown());
    }
}
