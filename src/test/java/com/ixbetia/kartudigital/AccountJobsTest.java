/*
 * Robolectric tests of the account flows: the update dialog on the login screen, downloading and
 * installing a mandatory update, intent extras that pick a tab, the account tab with logout,
 * sign-outs forced by changes to the Firebase user record, and a payment notification that leads
 * to one receipt. Each test signs in through Host.signIn, takes the intent that screen started
 * with Host.nextStarted, and builds the next screen from that intent, so navigation is followed
 * one intent at a time. Data is seeded by writing Firebase nodes or running SQL on Host.server
 * before the screen under test is built. Host.until waits on a condition before asserting on
 * results that arrive asynchronously.
 */
package com.ixbetia.kartudigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbetia.kartudigital.notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class AccountJobsTest extends JobTest {

    /**
     * The cast throws if the id is not a TextView, and findViewById returning null gives a
     * NullPointerException, so a missing view fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Set by updateDialog so a test can later ask which screen the login screen started after a
     * dialog button is pressed.
     */
    LoginActivity activity;

    /**
     * The Info node is written before LoginActivity is built, so the version check the screen runs
     * already reads versionCode 2 and opens the update dialog. The intent started by the sign-in
     * is taken first so it is not mistaken for one the login screen starts.
     */
    private AlertDialog updateDialog() {
        Host.nextStarted(Host.signIn("warga.dua@example.com"));
        FirebaseDatabase.getInstance().getReference(Host.APP).child("Info").setValue(Host.map("versionCode", 2, "versionName", "02"));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog appears only after the asynchronous read of the Info node, so the test waits
        // for it before returning it.
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionShowsUpdateDialogAndLewatiGoesOn() {
        AlertDialog dialog = updateDialog();
        // The root view of the dialog lets text() read every text and button in it.
        View view = dialog.findViewById(R.id.textDialog1).getRootView();
        assertEquals("Update Kartu Digital", text(view, R.id.textDialog1));
        assertEquals("0,25 MB", text(view, R.id.textDialog3));
        assertEquals("Terakhir diperbaharui 20 November 2026", text(view, R.id.textDialog4));
        assertEquals("Perbaikan tampilan kartu dan riwayat.", text(view, R.id.textDialog5));
        assertEquals("Update", text(view, R.id.buttonOK));
        assertEquals("Lewati", text(view, R.id.buttonCancel));

        // Skipping an optional update must still carry on to MainActivity, so the dialog does not
        // block the login.
        view.findViewById(R.id.buttonCancel).performClick();
        assertEquals(MainActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void mandatoryUpdateOffersKeluarAndUpdateDownloadsToInstaller() throws Exception {
        // Changing the update type in the update_apk table turns the optional update into a
        // mandatory one, which swaps the cancel button from Lewati to Keluar.
        Host.server.execute("UPDATE update_apk SET jenis_update = ?", "Sangat Penting");
        AlertDialog dialog = updateDialog();
        View view = dialog.findViewById(R.id.textDialog1).getRootView();
        assertEquals("Keluar", text(view, R.id.buttonCancel));

        // Android 8 and later need this permission before an APK can be handed to the installer,
        // so it is granted before the Update click.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        view.findViewById(R.id.buttonOK).performClick();
        // The progress bar must appear as soon as the download starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressUpdate).getVisibility());

        // One-element array, because the lambda below can only write to an effectively final
        // variable.
        Intent[] install = new Intent[1];
        // Each poll takes the next started activity, so intents that are not ACTION_VIEW are
        // passed over until the installer intent shows up.
        Host.until(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.ixbetia.kartudigital.provider", install[0].getData().getAuthority());
        // Once the installer intent is sent, the progress text must read 100%.
        assertEquals("100%", text(activity.getWindow().getDecorView(), R.id.progressText));

        // The next start finds the file and goes straight to the installer; leaving it closes the app
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent direct = Host.nextStarted(again);
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        // Feeding back RESULT_CANCELED for the installer intent acts as the user leaving the
        // installer.
        shadowOf(again).receiveResult(direct, android.app.Activity.RESULT_CANCELED, null);
        // A condition that never holds keeps the wait going, so the assertion passes only if the
        // wait ends in Host.ExitTrapped while the cancelled result is handled.
        assertThrows(Host.ExitTrapped.class, () -> Host.until(() -> false));
    }

    @Test
    public void shortcutExtrasOpenTheirTab() {
        Host.nextStarted(Host.signIn("warga.satu@example.com"));

        // The "transaction" extra given to LoginActivity must be passed on in the intent it starts
        // for MainActivity.
        Intent shortcut = new Intent(context, LoginActivity.class).putExtra("transaction", "transaction");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shortcut).setup().get();
        Intent main = Host.nextStarted(login);
        assertTrue(main.hasExtra("transaction"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity opened with that extra must bring up the transaction fragment.
        Host.until(() -> activity.transactionFragment.isResumed());

        // IntroActivity given a "card1" extra must pass on a "card" extra to the screen it starts.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent(context, IntroActivity.class).putExtra("card1", "card1")).setup().get();
        Intent fromIntro = Host.nextStarted(intro);
        assertTrue(fromIntro.hasExtra("card"));
    }

    @Test
    public void accountTabShowsUserAndLogoutClearsData() {
        Host.nextStarted(Host.signIn("warga.satu@example.com", null));
        // The "account" extra opens the account tab directly.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("account", "account")).setup().get();
        View root = activity.getWindow().getDecorView();
        // The profile image turns visible only once the user data is loaded, so the texts are read
        // after that.
        Host.until(() -> root.findViewById(R.id.civProfile) != null && root.findViewById(R.id.civProfile).getVisibility() == View.VISIBLE);

        assertEquals("Siti Warga", text(root, R.id.tvNama));
        assertEquals("warga.satu@example.com", text(root, R.id.tvEmail));
        // The address line is built from complex, street, house number and RT, with a trailing
        // space.
        assertEquals("Komplek Permata Biru Jalan Melati No. 7 RT. 1 ", text(root, R.id.tv_alamat));

        // Logout must empty sharedUser and sharedServer, set status_login to "Proses Login",
        // finish the screen, start LoginActivity and drop the group's messaging topic.
        root.findViewById(R.id.buttonLogout).performClick();
        assertTrue(prefs("sharedUser").getAll().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        assertEquals("Proses Login", prefs("sharedLogin").getString("status_login", ""));
        assertTrue(prefs("sharedServer").getAll().isEmpty());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("KartuDigital-KOMPLEKPBIRU2-KIKK-001-007"));
    }

    @Test
    public void stoppedAccountAndNewBendaharaTokenForceLogout() {
        Host.nextStarted(Host.signIn("warga.satu@example.com"));
        // A group without a Progress node yet, and a user record that is gone, end nothing
        FirebaseDatabase.getInstance().getReference(Host.APP).child("Transaksi/KOMPLEKPBIRU2/KIKK/Progress").removeValue();
        MainActivity warga = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user id saved at sign-in is the key of this user's record under the house node in
        // Firebase.
        String uid = prefs("sharedUser").getString("user_id", "");
        FirebaseDatabase.getInstance().getReference(Host.APP).child("User/KOMPLEKPBIRU2/001-007").child(uid).removeValue();
        // A condition that already holds only gives pending callbacks a chance to run before the
        // assertion below.
        Host.until(() -> true);
        assertNull(shadowOf(warga).getNextStartedActivity());
        // Setting statusAkun to "Berhenti" on the user record must send the open screen back to
        // LoginActivity and clear sharedUser.
        FirebaseDatabase.getInstance().getReference(Host.APP).child("User/KOMPLEKPBIRU2/001-007").child(uid).child("statusAkun").setValue("Berhenti");
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(warga).getComponent().getClassName());
        Host.until(() -> prefs("sharedUser").getAll().isEmpty());

        // The saved login state left by the forced sign-out is cleared before signing in as the
        // treasurer.
        prefs("sharedLogin").edit().clear().commit();
        Host.nextStarted(Host.signIn("bendahara.user@example.com"));
        MainActivity bendahara = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> true);
        assertNull(shadowOf(bendahara).getNextStartedActivity());
        // A different token on the treasurer's node, as when the account signs in on another
        // phone, must force this screen to sign out.
        FirebaseDatabase.getInstance().getReference(Host.APP).child("User/KOMPLEKPBIRU2/Bendahara/KIKK/token").setValue("token-of-another-phone");
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(bendahara).getComponent().getClassName());

        // A closed screen no longer watches; an open one signs out when the record is gone
        prefs("sharedLogin").edit().clear().commit();
        Host.nextStarted(Host.signIn("bendahara.user@example.com"));
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only finish() is called and the lifecycle is not driven further, so the test expects a
        // finishing screen to ignore the token change.
        closed.finish();
        FirebaseDatabase.getInstance().getReference(Host.APP).child("User/KOMPLEKPBIRU2/Bendahara/KIKK/token").setValue("token-of-another-phone");
        Host.until(() -> true);
        assertNull(shadowOf(closed).getNextStartedActivity());
        MainActivity open = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removing the whole Bendahara node must sign out the screen that is still open.
        FirebaseDatabase.getInstance().getReference(Host.APP).child("User/KOMPLEKPBIRU2/Bendahara").removeValue();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(open).getComponent().getClassName());
    }

    @Test
    public void paymentNotificationOpensReceiptOnce() throws Exception {
        Host.nextStarted(Host.signIn("warga.satu@example.com"));
        // The message data mirrors a messaging payload, where every value is a string; the service
        // parses numbers such as tarif itself.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Transaksi Berhasil");
        data.put("body", "Pembayaran Kartu Iuran Komplek bulan Januari 2026 sebesar Rp 50.000,00 sudah diterima.");
        data.put("tanggal_terima", "2026-12-12");
        data.put("jam_terima", "10:11:12.123");
        data.put("kode", "2026KOMPLEKPBIRU2KIKK007001001");
        data.put("kode_bayar", "KOMPLEKPBIRU2-001-007-KIKK-2026-12-12-10:00:00.000");
        data.put("kode_rumah", "001-007");
        data.put("bulan_awal", "1");
        data.put("bulan_akhir", "1");
        data.put("tahun", "2026");
        data.put("tarif", "50000");
        data.put("nama_user", "Siti Warga");
        data.put("alamat_komplek", "Permata Biru");
        data.put("alamat_jalan", "Melati");
        data.put("alamat_no_rumah", "7");
        data.put("alamat_rt", "1");
        data.put("cara_bayar", "Kode QR");
        data.put("keterangan", "Lunas");
        data.put("suara_notifikasi", "On");

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Delivering the message straight to the service must post exactly one notification with
        // the given title.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Transaksi Berhasil", shadowOf(notification).getContentTitle().toString());

        // The intent saved in the notification's PendingIntent is replayed into LoginActivity,
        // acting as a tap on the notification.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tapped).setup().get();
        Intent main = Host.nextStarted(login);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // MainActivity passes the receipt on to TransactionStatusActivity, with tarif turned from
        // the string "50000" into the int 50000.
        Intent receipt = Host.nextStarted(controller.get());
        assertEquals(TransactionStatusActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(50000, receipt.getIntExtra("tarif", 0));

        // Pausing and resuming MainActivity must not open the receipt a second time, which is what
        // "once" in the test name checks.
        controller.pause().resume();
        Host.until(() -> true);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The receipt, over the paused main screen, reloads the data of a member without a card
        controller.pause();
        TransactionStatusActivity status = Robolectric.buildActivity(TransactionStatusActivity.class, receipt).setup().get();
        Host.settle();
        // The receipt's dialog must be closed once its reload has settled.
        assertFalse(status.dialog.isShowing());
    }
}
