// Part of the Google SDK stand-ins: the running Application, where the stand-ins keep what the
// real SDKs keep on the phone (signed-in account, auth user, FCM token and topics), so it lasts
// across app restarts and goes with the app's data.
package standin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class AppContext {
    private AppContext() {
    }

    public static SharedPreferences preferences(String name) {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application.getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
