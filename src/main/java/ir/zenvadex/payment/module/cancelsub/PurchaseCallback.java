/*
 * Writes the outcome of the purchase lookup into CancelSubPresenterImpl's package-visible fields
 * and moves the presenter on. Success leads to the info state, error code 1013 closes the view,
 * and any other error is shown.
 */
package ir.zenvadex.payment.module.cancelsub;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.payment.domain.model.SonPurchase;
import ir.zenvadex.payment.domain.usecase.GetPurchasesByPurchaseToken;

/**
 * Applies the result of the purchase lookup to CancelSubPresenterImpl.
 */
class PurchaseCallback implements UseCase.UseCaseCallback<GetPurchasesByPurchaseToken.ResponseValue, GetPurchasesByPurchaseToken.ResponseError> {

    final CancelSubPresenterImpl presenter;

    PurchaseCallback(CancelSubPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(final GetPurchasesByPurchaseToken.ResponseValue response) {

        // Both outcomes first clear busy and processing and disable back in the same way.
        this.presenter.busy = false;
        this.presenter.setProcessing(false);
        this.presenter.setBackEnabled(false);

        this.presenter.skuDetail = response.getSKUDetail();
        // Without a purchase, purchase and autoRenewing keep their earlier values, but the
        // info state still starts below.
        if (this.presenter.skuDetail != null && this.presenter.skuDetail.getPurchase() != null) {

            // Rebuilds a SonPurchase from the purchase's JSON and the detail's signature, and
            // records the purchase's auto-renew flag.
            this.presenter.purchase = new SonPurchase();
            this.presenter.purchase.setPurchase(this.presenter.skuDetail.getPurchase().toJson());
            this.presenter.purchase.setSignature(this.presenter.skuDetail.getSignature());
            this.presenter.autoRenewing = this.presenter.skuDetail.getPurchase().getAutoRenewing();
        }

        this.presenter.startState(CancelSubContract.StateEnum.info);
    }

    @Override
    public void onError(final GetPurchasesByPurchaseToken.ResponseError response) {

        this.presenter.busy = false;
        this.presenter.setProcessing(false);
        this.presenter.setBackEnabled(false);

        // 1013: the purchase token was not found
        if(response.getCode() == 1013) {
            // errored is set before closeView, which asks presenter.finish() first.
            presenter.errored = true;
            this.presenter.view.closeView();
        } else {

            // Other codes show the message from the source, passed together with -1.
            this.presenter.showError(response.getMessage(), -1);
        }
    }
}
