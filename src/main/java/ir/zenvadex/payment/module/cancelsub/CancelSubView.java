/*
 * Screen operations a CancelSubPresenter drives on CancelSubActivity, plus the two launch values
 * it reads from the intent.
 */
package ir.zenvadex.payment.module.cancelsub;

import android.content.Intent;

import ir.zenvadex.base.BaseView;
import ir.zenvadex.payment.domain.PaymentVariable;

/**
 * The activity posts most of these calls to the UI thread itself. The exception is closeView.
 */
interface CancelSubView extends BaseView<CancelSubPresenter> {

    void showDialog(boolean visible);

    /**
     * Null when the launching intent carries no token.
     */
    String getPurchaseToken();

    /**
     * False when the intent has no postpaid extra.
     */
    Boolean isPostPaid();

    void showLoading(boolean visible);

    void showErrorIcon();

    void showRetryButton(boolean visible);

    void showMessage(int resourceId);

    void showLoadingError(int resourceId);

    void disableAccept();

    void setAcceptLoadingText(String text);

    void showMessage(String message);

    void enableAcceptLoading(boolean enable);

    void showLoadingError(String error);

    void clearError();

    void showSkuDetail(String productName, String appName, PaymentVariable.SKUTypeEnum itemType, Boolean autoRenew, String subTitle, String receiptTitle);

    void showAcceptLoading(boolean visible);

    void enableAccept(boolean enable);

    void showLoadingAnimation(boolean visible);

    void setAcceptText(String text);

    /**
     * CancelSubActivity declares no setResult and takes it from its superclass.
     */
    void setResult(int result, Intent data);

    /**
     * Closes the screen only when the presenter's finish() returns true.
     */
    void closeView();
}
