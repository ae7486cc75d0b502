/*
 * Drives LoginActivity through Host.signIn for several accounts and checks what each sign-in
 * leaves behind: the preferences the app writes, the nodes it writes in the Firebase tree, the
 * messaging topics it subscribes to and its dynamic shortcuts. JobTest starts a fresh host before
 * each test and stops it after, so tests share no server rows or Firebase nodes. readString is the
 * shared helper that reads one Firebase node synchronously; PaymentJobsTest uses it too.
 */
package com.ixbetia.kartudigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class LoginTest extends JobTest {

    /**
     * Collects only the shortcut ids into a set, so tests can compare them without caring about
     * order.
     */
    private Set<String> shortcutIds() {
        Set<String> ids = new HashSet<>();
        context.getSystemService(ShortcutManager.class).getDynamicShortcuts().forEach(s -> ids.add(s.getId()));
        return ids;
    }

    @Test
    public void wargaSignsInAndOpensMain() throws Exception {
        // Seeds one kartu row for this e-mail before sign-in; its kode_rumah 001-007 and tahun
        // 2026 are the values the assertions below expect to find in sharedUser and
        // sharedTransaction.
        Host.server.execute("INSERT INTO kartu (kode_user, kode_group, kode_kartu, kode_rumah, tahun, alamat_no_rumah, email, nama_user) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                "KOMPLEKPBIRU2-001-007-KIKK-2026", "KOMPLEKPBIRU2", "KIKK", "001-007", "2026", "7", "warga.satu@example.com", "Siti Warga");

        // A null photo URL signs in an account that has no photo.
        LoginActivity activity = Host.signIn("warga.satu@example.com", null);
        Intent main = Host.nextStarted(activity);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Success", prefs("sharedLogin").getString("status_login", ""));
        assertEquals("1", prefs("sharedUser").getString("level", ""));
        assertEquals("001-007", prefs("sharedUser").getString("kode_rumah", ""));
        // counterData is 1 and tahun1 is 2026, matching the single kartu row inserted above.
        assertEquals(1, prefs("sharedTransaction").getInt("counterData", 0));
        assertEquals(2026, prefs("sharedTransaction").getInt("tahun1", 0));
        // The user id is taken from the phone's preferences to build the path of this account's
        // node under KOMPLEKPBIRU2/001-007.
        String uid = prefs("sharedUser").getString("user_id", "");
        assertEquals("Aktif", readString(Host.APP + "/User/KOMPLEKPBIRU2/001-007/" + uid + "/statusAkun"));
        // The topic joins the app name, the group, KIKK and the house code of the inserted row.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("KartuDigital-KOMPLEKPBIRU2-KIKK-001-007"));
        assertEquals(Set.of("card", "cardNew", "transaction", "account"), shortcutIds());
    }

    @Test
    public void bendaharaAndAdminSignInWithTheirNodes() {
        Intent main = Host.nextStarted(Host.signIn("bendahara.user@example.com"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", prefs("sharedUser").getString("level", ""));
        assertNotNull(readString(Host.APP + "/User/KOMPLEKPBIRU2/Bendahara/KIKK/token"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("KartuDigital-KOMPLEKPBIRU2-KIKK-Bendahara"));
        assertEquals(Set.of("scan", "cardNew", "transaction", "account"), shortcutIds());

        // Restarts the host inside the test so the admin signs in against a fresh server and
        // Firebase tree; sharedLogin is cleared because a logged-in phone goes straight to
        // MainActivity, as autoLoginOpensMainWithoutSignInScreen shows. Host.start declares
        // Exception, which this test method does not, hence the wrapping.
        Host.stop();
        prefs("sharedLogin").edit().clear().commit();
        try {
            Host.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Host.nextStarted(Host.signIn("admin.user@example.com"));
        assertEquals("3", prefs("sharedUser").getString("level", ""));
        assertEquals("admin.user@example.com", readString(Host.APP + "/User/Admin/email"));
    }

    @Test
    public void unknownEmailIsSignedOut() {
        LoginActivity activity = Host.signIn("stranger@example.com");
        // Each wait runs the main looper for up to 10 seconds; the account is only checked once
        // the toast has appeared.
        Host.until(() -> "Email belum terdaftar".equals(ShadowToast.getTextOfLatestToast()));
        Host.until(() -> GoogleSignIn.getLastSignedInAccount(activity) == null);
        // Nothing may have been started, so MainActivity never opened for this e-mail.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoLoginOpensMainWithoutSignInScreen() {
        Host.nextStarted(Host.signIn("warga.dua@example.com"));

        // A second LoginActivity in the same process sees the preferences left by the first
        // sign-in and starts MainActivity without any click.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent main = Host.nextStarted(restarted);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("LoginActivitySuccess", prefs("sharedActivity").getString("aktivitas_request_card", ""));
    }

    /**
     * Registers a one-shot listener and idles the main looper once so its callback runs before
     * returning. It returns null when the node is missing, when onCancelled fires instead, or when
     * the callback has not run; requestState relies on the null for a deleted request.
     */
    static String readString(String path) {
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return value[0];
    }
}
