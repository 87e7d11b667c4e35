/*
 * Adapts BillingProcessor callbacks to a caller's GoogleSubscriptionResult. The constructor
 * creates the processor with this object as its handler, and each later callback becomes a call on
 * the result interface. After billing initializes, the listing for SUBSCRIPTION_ID is fetched and
 * reported, with a null listing meaning not ready. A finished purchase is forwarded unchanged.
 */
package com.dorrilor.helpers;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dorrilor.R;

/**
 * Connects to Google Play billing for the monthly membership. The licence key is the
 * google_play_license_key resource; until Play answers, the screens count the member as unpaid.
 */
public class GoogleSubscriptionsHelper implements BillingProcessor.IBillingHandler {

    /**
     * If Play returns no listing for this id, onBillingInitialized reports isReady as false with a
     * null SkuDetails.
     */
    public static final String SUBSCRIPTION_ID = "com.dorrilor.monthly";

    public interface GoogleSubscriptionResult {
        void IsSubscriptionReadyToPurchase(boolean isReady, SkuDetails skuDetails);

        void onPurchaseSuccess(String productID, TransactionDetails transactionDetails);
    }

    private final GoogleSubscriptionResult googleSubscriptionResult;
    private final BillingProcessor billingProcessor;

    public GoogleSubscriptionsHelper(Activity activity, GoogleSubscriptionResult googleSubscriptionResult) {
        this.googleSubscriptionResult = googleSubscriptionResult;
        // Passing this as the handler ties every callback below to this instance and its
        // googleSubscriptionResult.
        billingProcessor = new BillingProcessor(activity, activity.getString(R.string.google_play_license_key), this);
    }

    public BillingProcessor getBillingProcessorObj() {
        return billingProcessor;
    }

    @Override
    public void onBillingInitialized() {
        SkuDetails skuDetails = billingProcessor.getSubscriptionListingDetails(SUBSCRIPTION_ID);
        googleSubscriptionResult.IsSubscriptionReadyToPurchase(skuDetails != null, skuDetails);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        googleSubscriptionResult.onPurchaseSuccess(productId, details);
    }

    /**
     * Restored history and billing errors are not passed on to googleSubscriptionResult, so the
     * caller hears only about readiness and completed purchases.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }
}
