/*
 * Presenter type for the gateway billing screen; it adds nothing to its base contract.
 */
package ir.zenvadex.bankPayment.module.billing;

import ir.zenvadex.payment.module.billing.BaseBillingContract;

interface IPGBillingPresenter extends BaseBillingContract.BasePaymentPresenter {
}
