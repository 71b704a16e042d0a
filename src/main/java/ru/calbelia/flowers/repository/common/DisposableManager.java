package ru.calbelia.flowers.repository.common;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Holds the disposables of background loads until onDestroy disposes them.
 */
public class DisposableManager {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void onDestroy() {
        // Once disposed, the composite disposes anything added later at once, so loads added after
        // this never deliver.
        disposables.dispose();
    }
}
