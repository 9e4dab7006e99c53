package ir.zenvadex.base;

/**
 * One unit of work of the SDK. {@link UseCaseHandler} runs it: asynchronously through
 * {@link #executeUseCase}, reporting to the callback, or synchronously through
 * {@link #executeUseCaseSync}, returning its value.
 *
 * @param <Q> the request values
 * @param <P> the response value
 * @param <E> the response error
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue, E extends UseCase.ResponseError> {

    private Q requestValues;
    private UseCaseCallback<P, E> useCaseCallback;

    public Q getRequestValues() {
        return requestValues;
    }

    public void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    public UseCaseCallback<P, E> getUseCaseCallback() {
        return useCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P, E> useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    void run() {
        executeUseCase(requestValues);
    }

    P runSync(Q values) {
        return executeUseCaseSync(values);
    }

    protected abstract void executeUseCase(Q requestValues);

    protected abstract P executeUseCaseSync(Q requestValues);

    /**
     * Data passed to a request.
     */
    public interface RequestValues {
    }

    /**
     * Data received from a request.
     */
    public interface ResponseValue {
    }

    /**
     * Error received from a request.
     */
    public interface ResponseError {
        int getCode();

        String getMessage();
    }

    public interface UseCaseCallback<R, E> {
        void onSuccess(R response);

        void onError(E error);
    }
}
