package com.ixbetia.kartudigital;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.server.PhpServer;

/**
 * Plays the host for a run: the server stand-in, the Firebase console's nodes, the phone's name
 * and id, and the main looper that Retrofit, Volley and the Tasks post to.
 */
public final class Host {
    /**
     * Root node of the app's data in the Firebase tree; every path the tests read or write starts
     * with it.
     */
    public static final String APP = "KartuDigital";
    public static PhpServer server;

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    public static class ExitTrapped extends SecurityException {
    }

    public static void start() throws Exception {
        // Every URL below is built from server.address(), so the server has to be created and
        // started first.
        server = new PhpServer(0);
        server.start();
        // The tests that point fcm.url elsewhere and then back rely on the app reading these
        // properties each time it calls, not once.
        System.setProperty("timeapi.url", server.address() + "api/Time/current/zone?timeZone=Asia/Hong_Kong");
        System.setProperty("fcm.url", server.address() + "fcm/send");

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Cleared before seeding so no node written by an earlier test survives into this one.
        database.reset();
        // Written after start, so the node carries the address of this run's server.
        database.getReference("Server").setValue(map("status", "Online", "address", server.address()));
        database.getReference(APP).child("Info").setValue(map("versionCode", 1, "versionName", "01"));
        database.getReference(APP).child("Transaksi/KOMPLEKPBIRU2/KIKK/Progress").setValue(map("permintaanBayar", 0, "keterangan", ""));

        Application app = RuntimeEnvironment.getApplication();
        // Set again on every start because a test sets DEVICE_NAME to null, and that must not
        // carry over.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Pixel Warga");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        // Granted here so every test starts with both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        // Picasso takes its Context from this provider, so it is created before any screen loads
        // an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ixbetia.kartudigital.com.squareup.picasso");

        // Only exit is refused; the empty checkPermission lets everything else through, including
        // the setSecurityManager(null) in stop().
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit becomes an exception in the calling thread, so the JVM and the
                // remaining tests keep running.
                throw new ExitTrapped();
            }
        });
    }

    public static void stop() {
        // Removed first, so nothing after this point runs with exit blocked.
        System.setSecurityManager(null);
        FirebaseDatabase.getInstance().reset();
        server.stop();
    }

    /**
     * Starts the app as a new user, goes through the intro slides and answers the sign-in intent
     * with the account of that e-mail. Returns the LoginActivity.
     */
    public static LoginActivity signIn(String email) {
        return signIn(email, server.address() + "files/photo.png");
    }

    /** The same, for an account whose photo is that URL, or that has none (null). */
    public static LoginActivity signIn(String email, String photoUrl) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        until(() -> activity.findViewById(R.id.loginLayout).getVisibility() == View.VISIBLE);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        activity.findViewById(R.id.googleLogin).performClick();
        // startActivityForResult records the intent in two queues. This call takes it from the
        // for-result queue, and the next line drains the plain queue, so nextStarted() returns
        // what the app starts after sign-in.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        // A null photoUrl is passed through as a missing photo_url extra.
        Intent answer = new Intent().putExtra("email", email).putExtra("photo_url", photoUrl);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);
        return activity;
    }

    /** Waits until the activity starts another one, and returns that Intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so an intent taken here is gone for any
        // later call.
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * A file left off this list would carry over from one phone to the other.
     */
    static final String[] PHONE_DATA = {"sharedServer", "sharedLogin", "sharedUser", "sharedActivity", "sharedTransaction", "sharedCard",
            "sharedArrayList", "google_sign_in_standin", "firebase_auth_standin", "firebase_messaging_standin"};

    /**
     * Takes this phone's data away (one process plays two phones in turn) and returns it, once
     * the phone has stopped talking to the server.
     */
    public static Map<String, Map<String, ?>> putPhoneAway() {
        // Waits for the server to go quiet first, so a late response cannot write into preferences
        // that have already been taken.
        settle();
        Map<String, Map<String, ?>> phone = new HashMap<>();
        for (String name : PHONE_DATA) {
            SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
            // Copied because the map from getAll must not be changed, and the file is cleared
            // next.
            phone.put(name, new HashMap<>(preferences.getAll()));
            // commit, not apply, so the file is empty before the other phone signs in.
            preferences.edit().clear().commit();
        }
        return phone;
    }

    /** Gives a phone's data back. */
    @SuppressWarnings("unchecked")
    public static void takePhone(Map<String, Map<String, ?>> phone) {
        for (String name : PHONE_DATA) {
            // Cleared first, so keys the other phone wrote are not left behind.
            SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear();
            // Throws NullPointerException for a map that lacks one of the names; maps from
            // putPhoneAway always have all of them.
            for (Map.Entry<String, ?> entry : phone.get(name).entrySet()) {
                Object value = entry.getValue();
                // Only String, Integer, Boolean and Set values come back; a Long or Float value is
                // dropped without notice.
                if (value instanceof String) editor.putString(entry.getKey(), (String) value);
                else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
                else if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
                else if (value instanceof Set) editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
            editor.commit();
        }
    }

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Pairs alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}. A repeated key
        // keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** Runs the main looper until the app has sent the server nothing for half a second. */
    public static void settle() {
        // Slot 0 holds the last request count and starts at -1, so the first read always counts as
        // a change. Slot 1 holds the wall time of that change.
        long[] last = {-1, 0};
        until(() -> {
            long count = server.requestCount();
            if (count != last[0]) {
                last[0] = count;
                last[1] = System.currentTimeMillis();
            }
            // Uses the wall clock, not the looper clock. A server that keeps receiving requests
            // never settles, and until() fails after 10 s.
            return System.currentTimeMillis() - last[1] > 500;
        });
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        // Ten seconds of real time. The looper clock moves 100 ms per round, so it runs ahead: a
        // task posted 3 s ahead runs after 30 rounds, roughly 0.6 s of real time plus work.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked only after idling, so even a condition that already holds costs one round.
            if (condition.getAsBoolean()) return;
            try {
                // Gives the app's background threads time to answer without spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
