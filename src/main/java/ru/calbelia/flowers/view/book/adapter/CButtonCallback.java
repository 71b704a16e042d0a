/*
 * Callback contract adding two flags, isHome and isSpec, to BButtonCallback.
 */
package ru.calbelia.flowers.view.book.adapter;

public interface CButtonCallback extends BButtonCallback {
    boolean isHome();
    boolean isSpec();
}
