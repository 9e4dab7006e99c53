/*
 * Builds each payment use case on demand. Each one gets the payment repository together with the
 * client-access and user-token use cases from the inherited user-module providers. Every provider
 * goes through providePaymentRepository, so all of these use cases share one repository instance.
 */
package ir.zenvadex.payment;

import android.content.Context;

import ir.zenvadex.helper.PreconditionsHelper;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.domain.usecase.CancelOrder;
import ir.zenvadex.payment.domain.usecase.CancelSubscribe;
import ir.zenvadex.payment.domain.usecase.ConfirmOrder;
import ir.zenvadex.payment.domain.usecase.ConsumePurchase;
import ir.zenvadex.payment.domain.usecase.GetPriceByOperator;
import ir.zenvadex.payment.domain.usecase.GetPriceByPhoneNumber;
import ir.zenvadex.payment.domain.usecase.GetPurchases;
import ir.zenvadex.payment.domain.usecase.GetPurchasesByPurchaseToken;
import ir.zenvadex.payment.domain.usecase.GetPurchasesBySKU;
import ir.zenvadex.payment.domain.usecase.GetSKUDetails;
import ir.zenvadex.payment.domain.usecase.HasPendingConsume;
import ir.zenvadex.payment.domain.usecase.RemovePendingConsume;

/**
 * Static providers for the payment use cases; each call builds a new use case over the one
 * repository.
 */
public class Injection extends ir.zenvadex.user.Injection {

    /**
     * The context is checked before it reaches the repository singleton. Only the first context
     * ever passed takes effect there, and later ones are ignored.
     */
    public static PaymentRepository providePaymentRepository(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return PaymentRepository.getInstance(context);
    }

    /**
     * Most network use cases take the repository, then client access, then the user token, in that
     * constructor order.
     */
    public static GetSKUDetails provideGetSKUDetails(Context context) {
        return new GetSKUDetails(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    public static GetPriceByPhoneNumber provideGetPriceByPhoneNumber(Context context) {
        return new GetPriceByPhoneNumber(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    public static GetPriceByOperator provideGetPriceByOperator(Context context) {
        return new GetPriceByOperator(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    public static GetPurchases provideGetPurchases(Context context) {
        return new GetPurchases(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    /**
     * Consuming a purchase is a remote call, so it needs both the client-access check and the user
     * token, like the other network use cases.
     */
    public static ConsumePurchase provideConsumePurchase(Context context) {
        return new ConsumePurchase(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    /**
     * The pending-consume use cases work only on records stored on the device, so they get just
     * the repository, with no access or token checks.
     */
    public static HasPendingConsume provideHasPendingConsume(Context context) {
        return new HasPendingConsume(providePaymentRepository(context));
    }

    public static RemovePendingConsume provideRemovePendingConsume(Context context) {
        return new RemovePendingConsume(providePaymentRepository(context));
    }

    public static GetPurchasesBySKU provideGetPurchasesBySKU(Context context) {
        return new GetPurchasesBySKU(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    /**
     * Unlike the other providers, this constructor takes the user token before client access. Keep
     * this order if its signature changes.
     */
    public static GetPurchasesByPurchaseToken provideGetPurchasesByPurchaseToken(Context context) {
        return new GetPurchasesByPurchaseToken(providePaymentRepository(context), provideGetUserToken(context), provideCheckClientAccess(context));
    }

    public static ConfirmOrder provideConfirmOrder(Context context) {
        return new ConfirmOrder(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    public static CancelOrder provideCancelOrder(Context context) {
        return new CancelOrder(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }

    /**
     * Cancelling a subscription uses the same three collaborators as the order use cases.
     */
    public static CancelSubscribe provideCancelSubscribe(Context context) {
        return new CancelSubscribe(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }
}
