package com.ixbetia.kartudigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * All tests run on a screen 400 dp wide and 1600 dp tall.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class PaymentJobsTest extends JobTest {

    @Before
    public void card() throws Exception {
        // Before each test a card for house 001-007 in CardJobsTest.YEAR is created for
        // warga.satu, the e-mail the helpers below sign in with.
        CardJobsTest.card("001-007", CardJobsTest.YEAR, "7", "warga.satu@example.com", "Siti Warga");
    }

    /** The warga opens the card, ticks months 1..to and taps Bayar: the payment method screen. */
    PaymentMethodActivity paymentMethod(int to) {
        // Waiting for the started intent means sign-in has finished; the intent is dropped because
        // cardView builds its own MainActivity.
        Host.nextStarted(Host.signIn("warga.satu@example.com"));
        Card01ViewActivity card = cardView();
        // Months are ticked in order from 1, so paymentMethod(2) yields the Januari dan Februari
        // label checked below.
        for (int month = 1; month <= to; month++) CardJobsTest.month(card, month).performClick();
        card.findViewById(R.id.tombolBayar).performClick();
        Intent intent = Host.nextStarted(card);
        // The tarif extra is 50000 both for one ticked month (qrScreen) and for two
        // (paymentMethod(2)).
        assertEquals(50000, intent.getIntExtra("tarif", 0));
        // Robolectric only records the start, so the activity is built by hand from the captured
        // intent.
        return Robolectric.buildActivity(PaymentMethodActivity.class, intent).setup().get();
    }

    /** The signed-in warga opens his card from Beranda. */
    Card01ViewActivity cardView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for homeFragment to resume before clicking cardKIK1 in it.
        Host.until(() -> main.homeFragment.isResumed());
        main.findViewById(R.id.cardKIK1).performClick();
        return Robolectric.buildActivity(Card01ViewActivity.class, Host.nextStarted(main)).setup().get();
    }

    /** The warga pays month 1 by QR code: the QR screen that PaymentMethodActivity opens. */
    ActivityController<ViewQRActivity> qrScreen() {
        PaymentMethodActivity payment = paymentMethod(1);
        payment.findViewById(R.id.rbTunai).performClick();
        payment.findViewById(R.id.buttonConfirm).performClick();
        Intent intent = Host.nextStarted(payment);
        assertEquals(ViewQRActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ViewQRActivity> qr = Robolectric.buildActivity(ViewQRActivity.class, intent).setup();
        // Returns only once the code's image is set, so decode can read it straight away.
        Host.until(() -> ((ImageView) qr.get().findViewById(R.id.iv_output)).getDrawable() != null);
        return qr;
    }

    /**
     * Copies the bitmap's pixels into one int array, row by row with a stride of the width (a 300
     * by 300 image gives 90,000 entries), and reads them as a QR code with ZXing. It throws if the
     * drawable is not a BitmapDrawable or no code is found.
     */
    static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The treasurer's phone scans the code: its TransactionDetailActivity for that request. */
    ActivityController<TransactionDetailActivity> treasurerScans(String code) {
        Host.nextStarted(Host.signIn("bendahara.user@example.com"));
        // The scan extra is passed, and the test then waits for scanFragment to resume before
        // feeding it a result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("scan", "scan")).setup().get();
        Host.until(() -> main.scanFragment.isResumed());
        // Hands the code to the fragment's barcodeResult as a QR_CODE result, with no raw bytes,
        // points or source image, so no camera is used.
        main.scanFragment.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        Intent detail = Host.nextStarted(main);
        assertEquals(TransactionDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(TransactionDetailActivity.class, detail).setup();
    }

    /**
     * Returns null once the request's node has been removed.
     */
    static String requestState(String kode) {
        return LoginTest.readString(Host.APP + "/Transaksi/KOMPLEKPBIRU2/KIKK/" + kode + "/keterangan");
    }

    @Test
    public void paymentMethodNeedsAChoiceAndAsksBeforeClosing() {
        PaymentMethodActivity payment = paymentMethod(2);
        assertEquals("Pembayaran bulan Januari dan Februari " + CardJobsTest.YEAR, ((TextView) payment.findViewById(R.id.volBulan)).getText().toString());
        payment.findViewById(R.id.buttonConfirm).performClick();
        // Confirming with no method chosen only shows this toast.
        Host.until(() -> "Pilih Metode Pembayaran".equals(ShadowToast.getTextOfLatestToast()));

        payment.findViewById(R.id.rbTransfer).performClick();
        // With a method chosen, going back asks first; the activity finishes only after OK is
        // tapped.
        payment.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tutup halaman", ((TextView) dialog.findViewById(R.id.textDialog1)).getText().toString());
        dialog.findViewById(R.id.buttonOK).performClick();
        assertTrue(payment.isFinishing());
    }

    /**
     * False while no snackbar is shown, so Host.until keeps polling.
     */
    static boolean snackbar(android.app.Activity activity, String text) {
        TextView bar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return bar != null && bar.getText().toString().equals(text);
    }

    @Test
    public void refusedRequestAndFailedPushOfferARetry() throws Exception {
        // The screen is opened before month 1 is marked paid and the device name is cleared, so
        // the request is sent after both changes.
        PaymentMethodActivity refused = paymentMethod(1);
        // Meanwhile the month was recorded as paid; this phone has no device name set
        CardJobsTest.paid("001-007", 1, 1, "Lunas", "Tunai", "KB-1");
        android.provider.Settings.Global.putString(context.getContentResolver(), android.provider.Settings.Global.DEVICE_NAME, null);
        refused.findViewById(R.id.rbTransfer).performClick();
        refused.findViewById(R.id.buttonConfirm).performClick();
        Host.until(() -> snackbar(refused, "Gagal tersambung ke server database, silakan coba lagi"));
        // The failure must have closed the activity's dialog.
        assertTrue(!refused.dialog.isShowing());

        // With permintaan_bayar emptied and pushes sent to port 9, the second attempt shows the
        // host message rather than the database one.
        Host.server.execute("DELETE FROM permintaan_bayar");
        System.setProperty("fcm.url", "http://127.0.0.1:9/fcm/send");
        // A fresh screen from the refused one's intent pays the same month again.
        PaymentMethodActivity payment = Robolectric.buildActivity(PaymentMethodActivity.class, refused.getIntent()).setup().get();
        payment.findViewById(R.id.rbTransfer).performClick();
        payment.findViewById(R.id.buttonConfirm).performClick();
        Host.until(() -> snackbar(payment, "Gagal tersambung ke server host, silakan coba lagi"));
        assertTrue(!payment.dialog.isShowing());
        // fcm.url is restored before the retry, so the retried push reaches the server and exactly
        // 1 message is recorded.
        System.setProperty("fcm.url", Host.server.address() + "fcm/send");
        ((android.view.View) payment.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        Host.until(payment::isFinishing);
        assertEquals(1, Host.server.fcmMessages().size());
    }

    @Test
    public void qrPaymentIsScannedApprovedAndReceiptShownToBoth() throws Exception {
        ActivityController<ViewQRActivity> qr = qrScreen();
        String kodeBayar = qr.get().getIntent().getStringExtra("kode_bayar");
        String kode = qr.get().getIntent().getStringExtra("kode");
        // The QR image must carry the kode_bayar extra, and the request's node reads Proses while
        // it waits.
        assertEquals(kodeBayar, decode(qr.get().findViewById(R.id.iv_output)));
        assertEquals("Proses", requestState(kode));
        // The QR screen is destroyed before its preferences are taken away, and putPhoneAway waits
        // until the server has had no requests for half a second.
        qr.pause().stop().destroy();
        Map<String, Map<String, ?>> resident = Host.putPhoneAway();

        TransactionDetailActivity detail = treasurerScans(kodeBayar).get();
        assertEquals("Siti Warga", ((TextView) detail.findViewById(R.id.tv_nama)).getText().toString());
        // The confirm fails once at the push and succeeds on the snackbar's retry, as on the
        // warga's side.
        System.setProperty("fcm.url", "http://127.0.0.1:9/fcm/send");
        detail.findViewById(R.id.buttonConfirm).performClick();
        Host.until(() -> snackbar(detail, "Gagal tersambung ke server host, silakan coba lagi"));
        System.setProperty("fcm.url", Host.server.address() + "fcm/send");
        ((android.view.View) detail.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        Intent treasurerReceipt = Host.nextStarted(detail);
        assertEquals(TransactionStatusActivity.class.getName(), treasurerReceipt.getComponent().getClassName());
        assertEquals("Lunas", requestState(kode));
        // The first recorded push goes to the warga's house topic with the title Transaksi
        // Berhasil.
        JsonObject message = new Gson().fromJson(Host.server.fcmMessages().get(0), JsonObject.class);
        assertEquals("/topics/KartuDigital-KOMPLEKPBIRU2-KIKK-001-007", message.get("to").getAsString());
        assertEquals("Transaksi Berhasil", message.getAsJsonObject("data").get("title").getAsString());

        // The treasurer's data is dropped and the warga's restored before the QR screen is
        // reopened.
        Host.putPhoneAway();
        Host.takePhone(resident);
        // Rebuilt from the same intent once the request reads Lunas, ViewQRActivity starts the
        // receipt by itself.
        ViewQRActivity again = Robolectric.buildActivity(ViewQRActivity.class, qr.get().getIntent()).setup().get();
        Intent receipt = Host.nextStarted(again);
        assertEquals(TransactionStatusActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("Lunas", receipt.getStringExtra("keterangan"));
        TransactionStatusActivity status = Robolectric.buildActivity(TransactionStatusActivity.class, receipt).setup().get();
        assertEquals("Pembayaran Berhasil", ((TextView) status.findViewById(R.id.tv_statusPembayaran)).getText().toString());
        assertEquals("Januari " + CardJobsTest.YEAR, ((TextView) status.findViewById(R.id.tv_uraianBulan)).getText().toString());
        status.findViewById(R.id.buttonHistory).performClick();
        // The history button finishes with result code 1, while going back gives RESULT_OK.
        assertEquals(1, shadowOf(status).getResultCode());
        TransactionStatusActivity stay = Robolectric.buildActivity(TransactionStatusActivity.class, receipt).setup().get();
        stay.onBackPressed();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(stay).getResultCode());
        // The cached card list for the year now holds the month as Lunas.
        assertTrue(context.getSharedPreferences("sharedArrayList", Context.MODE_PRIVATE).getString("MyCardKIK" + CardJobsTest.YEAR, "").contains("\"keterangan\":\"Lunas\""));
    }

    @Test
    public void cancellingTheQrRequestClosesTheTreasurersDetail() {
        ActivityController<ViewQRActivity> qr = qrScreen();
        String kodeBayar = qr.get().getIntent().getStringExtra("kode_bayar");
        // The treasurer's detail screen is left open while the phones are swapped back, so the
        // warga's delete has to close it.
        Map<String, Map<String, ?>> resident = Host.putPhoneAway();
        TransactionDetailActivity detail = treasurerScans(kodeBayar).get();
        Host.putPhoneAway();
        Host.takePhone(resident);

        shadowOf(qr.get()).clickMenuItem(R.id.menu_delete);
        // Deleting the request from the QR menu finishes both screens and removes the request's
        // node.
        Host.until(() -> qr.get().isFinishing() && detail.isFinishing());
        assertEquals("Permintaan pembayaran dibatalkan", ShadowToast.getTextOfLatestToast());
        assertEquals(null, requestState(qr.get().getIntent().getStringExtra("kode")));

        // Month 1 can be paid again afterwards: the next payment starts at bulan_awal 1.
        Card01ViewActivity card = cardView();
        CardJobsTest.month(card, 1).performClick();
        card.findViewById(R.id.tombolBayar).performClick();
        assertEquals(1, Host.nextStarted(card).getIntExtra("bulan_awal", 0));
    }
}
