/*
 * Actions the activity forwards; closing needs finish true, default back needs onBackPressed
 * false.
 */
package ir.zenvadex.payment.module.cancelsub;

import ir.zenvadex.base.BasePresenter;

interface CancelSubPresenter extends BasePresenter {

    boolean finish();

    boolean onBackPressed();

    void onAccept();

    void onRetry();
}
