package ir.zenvadex.payment.domain.model;

/**
 * Outcome of a call without data: error code 0 on success.
 */
public class SonSuccess {
    private final Integer errorCode;

    public SonSuccess(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
