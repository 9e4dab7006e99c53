/*
 * Shows a dialog about one purchase, identified by the token in the launching intent, with a
 * loading overlay kept at the dialog's size. onCreate builds a CancelSubPresenterImpl with the use
 * cases it needs and binds the views. It wires the accept, retry, return and outside-tap
 * listeners, starts with the dialog hidden and the loading spinner shown, and then calls
 * presenter.onInitialize. From then on the presenter drives the screen through the CancelSubView
 * methods, most of which post their view changes to the UI thread. Small Runnable helpers start
 * and stop the spinner rotations by reading this activity's package-visible fields.
 */
package ir.zenvadex.payment.module.cancelsub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.zenvadex.Config;
import ir.zenvadex.base.BasePresenter;
import ir.zenvadex.base.basemodule.activity.BaseActivity;
import ir.zenvadex.helper.AnimationHelper;
import ir.zenvadex.helper.DebugHelper;
import ir.zenvadex.library.DeviceInfoLibrary;
import ir.zenvadex.library.FontChangeCrawler;
import ir.zenvadex.payment.R;
import ir.zenvadex.payment.domain.PaymentVariable;
import ir.zenvadex.user.Injection;

public class CancelSubActivity extends BaseActivity implements CancelSubView {

    /**
     * Log tag passed to DebugHelper.
     */
    static final String TAG = "CancelSubActivity";

    /**
     * Assigned only through setPresenter and read by the click listeners. It must be set by the
     * time onInitialize is called at the end of onCreate.
     */
    CancelSubPresenter presenter;

    LinearLayout containerLayout;
    LinearLayout dialogLayout;

    TextView productText;
    TextView appText;
    TextView typeText;
    ImageView iconImage;
    TextView errorText;
    RelativeLayout acceptButton;
    TextView acceptText;
    ImageView acceptLoading;
    RelativeLayout returnButton;

    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView loadingErrorText;
    ImageView retryButton;
    RelativeLayout acceptLoadingButton;
    TextView acceptLoadingText;
    ImageView acceptLoadingView;

    /**
     * Both rotations turn from 0 to 360 degrees around the view's centre, once every 1000 ms, with
     * no end until a clear helper cancels them.
     */
    RotateAnimation loadingRotation;
    RotateAnimation acceptRotation;

    /**
     * Measured dialog size, written by LayoutSizeListener on each layout pass and copied into
     * loadingLayout's params. It stays 0 until the first pass.
     */
    int dialogHeight = 0;
    int dialogWidth = 0;

    /**
     * Fade times in milliseconds: views appear over 500 ms and disappear over 100 ms. enableAccept
     * and enableAcceptLoading use 100 ms in both directions.
     */
    static int showDuration = 500;
    static int hideDuration = 100;

    /**
     * Packs the token and the postpaid flag into the extras that getPurchaseToken and isPostPaid
     * read back. isPostPaid must not be null, because putBoolean takes a primitive and the Boolean
     * is unboxed.
     */
    static public Intent newIntent(Context context, String purchase_token, Boolean isPostPaid) {
        Intent intent = new Intent(context, CancelSubActivity.class);
        Bundle b = new Bundle();
        b.putString("INTENT_PURCHASE_TOKEN", purchase_token);
        b.putBoolean("INTENT_IS_POST_PAID", isPostPaid);
        intent.putExtras(b);
        DebugHelper.d(TAG, "getInstance");

        return intent;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugHelper.d(TAG, "onCreate");

        // setName is called before super.onCreate, so the name is already set when the base
        // onCreate runs.
        setName("CancelSubscribeActivity");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zenvadex_activity_cancel_sub);

        // Portrait is forced only below Android O; from O onward this code leaves the orientation
        // alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AnimationHelper.animateActivitySlideBottomStart(this);

        // The new presenter is not stored here. The presenter field is filled only when
        // setPresenter is called with it.
        new CancelSubPresenterImpl(
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideCheckLogin(this),
                ir.zenvadex.payment.Injection.provideGetPurchasesByPurchaseToken(this),
                ir.zenvadex.payment.Injection.provideCancelSubscribe(this)
        );

        containerLayout = findViewById(R.id.container_layout);

        // dialogView and dialogLayout are the same view, and the child lookups run inside it so
        // the ids resolve within the dialog.
        View dialogView = findViewById(R.id.dialog_view_layout);
        dialogLayout = findViewById(R.id.dialog_view_layout);

        productText = dialogView.findViewById(R.id.product_text);
        appText = dialogView.findViewById(R.id.app_text);
        typeText = dialogView.findViewById(R.id.type_text);
        iconImage = dialogView.findViewById(R.id.icon_image);
        errorText = dialogView.findViewById(R.id.error_text);
        acceptButton = dialogView.findViewById(R.id.accept_button);
        acceptText = dialogView.findViewById(R.id.accept_text);
        acceptLoading = dialogView.findViewById(R.id.accept_loading);
        returnButton = dialogView.findViewById(R.id.return_button);

        // Same pattern as the dialog: loadingView and loadingLayout are one view, and its children
        // are found inside it.
        View loadingView = findViewById(R.id.loading_view_layout);
        loadingLayout = findViewById(R.id.loading_view_layout);
        loadingImage = loadingView.findViewById(R.id.loading_image);
        retryButton = loadingView.findViewById(R.id.retry_button);
        loadingErrorText = loadingView.findViewById(R.id.loadingError_text);
        acceptLoadingButton = loadingView.findViewById(R.id.acceptLoading_button);
        acceptLoadingText = loadingView.findViewById(R.id.acceptLoading_text);
        acceptLoadingView = loadingView.findViewById(R.id.acceptLoading_view);

        // Set The Rotating Animation
        acceptRotation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A 1000 ms turn at a linear rate gives a steady 360 degrees per second, with no easing
        // when each turn restarts.
        acceptRotation.setDuration(1000);
        acceptRotation.setRepeatCount(Animation.INFINITE);
        acceptRotation.setInterpolator(this, android.R.interpolator.linear);

        // Set The Rotating Animation
        loadingRotation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingRotation.setDuration(1000);
        loadingRotation.setRepeatCount(Animation.INFINITE);
        loadingRotation.setInterpolator(this, android.R.interpolator.linear);

        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), Config.getInstance().getFont());
        fontChanger.replaceFonts(this.findViewById(R.id.container_layout));

        iconImage.setImageDrawable(DeviceInfoLibrary.getApplicationIcon(this, Config.getInstance().getApplicationPackageName()));

        // The retry listener goes on acceptLoadingButton in the loading overlay. A tap on the
        // outer container closes the screen the same way the return button does.
        acceptButton.setOnClickListener(new AcceptClickListener(this));
        acceptLoadingButton.setOnClickListener(new RetryClickListener(this));
        returnButton.setOnClickListener(new ReturnClickListener(this));
        containerLayout.setOnClickListener(new ContainerClickListener(this));

        // onCreate runs on the UI thread, so runOnUiThread runs these at once. The dialog starts
        // hidden and the loading overlay starts shown.
        runOnUiThread(new DialogRunnable(this, false));
        runOnUiThread(new LoadingRunnable(this, true));

        // Starts the spinner: it begins rotating at once and fades in over 500 ms.
        showLoadingAnimation(true);

        // Keeps the loading overlay the same size as the dialog on every layout pass.
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeListener(this));

        // Called last, after every view, listener and animation above is ready.
        presenter.onInitialize();
    }

    @Override
    public void showErrorIcon() {

        // Replaces the retry button's image with the large error icon. Whether the button is
        // visible is left to showRetryButton.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                retryButton.setImageResource(R.drawable.zenvadex_ic_error_large);
            }
        });
    }

    @Override
    public void showDialog(boolean visible) {
        // Like the other view methods here, this is posted to the UI thread. Called from a
        // background thread it is queued; called on the UI thread it runs at once.
        runOnUiThread(new DialogRunnable(this, visible));
    }

    @Override
    public void showLoading(boolean visible) {
        runOnUiThread(new LoadingRunnable(this, visible));
    }

    @Override
    public void disableAccept() {
        // Posted to the UI thread as enableAccept is, so it runs after an enable posted before it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                acceptButton.setClickable(false);
                // This gray background differs from the red one that enableAccept(false) sets,
                // although both leave the button unclickable.
                acceptButton.setBackgroundResource(R.drawable.zenvadex_background_gray);
            }
        });
    }

    @Override
    public void showLoadingAnimation(final boolean visible) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Cancels any fade still running, so it cannot finish after this call and undo the
                // new state.
                loadingImage.animate().cancel();

                if (visible) {

                    // This code is already on the UI thread, so the rotation starts before the
                    // fade begins.
                    runOnUiThread(new StartLoadingAnimation(CancelSubActivity.this));

                    loadingImage.animate()
                            .alpha(1f)
                            .setDuration(showDuration)
                            .start();
                } else {

                    // When hiding, the 100 ms fade starts and then the rotation is cleared at
                    // once, so the image stops turning while it fades.
                    loadingImage.animate()
                            .alpha(0f)
                            .setDuration(hideDuration)
                            .start();

                    runOnUiThread(new ClearLoadingAnimation(CancelSubActivity.this));
                }
            }
        });
    }

    @Override
    public void showRetryButton(final boolean visible) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                retryButton.animate().cancel();

                if (visible) {

                    // Clickability follows visibility, because a view at alpha 0 still receives
                    // taps. The hidden retry button is therefore made unclickable.
                    retryButton.setClickable(true);

                    retryButton.animate()
                            .alpha(1f)
                            .setDuration(showDuration)
                            .start();
                } else {

                    retryButton.setClickable(false);

                    retryButton.animate()
                            .alpha(0f)
                            .setDuration(hideDuration)
                            .start();
                }
            }
        });
    }

    @Override
    public void showLoadingError(final String error) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingErrorText.animate().cancel();

                // A null error hides the text, and setText(null) blanks it at once instead of
                // letting it fade out.
                if (error != null) {

                    loadingErrorText.animate()
                            .alpha(1f)
                            .setDuration(showDuration)
                            .start();

                    // The text is set just after the fade-in starts, so the new message fades in
                    // with it.
                    loadingErrorText.setText(error);
                } else {

                    loadingErrorText.animate()
                            .alpha(0f)
                            .setDuration(hideDuration)
                            .start();

                    loadingErrorText.setText(error);
                }
            }
        });
    }

    @Override
    public void showLoadingError(int error) {
        // Resolves the resource id to a string and then follows the String path.
        showLoadingError(getString(error));
    }

    @Override
    public void setAcceptLoadingText(final String text) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                acceptLoadingText.setText(text);
            }
        });
    }

    @Override
    public void enableAcceptLoading(final boolean enable) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Enabled means clickable, the selector background and fully opaque text. Disabled
                // means the static background and text at half opacity. Both fade over 100 ms.
                acceptLoadingText.animate().cancel();

                if (enable) {

                    acceptLoadingButton.setClickable(true);
                    acceptLoadingButton.setBackgroundResource(R.drawable.zenvadex_dialog_button_accent_selector);

                    acceptLoadingText.animate()
                            .alpha(1f)
                            .setDuration(hideDuration)
                            .start();
                } else {

                    acceptLoadingButton.setClickable(false);
                    acceptLoadingButton.setBackgroundResource(R.drawable.zenvadex_dialog_button_accent_background);

                    acceptLoadingText.animate()
                            .alpha(.5f)
                            .setDuration(hideDuration)
                            .start();
                }
            }
        });
    }

    @Override
    public void showSkuDetail(final String productName, final String appName, final PaymentVariable.SKUTypeEnum itemType, final Boolean autoRenew, final String subTitle, final String receiptTitle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                productText.setText(productName);
                appText.setText(appName);

                // Starts from the subscription label. In-app items get their own label instead.
                // Any other type gets the auto-renew suffix only when autoRenew is true, and a
                // null autoRenew counts as false.
                String productTypeText = "اشتراکی";

                if (itemType == PaymentVariable.SKUTypeEnum.inApp) {
                    productTypeText = "درون برنامه‌ای";
                } else {
                    if (autoRenew != null && autoRenew) {
                        productTypeText += " با تمدید خودکار";
                    }
                }
                typeText.setText(productTypeText);
            }
        });
    }

    @Override
    public void showAcceptLoading(final boolean visible) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Both animators are cancelled because this call fades the spinner and the accept
                // text in opposite directions together.
                acceptLoading.animate().cancel();
                acceptText.animate().cancel();

                if (visible) {

                    // When showing, the spinner rotates and fades in over 500 ms while the accept
                    // text fades out over 100 ms.
                    runOnUiThread(new StartAcceptAnimation(CancelSubActivity.this));

                    acceptLoading.animate()
                            .alpha(1f)
                            .setDuration(showDuration)
                            .start();

                    acceptText.animate()
                            .alpha(0f)
                            .setDuration(hideDuration)
                            .start();
                } else {

                    // When hiding, only the spinner fades out and stops rotating. The accept text
                    // is not faded back here; enableAccept is what sets its alpha again.
                    acceptLoading.animate()
                            .alpha(0f)
                            .setDuration(hideDuration)
                            .start();

                    runOnUiThread(new ClearAcceptAnimation(CancelSubActivity.this));
                }
            }
        });
    }

    @Override
    public void enableAccept(final boolean enable) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                acceptText.animate().cancel();

                // Enabled means clickable, the red selector and opaque text. Disabled means the
                // plain red background and text at 0.5 alpha.
                if (enable) {

                    acceptButton.setClickable(true);
                    acceptButton.setBackgroundResource(R.drawable.zenvadex_selector_red);

                    acceptText.animate()
                            .alpha(1f)
                            .setDuration(hideDuration)
                            .start();
                } else {

                    acceptButton.setClickable(false);
                    acceptButton.setBackgroundResource(R.drawable.zenvadex_background_red);

                    acceptText.animate()
                            .alpha(.5f)
                            .setDuration(hideDuration)
                            .start();
                }
            }
        });
    }

    @Override
    public void setAcceptText(final String text) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                acceptText.setText(text);
            }
        });
    }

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
    public void showMessage(String message) {
        runOnUiThread(new MessageRunnable(this, message));
    }

    @Override
    public void showMessage(int message) {
        // Resolves the resource id and shows the result as a String message.
        showMessage(getString(message));
    }

    @Override
    public void closeView() {

        // Unlike most view methods, this is not posted to the UI thread. It closes only when
        // presenter.finish() returns true, and the slide-down exit animation runs after finish.
        if(presenter.finish()) {

            super.finish();
            AnimationHelper.animateActivitySlideBottomExit(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {

        try {
            // Drops the icon drawable and stops all three rotations. onDestroy runs on the UI
            // thread, so the clears run at once.
            iconImage.setImageResource(0);
            runOnUiThread(new ClearLoadingAnimation(this));
            runOnUiThread(new ClearAcceptAnimation(this));
            runOnUiThread(new ClearAcceptLoadingAnimation(this));
        }catch (Exception ex) {
            DebugHelper.e(TAG, ex);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // A true result from the presenter consumes the back press; false falls through to the
        // default handling.
        if(!presenter.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public String getPurchaseToken() {

        // Returns null when there is no intent or the intent lacks the token extra.
        if (getIntent() != null && getIntent().hasExtra("INTENT_PURCHASE_TOKEN"))
            return getIntent().getStringExtra("INTENT_PURCHASE_TOKEN");
        else
            return null;
    }

    @Override
    public Boolean isPostPaid() {

        // A missing extra gives false.
        if (getIntent() != null && getIntent().hasExtra("INTENT_IS_POST_PAID"))
            return getIntent().getBooleanExtra("INTENT_IS_POST_PAID", false);
        else
            return false;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Any presenter that is not a CancelSubPresenter fails this cast.
        this.presenter = (CancelSubPresenter) presenter;
    }
}
