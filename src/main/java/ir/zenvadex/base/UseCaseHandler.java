package ir.zenvadex.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases: {@link #execute} on a background thread, the callback called on that thread
 * (callers move results to their own thread), {@link #executeSync} on the calling thread.
 */
public class UseCaseHandler {

    private static UseCaseHandler instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "zenvadex-usecase");
        thread.setDaemon(true);
        return thread;
    });

    private UseCaseHandler() {
    }

    public static synchronized UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler();
        }
        return instance;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue, E extends UseCase.ResponseError> void execute(
            final UseCase<T, R, E> useCase, T values, UseCase.UseCaseCallback<R, E> callback) {
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(callback);
        executor.execute(useCase::run);
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue, E extends UseCase.ResponseError> R executeSync(
            UseCase<T, R, E> useCase, T values) {
        return useCase.runSync(values);
    }
}
