package ir.zenvadex.payment.module.billing;

import android.app.Activity;
import android.content.Intent;

import ir.zenvadex.base.BasePresenter;
import ir.zenvadex.payment.domain.PaymentVariable;

/**
 * What every purchase screen and its presenter share.
 */
public interface BaseBillingContract {

    interface BasePaymentPresenter extends BasePresenter {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void onRetry();

        void onAccept();

        /**
         * Returning true consumes the back press.
         */
        boolean onBackPressed();

        /**
         * Returning false keeps the screen open.
         */
        boolean finish();

        boolean isConfirmState();
    }

    /**
     * The purchase asked for comes from the screen's intent.
     */
    interface BaseView {
        PaymentVariable.SKUTypeEnum getType();

        String getSku();

        String getDeveloperPayload();

        String getPackageName();

        void clearError();

        void enableAccept(boolean enable);

        void showLoading(boolean loading);

        Activity getActivity();

        void setResult(int resultCode, Intent data);
    }
}
