/*
 * Dagger module that builds the monetizing manager from the preference repository and a fresh
 * network view model. MainActivity calls its generated factories directly.
 */
package ru.calbelia.flowers.di;

import dagger.Module;
import dagger.Provides;

import ru.calbelia.flowers.network.NetworkViewModel;
import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.view.monetizing.MonetizingManager;

@Module
public class AppModule {

    @Provides
    MonetizingManager provideMonetizingManager(PrefRepository prefs) {
        return new MonetizingManager(prefs);
    }

    @Provides
    NetworkViewModel provideNetworkViewModel() {
        return new NetworkViewModel();
    }
}
