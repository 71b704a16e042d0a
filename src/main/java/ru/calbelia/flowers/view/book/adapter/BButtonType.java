package ru.calbelia.flowers.view.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.calbelia.flowers.R;
import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.repository.model.Book;

/**
 * Builds a book's button from the element layout at index in the LinearLayout, with the book's
 * short text, and hands its clicks to the callback.
 */
public class BButtonType {
    protected final View button;
    protected final PrefRepository prefs;

    public BButtonType(@NonNull LinearLayout linear, @Nullable Book book, @NonNull PrefRepository prefs,
                       int element, int index, @Nullable BButtonCallback callback) {
        this.prefs = prefs;
        // Not attached on inflation, so addView below controls the position.
        button = LayoutInflater.from(linear.getContext()).inflate(element, linear, false);
        TextView textView = button.findViewById(R.id.item_text);
        // A layout without item_text, or a null book, keeps the layout's own text.
        if (textView != null && book != null) {
            textView.setText(book.getShortText());
        }
        if (callback != null) {
            // Without a callback this class sets no click listener.
            button.setOnClickListener(view -> callback.onButtonClick(book));
        }
        linear.addView(button, index);
    }
}
