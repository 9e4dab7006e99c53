/*
 * Drives a subscription-cancel screen through two states. init_info loads the purchase by the
 * view's purchase token; info shows the SKU details and lets the user accept the cancellation. The
 * load result goes to PurchaseCallback and the cancel result to CancelSubCallback, and both call
 * back into showError and setProcessing. The busy flag is raised before each asynchronous call and
 * gates onBackPressed and finish. finish turns the outcome flags into a result code for the
 * calling activity.
 */
package ir.zenvadex.payment.module.cancelsub;

import android.app.Activity;
import android.content.Intent;

import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.helper.DebugHelper;
import ir.zenvadex.payment.domain.model.SKUDetail;
import ir.zenvadex.payment.domain.model.SonPurchase;
import ir.zenvadex.payment.domain.usecase.CancelSubscribe;
import ir.zenvadex.payment.domain.usecase.GetPurchasesByPurchaseToken;
import ir.zenvadex.user.domain.usecase.CheckLogin;

public class CancelSubPresenterImpl implements CancelSubPresenter {

    private static final String TAG = "CancelSubPresenterImpl";

    /**
     * Set only by startState. showError, onRetry and onAccept read it, and each acts only on
     * init_info or info.
     */
    CancelSubContract.StateEnum state;
    /**
     * Set by CancelSubCallback on success; finish checks it before errored, so it wins if both are
     * true.
     */
    boolean succeeded = false;
    boolean autoRenewing = false;
    boolean errored = false;
    /**
     * True while a use case is in flight; back presses and finish are refused until a callback
     * clears it.
     */
    boolean busy;

    CancelSubView view;

    UseCaseHandler useCaseHandler;
    CheckLogin checkLogin;
    GetPurchasesByPurchaseToken getPurchasesUseCase;
    CancelSubscribe cancelSubscribe;

    SonPurchase purchase;
    /**
     * Read when entering info, so it must be non-null by then or showSkuDetail's argument list
     * throws.
     */
    SKUDetail skuDetail;

    public CancelSubPresenterImpl(CancelSubView view,
                               UseCaseHandler useCaseHandler, CheckLogin checkLogin,
                               GetPurchasesByPurchaseToken getPurchasesUseCase,
                               CancelSubscribe cancelSubscribe) {
        busy = false;

        this.state = CancelSubContract.StateEnum.init_info;

        this.useCaseHandler = useCaseHandler;
        this.checkLogin = checkLogin;
        this.getPurchasesUseCase = getPurchasesUseCase;
        this.cancelSubscribe = cancelSubscribe;

        this.view = view;
        // Registers this presenter with the view before any state is entered, so view events can
        // reach it from the start.
        this.view.setPresenter(this);
    }

    /*
     * error handling and response
     * */
    void showError(String message, int messageId) {
        switch (state) {
            case init_info:
                view.enableAcceptLoading(true);
                view.showErrorIcon();
                view.showLoadingAnimation(false);
                view.showRetryButton(true);
                // Clears any earlier loading text before the chosen message is set just below.
                view.showLoadingError(null);
                view.setAcceptLoadingText("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f");
                if (messageId == -1) {
                    view.showLoadingError(message);
                } else {
                    view.showLoadingError(messageId);
                }
                break;
            case info:
                if (messageId == -1) {
                    view.showMessage(message);
                } else {
                    view.showMessage(messageId);
                }
                break;
        }
    }

    /**
     * Maps true to enableAcceptLoading(false) and false to enableAcceptLoading(true).
     */
    void setBackEnabled(boolean enabled) {
        if (enabled) {
            view.enableAcceptLoading(false);
        } else {
            view.enableAcceptLoading(true);
        }
    }

    /*
     * @set processing to view
     * */
    void setProcessing(boolean processing) {
        // Accept is disabled while its loading indicator shows and re-enabled when it hides, so it
        // cannot be pressed during a request.
        if (processing) {
            view.enableAccept(false);
            view.showAcceptLoading(true);
        } else {
            view.showAcceptLoading(false);
            view.enableAccept(true);
        }
    }

    @Override
    public void onInitialize() {
        /*
         * checking client login access
         * */
        useCaseHandler.executeSync(checkLogin,
                new CheckLogin.RequestValues()).isLogin();

        // Reached only after the synchronous login check above has returned. Entering init_info
        // starts the asynchronous purchase load.
        startState(CancelSubContract.StateEnum.init_info);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRetry() {
        // Only init_info is retried, by re-entering it, which re-issues the purchase load; a retry
        // in info is ignored.
        switch (state) {
            case init_info:
                startState(CancelSubContract.StateEnum.init_info);
                break;
        }
    }

    /*
     * view change
     * */
    void startState(CancelSubContract.StateEnum state) {
        // Stored first because callbacks fired by this state call showError, which branches on
        // state.
        this.state = state;

        // Resets every loading and error widget so nothing from the previous state stays visible;
        // the branches below then apply their own setup.
        view.clearError();
        view.enableAcceptLoading(false);
        view.showLoadingAnimation(false);
        view.showRetryButton(false);
        view.showLoadingError(null);
        view.setAcceptLoadingText(null);

        switch (state) {
            case init_info:

                view.enableAcceptLoading(false);
                view.showLoadingAnimation(true);
                view.showRetryButton(false);
                view.showLoadingError("\u0645\u0646\u062a\u0638\u0631 \u0628\u0645\u0627\u0646\u06cc\u062f.");
                view.setAcceptLoadingText("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f");

                /*
                 * load purchase info by purchase token
                 * */
                this.busy = true;
                // busy was raised just above, before the async call, so back and finish stay
                // blocked until the callback clears it.
                setProcessing(true);
                setBackEnabled(true);

                useCaseHandler.execute(getPurchasesUseCase,
                        new GetPurchasesByPurchaseToken.RequestValues(view.getPurchaseToken()),
                        new PurchaseCallback(this));

                break;
            case info:

                // Clears the processing look left over from loading so accept can be used.
                setProcessing(false);
                setBackEnabled(true);

                view.clearError();
                /*
                 * show application name and buy info
                 * */
                view.showSkuDetail(skuDetail.getTitle(),
                        skuDetail.getApplication_title(),
                        skuDetail.getType(),
                        skuDetail.getRenewable(),
                        skuDetail.getIntroductoryPrice(),
                        skuDetail.getIntroductory_price_period());
                // The accept label is one of two fixed strings, picked by whether the view reports
                // a post-paid purchase.
                if (view.isPostPaid()) {
                    view.setAcceptText("\u0644\u063a\u0648 \u062a\u0645\u062f\u06cc\u062f \u062e\u0648\u062f\u06a9\u0627\u0631");
                } else {
                    view.setAcceptText("\u0644\u063a\u0648 \u0627\u0634\u062a\u0631\u0627\u06a9");
                }

                /*
                 * visible buy and wait dialog
                 * */
                view.showDialog(true);
                view.showLoading(false);

                // Post-paid: accept stays disabled unless the purchase renews automatically.
                if (!autoRenewing && view.isPostPaid()) {
                    // Runs after setProcessing(false) above re-enabled accept, so it must come
                    // last to take effect.
                    view.disableAccept();
                }

                break;
        }

        // Logs the name of every state entered.
        DebugHelper.e(TAG, "startState : " + state.name());
    }

    /**
     * Acts only in info; an accept in init_info does nothing.
     */
    @Override
    public void onAccept() {
        switch (state) {
            case info:
                busy = true;
                setProcessing(true);

                // CancelSubCallback clears busy and processing on both outcomes.
                useCaseHandler.execute(cancelSubscribe,
                        new CancelSubscribe.RequestValues(view.getPurchaseToken()),
                        new CancelSubCallback(this));

                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true even while busy, so the back event is always consumed but the view closes
        // only when idle.
        if (!busy) {
            view.closeView();
        }

        return true;
    }

    /**
     * Sets the result for the calling app; returns false while busy.
     */
    @Override
    public boolean finish() {
        if (!busy) {
            Intent intent = new Intent();
            // Example: success gives RESULT_OK with 0; errored gives RESULT_OK with -1010; neither
            // gives RESULT_CANCELED with -1005.
            if (succeeded) {
                intent.putExtra("RESPONSE_CODE", 0);
                view.setResult(Activity.RESULT_OK, intent);
            } else if (errored) {
                intent.putExtra("RESPONSE_CODE", -1010);
                view.setResult(Activity.RESULT_OK, intent);
            } else {
                intent.putExtra("RESPONSE_CODE", -1005);
                view.setResult(Activity.RESULT_CANCELED, intent);
            }
            return true;
        }
        return false;
    }
}
