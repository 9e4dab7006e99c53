package ir.zenvadex.payment.module.cancelsub;

/**
 * States of the cancel-subscription screen: init_info loads the purchase, info shows it and
 * accepts the cancel.
 */
public interface CancelSubContract {

    enum StateEnum {
        init_info, info
    }
}
