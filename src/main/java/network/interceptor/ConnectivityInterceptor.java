/*
 * Checks the device network before each call proceeds and throws NoConnectivityException when
 * offline; being an IOException, it fails the call like any network error, and callers can tell it
 * apart by its type.
 */
package network.interceptor;

import helper.NetworkHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails the call before it is sent when there is no network.
 */
public class ConnectivityInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetworkHelper.isNetworkConnected()) {
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }

    public static class NoConnectivityException extends IOException {
        public NoConnectivityException() {
            super("No network connection");
        }
    }
}
