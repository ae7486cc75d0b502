package com.ixbetia.kartudigital;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A job run on the stand-ins: each test gets a fresh server, Firebase tree and phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test in a subclass; stopHost also removes the exit trap so it cannot reach
     * the next test.
     */
    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
