/*
 * Extends BButtonType so that, after the base constructor has built the button, two optional view
 * adjustments run on it. setupDemo toggles a demo label and setupSearch dims one particular
 * home-screen entry. Both read the payment flag from the inherited prefs. Both catch any exception
 * and log it at debug level, so a failure inside them does not propagate out of the constructor.
 */
package ru.calbelia.flowers.view.book.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.calbelia.flowers.R;
import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.repository.model.Book;
import ru.calbelia.flowers.view.common.Utils;

import timber.log.Timber;

public class CButtonType extends BButtonType {

    public CButtonType(@NonNull LinearLayout linear, @Nullable Book book, @NonNull PrefRepository prefs,
                       int element, int index, @Nullable CButtonCallback callback) {
        super(linear, book, prefs, element, index, callback);
        // These calls run after super so the inherited button and prefs are already set. The two
        // methods touch different child views, so their order between themselves does not matter.
        setupDemo(button, book, callback);
        setupSearch(button, book, callback);
    }

    //
    // Search
    //

    protected void setupSearch(@Nullable View button, @Nullable Book book, @Nullable CButtonCallback callback) {
        try {
            // This applies only when the callback reports isHome; a null callback skips it.
            if (callback == null || !callback.isHome()) {
                return;
            }
            if (!"Определитель".equals(book.getShortText())) {
                return;
            }
            // Both conditions must hold: the book's short text equals this fixed label, and
            // segment 1 of its deep link is search_card.
            if (!"search_card".equals(Utils.parseDeepLink(book.getDeepLink(), 1))) {
                return;
            }
            ImageView imageView = button.findViewById(R.id.item_image);
            TextView textView = button.findViewById(R.id.item_text);
            if (imageView == null || textView == null) {
                return;
            }
            // Paid users see full opacity. Otherwise the text is dimmed to 0.75 and the icon to
            // 0.5, while the item stays in place.
            if (prefs.getPaymentAccess()) {
                textView.setAlpha(1f);
                imageView.setAlpha(1f);
            } else {
                textView.setAlpha(0.75f);
                imageView.setAlpha(0.5f);
            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    //
    // Demo
    //

    protected void setupDemo(@Nullable View button,
                             @Nullable Book book,
                             @Nullable CButtonCallback callback) {
        try {
            // This applies only when the callback reports isSpec.
            if (callback == null || !callback.isSpec()) {
                return;
            }
            if (button == null) {
                return;
            }
            View view = button.findViewById(R.id.frame_demo_text);
            if (view == null) {
                return;
            }
            // The label is hidden before the remaining checks, so any early return below leaves it
            // hidden. It becomes visible only for a demo book when the user has not paid.
            view.setVisibility(View.GONE);
            if (prefs == null) {
                return;
            }
            if (book == null) {
                return;
            }
            if (!book.isDemo()) {
                return;
            }
            if (prefs.getPaymentAccess()) {
                return;
            }
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Timber.d(e);
        }
    }

}
