/*
 * Builds item buttons with CButtonType in one shared LinearLayout and checks their look against
 * the book's deep link, its demo flag, whether the callback reports the home screen, and stored
 * payment access. Each test records a payment partway through, so later assertions see the paid
 * state.
 */
package ru.calbelia.flowers.view.book.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbelia.flowers.R;
import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.repository.model.Book;

@RunWith(RobolectricTestRunner.class)
public class CButtonTypeTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final PrefRepository prefs = new PrefRepository(context);
    private final LinearLayout linear = new LinearLayout(context);

    /**
     * isHome and isSpec always return opposite values; the view CButtonType adds is returned as
     * the layout's last child.
     */
    private View button(String text, String deepLink, int demo, boolean home) {
        Book book = new Book();
        book.shortText = text;
        book.deepLink = deepLink;
        book.demo = demo;
        CButtonCallback callback = new CButtonCallback() {
            @Override
            public boolean isHome() {
                return home;
            }

            @Override
            public boolean isSpec() {
                return !home;
            }

            @Override
            public void onButtonClick(Book book) {
            }
        };
        // Passing the current child count as the position appends the button, so the last child is
        // the one just built.
        new CButtonType(linear, book, prefs, R.layout.item_button, linear.getChildCount(), callback);
        return linear.getChildAt(linear.getChildCount() - 1);
    }

    /**
     * Text alpha comes first and image alpha second, so "[0.75, 0.5]" means the text is at 0.75
     * and the image at 0.5.
     */
    private static float[] alphas(View button) {
        return new float[]{button.findViewById(R.id.item_text).getAlpha(), button.findViewById(R.id.item_image).getAlpha()};
    }

    private static int badge(View button) {
        return button.findViewById(R.id.frame_demo_text).getVisibility();
    }

    @Test
    public void homeSearchButtonIsDimmedUntilPaid() {
        // Before payment only a search_card link on the home screen is dimmed; a spec_card link on
        // home, or search_card off home, stays opaque.
        assertEquals("[0.75, 0.5]", Arrays.toString(alphas(button("Определитель", "flowers://search_card", 0, true))));
        assertEquals("[1.0, 1.0]", Arrays.toString(alphas(button("Определитель", "flowers://spec_card?id=1", 0, true))));
        assertEquals("[1.0, 1.0]", Arrays.toString(alphas(button("Определитель", "flowers://search_card", 0, false))));

        prefs.setPaymentAccess(context, String.valueOf(1000));
        assertEquals("[1.0, 1.0]", Arrays.toString(alphas(button("Определитель", "flowers://search_card", 0, true))));
    }

    @Test
    public void speciesDemoBookShowsBadgeUntilPaid() {
        // Demo 1 shows the badge and demo 0 hides it; after payment the demo book hides it too.
        assertEquals(View.VISIBLE, badge(button("Аудиогид", "flowers://sound_card?id=5", 1, false)));
        assertEquals(View.GONE, badge(button("Описание", "flowers://text_card?id=6", 0, false)));

        prefs.setPaymentAccess(context, String.valueOf(1000));
        assertEquals(View.GONE, badge(button("Аудиогид", "flowers://sound_card?id=5", 1, false)));
    }
}
