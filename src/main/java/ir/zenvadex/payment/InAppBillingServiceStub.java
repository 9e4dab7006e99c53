/*
 * Serves the host application's in-app billing binder calls, answering each one with a Bundle that
 * carries an int RESPONSE_CODE or with a bare int code. Public entry points first compare the
 * caller's package name with the configured application package, then check the API version and
 * item type through isBillingSupported. Purchase and cancel calls return a one-shot PendingIntent
 * for an activity. Purchase, SKU-detail and price queries run a use case through the shared
 * UseCaseHandler on a new single-thread executor, and the binder thread blocks on its Future.
 * consumePurchase maps the product to a gateway SKU through getSkuDetails, may call an optional
 * wrapper class by reflection, and finishes the server-side consume in the background.
 */
package ir.zenvadex.payment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import ir.zenvadex.Zenvadex;
import ir.zenvadex.IInAppBillingService;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.helper.DebugHelper;
import ir.zenvadex.payment.data.model.PurchaseGetwayMetadataResponseModel;
import ir.zenvadex.payment.domain.model.SkuDetails;
import ir.zenvadex.payment.domain.model.SonGetPrice;
import ir.zenvadex.payment.domain.model.SonPurchaseList;
import ir.zenvadex.payment.domain.model.SonSkuDetails;
import ir.zenvadex.payment.domain.model.SonSuccess;
import ir.zenvadex.payment.domain.usecase.ConsumePurchase;
import ir.zenvadex.payment.domain.usecase.GetPriceByOperator;
import ir.zenvadex.payment.domain.usecase.GetPriceByPhoneNumber;
import ir.zenvadex.payment.domain.usecase.GetPurchases;
import ir.zenvadex.payment.domain.usecase.GetSKUDetails;
import ir.zenvadex.payment.domain.usecase.HasPendingConsume;
import ir.zenvadex.payment.domain.usecase.RemovePendingConsume;
import ir.zenvadex.payment.module.cancelsub.CancelSubActivity;
import ir.zenvadex.user.domain.usecase.CheckLogin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InAppBillingServiceStub extends IInAppBillingService.Stub {

    private final Context context;

    private final GetSKUDetails skuDetailsUseCase;

    private final GetPriceByPhoneNumber priceByPhoneNumberUseCase;

    private final GetPriceByOperator priceByOperatorUseCase;

    private final UseCaseHandler useCaseHandler;

    private final HasPendingConsume hasPendingConsumeUseCase;

    private final RemovePendingConsume removePendingConsumeUseCase;

    private final GetPurchases purchasesUseCase;

    private final ConsumePurchase consumePurchaseUseCase;

    private final CheckLogin checkLoginUseCase;

    /**
     * The bound service. It supplies the application context for the use cases and serves as the
     * Context that creates every PendingIntent returned by this stub.
     */
    private InAppBillingService2 service;

    /**
     * Builds every use case once, when the stub is created, from the payment Injection factories.
     * The UseCaseHandler and the CheckLogin use case come from the user package's Injection
     * instead. All of them then share the service's application context.
     */
    public InAppBillingServiceStub(InAppBillingService2 service) {
        this.service = service;
        this.context = service.getApplicationContext();
        this.useCaseHandler = ir.zenvadex.user.Injection.provideUseCaseHandler();
        this.skuDetailsUseCase = Injection.provideGetSKUDetails(service.getApplicationContext());
        this.priceByPhoneNumberUseCase = Injection.provideGetPriceByPhoneNumber(service.getApplicationContext());
        this.priceByOperatorUseCase = Injection.provideGetPriceByOperator(service.getApplicationContext());
        this.hasPendingConsumeUseCase = Injection.provideHasPendingConsume(service.getApplicationContext());
        this.removePendingConsumeUseCase = Injection.provideRemovePendingConsume(service.getApplicationContext());
        this.purchasesUseCase = Injection.provideGetPurchases(service.getApplicationContext());
        this.consumePurchaseUseCase = Injection.provideConsumePurchase(service.getApplicationContext());
        this.checkLoginUseCase = ir.zenvadex.user.Injection.provideCheckLogin(service.getApplicationContext());
    }

    @Override
    public Bundle cancelSubscribe(int apiVersion, String packageName, String sku, boolean synchronize) throws RemoteException {
        // A caller whose package name differs from the configured one gets null instead of a
        // Bundle.
        if (!isOwnPackage(packageName)) {
            return null;
        }

        // With a null type, isBillingSupported only repeats the package check above, so it returns
        // 0 here and this branch is not taken.
        if(isBillingSupported(apiVersion,packageName,null)!=0){
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 3);
            return skuDetails;
        }

        if (sku == null || packageName == null) {
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 5);
            return skuDetails;
        }

        final Bundle resultBundle = new Bundle();

        // The login check runs synchronously on the binder thread. When nobody is logged in, the
        // caller gets -1007 and no intent is built.
        if(!useCaseHandler.executeSync(checkLoginUseCase, new CheckLogin.RequestValues()).isLogin()) {

            Log.d("IInAppBillingServiceImp", "IInAppBillingServiceImp#no login to Cancel Subscribe.");

            resultBundle.putInt("RESPONSE_CODE", -1007);

            return resultBundle;
        }

        try {
            // The PendingIntent gets a random request code, so each call yields a separate
            // PendingIntent rather than matching an earlier one built from an equal intent.
            // FLAG_ONE_SHOT lets the caller launch it only once.
            Intent cancelSubIntent = CancelSubActivity.newIntent(context, sku, synchronize);
            resultBundle.putParcelable("CANCEL_SUBSCRIBE__INTENT",
                    PendingIntent.getActivity(service, new Random().nextInt(), cancelSubIntent, PendingIntent.FLAG_ONE_SHOT));

            resultBundle.putInt("RESPONSE_CODE", 0);

            return resultBundle;
        }catch (Exception e){
            // Any failure while building the intent is rethrown unchecked instead of being turned
            // into a response code.
            throw new RuntimeException("You should to implement carrier-billing module or cafebazaar");
        }
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, final String purchaseToken, String purchaseType, boolean isSubscribe) throws RemoteException {
        // The int-returning methods report a foreign package as code 3, while the Bundle-returning
        // methods return null for it.
        if (!isOwnPackage(packageName)) {
            return 3;
        }

        // This stays null unless an SKU-detail entry for purchaseType lists the gateway whose id
        // equals Zenvadex.GatewayEnum.cafebazaar. In that case the value can reach the wrapper as
        // null.
        String sku=null;

        if (isBillingSupported(apiVersion, packageName, null)!=0) {
            return 3;
        }

        try {
            // Calls this stub's own getSkuDetails with the host package name, api 3 and "inapp",
            // so those checks pass. A null skus bundle sends a null product list to the use case.
            ArrayList<String> skusDetails = getSkuDetails(3, this.context.getPackageName(), "inapp", null)
                    .getStringArrayList("DETAILS_LIST");
            if (skusDetails != null) {
                // Look up the Cafebazaar SKU mapped to this product
                for (String result : skusDetails) {
                    try {
                        SkuDetails temp = SkuDetails.fromJson(result);
                        for (PurchaseGetwayMetadataResponseModel pgm : temp.getPayment_gateways_metadata()) {
                            // The break leaves only the inner gateway loop, and the outer loop
                            // keeps scanning. If two entries match, the last one's SKU wins.
                            if (pgm.getPayment_gateway().getId().intValue() == Zenvadex.GatewayEnum.cafebazaar.getId() &&
                                    temp.getProductId().equals(purchaseType)) {
                                sku=pgm.getMetadata().getSku();
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // An entry that fails to parse is skipped, and the scan goes on with the
                        // next one.
                        ex.printStackTrace();
                    }

                }
            }

            // Looks up whether a pending consume is recorded for this product and token. The
            // result only affects the subscription path below.
            HasPendingConsume.ResponseValue pendings = useCaseHandler.executeSync(hasPendingConsumeUseCase, new HasPendingConsume.RequestValues(purchaseType,purchaseToken));

            // The wrapper is called only for subscriptions with no pending record. Every other
            // case goes straight to the background consume.
            if (isSubscribe && pendings.getData() == null) {
                // If this class is absent, ClassNotFoundException is caught below, and the method
                // still starts the background consume and returns 0.
                Class<?> wrapper = Class.forName("ir.zenvadex.cafebazaar.module.billing.CafebazaarWrapper");

                // A false from the wrapper, whether a failure or a false result, returns 6 and
                // skips the background consume.
                if (!consumeViaWrapper(wrapper, sku, purchaseToken)) {
                    return 6;
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The consume runs on its own thread, and its result code is discarded. Once the checks
        // above pass, the caller always gets 0, whatever the server later answers.
        Executors.newFixedThreadPool(1).submit(
                () -> consumePendingPurchase(packageName,purchaseToken)
        );

        return 0;
    }

    /**
     * Consumes the purchase on the server, then deletes the local pending record. It returns 0 on
     * success, -1007 when no one is logged in, 6 on server error 500 or a failed removal, and any
     * other nonzero server error code unchanged.
     */
    private Object consumePendingPurchase(String packageName,String purchaseToken) throws Exception {
        try {
            if (useCaseHandler.executeSync(checkLoginUseCase, new CheckLogin.RequestValues()).isLogin()) {
                SonSuccess sonSuccess = null;
                int responseCode = 0;
                try {
                    // If this call throws, sonSuccess stays null and the dereference below fails.
                    // The outer catch then turns that into 6.
                    sonSuccess = useCaseHandler.executeSync(consumePurchaseUseCase, new ConsumePurchase.RequestValues(packageName, purchaseToken)).getSonSuccess();
                } catch (Exception e) {
                    Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed", e);
                }

                // A null or zero error code counts as success. For example, errorCode 404 returns
                // 404, while errorCode 500 is logged and mapped to 6.
                if (sonSuccess.getErrorCode() != null && sonSuccess.getErrorCode() != 0) {
                    if (sonSuccess.getErrorCode() != 500) {
                        responseCode = sonSuccess.getErrorCode();
                    } else {
                        Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#Server Error");
                        responseCode = 6;
                    }
                } else {
                    try {
                        // The pending record is removed only after the server reports success, so
                        // a failed consume leaves it in place.
                        useCaseHandler.executeSync(removePendingConsumeUseCase, new RemovePendingConsume.RequestValues(purchaseToken));
                    } catch (Exception e) {
                        Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed", e);
                        responseCode = 6;
                    }
                }

                return responseCode;
            } else {
                Log.d("IInAppBillingServiceImp", "IInAppBillingServiceImp#no login to query purchases.");
                return -1007;
            }
        } catch (Exception e) {
            Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed querying purchases", e);

            return 6;
        }
    }

    /**
     * Calls consume(Context, String, String) on a new instance of the given class, using its
     * no-argument constructor. It returns the boolean stored under "result" in the returned
     * Bundle.
     */
    private boolean consumeViaWrapper(Class<?> cafeWrapper, String sku, String purchaseToken){

        Bundle result;
        try {
            Method consume = cafeWrapper.getDeclaredMethod("consume", Context.class, String.class, String.class);
            Object wrapper = cafeWrapper.newInstance();

            result = (Bundle) consume.invoke(wrapper, context, sku, purchaseToken);

            // Bundle.getBoolean returns false when the key is missing, so a bundle without
            // "result" counts as failure.
            return result.getBoolean("result");
        } catch (Exception e) {
            DebugHelper.d("IInAppBillingServiceImp", e);
            // Any reflection failure, such as a missing method or constructor, or a null or
            // non-Bundle return, is logged and reported as false.
            return false;
        }
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String skuId, String type, String developerPayload, boolean isSubscribe, boolean isCafebazaar) throws RemoteException {
        if (!isOwnPackage(packageName)) {
            return null;
        }

        // Unlike cancel and consume, this passes the real type, so an unsupported type or API
        // version returns 3.
        if(isBillingSupported(apiVersion,packageName,type)!=0){
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 3);
            return skuDetails;
        }

        // This null check runs after isBillingSupported, which would already have returned 0 for a
        // null type. A null skuId or type therefore leads here to 5.
        if (skuId == null || packageName == null || type == null) {
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 5);
            return skuDetails;
        }

        final Bundle resultBundle = new Bundle();

        Intent buyIntent;
        // The flags are checked in order: isSubscribe picks the IPG flow even when isCafebazaar is
        // also true. Only when both are false does carrier billing get used.
        if(isSubscribe){
            // The plain variant passes no phone number and marks it editable.
            buyIntent = Payment.getInstanceIPG(context, skuId, developerPayload,null, true,type,packageName);
        }else if(isCafebazaar) {
            buyIntent = Payment.getInstanceCafebazaar(context, skuId, developerPayload,null, true,type,packageName);
        }else{
            buyIntent = Payment.getInstanceCarrierBilling(context, skuId, developerPayload,null, true,type,packageName);
        }

        // The request code is random for the same reason as in cancelSubscribe, and FLAG_ONE_SHOT
        // limits the intent to one launch.
        resultBundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(service, new Random().nextInt(), buyIntent, PendingIntent.FLAG_ONE_SHOT));

        resultBundle.putInt("RESPONSE_CODE", 0);

        return resultBundle;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String skuId, String type, String developerPayload, Bundle extraParams, boolean isSubscribe, boolean isCafebazaar) throws RemoteException {
        if (!isOwnPackage(packageName)) {
            return null;
        }

        if(isBillingSupported(apiVersion,packageName,type)!=0){
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 3);
            return skuDetails;
        }

        if (skuId == null || packageName == null || type == null) {
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 5);
            return skuDetails;
        }

        final Bundle resultBundle = new Bundle();

        // Defaults apply when extras are absent: no prefilled phone, and the phone field stays
        // editable.
        String phone = null;
        boolean editable=true;
        if(extraParams != null && extraParams.containsKey("BUY_PHONE")){
            phone = extraParams.getString("BUY_PHONE");
            // A blank value such as "  " is treated as no phone at all.
            if(phone != null && phone.trim().isEmpty())
                phone = null;
        }

        if(extraParams != null && extraParams.containsKey("BUY_PHONE_EDITABLE")){
            // Bundle.getBoolean returns false when the stored value is not a boolean, so only a
            // real true keeps the field editable.
            editable = extraParams.getBoolean("BUY_PHONE_EDITABLE");
        }

        Intent buyIntent;
        // Same flow selection as getBuyIntent, but with the phone number and editable flag taken
        // from the extras.
        if(isSubscribe) {
            buyIntent = Payment.getInstanceIPG(context, skuId, developerPayload, phone,editable,type,packageName);
        }else if(isCafebazaar) {
            buyIntent = Payment.getInstanceCafebazaar(context, skuId, developerPayload, phone,editable,type,packageName);
        }else{
            buyIntent = Payment.getInstanceCarrierBilling(context, skuId, developerPayload, phone,editable,type,packageName);
        }

        resultBundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(service, new Random().nextInt(), buyIntent, PendingIntent.FLAG_ONE_SHOT));

        resultBundle.putInt("RESPONSE_CODE", 0);

        return resultBundle;
    }

    @Override
    public Bundle getPriceByOperator(int apiVersion, String packageName, String sku, Bundle extraParams) {
        // This runs outside the try. A null extras bundle, or a name that matches no Operator
        // constant, throws out of the method instead of producing code 6.
        final Operator operator = Operator.valueOf(extraParams.getString("operator"));
        final Bundle responseBundle = new Bundle();

        try {
            // The calling thread blocks until the price lookup finishes. Its filled bundle is
            // returned as is.
            return (Bundle) Executors.newFixedThreadPool(1).submit(
                    () -> loadPriceByOperator(sku, packageName, operator, responseBundle)
            ).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the lookup threw. The shared responseBundle may already hold a partial
        // result when 6 is added to it.
        responseBundle.putInt("RESPONSE_CODE", 6);
        return responseBundle;
    }

    @Override
    public Bundle getPriceByPhoneNumber(int apiVersion, String packageName, String sku, String phoneNumber) {
        final Bundle responseBundle = new Bundle();

        try {
            // Works like getPriceByOperator, but the price is keyed by phone number and there is
            // no operator to parse beforehand.
            return (Bundle) Executors.newFixedThreadPool(1).submit(
                    () -> loadPriceByPhoneNumber(sku, packageName, phoneNumber, responseBundle)
            ).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        responseBundle.putInt("RESPONSE_CODE", 6);
        return responseBundle;
    }

    @Override
    public Bundle getPurchases(final int apiVersion, final String packageName, final String skuType, final String continuationToken) throws RemoteException {
        // Same package and type checks as the other queries. Here a null skuType passes through to
        // the use case.
        if (!isOwnPackage(packageName)) {
            return null;
        }

        if(isBillingSupported(apiVersion,packageName,skuType)!=0){
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 3);
            return skuDetails;
        }

        Future<Bundle> result = Executors.newFixedThreadPool(1).submit(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                try {
                    final Bundle resultBundle = new Bundle();

                    // When nobody is logged in, the answer is -1007 and no lists are added to the
                    // bundle.
                    if(!useCaseHandler.executeSync(checkLoginUseCase, new CheckLogin.RequestValues()).isLogin()) {

                        Log.d("IInAppBillingServiceImp", "IInAppBillingServiceImp#no login to query purchases.");

                        resultBundle.putInt("RESPONSE_CODE", -1007);

                        return resultBundle;
                    }

                    SonPurchaseList sonPurchaseList = null;
                    int responseCode = 0;
                    // A thrown use case sets 6 and leaves the list null. The else branch then
                    // fails on it, and its catch sets 6 again.
                    try {
                        sonPurchaseList = useCaseHandler.executeSync(purchasesUseCase, new GetPurchases.RequestValues(skuType,packageName,continuationToken)).getPurchaseList();
                    }catch (Exception e){
                        Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed", e);
                        responseCode = 6;
                    }

                    // A null or zero error code is treated as success. Error 500 maps to 6, and
                    // any other nonzero code passes through unchanged.
                    if (sonPurchaseList != null && sonPurchaseList.getErrorCode() != null && sonPurchaseList.getErrorCode() != 0) {
                        if (sonPurchaseList.getErrorCode() == 500) {
                            Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#Server Error");
                            responseCode =  6;
                        }else{
                            responseCode =  sonPurchaseList.getErrorCode();
                        }
                    } else {
                        try {
                            // The casts are needed because Bundle stores ArrayList values. A list
                            // of any other type throws, and the catch reports 6.
                            ArrayList<String> items = (ArrayList<String>) sonPurchaseList.getSkus();
                            ArrayList<String> purchaseDatas = (ArrayList<String>) sonPurchaseList.getPurchases();
                            ArrayList<String> signatures = (ArrayList<String>) sonPurchaseList.getSignatures();
                            ArrayList<String> expiredDate = (ArrayList<String>) sonPurchaseList.getSubExpiration();
                            ArrayList<Integer> paymentGateway = (ArrayList<Integer>) sonPurchaseList.getPaymentGateways();
                            resultBundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                            resultBundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseDatas);
                            resultBundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                            // The subscription expiration list is published under the extra-data
                            // key.
                            resultBundle.putStringArrayList("INAPP_EXTRA_DATA_LIST", expiredDate);
                            resultBundle.putIntegerArrayList("PAYMENT_GATEWAY_LIST", paymentGateway);
                            responseCode =  0;
                        } catch (Exception e) {
                            Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed", e);
                            responseCode = 6;
                        }
                    }

                    // The response code is written last, after the lists, so every path through
                    // the callable ends with exactly one code.
                    resultBundle.putInt("RESPONSE_CODE", responseCode);

                    return resultBundle;

                } catch (Exception e) {
                    Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed querying purchases", e);
                    Bundle errorResp = new Bundle();
                    errorResp.putInt("RESPONSE_CODE", 6);
                    return errorResp;
                }
            }
        });

        try {
            // Blocks until the callable finishes. Interruption or an escaped exception is logged,
            // and the caller gets a fresh bundle with only code 6.
            return result.get();
        } catch (Throwable ex) {
            Log.d("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed querying purchases", ex);
            Bundle errorResp = new Bundle();
            errorResp.putInt("RESPONSE_CODE", 6);
            return errorResp;
        }
    }

    /**
     * Gets the SKU details
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, final String type, final Bundle skusBundle) throws RemoteException {

        if (!isOwnPackage(packageName)) {
            return null;
        }

        if(isBillingSupported(apiVersion,packageName,type)!=0){
            Bundle skuDetails = new Bundle();
            skuDetails.putInt("RESPONSE_CODE", 3);
            return skuDetails;
        }

        final Bundle resultBundle = new Bundle();

        // The loader fills resultBundle in place and returns that same bundle, which is then
        // returned directly.
        Future<?> result = Executors.newFixedThreadPool(1).submit(
                () -> loadSkuDetails(skusBundle, type, packageName, resultBundle)
        );

        try {
            // Only a failure of the task itself lands in the catch. Error codes from the use case
            // come back inside the returned bundle.
            return (Bundle) result.get();
        } catch (Throwable e) {
            Log.e("IInAppBillingServiceImp", e.getMessage());
            e.printStackTrace();
            Bundle errorResp = new Bundle();
            errorResp.putInt("RESPONSE_CODE", 6);
            return errorResp;
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
            throws RemoteException {

        // Every public path ends up here, so the package check also guards callers that pass a
        // null type.
        if (!isOwnPackage(packageName)) {
            return 3;
        }

        // A null type only needs the package check, so cancel and consume always pass this step.
        if (type == null) {
            return 0;
        }

        // Subscriptions need API 1 or higher, while "inapp" needs API 3. For example, (2, "inapp")
        // falls through to 3, while (1, "subs") returns 0.
        if (apiVersion >= 1 && type.compareTo("subs") == 0) {
            return 0;
        }

        if (apiVersion >= 3 && type.compareTo("inapp") == 0) {
            return 0;
        }

        Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#Billing not supported for api version: " + apiVersion);
        return 3;
    }

    /**
     * Fetches the price for a SKU and phone number. It fills the caller's bundle with PRICE and
     * INTRODUCTORY_PRICE, or with an error detail.
     */
    private Object loadPriceByPhoneNumber(String sku, String packageName, String phoneNumber, Bundle responseBundle) throws Exception {
        SonGetPrice result = useCaseHandler.executeSync(priceByPhoneNumberUseCase, new GetPriceByPhoneNumber.RequestValues(sku, packageName, phoneNumber)).getPrice();

        // Both the response and its inner price object must be present to count as success.
        if (result != null && result.getGetPrice() != null) {
            responseBundle.putInt("PRICE", result.getGetPrice().getPrice());
            responseBundle.putString("INTRODUCTORY_PRICE", result.getGetPrice().getIntroductoryPrice());
        } else {
            // On failure, the error detail is stored as a String under RESPONSE_CODE, unlike the
            // int code the other methods put there.
            responseBundle.putString("RESPONSE_CODE",result.getErrorDetail());
        }

        return responseBundle;
    }

    /**
     * Same as loadPriceByPhoneNumber, but the price is keyed by an Operator constant instead of a
     * phone number.
     */
    private Object loadPriceByOperator(String sku, String packageName, Operator operator, Bundle responseBundle) throws Exception {
        SonGetPrice result = useCaseHandler.executeSync(priceByOperatorUseCase, new GetPriceByOperator.RequestValues(sku, packageName, operator)).getPrice();

        if (result != null && result.getGetPrice() != null) {
            responseBundle.putInt("PRICE", result.getGetPrice().getPrice());
            responseBundle.putString("INTRODUCTORY_PRICE", result.getGetPrice().getIntroductoryPrice());
        } else {
            responseBundle.putString("RESPONSE_CODE",result.getErrorDetail());
        }

        return responseBundle;
    }

    /**
     * Queries SKU details and writes DETAILS_LIST and an int RESPONSE_CODE into resultBundle,
     * which it also returns.
     */
    private Object loadSkuDetails(Bundle skusBundle, String type, String packageName, Bundle resultBundle) throws Exception {
        ArrayList<String> products = null;

        // A null skus bundle leaves products null, which asks the use case with no list. A bundle
        // without ITEM_ID_LIST sends an empty list instead.
        if (skusBundle != null) {
            products = skusBundle.getStringArrayList("ITEM_ID_LIST");

            if (products == null) {
                products = new ArrayList<String>();
            }
        }

        SonSkuDetails result = null;

        // If this throws, 6 is written now and result stays null. The else branch then fails on
        // the null result and writes 6 again.
        try {
            result = useCaseHandler.executeSync(skuDetailsUseCase, new GetSKUDetails.RequestValues(products, type, packageName)).getSkus();
        } catch (Exception e) {
            resultBundle.putInt("RESPONSE_CODE", 6);
            Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed parsing result", e);
        }

        // Error 500 is mapped to 6, and any other nonzero error code is passed on unchanged. A
        // null or zero error code goes to the success branch.
        if (result != null && result.getErrorCode() != null && result.getErrorCode() != 0) {
            Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#query skuDetails returned error code " + result.getErrorCode());
            if (result.getErrorCode() == 500) {
                resultBundle.putInt("RESPONSE_CODE", 6);
            } else {
                resultBundle.putInt("RESPONSE_CODE", result.getErrorCode());
            }
        } else {
            try {
                // The cast is needed because Bundle stores ArrayList values. A list of any other
                // type throws and is reported as 6.
                ArrayList<String> skuDetails = (ArrayList<String>) result.getSkus();
                resultBundle.putStringArrayList("DETAILS_LIST", skuDetails);
                resultBundle.putInt("RESPONSE_CODE", 0);
            } catch (Throwable e) {
                resultBundle.putInt("RESPONSE_CODE", 6);
                Log.e("IInAppBillingServiceImp", "IInAppBillingServiceImp#failed parsing result", e);
            }
        }

        return resultBundle;
    }

    /**
     * Compares with equals on the configured name, so a null packageName simply does not match.
     */
    private boolean isOwnPackage(String packageName) {
        return ir.zenvadex.Config.getInstance().getApplicationPackageName().equals(packageName);
    }
}
