/*
 * Receives the result of the cancel-subscription use case and writes it straight into the
 * presenter's package-private fields. Both outcomes first clear busy and the processing state,
 * which unblocks back and finish. Success records the result and closes the view. Failure maps the
 * HTTP code to an error shown through the presenter's showError.
 */
package ir.zenvadex.payment.module.cancelsub;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.payment.R;
import ir.zenvadex.payment.domain.usecase.CancelSubscribe;

class CancelSubCallback implements UseCase.UseCaseCallback<CancelSubscribe.ResponseValue, CancelSubscribe.ResponseError> {
    final CancelSubPresenterImpl presenter;

    CancelSubCallback(CancelSubPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(CancelSubscribe.ResponseValue response) {
        presenter.busy = false;
        presenter.setProcessing(false);

        // Set before closing so a later finish() sees it and reports RESPONSE_CODE 0 with
        // RESULT_OK.
        presenter.succeeded = true;
        presenter.view.closeView();
    }

    @Override
    public void onError(CancelSubscribe.ResponseError error) {
        presenter.busy = false;
        presenter.setProcessing(false);

        // A not-found code shows a string resource with a null message. Any other code passes the
        // server's message with -1, which showError reads as "use the text, not a resource id".
        switch (ErrorHandler.getHttpError(error.getCode())) {
            case httpResponseClientErrorNotFound:
                presenter.showError(null, R.string.consume_action_consume_not_fond);
                break;
            default: {
                presenter.showError(error.getMessage(), -1);
            }
        }
    }
}
