/*
 * Robolectric tests of the history, report and navigation tabs of MainActivity, and of a transfer
 * request going from a resident to the treasurer and back. Before each test a card for house
 * 001-007 in YEAR is seeded; payments come from CardJobsTest.paid or direct SQL, and writes to the
 * Progress node in Firebase drive the history badge. The map returned by Host.putPhoneAway is
 * later handed to Host.takePhone, which lets one test act as the resident, then the treasurer,
 * then the resident again. tab selects a bottom navigation item, badge reads the history tab's
 * badge text or null, and shown lays a list out at a fixed size so its row holders exist.
 */
package com.ixbetia.kartudigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixbetia.kartudigital.adapter.AdapterMainHistoryFragmentTransactionSuccess;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@Config(qualifiers = "w400dp-h1600dp")
public class HistoryJobsTest extends JobTest {
    /**
     * Shares the card tests' year so seeded rows and expected texts agree.
     */
    static final String YEAR = CardJobsTest.YEAR;

    /**
     * Runs before every test, so each one starts with this card in place.
     */
    @Before
    public void card() throws Exception {
        CardJobsTest.card("001-007", YEAR, "7", "warga.satu@example.com", "Siti Warga");
    }

    MainActivity main(String email) {
        Host.nextStarted(Host.signIn(email));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> activity.homeFragment.isResumed());
        return activity;
    }

    /**
     * Selecting by item id runs the same navigation listener as a tap.
     */
    static void tab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(item);
    }

    /**
     * Null when the history item has no badge view, which is how a cleared badge is checked.
     */
    static String badge(MainActivity activity) {
        ViewGroup item = activity.findViewById(R.id.navigation_history);
        TextView badge = item.findViewById(R.id.badge_text_view);
        return badge == null ? null : badge.getText().toString();
    }

    /**
     * The fixed 1000×4000 px measure and layout make the rows get holders before they are looked
     * up.
     */
    static RecyclerView shown(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void transferRequestReachesTreasurerAndItsConfirmationTheResident() {
        Host.nextStarted(Host.signIn("warga.satu@example.com"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> home.homeFragment.isResumed());
        home.findViewById(R.id.cardKIK1).performClick();
        ActivityController<Card01ViewActivity> card = Robolectric.buildActivity(Card01ViewActivity.class, Host.nextStarted(home)).setup();
        CardJobsTest.month(card.get(), 1).performClick();
        CardJobsTest.month(card.get(), 2).performClick();
        card.get().findViewById(R.id.tombolBayar).performClick();
        // Paying as a resident opens the payment method screen, where the transfer option is
        // chosen and confirmed.
        PaymentMethodActivity payment = Robolectric.buildActivity(PaymentMethodActivity.class, Host.nextStarted(card.get())).setup().get();
        payment.findViewById(R.id.rbTransfer).performClick();
        payment.findViewById(R.id.buttonConfirm).performClick();
        Host.until(payment::isFinishing);

        // The first message the server received must go to the treasurer topic of this group and
        // card type.
        JsonObject message = new Gson().fromJson(Host.server.fcmMessages().get(0), JsonObject.class);
        assertEquals("/topics/KartuDigital-KOMPLEKPBIRU2-KIKK-Bendahara", message.get("to").getAsString());
        // The request also sets the group's Progress keterangan to "Update".
        assertEquals("Update", LoginTest.readString(Host.APP + "/Transaksi/KOMPLEKPBIRU2/KIKK/Progress/keterangan"));
        card.pause().resume();
        // The resident's state is kept to come back to after acting as the treasurer.
        Map<String, Map<String, ?>> resident = Host.putPhoneAway();

        MainActivity treasurer = main("bendahara.user@example.com");
        // One pending request shows as badge "1" on the history tab.
        Host.until(() -> "1".equals(badge(treasurer)));
        tab(treasurer, R.id.navigation_history);
        Host.until(() -> treasurer.findViewById(R.id.rvTransactionProcess) != null
                && shown(treasurer.getWindow().getDecorView(), R.id.rvTransactionProcess).getChildCount() == 1);
        RecyclerView list = shown(treasurer.getWindow().getDecorView(), R.id.rvTransactionProcess);
        // Tapping the single pending row opens its detail, which names the transfer way.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_main).performClick();
        Intent detailIntent = Host.nextStarted(treasurer);
        assertEquals(TransactionDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, detailIntent).setup().get();
        assertEquals("Transfer Bank", ((TextView) detail.findViewById(R.id.tv_caraBayar)).getText().toString());

        Host.putPhoneAway();
        // Switching back to the resident before confirming, so the dialog that follows is checked
        // as the resident sees it.
        Host.takePhone(resident);
        detail.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(TransactionStatusActivity.class.getName(), Host.nextStarted(detail).getComponent().getClassName());
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Konfirmasi Pembayaran", ((TextView) dialog.findViewById(R.id.textDialog1)).getText().toString());
        String text = ((TextView) dialog.findViewById(R.id.textDialog2)).getText().toString();
        // The text must start with the months and year of the request and end with the payment
        // way.
        assertTrue(text, text.startsWith("Permintaan pembayaran bulan Januari dan Februari " + YEAR) && text.endsWith("Transfer Bank sudah diterima."));
        assertEquals("Update Kartu", ((TextView) dialog.findViewById(R.id.buttonOK)).getText().toString());
        assertEquals("Lihat Riwayat", ((TextView) dialog.findViewById(R.id.buttonCancel)).getText().toString());
    }

    @Test
    public void navigationTabsAndBack() {
        MainActivity warga = main("warga.satu@example.com");
        BottomNavigationView nav = warga.findViewById(R.id.bottom_nav_view);
        // For a resident the third navigation item is hidden and the fab is invisible.
        assertFalse(nav.getMenu().getItem(2).isVisible());
        assertEquals(View.INVISIBLE, warga.findViewById(R.id.fab).getVisibility());

        tab(warga, R.id.navigation_report);
        Host.until(() -> warga.transactionFragment.isResumed());
        // The report tab stores 3 as statusBar in sharedActivity.
        assertEquals(3, context.getSharedPreferences("sharedActivity", Context.MODE_PRIVATE).getInt("statusBar", 0));
        // Back from another tab returns to home; on home the first back only warns, the second
        // finishes the screen.
        warga.onBackPressed();
        Host.until(() -> warga.homeFragment.isResumed());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        warga.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        warga.onBackPressed();
        assertTrue(warga.isFinishing());

        Host.putPhoneAway();
        MainActivity treasurer = main("bendahara.user@example.com");
        // For the treasurer the third item shows, and the fab opens the scan fragment and tints
        // itself blue.
        assertTrue(((BottomNavigationView) treasurer.findViewById(R.id.bottom_nav_view)).getMenu().getItem(2).isVisible());
        treasurer.findViewById(R.id.fab).performClick();
        Host.until(() -> treasurer.scanFragment.isResumed());
        assertEquals(ColorStateList.valueOf(Color.parseColor("#028DFF")), treasurer.findViewById(R.id.fab).getBackgroundTintList());
    }

    @Test
    public void historyListsEmptyTextsAndRows() throws Exception {
        MainActivity empty = main("warga.satu@example.com");
        tab(empty, R.id.navigation_history);
        // With no payments the history tab shows its empty text.
        Host.until(() -> empty.findViewById(R.id.textKeterangan) != null
                && "Anda belum memiliki transaksi pembayaran".equals(((TextView) empty.findViewById(R.id.textKeterangan)).getText().toString()));

        Host.putPhoneAway();
        // A paid January and a QR request for February pending give one row in the pending list,
        // and tapping it opens ViewQRActivity.
        CardJobsTest.paid("001-007", 1, 1, "Lunas", "Tunai", "KB-1");
        CardJobsTest.paid("001-007", 2, 2, "Proses", "Kode QR", "KB-2");
        MainActivity warga = main("warga.satu@example.com");
        tab(warga, R.id.navigation_history);
        Host.until(() -> warga.findViewById(R.id.rvTransactionProcess) != null
                && shown(warga.getWindow().getDecorView(), R.id.rvTransactionProcess).getChildCount() == 1);
        shown(warga.getWindow().getDecorView(), R.id.rvTransactionProcess).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_main).performClick();
        assertEquals(ViewQRActivity.class.getName(), Host.nextStarted(warga).getComponent().getClassName());

        // The Selesai button switches to the finished list, stores "Selesai" in sharedActivity,
        // and its row opens the receipt with "Tunai".
        warga.findViewById(R.id.buttonSelesai).performClick();
        Host.until(() -> warga.findViewById(R.id.rvTransactionSuccess) != null
                && shown(warga.getWindow().getDecorView(), R.id.rvTransactionSuccess).getChildCount() == 1);
        assertEquals("Selesai", context.getSharedPreferences("sharedActivity", Context.MODE_PRIVATE).getString("aktivitas_main_history", ""));
        shown(warga.getWindow().getDecorView(), R.id.rvTransactionSuccess).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_main).performClick();
        Intent receipt = Host.nextStarted(warga);
        assertEquals(TransactionStatusActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("Tunai", receipt.getStringExtra("cara_bayar"));

        // The row that showed a photo, bound again to a row without one, is back on its shimmer
        RecyclerView success = shown(warga.getWindow().getDecorView(), R.id.rvTransactionSuccess);
        RecyclerView.ViewHolder row = success.findViewHolderForAdapterPosition(0);
        // The shimmer turns invisible once the row's photo has loaded.
        Host.until(() -> row.itemView.findViewById(R.id.main_shimmer).getVisibility() == View.INVISIBLE);
        // The list is read back from the JSON the screen saved in sharedArrayList, and the first
        // row's photo address is blanked before rebinding.
        List<ResultTransaksiMasukItem> rows = new Gson().fromJson(context.getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE).getString("MyTransactionSuccess", ""),
                new TypeToken<List<ResultTransaksiMasukItem>>() {}.getType());
        rows.get(0).setProfileURL("");
        AdapterMainHistoryFragmentTransactionSuccess adapter = (AdapterMainHistoryFragmentTransactionSuccess) success.getAdapter();
        adapter.setConsolidatedList(rows);
        adapter.onBindViewHolder((AdapterMainHistoryFragmentTransactionSuccess.ViewHolder) row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.main_shimmer).getVisibility());
    }

    @Test
    public void treasurersHistoryReloadsForAGroupWithoutCards() throws Exception {
        // With no card left in the group the treasurer's history is empty.
        Host.server.execute("DELETE FROM kartu");
        MainActivity treasurer = main("bendahara.user@example.com");
        tab(treasurer, R.id.navigation_history);
        Host.until(() -> treasurer.findViewById(R.id.textKeterangan) != null
                && "Anda belum memiliki transaksi pembayaran".equals(((TextView) treasurer.findViewById(R.id.textKeterangan)).getText().toString()));
        FirebaseDatabase.getInstance().getReference(Host.APP).child("Transaksi/KOMPLEKPBIRU2/KIKK/Progress").setValue(Host.map("permintaanBayar", 0, "keterangan", "Update"));
        // The screen answers a Progress "Update" by writing "Update Ready" back to keterangan.
        Host.until(() -> "Update Ready".equals(LoginTest.readString(Host.APP + "/Transaksi/KOMPLEKPBIRU2/KIKK/Progress/keterangan")));
        Host.settle();
        // After the reload settles the loading layout must be gone.
        assertEquals(View.GONE, treasurer.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void badgeFollowsProgressAndReportListsPayments() throws Exception {
        CardJobsTest.paid("001-007", 1, 2, "Lunas", "Tunai", "KB-1");
        // A receipt whose code marks neither member dues (0) nor other income (3), and an expense
        for (String[] entry : new String[][]{{"KB-9", "Debit", "Hibah", "1", "2026-01-01"}, {"KB-10", "Kredit", "Lampu jalan", "2", "2025-12-31"}}) {
            // Each entry gives code, type, description, the code digit and a date; both rows total
            // 75000 and are marked "Lunas".
            Host.server.execute("INSERT INTO permintaan_bayar (kode_bayar, kode, jenis_transaksi, uraian, kode_group, kode_kartu, kode_rumah, tanggal_bayar, jam_bayar, tahun, email, bulan_awal, bulan_akhir, tanggal_terima, jam_terima, cara_bayar, tarif, total, keterangan, profile_url)"
                            + " VALUES (?, ?, ?, ?, 'KOMPLEKPBIRU2', 'KIKK', '001-007', ?, '08:00:00.000', ?, 'admin.user@example.com', 1, 1, ?, '08:00:00.000', 'Tunai', 0, 75000, 'Lunas', '')",
                    entry[0], YEAR + "KOMPLEKPBIRU2KIKK007001" + entry[3] + "01", entry[1], entry[2], entry[4], YEAR, entry[4]);
        }
        MainActivity admin = main("admin.user@example.com");
        FirebaseDatabase.getInstance().getReference(Host.APP).child("Transaksi/KOMPLEKPBIRU2/KIKK/Progress").setValue(Host.map("permintaanBayar", 2, "keterangan", "Update"));
        // permintaanBayar 2 shows badge "2", and 0 with an empty keterangan removes the badge.
        Host.until(() -> "2".equals(badge(admin)));
        FirebaseDatabase.getInstance().getReference(Host.APP).child("Transaksi/KOMPLEKPBIRU2/KIKK/Progress").setValue(Host.map("permintaanBayar", 0, "keterangan", ""));
        Host.until(() -> badge(admin) == null);

        // A screen closed within the 150 ms after a progress change
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        tab(closing.get(), R.id.navigation_history);
        Host.until(() -> closing.get().historyFragment.isResumed());
        FirebaseDatabase.getInstance().getReference(Host.APP).child("Transaksi/KOMPLEKPBIRU2/KIKK/Progress").setValue(Host.map("permintaanBayar", 0, "keterangan", "Update Berhenti"));
        // The change is delivered first, then the screen is destroyed before its delayed work
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        closing.pause().stop().destroy();
        // Running the looper past the delay lets that work fire after destroy; the test passes as
        // long as nothing throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        tab(admin, R.id.navigation_history);
        Host.until(() -> admin.historyFragment.isResumed() && admin.findViewById(R.id.buttonSelesai) != null);
        // On the finished list a new pending request shows the badge on the pending button
        // instead.
        admin.findViewById(R.id.buttonSelesai).performClick();
        FirebaseDatabase.getInstance().getReference(Host.APP).child("Transaksi/KOMPLEKPBIRU2/KIKK/Progress").setValue(Host.map("permintaanBayar", 1, "keterangan", "Update"));
        Host.until(() -> admin.findViewById(R.id.badgeProses).getVisibility() == View.VISIBLE);

        tab(admin, R.id.navigation_report);
        // Three report rows: the member payment, the other income and the expense.
        Host.until(() -> admin.findViewById(R.id.rvReport) != null && shown(admin.getWindow().getDecorView(), R.id.rvReport).getChildCount() == 3);
        View row = shown(admin.getWindow().getDecorView(), R.id.rvReport).findViewHolderForAdapterPosition(0).itemView;
        // A member payment is described by house number and the months and year it covers.
        assertEquals("Penerimaan pembayaran dari anggota no. 7 untuk pembayaran bulan Januari dan Februari " + YEAR,
                ((TextView) row.findViewById(R.id.tvUraian)).getText().toString());
        View other = shown(admin.getWindow().getDecorView(), R.id.rvReport).findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((TextView) other.findViewById(R.id.tvJumlah)).getText().toString().startsWith("75"));
        // The row's holder, bound to the expense and then again to the receipt, is back to black
        RecyclerView report = shown(admin.getWindow().getDecorView(), R.id.rvReport);
        RecyclerView.ViewHolder holder = report.findViewHolderForAdapterPosition(0);
        // Position 2 is the expense row, bound first so its colour is set before the holder is
        // bound back to the receipt.
        report.getAdapter().onBindViewHolder(holder, 2);
        report.getAdapter().onBindViewHolder(holder, 0);
        assertEquals(Color.BLACK, ((TextView) holder.itemView.findViewById(R.id.tvJumlah)).getCurrentTextColor());

        // With no payments left, a resident's report tab shows its empty text.
        Host.server.execute("DELETE FROM permintaan_bayar");
        Host.putPhoneAway();
        MainActivity warga = main("warga.dua@example.com");
        tab(warga, R.id.navigation_report);
        Host.until(() -> warga.findViewById(R.id.textReport) != null && warga.findViewById(R.id.textReport).getVisibility() == View.VISIBLE);
        assertEquals("Belum ada laporan penerimaan pembayaran", ((TextView) warga.findViewById(R.id.textReport)).getText().toString());
    }
}
