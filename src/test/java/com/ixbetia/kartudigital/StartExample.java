/*
 * Opens LoginActivity under Robolectric's native graphics after Host.start, and uses Host.until
 * with the condition that the login layout is visible. It then prints every visible non-empty text
 * in the window's view tree and saves a PNG of the whole window to target/start-screen.png.
 */
package com.ixbetia.kartudigital;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start example (README): the host's part, then LoginActivity's first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.start();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            Host.until(() -> activity.findViewById(R.id.loginLayout).getVisibility() == View.VISIBLE);

            printTexts(screen);
            // The bitmap takes the decor view's laid-out size, so it is made only after setup and
            // the visibility wait. NATIVE graphics mode makes draw produce real pixels rather than
            // a blank image.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/start-screen.png");
        } finally {
            // Runs whenever Host.start returned, even if the activity, the wait or the file write
            // throws.
            Host.stop();
        }
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE (INVISIBLE or GONE)
     * cuts off its whole subtree, so a visible label inside a hidden container is not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
