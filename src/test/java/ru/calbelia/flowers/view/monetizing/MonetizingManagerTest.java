/*
 * Drives MonetizingManager through PrefRepository. isPlayEnabled turns the sound id, network flag,
 * demo start and payment into a numeric code, timeToPlay gives the demo seconds left, and
 * paidMessage gives a string or null. Elapsed time is faked by backdating the demo start in
 * default shared preferences.
 */
package ru.calbelia.flowers.view.monetizing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.calbelia.flowers.R;
import ru.calbelia.flowers.repository.PrefRepository;

@RunWith(RobolectricTestRunner.class)
public class MonetizingManagerTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final PrefRepository prefs = new PrefRepository(context);
    private final MonetizingManager manager = new MonetizingManager(prefs);

    /**
     * Backdates the demo start for the id by millis; commit finishes the write before the next
     * read.
     */
    private void startDemoAgo(long id, long millis) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("sound_demo_time_" + id, System.currentTimeMillis() - millis).commit();
    }

    @Test
    public void playIsEnabledByIdNetworkDemoTimeAndPayment() {
        // Codes: 1 for a null, negative or non-numeric id, 3 with no network, and 0 when play is
        // allowed.
        assertEquals(1, manager.isPlayEnabled(null, true));
        assertEquals(1, manager.isPlayEnabled("-5", true));
        assertEquals(1, manager.isPlayEnabled("x5", true));
        assertEquals(3, manager.isPlayEnabled("5", false));
        assertEquals(0, manager.isPlayEnabled("5", true));
        assertEquals(0, manager.isPlayEnabled("5", true));

        startDemoAgo(5, 12500);
        // For a limit of L ms and a start 12500 ms ago, the result is (L - 12500) / 1000 whole
        // seconds, with the fraction dropped; a non-numeric id gives -1.
        assertEquals((prefs.getSoundDemoTimeLimit() - 12500) / 1000, MonetizingManager.timeToPlay(prefs, "5"));
        assertEquals(-1, MonetizingManager.timeToPlay(prefs, "five"));

        // One millisecond past the limit, the code becomes 2 and the time left is 0, not negative.
        startDemoAgo(5, prefs.getSoundDemoTimeLimit() + 1);
        assertEquals(2, manager.isPlayEnabled("5", true));
        assertEquals(0, MonetizingManager.timeToPlay(prefs, "5"));

        // Once paid, play is allowed offline and after the demo has expired.
        prefs.setPaymentAccess(context, String.valueOf(1000));
        assertEquals(0, manager.isPlayEnabled("5", false));
        assertTrue(MonetizingManager.isPaidPlay(manager, "flowers://sound_card?id=5", false));
    }

    @Test
    public void paidMessageTellsWhySoundDoesNotPlay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();

        // Offline gives the no-network text and online within the demo gives null; once expired it
        // is the demo-time text with 0, and a spec_card link gets null.
        assertEquals(activity.getString(R.string.text_demo_no_network),
                manager.paidMessage(fragment, "flowers://sound_card?id=7", false));
        assertNull(manager.paidMessage(fragment, "flowers://sound_card?id=7", true));

        startDemoAgo(7, prefs.getSoundDemoTimeLimit() + 1);
        assertEquals(activity.getString(R.string.text_demo_version_time, 0L),
                manager.paidMessage(fragment, "flowers://sound_card?id=7", true));
        assertNull(manager.paidMessage(fragment, "flowers://spec_card?id=7", false));
    }
}
