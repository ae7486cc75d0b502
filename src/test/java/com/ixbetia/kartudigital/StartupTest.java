package com.ixbetia.kartudigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends JobTest {

    @Test
    public void onlineServerSavesAddressAndShowsLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View loginLayout = activity.findViewById(R.id.loginLayout);

        // Login becoming visible marks the end of start-up, so the stored address is read only
        // after that.
        Host.until(() -> loginLayout.getVisibility() == View.VISIBLE);

        String address = activity.getSharedPreferences("sharedServer", Context.MODE_PRIVATE).getString("address_server", "");
        // Host.server.address() ends in "/", and the path has no leading slash, so together they
        // give the server root followed by PhpServer.BASE_PATH.
        assertEquals(Host.server.address() + "AndroidStudio/devProjects/2023/kartu_digital/android/java/", address);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.introLayout).getVisibility());
    }

    @Test
    public void offlineServerClearsDataAndCloses() {
            // Stale values are seeded first, so the emptiness checks below prove that start-up
            // removed them.
            context.getSharedPreferences("sharedServer", Context.MODE_PRIVATE).edit().putString("address_server", "old").commit();
        context.getSharedPreferences("sharedLogin", Context.MODE_PRIVATE).edit().putString("status_login", "Success").commit();
        // The status is written before the activity starts, so the listener LoginActivity
        // registers gets "Maintenance" on its first delivery.
        FirebaseDatabase.getInstance().getReference("Server").child("status").setValue("Maintenance");

        boolean exited = false;
        try {
            Robolectric.buildActivity(LoginActivity.class).setup();
            // The condition is never true, so the test passes only if Host.ExitTrapped ends the
            // wait. If until returns, exited stays false; if it throws anything else, the
            // exception fails the test.
            Host.until(() -> false);
        } catch (Host.ExitTrapped e) {
            exited = true;
        }

        assertTrue(exited);
        SharedPreferences server = context.getSharedPreferences("sharedServer", Context.MODE_PRIVATE);
        // isEmpty requires every key of the file to be gone, not just address_server.
        assertTrue(server.getAll().isEmpty());
        assertTrue(context.getSharedPreferences("sharedLogin", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
