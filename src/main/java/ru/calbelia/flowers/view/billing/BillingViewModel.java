/*
 * Wraps the Play Billing client for a screen. It connects on construction, loads details for one
 * in-app product and one subscription, launches purchase flows, and turns confirmed purchases into
 * a stored access flag. Purchases arrive from onPurchasesUpdated after a flow or from
 * queryPurchasesAsync, and both paths go through processPurchases, which keeps signed PURCHASED
 * items and acknowledges each one. After a successful acknowledgement,
 * disburseNonConsumableEntitlement writes the flag. Messages for the user go out through
 * messageLiveData, and the flag stored in PrefRepository short-circuits both purchase queries and
 * payment attempts.
 */
package ru.calbelia.flowers.view.billing;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.repository.common.DisposableManager;
import ru.calbelia.flowers.repository.common.SchedulersProvider;
import ru.calbelia.flowers.view.common.Utils;

import timber.log.Timber;

public class BillingViewModel extends AndroidViewModel implements PurchasesUpdatedListener, BillingClientStateListener {
    private final MutableLiveData<String> messageLiveData; // для отображения сообщений, полученных в процессе обработки платежа
    private final DisposableManager manager;
    private final SchedulersProvider provider;
    private final PrefRepository prefs;
    /**
     * Set in the constructor through connectBillingClient and replaced whenever that public method
     * is called again, so it is not final.
     */
    private BillingClient bc;

    /**
     * Each request list is built once in the constructor and holds a single product entry for the
     * details query.
     */
    private final List<QueryProductDetailsParams.Product> detailsInAppList;
    private final List<QueryProductDetailsParams.Product> detailsSubsList;
    /**
     * Filled asynchronously after setup succeeds. Until then both lists are empty and the payment
     * methods report the product as unavailable.
     */
    private final List<ProductDetails> productDetails;
    private final List<ProductDetails> subscriptionDetails;

    /**
     * One-shot callback to run after in-app access is granted. It is cleared after use, so each
     * setAction call fires at most once.
     */
    private Utils.Action action;

    public BillingViewModel(
            @NonNull Application application,
            DisposableManager manager,
            SchedulersProvider provider,
            PrefRepository prefs
    ) {
        super(application);

        this.manager = manager;
        this.provider = provider;
        this.prefs = prefs;

        messageLiveData = new MutableLiveData<>();

        // For example, the in-app list becomes one Product with id full_access_ecoguide_flowers
        // and type INAPP.
        detailsInAppList = productList(Collections.singletonList("full_access_ecoguide_flowers"), BillingClient.ProductType.INAPP);
        detailsSubsList = productList(Collections.singletonList("full_access_one_year_ecoguide_flowers"), BillingClient.ProductType.SUBS);
        productDetails = new ArrayList<>();
        subscriptionDetails = new ArrayList<>();
        action = null;

        // Starts the connection at once; the outcome comes back through onBillingSetupFinished or
        // onBillingServiceDisconnected.
        connectBillingClient();
    }

    @Override
    protected void onCleared() {
        // Ends the billing connection before the disposable manager is torn down, and both happen
        // before the base cleanup.
        disconnectBillingClient();
        destroyManager();

        super.onCleared();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchaseList) {

        switch (billingResult.getResponseCode()) {

            case BillingClient.BillingResponseCode.OK:
                if (purchaseList != null) {
                    // The callback list is copied into a set so it matches the type
                    // processPurchases takes.
                    processPurchases(new HashSet<>(purchaseList));
                }
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Timber.d(billingResult.getDebugMessage());
                // Re-queries owned purchases so the already-owned item still flows through
                // processPurchases and sets the flag. The query returns early if the flag is
                // already set.
                queryPurchasesAsync();
                messageLiveData.setValue("Товар уже куплен, доступ открыт");
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // Reconnects; connectToPlayBillingService does nothing if the client is already
                // ready.
                connectToPlayBillingService();
                break;

            default:
                Timber.i(billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

        // Details and purchase queries run only after a successful setup. On failure the details
        // lists stay empty and only a log line is written.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Each callback replaces the list contents rather than appending, so a repeated setup
            // after a reconnect does not duplicate entries.
            queryDetailsAsync(detailsInAppList, BillingClient.ProductType.INAPP, (dl) -> {
                productDetails.clear();
                productDetails.addAll(dl);
            });

            queryDetailsAsync(detailsSubsList, BillingClient.ProductType.SUBS, (dl) -> {
                subscriptionDetails.clear();
                subscriptionDetails.addAll(dl);
            });

            queryPurchasesAsync();
        } else Timber.d("Billing: error %s", billingResult.getDebugMessage());
    }

    @Override
    public void onBillingServiceDisconnected() {
        connectToPlayBillingService();
        Timber.d("Billing: service disconnected");
    }

    public LiveData<String> getMessageLiveData() {
        return messageLiveData;
    }

    public void setMessageLiveData(final String message) {
        messageLiveData.setValue(message);
    }

    private boolean checkPayment() {
        // A true value means access was granted earlier, so callers skip querying or buying.
        return prefs.getPaymentAccess();
    }

    public void setAction(Utils.Action action) {
        this.action = action;
    }

    /**
     * Only the first product id of the purchase is examined, and only the in-app id writes the
     * flag. Any other id, such as the subscription's, is acknowledged earlier but changes nothing
     * here.
     */
    private void disburseNonConsumableEntitlement(Purchase purchase) {
        if (purchase == null) return;
        List<String> products = purchase.getProducts();
        if (products.isEmpty()) return;

        String id = products.get(0);

        if ("full_access_ecoguide_flowers".equals(id)) {
            // Stores the string "1000" as the payment access value through the repository.
            prefs.setPaymentAccess(getApplication(), String.valueOf(1000));
            // Passes the pending action to Utils.Action.apply, then drops it so a later purchase
            // cannot run it again.
            Utils.Action.apply(action);
            action = null;
        }
    }

    /**
     1) Acknowledge non-consumable first purchase.
     2) Give the user what they paid for.
     */
    private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> nonConsumables) {
        // Each purchase gets its own acknowledgement call; the replies may come back in any order.
        if (bc == null || nonConsumables == null) return;

        for (Purchase purchase : nonConsumables) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            bc.acknowledgePurchase(params, (billingResult) -> {
                // Access is written only after an OK reply. On a failed acknowledgement the flag
                // stays unset, so a later queryPurchasesAsync processes the purchase again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    disburseNonConsumableEntitlement(purchase);
                } else Timber.d("Billing: error acknowledge %s", billingResult.getDebugMessage());
            });
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        try {
            // Checks the purchase's original JSON and signature against the embedded key string
            // through BillingSecurity.
            return BillingSecurity.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApcgeRlMFdAxGWKMQMtyGdhnOU4kISUbejnawgxtkQBjTYAyK8nlX7yb8O9r6e1MJuUtRgR1k97glWWm/Ob3GMKqbpE0R0m2W4FYry6D2Q6xwRy5sGTadcWb4MS0kJteYVo8vNfurRFZOzXM7HrP0olsaXOGPAAezWaUfPTwYNMDqNJmH4XoLS0RTm/lfqVCTZsaUtYg2lDm0+tycoiGtlXF1tvqKSw1IZglHO0eruODaEypmgVborgI3exBBOwSJJcRfrQOICtNvOmYHeWbD1o5AOAeJCnGzVQJKQPJMbgrnfgcuCRQOA9ly39ebUe8Ydt5bf2/DTCMcAfJhzfq1HwIDAQAB",
                    purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException e) {
            Timber.d(e);
            // A verification IOException counts as an invalid signature, so the purchase is
            // dropped from processing.
            return false;
        }
    }

    private void processPurchases(Set<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) return;

        Set<Purchase> validPurchasesSet = new HashSet<>(purchases.size());

        for (Purchase purchase : purchases) {
            // PURCHASED items are kept only when signed correctly. PENDING items post a delay
            // message once per pending purchase, and other states are ignored.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (isSignatureValid(purchase)) {
                    validPurchasesSet.add(purchase);
                }

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                messageLiveData.setValue("Задержка оплаты, доступ будет открыт позже");
            }
        }

        // Called even when no purchase survived; an empty list makes the acknowledgement loop do
        // nothing.
        acknowledgeNonConsumablePurchasesAsync(new ArrayList<>(validPurchasesSet));
    }

    /**
     * Generic list callback used both for merged purchase results and for product details replies.
     */
    public interface Action<T> { void apply(List<T> list); }

    /**
     * Runs one purchase query of the given type, appending into the shared dest list. The shared
     * counter lets the last reply to arrive fire the callback with the merged list.
     */
    private void getPurchasesList(List<Purchase> dest, String key, AtomicInteger counter, Action<Purchase> callback) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(key).build();
        bc.queryPurchasesAsync(params, (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                dest.addAll(purchaseList);
            }

            // A failed query adds nothing but still decrements, so the callback runs once both
            // replies are in. With a start value of 2, the first reply leaves 1 and does nothing;
            // the second reaches 0 and calls back.
            if (counter.decrementAndGet() == 0 && callback != null) {
                callback.apply(dest);
            }
        });
    }

    /**
     Note: we recommended that you perform an on-device purchase verification. This verification should be performed
     on the data returned in the queryPurchases method. You should always acknowledge purchases either with
     acknowledgePurchase or consumePurchase.
     */
    public void queryPurchasesAsync() {
        // No query runs once the flag is set, which also stops repeat acknowledgements.
        if (checkPayment()) return; // ранее уже доказал, что платил

        Action<Purchase> callback = (pl) -> {
            // Nothing owned in either type means there is nothing to verify or acknowledge.
            if (pl == null || pl.isEmpty()) return;
            Set<Purchase> nonConsumables = new HashSet<>(pl);
            processPurchases(nonConsumables);
        };

        ArrayList<Purchase> list = new ArrayList<>();
        // The start value must equal the number of getPurchasesList calls below; otherwise the
        // callback fires early or never.
        AtomicInteger counter = new AtomicInteger(2);

        getPurchasesList(list, BillingClient.ProductType.INAPP, counter, callback);
        getPurchasesList(list, BillingClient.ProductType.SUBS, counter, callback);
    }

    /**
     * Builds one Product per id, all with the same type, in input order.
     */
    private List<QueryProductDetailsParams.Product> productList(List<String> productIdList, String productType) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();

        for (int i = 0; i < productIdList.size(); i++) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductType(productType)
                .setProductId(productIdList.get(i))
                .build());
        }

        return list;
    }

    private void queryDetailsAsync(List<QueryProductDetailsParams.Product> params, String productType, Action<ProductDetails> callback) {

        // Empty input answers the callback with null straight away instead of querying.
        if (params == null || params.isEmpty() || TextUtils.isEmpty(productType)) {
            callback.apply(null);
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(params).build();

        // On a non-OK reply only a log line is written and the callback is not invoked, so the
        // details lists keep their previous contents.
        bc.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                callback.apply(productDetailsList);
            } else Timber.d(billingResult.getDebugMessage());
        });
    }

    /**
     * Linear search that skips null entries. It returns the first detail whose id matches, or null
     * when the list or id is missing or nothing matches.
     */
    private ProductDetails productSearch(List<ProductDetails> list, String productId) {
        if (list == null || TextUtils.isEmpty(productId)) return null;

        for (ProductDetails productDetails : list) {
            if (productDetails == null) continue;
            if (productId.equals(productDetails.getProductId())) return productDetails;
        }

        return null;
    }

    /**
     * Same guards as makePayment, but the product is looked up among the subscription details. An
     * already-set flag stops the flow before any lookup.
     */
    public void makePaymentSubscription(Activity activity, final String productId) {
        if (checkPayment()) {
            messageLiveData.setValue("Товар уже куплен, доступ открыт");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            messageLiveData.setValue("Ошибка, товар недоступен");
            return;
        }
        ProductDetails productDetails = productSearch(subscriptionDetails, productId);
        if (productDetails == null) {
            messageLiveData.setValue("Ошибка, товар недоступен");
            return;
        }
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build();
        // An update params object built with no fields set is attached to the flow parameters.
        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .build();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
            .setSubscriptionUpdateParams(subscriptionUpdateParams)
            .build();
        // The launch result is not read; the purchase outcome arrives later through
        // onPurchasesUpdated.
        bc.launchBillingFlow(activity, billingFlowParams);
    }

    public void makePayment(Activity activity, final String productId) {
        // Any exception during lookup or launch is logged and reported to the user as an
        // unavailable product.
        try {
            if (checkPayment()) {
                messageLiveData.setValue("Товар уже куплен, доступ открыт");
                return;
            }
            if (TextUtils.isEmpty(productId)) {
                messageLiveData.setValue("Ошибка, товар недоступен");
                return;
            }
            // Searches the in-app details, so this succeeds only after the details query has
            // returned.
            ProductDetails productDetails = productSearch(this.productDetails, productId);
            if (productDetails == null) {
                messageLiveData.setValue("Ошибка, товар недоступен");
                return;
            }
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .build();
            bc.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e) {
            Timber.e(e);
            messageLiveData.setValue("Ошибка, товар недоступен");
        }
    }

    private void destroyManager() {
        if (manager == null) return;

        manager.onDestroy();
    }

    private void disconnectBillingClient() {
        if (bc == null) return;

        bc.endConnection();
    }

    public void connectBillingClient() {
        // Registers this object as the purchase listener, so flow results reach
        // onPurchasesUpdated. Pending purchases are enabled, which is why processPurchases handles
        // the PENDING state.
        bc = BillingClient.newBuilder(getApplication())
            .setListener(this)
            .enablePendingPurchases()
            .build();

        connectToPlayBillingService();
    }

    private void connectToPlayBillingService() {
        // Skipping a ready client avoids starting a second connection on it.
        if (bc.isReady()) return;

        bc.startConnection(this);
    }

    /**
     * Extracts a peer and a numeric code from the deep link through Utils. Only peer h_button with
     * code 0 launches the in-app purchase and returns true; a null fragment or any other link
     * returns false.
     */
    public boolean navigateLocal(Fragment fragment, String deepLink) {
        if (fragment == null) return false;

        String peer = Utils.parseDeepLink(deepLink, 1);
        int code = Utils.parseDeepLinkInt(deepLink, -1);

        if ("h_button".equals(peer) && code == 0) {
            makePayment(fragment.requireActivity(), "full_access_ecoguide_flowers");
            return true;
        }

        return false;
    }

    public boolean navigate(Fragment fragment, String deepLink) {
        // Public entry point that delegates unchanged to navigateLocal.
        return navigateLocal(fragment, deepLink);
    }

    /**
     * Holds the view model's dependencies so ViewModelProvider can construct it with arguments.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private final Application application;
        private final DisposableManager manager;
        private final SchedulersProvider provider;
        private final PrefRepository prefs;

        public Factory(
                Application application,
                DisposableManager manager,
                SchedulersProvider provider,
                PrefRepository prefs
        ) {
            this.application = application;
            this.manager = manager;
            this.provider = provider;
            this.prefs = prefs;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Accepts a request only for BillingViewModel or one of its supertypes; any other
            // class throws, which keeps the unchecked cast below sound.
            if (!modelClass.isAssignableFrom(BillingViewModel.class)) {
                throw new IllegalArgumentException();
            }

            @SuppressWarnings("unchecked")
            final T t = (T) new BillingViewModel(application, manager, provider, prefs);
            return t;
        }
    }
}
