/*
 * Wraps Volley so that each constructor logs the URL, builds a GET request (the url-only and
 * timeout forms) or a POST request (the parameter-map form), and adds it to a lazily created
 * static queue. Both the success and error callbacks of every request end in the instance's
 * listener.
 */
package upgrade.location;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import helper.Util;

import java.util.Map;

/**
 * Sends one Volley string request per constructor call and reports through listener.onResponse. On
 * success the error argument is null; on failure the response argument is null. All calls share one
 * RequestQueue.
 */
public class HttpRequest {
    private static RequestQueue queue;

    /**
     * Synchronized so that concurrent first calls create only one queue. It is built from the
     * application context so the static queue does not keep a shorter-lived context alive.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public HttpRequest(Context context, String url, final Map<String, String> parameters, OnListener onListener) {
        // The listener is set before the request is queued because the error lambdas read
        // HttpRequest.this.listener when they fire.
        this.listener = onListener;
        Util.print("HttpRequest", url);
        Request request = new Request(url, parameters, response -> {
            Util.print("HttpRequest", response);
            listener.onResponse(response, null);
        });
        RequestQueue queue = getQueue(context);
        queue.add(request);
    }

    public HttpRequest(Context context, String url, OnListener onListener) {
        this.listener = onListener;
        Util.print("HttpRequest", url);
        Request request = new Request(url, response -> {
            Util.print("HttpRequest", response);
            listener.onResponse(response, null);
        });
        RequestQueue queue = getQueue(context);
        queue.add(request);
    }

    public HttpRequest(Context context, String url, int time_out, OnListener onListener) {
        this.listener = onListener;
        Util.print("HttpRequest", url);
        Request request = new Request(url, response -> {
            Util.print("HttpRequest", response);
            listener.onResponse(response, null);
        });
        RequestQueue queue = getQueue(context);
        // Volley's policy takes an initial timeout in milliseconds, one retry and a backoff
        // multiplier of 1.0, which doubles the timeout for the retry: time_out 5000 gives 5000 ms,
        // then 10000 ms.
        queue.add(request.setRetryPolicy(new DefaultRetryPolicy(
                time_out, 1, 1.0f)));
    }

    public OnListener listener = null;
    public interface OnListener { void onResponse(String response, String error); }

    /**
     * Inner, not static, so its error lambdas can reach the enclosing HttpRequest's listener.
     */
    public class Request extends StringRequest {
        public Request(String url, final Response.Listener<String> listener) {
            super(Method.GET, url, listener,
                    error -> HttpRequest.this.listener.onResponse(null, error.toString()));
        }

        public Request(String url, final Map<String, String> parameters, final Response.Listener<String> listener) {
            super(Method.POST, url, listener,
                    error -> HttpRequest.this.listener.onResponse(null, error.toString()));
            this.parameters = parameters;
        }

        private Map<String, String> parameters = null;

        /**
         * Volley calls this to form-encode a POST body. For GET requests parameters stays null, so
         * no body is sent.
         */
        @Override
        public Map<String, String> getParams() {
            if(parameters != null) Util.print("HttpRequest", parameters.toString());
            return parameters;
        }
    }
}
