/*
 * Runs the bank gateway billing screen: a spinner, a status text, a retry/info icon and an accept
 * button, driven by an IPGBillingPresenterImpl built in onCreate. onCreate binds the views, puts
 * the screen into its loading state and calls startPayment. The presenter then calls the view
 * methods here, which marshal every UI change onto the UI thread. A gateway is opened either
 * through ParsianPaymentLauncher, with the screen hidden until onActivityResult, or as a URL in
 * another app, after which onResume asks the presenter to refresh. The SKU, its type, the
 * developer payload and the package name come from intent extras.
 */
package ir.zenvadex.bankPayment.module.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.zenvadex.Zenvadex;
import ir.zenvadex.Config;
import ir.zenvadex.bankPayment.R;
import ir.zenvadex.base.basemodule.activity.BaseActivity;
import ir.zenvadex.helper.AnimationHelper;
import ir.zenvadex.helper.DebugHelper;
import ir.zenvadex.library.FontChangeCrawler;
import ir.zenvadex.payment.Injection;
import ir.zenvadex.payment.domain.PaymentVariable;

public class IPGBillingActivity extends BaseActivity implements IPGBillingView {
    final static String logTag = "IPGBillingActivity";
    IPGBillingPresenter presenter;
    /**
     * Fade durations in milliseconds: 500 for bringing messages and the retry icon in, 100 for
     * dimming or hiding.
     */
    static int longAnimDuration = 500;
    static int shortAnimDuration = 100;

    LinearLayout containerLayout;
    ImageView loadingView;
    TextView errorText;
    ImageView retryButton;
    RelativeLayout acceptButton;
    TextView acceptText;
    /**
     * Set only when a gateway was opened as a URL in another app; the next onResume refreshes the
     * status once and clears it.
     */
    private boolean resumePending;

    @Override
    public void clearError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorText.setText("");
            }
        });
    }

    @Override
    public void enableAccept(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    acceptText.animate().alpha(1).setDuration(shortAnimDuration).start();
                    acceptButton.setClickable(true);
                } else {
                    acceptText.animate().alpha(0.5f).setDuration(shortAnimDuration).start();
                    acceptButton.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugHelper.d(logTag + "request code: " + requestCode, "result code: " + resultCode);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        containerLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void finish() {
        super.finish();
        AnimationHelper.animateActivitySlideBottomExit(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnimationHelper.animateActivitySlideBottomExit(this);
    }

    @Override
    public PaymentVariable.SKUTypeEnum getType() {
        if (getIntent() == null || !getIntent().hasExtra("SKUType"))
            return null;
        String value = getIntent().getStringExtra("SKUType");
        return PaymentVariable.SKUTypeEnum.get(value);
    }

    @Override
    public String getSku() {
        // Like getDeveloperPayload, returns null when the extra is missing rather than an empty
        // string.
        if (getIntent() == null || !getIntent().hasExtra("SKU"))
            return null;
        return getIntent().getStringExtra("SKU");
    }

    @Override
    public String getDeveloperPayload() {
        if (getIntent() == null || !getIntent().hasExtra("DeveloperPayload"))
            return null;
        return getIntent().getStringExtra("DeveloperPayload");
    }

    /**
     * The framework asks for this too, so without the extra the activity's own package answers.
     */
    @Override
    public String getPackageName() {
        if (getIntent() == null || getIntent().getStringExtra("PackageName") == null)
            return super.getPackageName();
        return getIntent().getStringExtra("PackageName");
    }


    /**
     * Ends the loading state and shows a message with the error icon or the info icon. It
     * re-enables the accept button and rebinds it so that a click now finishes the activity
     * instead of retrying.
     */
    static class MessageRunnable implements Runnable {
        final IPGBillingActivity activity;
        final String message;
        final boolean isError;

        MessageRunnable(IPGBillingActivity activity, String message, boolean isError) {
            this.activity = activity;
            this.message = message;
            this.isError = isError;
        }

        @Override
        public void run() {
            activity.showLoading(false);
            if (isError) {
                activity.retryButton.setImageResource(R.drawable.zenvadex_ic_play_error);
            } else {
                activity.retryButton.setImageResource(R.drawable.zenvadex_ic_play_info);
            }
            activity.enableAccept(true);
            activity.errorText.animate().cancel();
            // A null message clears the text instead of fading it in; the existing fade is
            // cancelled first so the two do not overlap.
            if (message != null) {
                activity.errorText.animate().alpha(1).setDuration(longAnimDuration).start();
                activity.errorText.setText(message);
            } else {
                activity.errorText.setText(null);
            }
            activity.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    RotateAnimation loadingSpinAnimation;
    RotateAnimation spinAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setName("IPGBillingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zenvadex_activity_ipg);

        // An instance started with the browsable category closes at once, before a presenter
        // exists, so presenter stays null in that instance.
        if (getIntent() != null && getIntent().getCategories() != null && getIntent().getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
            super.finish();
            AnimationHelper.animateActivitySlideBottomExit(this);
            return;
        }

        presenter = new IPGBillingPresenterImpl(this,
                Injection.provideUseCaseHandler(),
                Injection.provideGetUserInfo(this),
                ir.zenvadex.bankPayment.Injection.provideCreateIPGOrder(this),
                Injection.provideGetPurchasesBySKU(this),
                Injection.provideCheckLogin(this),
                Injection.provideConfirmOrder(this),
                Injection.provideCancelOrder(this));

        // All views must be bound before startPayment, because the presenter's first calls into
        // the view touch retryButton, errorText and acceptText.
        containerLayout = findViewById(R.id.container_layout);


        final View loadingLayout = findViewById(R.id.loading_view_layout);
        loadingView = loadingLayout.findViewById(R.id.loading_view);
        retryButton = loadingLayout.findViewById(R.id.retry_button);
        errorText = loadingLayout.findViewById(R.id.loadingError_text);
        acceptButton = loadingLayout.findViewById(R.id.acceptLoading_button);
        acceptText = loadingLayout.findViewById(R.id.acceptLoading_text);
        loadingSpinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingSpinAnimation.setDuration(1000);
        loadingSpinAnimation.setRepeatCount(Animation.INFINITE);
        loadingSpinAnimation.setInterpolator(this, android.R.interpolator.linear);

        // A one-second, linear, endless full turn around the view's centre; startSpinAnimation
        // plays this one.
        spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(this, android.R.interpolator.linear);


        // The accept button starts out as a retry button. MessageRunnable and SuccessRunnable
        // later replace this listener with one that finishes the activity.
        acceptButton.setOnClickListener(new RetryClickListener(this));

        FontChangeCrawler fontChanger = new FontChangeCrawler(this.getAssets(), Config.getInstance().getFont());
        fontChanger.replaceFonts(this.findViewById(R.id.container_layout));

        // On the UI thread runOnUiThread runs these at once, so the screen is spinning with accept
        // disabled before startPayment begins.
        showLoading(true);
        runOnUiThread(new LoadingRunnable(this, true));
        enableAccept(false);

        ((IPGBillingPresenterImpl) presenter).startPayment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only after a URL gateway was opened, not on every resume, and only once per
        // opening.
        if (resumePending) {
            ((IPGBillingPresenterImpl) presenter).refreshStatus();
            resumePending = false;
        }
    }

    @Override
    public void showLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryButton.animate().cancel();
                if (!loading) {
                    loadingView.clearAnimation();
                    retryButton.setClickable(true);
                    retryButton.animate().alpha(1).setDuration(longAnimDuration).start();
                } else {
                    retryButton.setClickable(false);
                    errorText.setText(R.string.zenvadex_rediret_to_bank_payment);
                    acceptText.animate().alpha(0.5f).setDuration(shortAnimDuration).start();
                    retryButton.animate().alpha(0).setDuration(shortAnimDuration).start();
                    startSpinAnimation();
                }
            }
        });
    }

    void startSpinAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.startAnimation(spinAnimation);
            }
        });

    }

    @Override
    public void showLoadingError(final int resourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryButton.animate().cancel();
                retryButton.setClickable(false);
                errorText.setText(resourceId);
                acceptText.animate().alpha(0.5f).setDuration(shortAnimDuration).start();
                retryButton.animate().alpha(0).setDuration(shortAnimDuration).start();
                startSpinAnimation();
            }
        });
    }

    @Override
    public void setAcceptText(final int resourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                acceptText.setText(resourceId);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public void openPaymentGateway(Zenvadex.GatewayEnum paymentGateway, Object... data) {
        // Nothing is launched once the activity is finishing.
        if(isFinishing())
            return;
        switch (paymentGateway) {
            case parsian:
                // The container stays hidden while the Parsian screen is up; onActivityResult
                // makes it visible again.
                runOnUiThread(() -> containerLayout.setVisibility(View.GONE));
                ParsianPaymentLauncher.launch(this, (String)data[0], (Integer)data[1]);
                break;
            default:
                // Any gateway other than parsian opens its URL with ACTION_VIEW, and the flag
                // makes the next onResume reload the purchase state.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse((String)data[0]));
                startActivity(intent);
                resumePending = true;
                break;
        }
    }

    @Override
    public void showMessage(int resourceId) {
        String message = getString(resourceId);
        runOnUiThread(new SuccessRunnable(this, message));
    }

    @Override
    public void showErrorText(String message, boolean isError) {
        runOnUiThread(new MessageRunnable(this, message, isError));
    }

    @Override
    public void showErrorMessage(int resourceId, boolean isError) {
        String message = getString(resourceId);
        runOnUiThread(new MessageRunnable(this, message, isError));
    }
}
