/*
 * Each screen loads its books from Room on the I/O scheduler and builds its buttons on the main
 * thread; the activity holds the load's disposable. A click goes first to billing, then to species
 * links, which open a new screen on the back stack, and last to the monetizing manager, which may
 * answer with a toast. The species id lives in the fragment arguments, so it survives recreation.
 */
package ru.calbelia.flowers.view.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import ru.calbelia.flowers.R;
import ru.calbelia.flowers.repository.model.Book;
import ru.calbelia.flowers.view.MainActivity;
import ru.calbelia.flowers.view.book.adapter.CButtonCallback;
import ru.calbelia.flowers.view.book.adapter.CButtonType;
import ru.calbelia.flowers.view.common.Utils;

import timber.log.Timber;

/**
 * A book screen: the home screen (species id 0) or a species' screen, one button per book.
 */
public class BookFragment extends Fragment implements CButtonCallback {
    private static final String ARG_SPEC_ID = "spec_id";

    private List<Book> books = Collections.emptyList();
    private LinearLayout linear;

    public static BookFragment newInstance(long specId) {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SPEC_ID, specId);
        fragment.setArguments(args);
        return fragment;
    }

    private long specId() {
        return requireArguments().getLong(ARG_SPEC_ID);
    }

    private MainActivity main() {
        return (MainActivity) requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        linear = view.findViewById(R.id.book_linear);

        MainActivity main = main();
        // Gives billing this screen's redraw, so a change in access can rebuild the buttons.
        main.billingViewModel.setAction(this::redraw);
        // The home screen queries books(1, 0); a species screen queries homeId 0 with its own id,
        // for example books(0, 3) for species 3.
        main.disposableManager.add(Single.fromCallable(() -> main.database.bookDao().books(isHome() ? 1 : 0, specId()))
                .subscribeOn(main.schedulersProvider.io())
                .observeOn(main.schedulersProvider.ui())
                .subscribe(list -> {
                    // Set before redraw, which reads the field; until then books is an empty list,
                    // so an early redraw builds nothing.
                    books = list;
                    redraw();
                }, Timber::d));
        return view;
    }

    private void redraw() {
        // Clearing first stops a repeated redraw from doubling the buttons; each CButtonType gets
        // its position i.
        linear.removeAllViews();
        for (int i = 0; i < books.size(); i++) {
            new CButtonType(linear, books.get(i), main().prefs, R.layout.item_button, i, this);
        }
    }

    @Override
    public boolean isHome() {
        return specId() == 0;
    }

    @Override
    public boolean isSpec() {
        return !isHome();
    }

    @Override
    public void onButtonClick(Book book) {
        MainActivity main = main();
        String link = book.getDeepLink();
        // When navigate returns true, billing has handled the link and the click ends here.
        if (main.billingViewModel.navigate(this, link)) {
            return;
        }
        if ("spec_card".equals(Utils.parseDeepLink(link, 1))) {
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.container, newInstance(main.prefs.toLong(Utils.parseDeepLink(link, 2, "id"), 10)))
                    .addToBackStack(null)
                    .commit();
            return;
        }
        // Any other link goes to the monetizing manager with the current connectivity, and a null
        // answer means no toast.
        String message = main.monetizingManager.paidMessage(this, link, main.connected);
        if (message != null) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
