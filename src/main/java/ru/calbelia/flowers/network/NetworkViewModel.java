/*
 * Reports device connectivity as LiveData<Boolean>. Registration picks a mechanism by API level:
 * from Android O a default-network callback posts true on onAvailable and false on onLost, while
 * older versions use a connectivity-change broadcast receiver that sets the active network's
 * state. Unregistration follows the same split and acts only when the caller passes true, so the
 * boolean returned by registration must be kept and handed back. The static helpers tolerate a
 * null view model and log exceptions.
 */
package ru.calbelia.flowers.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import timber.log.Timber;

public class NetworkViewModel extends ViewModel {

    /**
     * Latest connectivity state; it holds no value until the first callback or broadcast arrives.
     */
    private final MutableLiveData<Boolean> connectedLiveData = new MutableLiveData<>();
    /**
     * Only stored by setConnectedObserver and removed by clearConnectedObserver; attaching it to
     * the LiveData is the caller's job.
     */
    private Observer<Boolean> connectedObserver;

    /**
     * Each registration overwrites this reference, so only the most recently registered receiver
     * or callback can be unregistered.
     */
    private NetworkReceiver networkReceiver;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Returns false on every path, success included, so the result can be assigned straight back
     * to the registered flag.
     */
    public static boolean unRegisterNetworkAgent(Context context, NetworkViewModel networkViewModel, boolean networkAgentRegistered) {
        if (networkViewModel == null)
            return false;

        try {
            networkViewModel.unRegisterAgent(context, networkAgentRegistered);
            return false;
        } catch (Exception exception) {
            Timber.d(exception);
            return false;
        }
    }

    /**
     * True only when the instance method reports registration; a null view model or any exception
     * gives false, with the exception logged.
     */
    public static boolean registerNetworkAgent(Context context, NetworkViewModel networkViewModel) {
        if (networkViewModel == null)
            return false;

        try {
            return networkViewModel.registerNetworkAgent(context);

        } catch (Exception exception) {
            Timber.d(exception);
            return false;
        }
    }

    public LiveData<Boolean> getConnectedLiveData() {
        return connectedLiveData;
    }

    /**
     * Removes whatever observer setConnectedObserver last stored; like all LiveData observer
     * removal it must run on the main thread.
     */
    public void clearConnectedObserver() {
        connectedLiveData.removeObserver(connectedObserver);
    }

    public Observer<Boolean> setConnectedObserver(Observer<Boolean> observer) {
        this.connectedObserver = observer;
        return connectedObserver;
    }

    public void unRegisterAgent(Context context, boolean networkAgentRegistered) {
        // Both this and registerNetworkAgent split at API 26 in the same way, so the object
        // unregistered is the kind that was registered on this device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterNetworkCallback(context, networkAgentRegistered);
        } else {
            unregisterNetworkReceiver(context, networkAgentRegistered);
        }
    }

    public boolean registerNetworkAgent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return registerNetworkCallback(context);
        } else {
            return registerNetworkReceiver(context);
        }
    }

    private void unregisterNetworkReceiver(Context context, boolean networkAgentRegistered) {
        try {
            // The flag check avoids unregistering a receiver that was never registered, which
            // Android reports with an IllegalArgumentException.
            if (context == null || networkReceiver == null || !networkAgentRegistered)
                return;

            context.unregisterReceiver(networkReceiver);
        } catch (Exception exception) {
            Timber.d(exception);
        }
    }

    private boolean registerNetworkReceiver(Context context) {
        if (context == null)
            return false;

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            networkReceiver = new NetworkReceiver();
            context.registerReceiver(networkReceiver, intentFilter);
            return true;
        } catch (Exception exception) {
            Timber.d(exception);
            return false;
        }
    }

    private ConnectivityManager connectivityManager(Context context) {
        if (context == null)
            return null;

        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void unregisterNetworkCallback(Context context, boolean networkAgentRegistered) {
        ConnectivityManager connectivityManager = connectivityManager(context);
        // This path has no try/catch, so a failure from unregisterNetworkCallback reaches the
        // caller; the static helper catches it.
        if (connectivityManager == null || networkCallback == null || !networkAgentRegistered)
            return;

        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    private boolean registerNetworkCallback(Context context) {
        ConnectivityManager connectivityManager = connectivityManager(context);
        if (connectivityManager == null) {
            return false;
        }

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // postValue is used because these callbacks arrive off the main thread; several
                // posts before the main thread runs deliver only the last value.
                connectedLiveData.postValue(true);
            }

            @Override
            public void onLost(Network network) {
                connectedLiveData.postValue(false);
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);

        return true;
    }

    /**
     * Broadcast-based connectivity listener used below Android O.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connectivityManager = connectivityManager(context);
                if (connectivityManager == null)
                    return;

                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A connecting network counts as connected; no active network gives false.
                boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                // setValue works here because a receiver registered without a Handler runs
                // onReceive on the main thread.
                connectedLiveData.setValue(isConnected);

            } catch (Exception exception) {
                Timber.d(exception);
            }
        }
    }

    public static class Factory implements ViewModelProvider.Factory {
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Accepts NetworkViewModel or any supertype, such as ViewModel itself; any other class
            // gets an IllegalArgumentException with no message.
            if (modelClass.isAssignableFrom(NetworkViewModel.class)) {
                return (T) new NetworkViewModel();
            }
            throw new IllegalArgumentException();
        }
    }
}
