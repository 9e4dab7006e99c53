package ir.zenvadex.library;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Operator names of the SIM cards: the first from the telephony service, the second from the
 * active subscription of slot 1 where the phone-state permission allows it.
 */
public class TelephonyInfo {

    private final Context context;

    public TelephonyInfo(Context context) {
        this.context = context;
    }

    public String getNetworkOperatorNameSIM1() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getSimOperatorName();
    }

    public String getNetworkOperatorNameSIM2() {
        try {
            SubscriptionManager subscriptions = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo info = subscriptions == null ? null : subscriptions.getActiveSubscriptionInfoForSimSlotIndex(1);
            return info == null ? null : String.valueOf(info.getCarrierName());
        } catch (SecurityException e) {
            return null;
        }
    }
}
