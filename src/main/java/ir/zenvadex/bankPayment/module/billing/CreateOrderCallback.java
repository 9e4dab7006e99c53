/*
 * Handles the result of creating a gateway order. On success it stores the response and its
 * purchase detail on the presenter, then takes one of three paths. It opens the gateway named by
 * the response when metadata is present. Without metadata it reports success if a purchase exists,
 * and otherwise shows an invalid-parameters message. Errors are shown as plain text with the info
 * icon.
 */
package ir.zenvadex.bankPayment.module.billing;

import ir.zenvadex.bankPayment.domain.usecase.CreateIPGOrder;
import ir.zenvadex.base.UseCase;

class CreateOrderCallback implements UseCase.UseCaseCallback<CreateIPGOrder.ResponseValue, CreateIPGOrder.ResponseError> {
    final IPGBillingPresenterImpl presenter;

    CreateOrderCallback(IPGBillingPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(CreateIPGOrder.ResponseValue response) {
        presenter.orderResponse = response;
        presenter.purchase = response.getPurchaseDetail();

        if (response.getMetadata() != null) {
            // Parsian takes the metadata token plus the response id; the three URL gateways open
            // the metadata URL; any other gateway leaves the screen unchanged.
            switch (response.getPaymentGateway()) {
                case parsian:
                    presenter.view.openPaymentGateway(response.getPaymentGateway(), response.getMetadata().getToken(), response.getId());
                    break;
                case asanPardakht:
                case melat:
                case digipay:
                    presenter.view.openPaymentGateway(response.getPaymentGateway(), response.getMetadata().getUrl());
                    break;
                default:
                    break;
            }
        } else if (presenter.purchase != null)
            presenter.onPaymentSuccess();
        else
            presenter.view.showErrorMessage(ir.zenvadex.payment.R.string.zenvadex_httpResponse_invalid_payment_parameters, false);
    }

    @Override
    public void onError(CreateIPGOrder.ResponseError error) {
        presenter.view.showErrorText(error.getMessage(), false);
    }
}
