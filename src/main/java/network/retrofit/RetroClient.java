/*
 * Builds one shared Retrofit service for ApiInterface on first use and hands it out from then on.
 * It sits over an OkHttp client with 60-second timeouts, the CookieManager cookie jar, body
 * logging in debug builds and a connectivity interceptor. Gson is set up so that JSON null strings
 * read as "" and empty strings are written as null. GetInputStreamTask uses that same service off
 * the UI thread to fetch a URL's body as text, then passes it to a listener from onPostExecute.
 */
package network.retrofit;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import data.ServerAPIConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import network.ApiInterface;
import network.cookie.CookieManager;
import network.interceptor.ConnectivityInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import util.DebugLogger;

public class RetroClient {

    /**
     * Holds the Retrofit proxy once built; it is typed Object and cast back to ApiInterface by
     * getApiInterface.
     */
    private static Object retrofitService;

    public static ApiInterface getApiInterface() {
        return (ApiInterface) getClient();
    }

    /**
     * The client is built only while retrofitService is null, so changes to this setup take effect
     * only for the first caller; every later call reuses the cached proxy.
     */
    private static Object getClient() {

        if (retrofitService == null) {

            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
            httpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);

            httpClientBuilder.cookieJar(CookieManager.getInstance());

            // BODY level logs full request and response bodies, so it is added only when
            // DebugLogger.IS_DEBUG is set.
            if (DebugLogger.IS_DEBUG) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                httpClientBuilder.addInterceptor(httpLoggingInterceptor);
            }

            ConnectivityInterceptor connectivityInterceptor = new ConnectivityInterceptor();
            // OkHttp runs application interceptors in the order added, so the connectivity
            // interceptor runs inside the logger in the chain.
            httpClientBuilder.addInterceptor(connectivityInterceptor);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // serializeNulls matters together with StringAdapter.write: a field holding "" is
            // written as "name": null instead of being dropped from the JSON.
            gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
            gsonBuilder.serializeNulls();

            Gson gson = gsonBuilder.create();

            // Retrofit rejects a base URL whose path does not end in "/", so SERVER_DOMAIN must
            // keep that form.
            retrofitService = new Retrofit.Builder()
                    .baseUrl(ServerAPIConstants.SERVER_DOMAIN)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClientBuilder.build())
                    .build().create(ApiInterface.class);

        }

        return retrofitService;

    }

    /**
     * Maps strings both ways: null or "" is written as JSON null, and a JSON null is read back as
     * "". Gson's nextString also accepts numbers, so a value of 42 reads as "42".
     */
    private static class StringAdapter extends TypeAdapter<String> {

        public void write(JsonWriter writer, String value) throws IOException {
            if (TextUtils.isEmpty(value)) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }

        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }
    }

    /**
     * Returning null for any raw type other than String makes Gson fall back to its other
     * adapters, so only plain String values use StringAdapter.
     */
    private static class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringAdapter();
        }
    }

    public interface IInputStreamStringListener {
        void onResult(String str);
    }

    /**
     * Pass the URL as the first execute argument. doInBackground runs on a worker thread and
     * onPostExecute on the UI thread, where the listener is called.
     */
    public static class GetInputStreamTask extends AsyncTask<String, Void, String> {

        IInputStreamStringListener callBack;

        public void setCallback(IInputStreamStringListener listener) {
            this.callBack = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" on any failure, so the listener gets the same value for a failed request
            // and an empty body.
            String result = "";

            try {
                // execute() is the blocking Retrofit call, which is allowed here because this runs
                // off the UI thread; body() is null for an unsuccessful response, and the
                // resulting exception ends in the catch below.
                Response<ResponseBody> responseBodyResponse = RetroClient.getApiInterface().getInputStreamFromUrl(params[0]).execute();
                InputStreamReader reader = new InputStreamReader(responseBodyResponse.body().byteStream());
                // A one-million-char buffer is allocated for each task run.
                char[] buffer = new char[1024 * 1024];
                int size = 0;
                BufferedReader br = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                while ((size = br.read(buffer)) != -1) {
                    // A full read appends the whole array; a partial one copies only the first
                    // size chars. For example, a 1500-char body read in one pass is appended char
                    // by char.
                    if (size == buffer.length) {
                        sb.append(buffer);
                    } else {
                        for (int i = 0; i < size; i++) {
                            sb.append(buffer[i]);
                        }
                    }
                }

                result = sb.toString();
            } catch (Exception e) {
                // The exception is only logged, and the task still delivers result.
                DebugLogger.d(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            DebugLogger.i("getInputStreamFromUrl result : " + result);

            if (callBack != null) {
                callBack.onResult(result);
            }
        }
    }
}
