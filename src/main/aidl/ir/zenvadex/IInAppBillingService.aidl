package ir.zenvadex;

import android.os.Bundle;

/**
 * In-app billing calls of the zenvadex billing service (InAppBillingService2). Every call names
 * the calling package; answers carry RESPONSE_CODE (0 = ok).
 */
interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload, boolean isSubscribe, boolean isCafebazaar);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken, String purchaseType, boolean isSubscribe);

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, in Bundle extraParams, boolean isSubscribe, boolean isCafebazaar);

    Bundle cancelSubscribe(int apiVersion, String packageName, String sku, boolean synchronize);

    Bundle getPriceByPhoneNumber(int apiVersion, String packageName, String sku, String phoneNumber);

    Bundle getPriceByOperator(int apiVersion, String packageName, String sku, in Bundle extraParams);
}
