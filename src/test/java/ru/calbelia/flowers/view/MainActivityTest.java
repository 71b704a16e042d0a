/*
 * Robolectric tests that launch the full activity before each test and close it after, then drive
 * it through its book buttons. button finds a button by its visible text, and click taps it and
 * drains the main looper. network feeds availability or loss to every registered connectivity
 * callback. Together they cover the dimmed search button, the demo badge, the purchase messages,
 * and the sound link's network and demo-time rules.
 */
package ru.calbelia.flowers.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ru.calbelia.flowers.R;
import ru.calbelia.flowers.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = StartApp.launch();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.close();
    }

    private View button(String text) {
        LinearLayout linear = StartApp.buttons(activity);
        for (int i = 0; i < linear.getChildCount(); i++) {
            View button = linear.getChildAt(i);
            // Text must match exactly; buttons waits first, so a newly opened screen has already
            // loaded.
            if (text.equals(((TextView) button.findViewById(R.id.item_text)).getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void click(String text) {
        button(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void network(boolean available) {
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(null);
            } else {
                callback.onLost(null);
            }
        }
        // Idling runs any main-thread work the callbacks queued before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScreenDimsSearchUntilPaid() {
        assertEquals(4, StartApp.buttons(activity).getChildCount());
        // Alpha 0.5 marks the locked search button while full access is unpaid.
        assertEquals(0.5f, button("Определитель").findViewById(R.id.item_image).getAlpha(), 0);

        // PrefRepository grants access when the stored text parses in base 10 to 1000; recreate
        // rebuilds the screen with that access.
        activity.prefs.setPaymentAccess(activity, String.valueOf(1000));
        controller.recreate();
        // recreate makes a new activity instance, so the field has to be fetched again.
        activity = controller.get();
        assertEquals(1f, button("Определитель").findViewById(R.id.item_image).getAlpha(), 0);
    }

    @Test
    public void speciesScreenShowsDemoBadgeWhileUnpaid() {
        click("Ромашка аптечная");
        // While unpaid, the audio guide's badge shows and the description's badge stays hidden.
        assertEquals(View.VISIBLE, button("Аудиогид: ромашка").findViewById(R.id.frame_demo_text).getVisibility());
        assertEquals(View.GONE, button("Описание ромашки").findViewById(R.id.frame_demo_text).getVisibility());
    }

    @Test
    public void purchaseButtonAnswersProductUnavailable() {
        click("Полный доступ");
        assertEquals("Ошибка, товар недоступен", ShadowToast.getTextOfLatestToast());

        // navigate returns false for a home link with argument 1, so that link is left to later
        // handlers.
        assertFalse(activity.billingViewModel.navigate(
                activity.getSupportFragmentManager().findFragmentById(R.id.container), "flowers://h_button?1"));
    }

    @Test
    public void soundLinkFollowsNetworkAndDemoTime() {
        click("Ромашка аптечная");
        network(false);
        click("Аудиогид: ромашка");
        // With no network, the sound link answers with the no-network demo message.
        assertEquals(activity.getString(R.string.text_demo_no_network), ShadowToast.getTextOfLatestToast());

        network(true);
        ShadowToast.reset();
        click("Аудиогид: ромашка");
        // With a network and a fresh demo clock, the link shows no toast.
        assertNull(ShadowToast.getLatestToast());

        // A start time of 1 ms puts sound 5 far past its 30000 ms demo limit, so the next click
        // reports 0 time left.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("sound_demo_time_5", 1).commit();
        click("Аудиогид: ромашка");
        assertEquals(activity.getString(R.string.text_demo_version_time, 0L), ShadowToast.getTextOfLatestToast());

        controller.pause().stop();
        // Stopping must leave no connectivity callback registered.
        assertTrue(shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void purchaseUpdatesShowMessagesAndUnverifiedGrantsNothing() throws Exception {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Purchase JSON template in which only the purchaseState number changes between calls.
        String json = "{\"productId\":\"full_access_ecoguide_flowers\",\"purchaseToken\":\"token\",\"purchaseState\":%d}";

        activity.billingViewModel.onPurchasesUpdated(ok,
                Collections.singletonList(new Purchase(String.format(json, 4), "c2lnbg==")));
        // purchaseState 4 gives the delayed-payment message.
        assertEquals("Задержка оплаты, доступ будет открыт позже", ShadowToast.getTextOfLatestToast());

        activity.billingViewModel.onPurchasesUpdated(ok,
                Collections.singletonList(new Purchase(String.format(json, 0), "c2lnbg==")));
        // Idling lets any posted work finish before the payment flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This signature does not verify, so access stays closed.
        assertFalse(activity.prefs.getPaymentAccess());

        activity.billingViewModel.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        // ITEM_ALREADY_OWNED with no purchase list still gives the already-bought message.
        assertEquals("Товар уже куплен, доступ открыт", ShadowToast.getTextOfLatestToast());
    }
}
