/*
 * launch runs the activity up to resumed with setup, then waits for the first screen's buttons.
 * buttons polls, because the Room load runs on a real background thread that Robolectric's looper
 * does not control. The start test prints each home button's text, the alpha of its text and
 * image, and whether its demo badge shows.
 */
package ru.calbelia.flowers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.calbelia.flowers.view.MainActivity;

/**
 * The app's start here: launches the launcher activity in Robolectric, lets the database load and
 * prints the home screen (README: mvn -B -q test -Dtest=StartApp). Tests use launch and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        buttons(controller.get());
        return controller;
    }

    /**
     * The current book screen's buttons, once its books have loaded.
     */
    public static LinearLayout buttons(MainActivity activity) {
        // After 20 seconds the layout is returned as it is, possibly empty or null, so callers
        // fail on their assertions rather than hang.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling the main looper runs queued work such as the Rx result delivery and the
            // progress bar posts.
            shadowOf(Looper.getMainLooper()).idle();
            LinearLayout linear = activity.findViewById(R.id.book_linear);
            if ((linear != null && linear.getChildCount() > 0) || System.currentTimeMillis() > end) {
                return linear;
            }
            try {
                // A short sleep gives the I/O thread time between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void start() {
        LinearLayout linear = buttons(launch().get());
        System.out.println("Home screen:");
        for (int i = 0; i < linear.getChildCount(); i++) {
            View button = linear.getChildAt(i);
            TextView text = button.findViewById(R.id.item_text);
            System.out.printf("  %s  text alpha %.2f, image alpha %.2f, demo badge %s%n", text.getText(),
                    text.getAlpha(), button.findViewById(R.id.item_image).getAlpha(),
                    button.findViewById(R.id.frame_demo_text).getVisibility() == View.VISIBLE ? "shown" : "hidden");
        }
    }
}
