/*
 * Sends one authenticated HTTP request on a background thread with OkHttp and passes the body and
 * status code to a caller-supplied listener on the main thread. getJson stores the listener, body,
 * method and context in fields, then starts an Async task. Its doInBackground reads those fields
 * to build a POST, GET or PUT request that carries the bearer token from SpManager and a generated
 * x-api-key header. The fields are shared per instance, so each object should serve one request at
 * a time.
 */
package com.lansalia.farmoonplus.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.lansalia.farmoonplus.interfaces.IAsyncConnection;
import com.lansalia.farmoonplus.util.APIKeyGenerator;
import com.lansalia.farmoonplus.util.SpManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LeaderBoardOkHttpConnection {

    /**
     * Compared with connectionType through equals, so callers must pass exactly these uppercase
     * strings.
     */
    private final String  POST  = "POST";
    private final String  GET   = "GET";
    private final String  PUT   = "PUT";

    /**
     * Used only by POST and PUT; GET ignores it.
     */
    private    RequestBody  formBody           = null;
    private IAsyncConnection listener;
    /**
     * Written on the background thread and read in onPostExecute; stays 0 when the call throws
     * IOException before a response arrives.
     */
    private int responseCode;
    private Context context;
    private String connectionType;

    /**
     * Returns at once; the result arrives later through listener.onDataLoaded.
     */
    public void getJson(String url, IAsyncConnection listener, String connectionType,
                        RequestBody formBody,Context context) {
        this.listener = listener;
        this.formBody = formBody;
        this.connectionType = connectionType;
        this.context = context;
        new Async().execute(url);
    }

    public class Async extends AsyncTask<String, Void, String> {

        /**
         * Each Async task builds its own client, with 100-second connect and read timeouts.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        @Override
        protected String doInBackground(String... strings) {
            String stringResponse;
            Request request=null;
            // The token is read from SpManager on each request, so a token saved after getJson but
            // before the task runs is still used.
            if (connectionType.equals(POST)) {
                request = new Request.Builder()
                        .url(strings[0])
                        .addHeader("Content-Type", "application/json")
                        .addHeader("cache-control", "no-cache")
                        .addHeader("Accept", "application/json")
                        .addHeader("x-api-key", APIKeyGenerator.generateString())
                        .post(formBody)
                        .addHeader("Authorization", "Bearer "+SpManager.getToken(context))
                        .build();

            } else if (connectionType.equals(GET)) {
                request = new Request.Builder()
                        .url(strings[0])
                        .addHeader("Accept", "application/json")
                        .addHeader("x-api-key", APIKeyGenerator.generateString())
                        .addHeader("Authorization", "Bearer "+SpManager.getToken(context))
                        .build();

            }
            else if(connectionType.equals(PUT)) {

                // PUT declares a form-urlencoded content type while sending the same
                // caller-supplied RequestBody.
                request = new Request.Builder()
                        .url(strings[0])
                        .addHeader("Accept", "application/json")
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .addHeader("x-api-key", APIKeyGenerator.generateString())
                        .addHeader("Authorization", "Bearer " + SpManager.getToken(context))
                        .put(formBody)
                        .build();
            }

            // Non-2xx statuses are not treated as errors here: their body and code pass through as
            // they are. On IOException the listener gets a null body and the last stored code.
            try {
                    Response response = client.newCall(request).execute();
                    responseCode = response.code();
                    stringResponse = response.body().string();
                    return stringResponse;
            } catch (IOException e) {

                stringResponse = null;

            }

            return stringResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // calling user provided class to give data to it
            try {
                // onDataLoaded may throw IOException; it is caught and printed so the main thread
                // carries on.
                listener.onDataLoaded(response,responseCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
