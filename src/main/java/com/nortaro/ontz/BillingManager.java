/*
 * Wraps a Play Billing client for one Activity. It connects on construction, keeps the purchases
 * whose signatures pass the check and reports that list to a BillingUpdatesListener. Each request
 * (purchase query, purchase flow, SKU details) is wrapped in a Runnable and passed to
 * runWhenConnected, which runs it at once while serviceConnected is true. Otherwise it starts a
 * new connection and runs the request only if setup returns OK. queryPurchases clears the list
 * before refilling it, while the library's purchase callback appends to it.
 */
package com.nortaro.ontz;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    // Default value of billingResponseCode until BillingManager was not yet initialized
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    /**
     * Only the subscription type has an entry, so getSkus returns null for any other type.
     */
    private static final HashMap<String, List<String>> skusByType = new HashMap<>();

    private BillingClient billingClient;
    private final BillingUpdatesListener updatesListener;

    private final Activity activity;
    /**
     * handleQueryResult clears this before refilling it; direct purchase callbacks add to it
     * without clearing.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Stays BILLING_MANAGER_NOT_INITIALIZED (-1) until the first onBillingSetupFinished, then
     * holds the latest setup code, OK or not.
     */
    private int billingResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private boolean serviceConnected;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = activity;

        this.updatesListener = updatesListener;
        // Registering this manager as listener routes new purchases into onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(this.activity).setListener(this).build();

        Log.d("BillingManager", "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            // Runs only after a successful setup, so the listener hears about readiness before the
            // first purchase report, and queryPurchases then finds serviceConnected true and runs
            // at once.
            @Override
            public void run() {

                // Notifying the listener that billing client is ready
                BillingManager.this.updatesListener.onBillingClientSetupFinished();

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("BillingManager", "Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    static {
        // Runs once at class load; Arrays.asList gives fixed-size lists, so entries returned by
        // getSkus cannot be added or removed.
        skusByType.put(BillingClient.SkuType.SUBS, Arrays.asList("no_ads", "no_ads2", "sport", "sporthd", "sport2", "film"));
    }

    // Handle a result from querying of purchases and report an updated list to the listener
    private void handleQueryResult(Purchase.PurchasesResult queryResult) {
        // A null client (after destroy) or a non-OK code leaves the earlier purchase list and
        // listener state untouched.
        if (billingClient == null || queryResult.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w("BillingManager", "Billing client was null or result code (" + queryResult.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d("BillingManager", "Query inventory was successful.");

        // Clearing first makes the reported list match this query instead of adding to old
        // results.
        purchases.clear();

        // Reuses the update path, so queried purchases get the same signature check and produce a
        // single listener report.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, queryResult.getPurchasesList());
    }

    // Check signature and register purchase

    private void verifyAndAddPurchase(Purchase purchase) {
        // A production app should check the client-signed string against server and block any fraudulent activity
        if (!isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Log.d("BillingManager", "Got a verified purchase: " + purchase);

        // Purchases that pass the check are added without any duplicate check.
        purchases.add(purchase);
    }

    // Ensure call this only when BillingClient is active
    private void runWhenConnected(Runnable executeWhenConnected) {
        // If the reconnection fails, executeWhenConnected is never run and the caller is not told,
        // so the request is dropped.
        if (serviceConnected) {
            executeWhenConnected.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(executeWhenConnected);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean isSignatureValid(String signedData, String signature) {
        try {
            // An IOException from the check counts as an invalid signature, so
            // verifyAndAddPurchase skips the purchase.
            return Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public boolean areSubscriptionsSupported() {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        // Any code other than OK, including service errors, is reported as unsupported.
        return responseCode == BillingClient.BillingResponse.OK;
    }

    /**
     * Clean resources. It's very important to release any BillingClient instance
     * when it's no longer needed.
     */
    public void destroy() {
        Log.d("BillingManager", "Destroying the manager.");
        // A client that is not ready is neither ended nor cleared, so billingClient stays
        // non-null.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public int getBillingClientResponseCode() {
        return billingResponseCode;
    }

    public List<String> getSkus(@BillingClient.SkuType String type) {
        return skusByType.get(type);
    }

    public void initiatePurchaseFlow(final String sku, @BillingClient.SkuType final String type) {
        // Passing null old SKUs starts a plain purchase that replaces nothing.
        initiatePurchaseFlow(sku, null, type);
    }

    public void initiatePurchaseFlow(final String sku, final ArrayList<String> oldSkus, @BillingClient.SkuType final String type) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d("BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(sku).setType(type).setOldSkus(oldSkus).build();

                // The returned code is ignored; the outcome arrives later through
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        };

        runWhenConnected(purchaseFlowRequest);
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // An OK code with a null list falls through to the last branch and is logged as an unknown
        // result code.
        if (resultCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                verifyAndAddPurchase(purchase);
            }
            // In this branch the listener receives the whole accumulated list, not only the
            // purchases from this callback.
            updatesListener.onPurchasesUpdated(this.purchases);
        } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * Query in-app purchases and, if supported, subscriptions, then report the combined result
     */

    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = null;
                Purchase.PurchasesResult purchasesResult2 = null;

                if (billingClient != null) {
                    // The in-app result carries the combined answer, and subscription purchases
                    // are appended to its list below.
                    purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    Log.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                    // If there are subscriptions supported, we add subscription rows as well
                    if (areSubscriptionsSupported()) {

                        if (billingClient != null) {

                            purchasesResult2 = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            Log.i("BillingManager", "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                            if (purchasesResult2.getPurchasesList() != null)
                                Log.i("BillingManager", "Querying subscriptions result code: " + purchasesResult2.getResponseCode() + " res: " + purchasesResult2.getPurchasesList().size());

                            if (purchasesResult2.getResponseCode() != BillingClient.BillingResponse.OK) {
                                Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                            } else {
                                // Subscriptions are merged only when their query was OK and both
                                // lists exist; for example 2 in-app and 1 subscription purchase
                                // give a list of 3 passed on.
                                if (purchasesResult2.getPurchasesList() != null && purchasesResult.getPurchasesList() != null)
                                purchasesResult.getPurchasesList().addAll(purchasesResult2.getPurchasesList());
                            }
                        }
                    } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
                    } else {
                        Log.w("BillingManager", "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                    }

                    // Success is judged by the in-app response code alone, so a failed in-app
                    // query discards the merged subscriptions too.
                    handleQueryResult(purchasesResult);
                }
            }
        };

        runWhenConnected(queryToExecute);
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // Forwards the library's response code and list unchanged to the caller's
                        // listener.
                        listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        };

        runWhenConnected(queryRequest);
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.d("BillingManager", "Setup finished. Response code: " + billingResponseCode);

                // executeOnSuccess runs from this callback only when setup returns OK; on any
                // other code it is dropped.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    serviceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored even on failure, so getBillingClientResponseCode shows the latest setup
                // result.
                BillingManager.this.billingResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request then goes through startServiceConnection again instead of
                // running at once.
                serviceConnected = false;
            }
        });
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(@BillingClient.BillingResponse int resultCode);
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
