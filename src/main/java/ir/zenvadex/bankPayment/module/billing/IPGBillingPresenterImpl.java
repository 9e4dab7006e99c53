/*
 * Drives a bank gateway purchase. startPayment checks login and loads the user, then
 * loadPurchaseDetails asks for the SKU's purchases. That either reports an existing purchase or
 * creates an order through CreateOrderCallback, which opens a gateway. When the user returns, the
 * order is confirmed or cancelled in onActivityResult, or re-read through refreshStatus. The
 * fields sku, skuType, userInfo, userToken, orderResponse and purchase are shared state filled in
 * that order. sendResult turns them into the activity's result intent.
 */
package ir.zenvadex.bankPayment.module.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import ir.zenvadex.bankPayment.domain.usecase.CreateIPGOrder;
import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.payment.domain.PaymentVariable;
import ir.zenvadex.payment.domain.model.SKUDetail;
import ir.zenvadex.payment.domain.model.SKUGateway;
import ir.zenvadex.payment.domain.model.SonPurchase;
import ir.zenvadex.payment.domain.usecase.CancelOrder;
import ir.zenvadex.payment.domain.usecase.ConfirmOrder;
import ir.zenvadex.payment.domain.usecase.GetPurchasesBySKU;
import ir.zenvadex.user.domain.model.SonUserInfo;
import ir.zenvadex.user.domain.model.UserInfo;
import ir.zenvadex.user.domain.usecase.CheckLogin;
import ir.zenvadex.user.domain.usecase.GetUserInfo;

public class IPGBillingPresenterImpl implements IPGBillingPresenter {
    private final String logTag = IPGBillingPresenterImpl.class.getSimpleName();
    private final UseCaseHandler useCaseHandler;
    private final CheckLogin checkLogin;
    private final GetUserInfo getUserInfo;
    private final CreateIPGOrder createOrder;
    private final GetPurchasesBySKU getPurchasesBySku;
    private final ConfirmOrder confirmOrder;
    private final CancelOrder cancelOrder;
    private PaymentVariable.SKUTypeEnum skuType;
    private UserInfo userInfo;
    private String sku;
    private boolean isLoggedIn;
    private String userToken;
    final IPGBillingView view;
    /**
     * Set by CreateOrderCallback; onActivityResult reads its order id for both confirm and cancel,
     * so an order must exist before a gateway result arrives.
     */
    CreateIPGOrder.ResponseValue orderResponse;
    /**
     * Purchase to report, filled from an existing SKU purchase or from the order response, and
     * read by sendResult.
     */
    SonPurchase purchase;

    public IPGBillingPresenterImpl(IPGBillingView view, UseCaseHandler useCaseHandler, GetUserInfo getUserInfo, CreateIPGOrder createOrder, GetPurchasesBySKU getPurchasesBySku, CheckLogin checkLogin, ConfirmOrder confirmOrder, CancelOrder cancelOrder) {
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.checkLogin = checkLogin;
        this.createOrder = createOrder;
        this.confirmOrder = confirmOrder;
        this.cancelOrder = cancelOrder;
        this.getPurchasesBySku = getPurchasesBySku;
        this.getUserInfo = getUserInfo;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        view.showLoadingError(ir.zenvadex.payment.R.string.zenvadex_payment_info_message_default);
        boolean result = false;
        if (requestCode == 2001) {
            // Confirms only when the result code is 1 and the status extra is 0. For example,
            // result 1 with no status extra reads -1 and takes the cancel path.
            if (resultCode == 1 && data != null && data.getIntExtra("status", -1) == 0) {
                    useCaseHandler.execute(confirmOrder, new ConfirmOrder.RequestValues(orderResponse.getOrderId(), null, "", view.getSku()), new UseCase.UseCaseCallback<ConfirmOrder.ResponseValue, ConfirmOrder.ResponseError>() {

                        @Override
                        public void onError(ConfirmOrder.ResponseError error) {
                            view.showErrorText(error.getMessage(), false);
                        }

                        @Override
                        public void onSuccess(ConfirmOrder.ResponseValue response) {
                            // Reloads without redirect, so a purchase that now exists is reported
                            // and no new order is created.
                            loadPurchaseDetails(false);
                        }
                    });
            } else {
                useCaseHandler.execute(cancelOrder, new CancelOrder.RequestValues(orderResponse.getOrderId(), view.getSku()), new UseCase.UseCaseCallback<CancelOrder.ResponseValue, CancelOrder.ResponseError>() {

                    @Override
                    public void onError(CancelOrder.ResponseError error) {
                        view.showErrorText(error.getMessage(), false);
                    }

                    @Override
                    public void onSuccess(CancelOrder.ResponseValue response) {
                        onPaymentCanceled();
                    }
                });
                // Runs right after the cancel request is started, not in its callback, so the
                // result is built from whatever purchase, user and token are held now.
                sendResult();
            }
        }
            // result is never changed, so this always returns false.
            return result;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRetry() {
        startPayment();
    }

    @Override
    public void onAccept() {
    }

    @Override
    public void onInitialize() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean finish() {
        return true;
    }

    private void onPaymentCanceled() {
        showErrorResource(ir.zenvadex.payment.R.string.ipg_canceled_payment);
        view.setAcceptText(ir.zenvadex.payment.R.string.zenvadex_return_to_app);
    }

    /**
     * Writes the activity result. Any missing piece of purchase, user info or token gives
     * RESPONSE_CODE -1005 with RESULT_CANCELED. Otherwise it gives code 0 with the purchase data,
     * signature, bare token and user info JSON.
     */
    private void sendResult() {
        Intent result = new Intent();

        if(purchase == null || userInfo == null || userToken == null) {
            result.putExtra("RESPONSE_CODE", -1005);
            view.setResult(Activity.RESULT_CANCELED, result);
            return;
        }

        // Removes the first "Bearer " and stores the result back into the field, so later calls
        // find nothing left to strip.
        if(userToken.contains("Bearer "))
            userToken = userToken.replaceFirst("Bearer ", "");

        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", purchase.getPurchase());
        result.putExtra("INAPP_DATA_SIGNATURE", purchase.getSignature());
        result.putExtra("INAPP_DATA_USER_TOKEN", userToken);
        result.putExtra("INAPP_DATA_USER_INFO", userInfo.toJson());
        view.setResult(Activity.RESULT_OK, result);
    }

    @Override
    public boolean isConfirmState() {
        return false;
    }

    /**
     * Subscriptions get their own success text; every other type, including a null type, gets the
     * generic one.
     */
    final void onPaymentSuccess() {
        if (skuType == PaymentVariable.SKUTypeEnum.subs)
            view.showMessage(ir.zenvadex.payment.R.string.zenvadex_success_ipg_payment_sub);
        else
            view.showMessage(ir.zenvadex.payment.R.string.zenvadex_success_ipg_payment);
        view.setAcceptText(ir.zenvadex.payment.R.string.zenvadex_return_to_app);
    }

    /**
     * Used after returning from a URL gateway. It reloads with redirect false, so it reports the
     * purchase if one now exists and otherwise shows the canceled message, never creating a second
     * order.
     */
    public void refreshStatus() {
        isLoggedIn = useCaseHandler.executeSync(checkLogin, new CheckLogin.RequestValues()).isLogin();

        view.showLoadingError(ir.zenvadex.payment.R.string.zenvadex_payment_info_message_default);
        loadPurchaseDetails(false);
    }

    /**
     * Login and user info are fetched synchronously on the calling thread before the asynchronous
     * purchase lookup starts.
     */
    public void startPayment() {
        isLoggedIn = useCaseHandler.executeSync(checkLogin, new CheckLogin.RequestValues()).isLogin();

        view.showLoadingError(ir.zenvadex.payment.R.string.zenvadex_rediret_to_bank_payment);

        if (isLoggedIn) {
            sku = view.getSku();
            skuType = view.getType();
            // The user's phone number from this call is later sent with the order, and the token
            // and info go into the result intent.
            SonUserInfo sonUserInfo = useCaseHandler.executeSync(getUserInfo, new GetUserInfo.RequestValues(true)).getUserInfo();
            userToken = sonUserInfo.getUserToken();
            userInfo = sonUserInfo.getUserInfo();
            loadPurchaseDetails(true);

        } else {
            // Without login only a return-to-app message is shown; the SKU and user fields stay
            // unset.
            view.setAcceptText(ir.zenvadex.payment.R.string.zenvadex_return_to_app);
            view.showErrorMessage(ir.zenvadex.payment.R.string.you_should_to_login, true);
        }
    }

    /**
     * redirect true may create a new order and open a gateway. redirect false only reports the
     * current state.
     */
    private void loadPurchaseDetails(final boolean redirect) {
        if(redirect)
            view.showLoadingError(ir.zenvadex.payment.R.string.zenvadex_rediret_to_bank_payment);
        else
            view.showLoadingError(ir.zenvadex.payment.R.string.zenvadex_payment_info_message_default);
        useCaseHandler.execute(getPurchasesBySku, new GetPurchasesBySKU.RequestValues(sku, skuType), new UseCase.UseCaseCallback<GetPurchasesBySKU.ResponseValue, GetPurchasesBySKU.ResponseError>() {

            public void onSuccess(GetPurchasesBySKU.ResponseValue response) {
                SKUDetail skuDetail = response.getSKUDetail();
                // The type the server reports must match the requested one. For example,
                // requesting subs for an inapp SKU shows sku_sub_wrong and stops without writing a
                // result.
                if (skuDetail.getType() != skuType) {
                    if (skuType == PaymentVariable.SKUTypeEnum.subs)
                        view.showErrorMessage(ir.zenvadex.payment.R.string.sku_sub_wrong, true);
                    else
                        view.showErrorMessage(ir.zenvadex.payment.R.string.sku_inapp_wrong, true);
                    return;
                }

                if (rejectUnsupportedSku(skuDetail)) {
                    view.setAcceptText(ir.zenvadex.payment.R.string.zenvadex_return_to_app);
                    return;
                }

                // An existing purchase is wrapped with its signature and reported as paid without
                // contacting a gateway.
                if (skuDetail.getPurchase() != null) {
                    SonPurchase son = new SonPurchase();
                    son.setSignature(skuDetail.getSignature());
                    son.setPurchase(skuDetail.getPurchase().toJson());
                    purchase = son;
                    onPaymentSuccess();
                } else if(redirect) {
                    useCaseHandler.execute(createOrder, new CreateIPGOrder.RequestValues(sku, skuType, view.getDeveloperPayload(), userInfo.getPhone_number(), skuDetail.getPaymentGateways()), new CreateOrderCallback(IPGBillingPresenterImpl.this));
                }
                else
                    onPaymentCanceled();

                // Reached after each of the three branches. In the order branch purchase may still
                // be null, giving the -1005 result, unless the order callback has already set it.
                sendResult();
            }

            public void onError(GetPurchasesBySKU.ResponseError error) {
                Log.d(logTag, "onError: " + error.getMessage());
                // A 404 gets the not-found message with the error icon; any other failure shows
                // the server's text with the info icon.
                if (ErrorHandler.getHttpError(error.getCode()) == ErrorHandler.HttpError.httpResponseClientErrorNotFound) {
                    view.showErrorMessage(ir.zenvadex.payment.R.string.payment_info_notfound_message, true);
                } else {
                    view.showErrorText(error.getMessage(), false);
                }
            }
        });
    }

    /**
     * Returns true after showing sku_not_defined unless at least one gateway is parsian, melat,
     * digipay or asanPardakht and the SKU itself is non-null. For example, an empty gateway list
     * is rejected.
     */
    private boolean rejectUnsupportedSku(SKUDetail skuDetail) {
        // This local shadows the sku field, which this method leaves unchanged.
        String sku = null;
        for(SKUGateway gateway : skuDetail.getPaymentGateways()) {
            switch (gateway.getIdentifier()) {
                case parsian:
                case melat:
                case digipay:
                case asanPardakht:
                    sku = skuDetail.getSku();
                    break;
                default:
                    break;
            }
        }

        if (sku == null) {
            showErrorResource(ir.zenvadex.payment.R.string.sku_not_defined);
            return true;
        }

        return false;
    }

    /**
     * Every message shown through here uses the error icon.
     */
    private void showErrorResource(int stringResource) {
        view.showErrorMessage(stringResource, true);
    }


}
