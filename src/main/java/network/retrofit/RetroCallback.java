/*
 * Adapts Retrofit's two callbacks to onSuccess and onFailure, both run through
 * MyApplication.runOnUiThread. Every failure arrives as a BaseResponse, so callers read one shape
 * for each error.
 */
package network.retrofit;

import com.velvemex.hubtalk.MyApplication;

import network.model.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.DebugLogger;

/**
 * Hands the body to onSuccess when the HTTP answer is OK and its result is "1"; every other answer
 * or error goes to onFailure, on the main thread.
 */
public abstract class RetroCallback<T extends BaseResponse> implements Callback<T> {
    public static final String RESULT_SUCCESS = "1";

    public abstract void onSuccess(BaseResponse response);

    public abstract void onFailure(BaseResponse response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null && RESULT_SUCCESS.equals(body.getResult())) {
            MyApplication.runOnUiThread(() -> onSuccess(body));
        } else {
            // A parsed reply whose result is not "1" is passed on as it is; only a missing body is
            // replaced, with the HTTP code as result, so a 404 without body gives result "404".
            BaseResponse error = body;
            if (error == null) {
                error = new BaseResponse();
                error.setResult("" + response.code());
                error.setMessage(response.message());
            }
            BaseResponse failure = error;
            MyApplication.runOnUiThread(() -> onFailure(failure));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        DebugLogger.e("RetroCallback", "onFailure : " + t);
        // Transport errors, such as NoConnectivityException, leave result null and carry only the
        // exception message.
        BaseResponse error = new BaseResponse();
        error.setMessage(t.getMessage());
        MyApplication.runOnUiThread(() -> onFailure(error));
    }
}
