/*
 * Book fragments reach through these public fields for the database, preferences, billing,
 * monetizing and connectivity. onCreate builds the preference repository first, because the
 * monetizing manager and billing factory need it. Connectivity is watched only between onStart and
 * onStop.
 */
package ru.calbelia.flowers.view;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import ru.calbelia.flowers.R;
import ru.calbelia.flowers.di.AppModule;
import ru.calbelia.flowers.di.AppModule_ProvideMonetizingManagerFactory;
import ru.calbelia.flowers.di.AppModule_ProvideNetworkViewModelFactory;
import ru.calbelia.flowers.network.NetworkViewModel;
import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.repository.common.DisposableManager;
import ru.calbelia.flowers.repository.common.SchedulersProvider;
import ru.calbelia.flowers.room.AppDatabase;
import ru.calbelia.flowers.view.billing.BillingViewModel;
import ru.calbelia.flowers.view.book.BookFragment;
import ru.calbelia.flowers.view.common.BaseProgress;
import ru.calbelia.flowers.view.monetizing.MonetizingManager;

/**
 * The start: creates the app's parts, opens the database, follows connectivity while started and
 * shows the home book screen.
 */
public class MainActivity extends FragmentActivity {
    public final DisposableManager disposableManager = new DisposableManager();
    public final SchedulersProvider schedulersProvider = new SchedulersProvider();
    public PrefRepository prefs;
    public MonetizingManager monetizingManager;
    public NetworkViewModel networkViewModel;
    public BillingViewModel billingViewModel;
    public AppDatabase database;
    public boolean connected;
    private boolean networkAgentRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = new PrefRepository(this);
        AppModule module = new AppModule();
        // Calls the Dagger-generated factory by hand, with a lambda as the provider so the manager
        // shares this activity's prefs.
        monetizingManager = AppModule_ProvideMonetizingManagerFactory.create(module, () -> prefs).get();
        networkViewModel = AppModule_ProvideNetworkViewModelFactory.create(module).get();
        // ViewModelProvider keeps one BillingViewModel across recreation, so the factory, and the
        // manager it is given, are used only when none exists yet.
        billingViewModel = new ViewModelProvider(this, new BillingViewModel.Factory(getApplication(),
                disposableManager, schedulersProvider, prefs)).get(BillingViewModel.class);
        // Tying the observer to this activity limits toasts to its lifecycle.
        billingViewModel.getMessageLiveData().observe(this,
                message -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
        // The progress bar shows migrations or the first load of bundled data.
        database = AppDatabase.build(this, new BaseProgress(findViewById(R.id.progress)));

        // Only on a fresh start: after recreation the fragment manager restores the current
        // screen, and adding again would stack a second home screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, BookFragment.newInstance(0))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Whether registration happened is kept so that onStop knows what to undo.
        networkAgentRegistered = NetworkViewModel.registerNetworkAgent(this, networkViewModel);
        // The observer keeps connected current while started; BookFragment passes it on when a
        // button is clicked.
        networkViewModel.getConnectedLiveData().observe(this,
                networkViewModel.setConnectedObserver(value -> connected = value));
    }

    @Override
    protected void onStop() {
        networkViewModel.clearConnectedObserver();
        // The returned value replaces the flag kept from onStart.
        networkAgentRegistered = NetworkViewModel.unRegisterNetworkAgent(this, networkViewModel, networkAgentRegistered);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A recreated activity's manager is not the one the retained BillingViewModel disposes, so
        // each activity disposes its own loads before the database closes.
        disposableManager.onDestroy();
        database.close();
        super.onDestroy();
    }
}
