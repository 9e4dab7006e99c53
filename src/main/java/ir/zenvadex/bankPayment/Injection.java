/*
 * Builds each CreateIPGOrder from the inherited payment repository, client-access check and
 * user-token providers, all fed the same context; a null context throws before anything is built.
 */
package ir.zenvadex.bankPayment;

import android.content.Context;

import ir.zenvadex.bankPayment.domain.usecase.CreateIPGOrder;
import ir.zenvadex.helper.PreconditionsHelper;

/**
 * Providers of the bank-gateway payment module.
 */
public class Injection extends ir.zenvadex.payment.Injection {

    public static CreateIPGOrder provideCreateIPGOrder(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new CreateIPGOrder(providePaymentRepository(context), provideCheckClientAccess(context), provideGetUserToken(context));
    }
}
