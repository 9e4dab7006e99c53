package ir.zenvadex.base.baseprovider.remote;

import ir.zenvadex.base.baseprovider.model.ErrorModel;

/**
 * Outcome of a blocking backend call: the parsed answer, or the error.
 */
public class SyncResult<T> {

    private final T data;
    private final ErrorModel error;

    public SyncResult(T data, ErrorModel error) {
        this.data = data;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public ErrorModel getError() {
        return error;
    }
}
