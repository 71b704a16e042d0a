package ru.calbelia.flowers.view.book.adapter;

import ru.calbelia.flowers.repository.model.Book;

/**
 * Receives the clicks of the buttons that BButtonType builds.
 */
public interface BButtonCallback {
    /**
     * book may be null when BButtonType was given no book.
     */
    void onButtonClick(Book book);
}
