package ir.zenvadex.payment.module.cancelsub;

import android.content.Intent;

import ir.zenvadex.base.BaseView;
import ir.zenvadex.payment.domain.PaymentVariable;

/**
 * The activity posts most of these calls to the UI thread itself. The exceptions are disableAccept
 * and closeView.
 */
interface CancelSubView extends BaseView<CancelSubPresenter> {

    void showDialog(boolean b);

    String getPurchaseToken();

    /**
     * The activity returns false, never null, when the extra is missing.
     */
    Boolean isPostPaid();

    void showLoading(boolean b);

    void showErrorIcon();

    void showRetryButton(boolean b);

    void showMessage(int resource_id);

    void showLoadingError(int resource_id);

    void disableAccept();

    void setAcceptLoadingText(String loading);

    void showMessage(String error);

    void enableAcceptLoading(boolean b);

    void showLoadingError(String error);

    void clearError();

    void showSkuDetail(String productName, String appName, PaymentVariable.SKUTypeEnum itemType, Boolean autoRenew, String subTitle, String receiptTitle);

    void showAcceptLoading(boolean b);

    void enableAccept(boolean b);

    void showLoadingAnimation(boolean b);

    void setAcceptText(String cancel_sub);

    void setResult(int result, Intent data);

    void closeView();
}
