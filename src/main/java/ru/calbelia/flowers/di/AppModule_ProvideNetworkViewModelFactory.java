/*
 * Supplies NetworkViewModel instances as a Dagger Factory whose only dependency is the module.
 * get() routes through the static provideNetworkViewModel, which calls the module's no-argument
 * method on every call.
 */
package ru.calbelia.flowers.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.calbelia.flowers.network.NetworkViewModel;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideNetworkViewModelFactory implements Factory<NetworkViewModel> {
  private final AppModule module;

  public AppModule_ProvideNetworkViewModelFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public NetworkViewModel get() {
    return provideNetworkViewModel(module);
  }

  public static AppModule_ProvideNetworkViewModelFactory create(AppModule module) {
    return new AppModule_ProvideNetworkViewModelFactory(module);
  }

  public static NetworkViewModel provideNetworkViewModel(AppModule instance) {
    // A null from the module becomes a NullPointerException with this message rather than an
    // injected null.
    return Preconditions.checkNotNull(instance.provideNetworkViewModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
