/*
 * View side of the gateway billing screen: message and loading-text display, gateway launching and
 * the accept button's label, on top of the base view contract.
 */
package ir.zenvadex.bankPayment.module.billing;

import ir.zenvadex.Zenvadex;
import ir.zenvadex.payment.module.billing.BaseBillingContract;

interface IPGBillingView extends BaseBillingContract.BaseView {
    void showMessage(int resourceId);
    void showErrorMessage(int resourceId, boolean isError);
    void openPaymentGateway(Zenvadex.GatewayEnum paymentGateway, Object... data);
    void showErrorText(String text, boolean isError);
    void showLoadingError(int resourceId);
    void setAcceptText(int resourceId);
}
