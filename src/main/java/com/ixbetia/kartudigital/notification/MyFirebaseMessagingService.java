/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications that
 * open LoginActivity when tapped. onMessageReceived copies every payload entry into instance
 * fields, reads the user's level and the recorded screen markers from shared preferences, and then
 * decides whether to post. The two view methods read those instance fields, so they must only run
 * after that copying step. On API 26 and newer, viewOreoNotification posts to a channel named from
 * the stored kode_group and forwards the payload as intent extras; older versions get
 * viewNotification, a fixed notification without the payload.
 */
package com.ixbetia.kartudigital.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbetia.kartudigital.LoginActivity;
import com.ixbetia.kartudigital.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Rebuilt on every message from the stored kode_group, so the channel a notification lands on
     * follows whichever group is saved at that moment.
     */
    private static String CHANNEL_ID1 = "";
    private static String CHANNEL_ID = "kartu_digital";
    /**
     * Payload of the message being handled; each field is overwritten on every message and is null
     * when its key is absent from the data map.
     */
    String title,message,iconLarge,tanggalTerima,jamTerima,kode,kodeBayar,kodeRumah,keterangan,suaraNotifikasi,
            bulanAwal,bulanAkhir,tahun,tarif,profileURL,namaUser,alamatKomplek,
            alamatJalan,alamatNoRumah,alamatRT,caraBayar;
    SharedPreferences dataUser,dataActivity;
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        dataUser = getSharedPreferences("sharedUser",MODE_PRIVATE);
        dataActivity = getSharedPreferences("sharedActivity",MODE_PRIVATE);
        // For a saved kode_group of G7 the id becomes G7transaksi_KIKK; with nothing saved it is
        // just transaksi_KIKK.
        CHANNEL_ID1 = dataUser.getString("kode_group","")+"transaksi_KIKK";

        // Only the data part of the message is read here, so any notification block the message
        // carries does not feed these fields.
        Map<String, String> data = remoteMessage.getData();

        title = data.get("title");
        message = data.get("body");
        iconLarge = data.get("iconLarge");
        tanggalTerima = data.get("tanggal_terima");
        jamTerima = data.get("jam_terima");
        kode = data.get("kode");
        kodeBayar = data.get("kode_bayar");
        kodeRumah = data.get("kode_rumah");
        bulanAwal = data.get("bulan_awal");
        bulanAkhir = data.get("bulan_akhir");
        tahun = data.get("tahun");
        tarif = data.get("tarif");
        profileURL = data.get("profile_url");
        namaUser = data.get("nama_user");
        alamatKomplek = data.get("alamat_komplek");
        alamatJalan = data.get("alamat_jalan");
        alamatNoRumah = data.get("alamat_no_rumah");
        alamatRT = data.get("alamat_rt");
        caraBayar = data.get("cara_bayar");
        keterangan = data.get("keterangan");
        suaraNotifikasi = data.get("suara_notifikasi");

        // For any level other than 1, including no saved level, a foreground app skips the
        // notification only when aktivitas_main_history equals Berlangsung. In the background the
        // notification is always posted.
        if (!dataUser.getString("level","").equals("1")) {
            if(isForeground(getApplicationContext())) {
                if(isForeground(getApplicationContext())) {
                    if (!dataActivity.getString("aktivitas_main_history", "").equals("Berlangsung")) {
                        // Notification channels exist only from API 26, hence the split between
                        // the channel-based builder and the compat one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // buat notifikasi untuk android
                            viewOreoNotification();
                        } else {
                            // buat notifikasi untuk android
                            viewNotification();
                        }
                    }
                }
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // buat notifikasi untuk android
                    viewOreoNotification();
                } else {
                    // buat notifikasi untuk android
                    viewNotification();
                }
            }
        }else {
            // For level 1, a foreground app holds the notification back while
            // aktivitas_request_card holds Card01ViewActivity or PaymentMethodActivity. Any other
            // value, or the app being in the background, posts it.
            if(isForeground(getApplicationContext())){
                if(isForeground(getApplicationContext()))
                    if (!dataActivity.getString("aktivitas_request_card","").equals("Card01ViewActivity") &&
                            !dataActivity.getString("aktivitas_request_card","").equals("PaymentMethodActivity")){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // buat notifikasi untuk android
                                viewOreoNotification();
                            }else {
                                // buat notifikasi untuk android
                                viewNotification();
                            }
                    }
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // buat notifikasi untuk android
                    viewOreoNotification();
                }else {
                    // buat notifikasi untuk android
                    viewNotification();
                }
        }

        }

    }

    /**
     * Counts the app as foreground only when a running process named exactly after the package has
     * IMPORTANCE_FOREGROUND, so a separately named process of the app is not considered.
     */
    private static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        String pkgName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfoList) {
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcessInfo.importance && pkgName.equals(appProcessInfo.processName)) {
                return true;
            }
        }
        return false;
    }


    Notification.Builder notificationBuilder;
    private void viewOreoNotification() {
        // Seconds since the epoch, kept under Integer.MAX_VALUE, serve as both the notification id
        // and the request code; 1,700,000,000,000 ms gives 1,700,000,000. Distinct request codes
        // keep the PendingIntents apart, since extras play no part in PendingIntent matching. Two
        // messages within the same second share an id, so the later one replaces the earlier.
        int notificationId = (int) ((new Date().getTime() / 1000L % Integer.MAX_VALUE));


        // Carries the payload forward as extras for LoginActivity; title, body and iconLarge are
        // not included.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("tanggal_terima",tanggalTerima);
        intent.putExtra("jam_terima",jamTerima);
        intent.putExtra("kode",kode);
        intent.putExtra("kode_bayar",kodeBayar);
        intent.putExtra("kode_rumah",kodeRumah);
        intent.putExtra("bulan_awal",bulanAwal);
        intent.putExtra("bulan_akhir",bulanAkhir);
        intent.putExtra("tahun",tahun);
        intent.putExtra("tarif",tarif);
        intent.putExtra("profile_url",profileURL);
        intent.putExtra("nama_user",namaUser);
        intent.putExtra("alamat_komplek",alamatKomplek);
        intent.putExtra("alamat_jalan",alamatJalan);
        intent.putExtra("alamat_no_rumah",alamatNoRumah);
        intent.putExtra("alamat_rt",alamatRT);
        intent.putExtra("cara_bayar",caraBayar);
        intent.putExtra("keterangan",keterangan);
        intent.putExtra("suara_notifikasi",suaraNotifikasi);

        // setFlags replaces any earlier flags on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // FLAG_ONE_SHOT lets the tap fire only once; after that the pending intent can no longer
        // be sent.
        PendingIntent pendingIntent = PendingIntent.getActivity( this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_MUTABLE);



        Uri uri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION);


        // When an icon URL is present, the image is downloaded on the calling thread before the
        // notification is built, so a slow server delays posting.
        if (iconLarge != null) {

            Bitmap bitmap = getCircleBitmap(getBitmapFromURL(iconLarge)); //proses agar gambar berbentuk lingkaran
            notificationBuilder = new Notification.Builder(this,CHANNEL_ID1)
                    .setSmallIcon(R.drawable.logo_icon_notif)
                    .setColor(getResources().getColor(R.color.primary))
                    .setColorized(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(bitmap)
                    .setSound(uri)
                    .setAutoCancel( true)
                    .setShowWhen(true)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setPriority(Notification.PRIORITY_HIGH);

        }else{
            // Without an icon URL, API 28 and newer show no large icon, while API 26 and 27 fall
            // back to the launcher icon.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //(Jika Api >= 28)
                notificationBuilder = new Notification.Builder(this,CHANNEL_ID1)
                        .setSmallIcon(R.drawable.logo_icon_notif)
                        .setColor(getResources().getColor(R.color.primary))
                        .setColorized(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSound(uri)
                        .setAutoCancel( true)
                        .setShowWhen(true)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setPriority(Notification.PRIORITY_HIGH);
            }else{
                Drawable launcherIcon = getResources().getDrawable(R.mipmap.ic_launcher); //memanggil icon Aplikasi
                Bitmap bitmap = ((BitmapDrawable) launcherIcon).getBitmap();

                notificationBuilder = new Notification.Builder(this,CHANNEL_ID1)
                        .setSmallIcon(R.drawable.logo_icon_notif)
                        .setColor(getResources().getColor(R.color.primary))
                        .setColorized(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setLargeIcon(bitmap)
                        .setSound(uri)
                        .setAutoCancel( true)
                        .setShowWhen(true)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setPriority(Notification.PRIORITY_HIGH); //Tampilkan Notifikasi Dalam popup (Heads Up Notification)
            }


        }



        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE) ;
        notificationManager.notify(notificationId, notificationBuilder.build());



    }


    /**
     * Opens an HTTP connection, decodes the response body with BitmapFactory and returns the
     * image. It returns null if the URL is malformed or the request fails with an IOException, and
     * BitmapFactory itself yields null for data it cannot decode. The stream is closed by
     * try-with-resources before the finally block disconnects.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }



    }




    /**
     * Crops the image to the oval inscribed in its bounds. Square input gives a perfect circle; a
     * 200 by 100 pixel image gives an oval 200 wide and 100 tall. The source bitmap is recycled,
     * so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // gambar gagal diunduh, tampilkan notifikasi tanpa ikon besar
        if (bitmap == null) {
            return null;
        }
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so everything outside the oval stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's alpha matters for the mask below, so the red colour never appears in the
        // result.
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, which means
        // inside the oval just drawn; the oval must therefore be drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }




    /**
     * Pre-API 26 path that uses only the title from the payload. It shows a fixed text with the
     * launcher icon as both large icon and big picture, and uses id 0 and request code 0.
     */
    private void viewNotification() {

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(this, LoginActivity.class) ;
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task when the
        // tap launches it.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) ;

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_MUTABLE);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(getResources().getColor(R.color.primary))
                .setContentTitle(title)
                .setContentText("Selamat Anda Beruntung")
                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap()))//Generate big icon
                .setAutoCancel( true)
                .setSound( uri)
                .setWhen( System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority( NotificationCompat.PRIORITY_HIGH );


        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE) ;
        // The fixed id 0 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());


    }
}
