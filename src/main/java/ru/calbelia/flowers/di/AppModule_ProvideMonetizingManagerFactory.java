/*
 * Supplies MonetizingManager instances as a Dagger Factory. get() pulls a PrefRepository from the
 * held provider on every call and hands it, with the held module, to the static
 * provideMonetizingManager, which calls the module and rejects a null result. create() builds the
 * factory from those same two inputs.
 */
package ru.calbelia.flowers.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.view.monetizing.MonetizingManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideMonetizingManagerFactory implements Factory<MonetizingManager> {
  private final AppModule module;

  private final Provider<PrefRepository> prefsProvider;

  public AppModule_ProvideMonetizingManagerFactory(AppModule module,
      Provider<PrefRepository> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MonetizingManager get() {
    return provideMonetizingManager(module, prefsProvider.get());
  }

  public static AppModule_ProvideMonetizingManagerFactory create(AppModule module,
      Provider<PrefRepository> prefsProvider) {
    return new AppModule_ProvideMonetizingManagerFactory(module, prefsProvider);
  }

  public static MonetizingManager provideMonetizingManager(AppModule instance,
      PrefRepository prefs) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null.
    return Preconditions.checkNotNull(instance.provideMonetizingManager(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
