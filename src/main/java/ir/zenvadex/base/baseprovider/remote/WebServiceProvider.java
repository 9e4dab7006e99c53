/*
 * Builds Retrofit services whose OkHttp client adds the Bearer header, and turns call outcomes
 * into either parsed bodies or ErrorModel values. Asynchronous calls go through CallbackBuilder
 * and blocking ones through SyncBuilder. Both share toError for non-success answers and report a
 * failed transport as NETWORK_ERROR. One shared Gson instance handles requests, answers and error
 * bodies.
 */
package ir.zenvadex.base.baseprovider.remote;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;

import ir.zenvadex.Config;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.data.source.local.LocalClientDataSource;
import ir.zenvadex.helper.DebugHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services on the backend address of {@link Config}. Every request that names no
 * Authorization of its own carries the stored client token as a Bearer token. A backend error
 * becomes an {@link ErrorModel}: the code of its JSON body, else the HTTP status.
 */
public final class WebServiceProvider {

    private static final Gson GSON = new Gson();

    private WebServiceProvider() {
    }

    public static <S> S createService(Class<S> service, Context context) {
        // The token is read from this source on each request, not once here, so a token stored
        // after the service was made is still sent.
        final LocalClientDataSource client = LocalClientDataSource.getInstance(context.getApplicationContext());
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String clientToken = client.getClientToken();
            // A request that sets its own Authorization keeps it, and with no stored token the
            // request goes out without the header.
            if (request.header("Authorization") == null && clientToken != null) {
                request = request.newBuilder().header("Authorization", "Bearer " + clientToken).build();
            }
            return chain.proceed(request);
        }).build();
        return new Retrofit.Builder()
                .baseUrl(Config.getInstance().getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(service);
    }

    /**
     * Example: a 400 answer with body {"code":1002,"detail":"x"} keeps 1002 and "x". Body
     * {"detail":"x"} gives code 400 with "x". An unreadable body gives 400 with the HTTP reason
     * phrase. A parse failure is only logged.
     */
    static ErrorModel toError(Response<?> response) {
        ErrorModel error = null;
        try {
            if (response.errorBody() != null) {
                error = GSON.fromJson(response.errorBody().string(), ErrorModel.class);
            }
        } catch (Exception e) {
            DebugHelper.e("WebServiceProvider", e);
        }
        if (error == null || error.getCode() == 0) {
            error = new ErrorModel(response.code(), error != null && error.getDetail() != null ? error.getDetail() : response.message());
        }
        return error;
    }

    /**
     * Told the parsed answer of a call, or its error.
     */
    public interface Callback {
        void onFailure(ErrorModel error);

        void onResponse(Object response);
    }

    /**
     * Makes the Retrofit callback that hands a call's outcome to a {@link Callback}. A cancelled
     * call reports nothing.
     */
    public static class CallbackBuilder<T> {
        private Callback callback;

        public CallbackBuilder<T> setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public <R> retrofit2.Callback<R> create() {
            // The callback is captured now, so setting another one later does not change callbacks
            // already created.
            final Callback target = callback;
            return new retrofit2.Callback<R>() {
                @Override
                public void onResponse(Call<R> call, Response<R> response) {
                    // A success without a body, such as 204, is reported as a failure with that
                    // status as its code.
                    if (response.isSuccessful() && response.body() != null) {
                        target.onResponse(response.body());
                    } else {
                        target.onFailure(toError(response));
                    }
                }

                @Override
                public void onFailure(Call<R> call, Throwable t) {
                    DebugHelper.e("WebServiceProvider", t);
                    // A cancelled call gets no report, so its Callback never hears of it.
                    if (!call.isCanceled()) {
                        target.onFailure(ErrorHandler.get(ErrorHandler.NETWORK_ERROR));
                    }
                }
            };
        }
    }

    /**
     * Runs a call on the calling thread.
     */
    public static class SyncBuilder<T> {
        private final Call<T> call;

        public SyncBuilder(Call<T> call) {
            this.call = call;
        }

        /**
         * Blocks until the answer arrives, so it belongs off the main thread. A Retrofit Call runs
         * only once, so each SyncBuilder serves a single execute.
         */
        public SyncResult<T> execute() {
            try {
                Response<T> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    return new SyncResult<>(response.body(), null);
                }
                return new SyncResult<>(null, toError(response));
            } catch (IOException e) {
                DebugHelper.e("WebServiceProvider", e);
                return new SyncResult<>(null, ErrorHandler.get(ErrorHandler.NETWORK_ERROR));
            }
        }
    }
}
