// Stand-in for Play Billing's client (4.x API). It answers unpaid: it connects, finds no purchases
// and no products, and a purchase flow ends USER_CANCELED. Every answer is posted on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /**
     * TEST CODE ONLY: purchases the stand-in reports. When non-empty, queryPurchasesAsync returns
     * them, querySkuDetailsAsync knows their productIds and launchBillingFlow delivers them as OK.
     * Empty by default; nothing outside tests may set it.
     */
    public static List<Purchase> testPurchases = new ArrayList<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, where Play Billing's build throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> l.onBillingSetupFinished(OK));
    }

    /**
     * Every feature is reported supported, unlike Play Billing, whose answer depends on the
     * device's Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            for (Purchase p : testPurchases) {
                String id = p.json.optString("productId");
                if (params.skus.contains(id)) found.add(new SkuDetails(new JSONObject().put("productId", id).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> l.onSkuDetailsResponse(OK, found));
    }

    /**
     * Ignores the activity and params: no purchase screen opens, and every test purchase comes
     * back, whichever product was asked for.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>(testPurchases);
        if (listener != null) main.post(() -> {
            if (bought.isEmpty()) listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "purchase not completed"), null);
            else listener.onPurchasesUpdated(OK, bought);
        });
        return OK;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        List<Purchase> owned = new ArrayList<>(testPurchases);
        main.post(() -> l.onQueryPurchasesResponse(OK, owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        main.post(() -> l.onAcknowledgePurchaseResponse(OK));
    }
}
