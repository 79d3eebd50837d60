/*
 * Sends one MQTT message and delivers the first reply, or an error text, to a listener. All
 * requests share one static client: each new request joins the static waiting list, installs a
 * fresh callback and connects. Once connected, it subscribes to its reply topic and publishes, and
 * after the subscription succeeds it starts a 10-second timer on its own Handler. A reply on that
 * topic answers every request waiting on it and unsubscribes; a timeout or failure reports an
 * error through the same onResponse.
 */
package upgrade.location;

import android.content.Context;
import android.os.Handler;

import helper.Util;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import java.util.ArrayList;
import java.util.List;

public class MqttRequest {

    /**
     * Created once with a generated client id and reused by every later request.
     */
    private static MqttAndroidClient client;
    // Requests on the shared client still awaiting a reply; each reply answers all that wait on its topic
    private static final List<MqttRequest> waiting = new ArrayList<>();
    private static final String server = "tcp://mqtt.broker.example:1883";

    /**
     * Created in the constructor on the calling thread's Looper, so requests must be made from a
     * thread that has one; the timeout runs on that thread.
     */
    private Handler handler;
    private Runnable runnable;
    private String topicFrom;
    private OnListener listener;

    public interface OnListener {
        void onResponse(String result);
    }

    /**
     * Each call replaces the client's callback; because messageArrived scans the static list,
     * whichever handler is installed serves every waiting request.
     */
    public MqttRequest(Context context, String topicTo, String topicFrom, String msg, OnListener listener) {
        handler = new Handler();
        this.topicFrom = topicFrom;
        this.listener = listener;
        waiting.add(this);
        if (client == null) {
            client = new MqttAndroidClient(context, server, MqttClient.generateClientId());
        }
        client.setCallback(new MqttCallbackHandler(client));

        MqttConnectOptions options = new MqttConnectOptions();
        try {
            // Connects on every request with default options; publishing happens only after the
            // connect succeeds.
            client.connect(options).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    MqttMessage message = new MqttMessage(msg.getBytes());
                    // QoS 1 asks for at-least-once delivery, and the broker does not retain the
                    // message.
                    message.setQos(1);
                    message.setRetained(false);
                    try {
                        // The subscription to the reply topic is issued before the publish, so a
                        // quick reply has a listener in place.
                        subscribe(client, topicFrom, listener);
                        client.publish(topicTo, message);
                        Util.debug("Publishing", topicTo, msg);
                    } catch (MqttPersistenceException e) {
                        onError(e.toString(), listener);
                    } catch (MqttException e) {
                        onError(e.toString(), listener);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    onError("Fail to publish", listener);
                }
            });
        } catch (MqttException e) {
            onError(e.toString(), listener);
        }
    }

    public class MqttCallbackHandler implements MqttCallbackExtended {

        private final MqttAndroidClient client;

        public MqttCallbackHandler(MqttAndroidClient client) {
            this.client = client;
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Util.debug("connectComplete", serverURI);
        }

        @Override
        public void connectionLost(Throwable throwable) {
            Util.debug("connectionLost");
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Util.debug("deliveryComplete", token.toString());
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Util.debug("messageArrived", message.toString());
            // Iterates over a copy because resetTimeout removes each answered request from
            // waiting.
            for (MqttRequest request : new ArrayList<>(waiting)) {
                if (request.topicFrom.equals(topic)) {
                    request.resetTimeout();
                    request.listener.onResponse(message.toString().trim());
                }
            }
            // Unsubscribes after answering, since every request waiting on this topic has just
            // been served.
            client.unsubscribe(topic);
        }
    }

    public void subscribe(MqttAndroidClient client, String topicName, OnListener listener) {
        try {
            client.subscribe(topicName, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Util.debug("Subscription success");
                    // The timer starts only once the subscription is confirmed.
                    setTimeout(topicName, listener);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable exception) {
                    onError("Fail to subscribe", listener);
                }
            });

        } catch (MqttException e) {
            onError(e.toString(), listener);
        }
    }

    private Runnable createRunnable(String topicName, OnListener listener) {
        return () -> {
            waiting.remove(this);
            boolean awaited = false;
            // If another request still waits on the same topic, the subscription stays active.
            for (MqttRequest request : waiting) awaited |= request.topicFrom.equals(topicName);
            try {
                if (!awaited) client.unsubscribe(topicName);
            } catch (MqttException e) {
                Util.debug(e.toString());
            }
            // onError calls resetTimeout again, which removes nothing more, since this request has
            // already left waiting.
            onError(String.format("%s is not responding.", topicName), listener);
        };
    }

    // Reports an error if no reply arrives on the topic within 10 seconds, and stops listening unless
    // another request awaits that topic
    private void setTimeout(String topicName, OnListener listener) {
        runnable = createRunnable(topicName, listener);
        handler.postDelayed(runnable, 10000);
    }

    private void resetTimeout() {
        // Cancels the pending timeout and takes this request off the waiting list; this runs on a
        // reply and on every error.
        handler.removeCallbacks(runnable);
        runnable = null;
        waiting.remove(this);
    }

    /**
     * Errors reach the listener through onResponse just like a reply, so callers compare the text
     * to tell them apart.
     */
    private void onError(String error, OnListener listener) {
        resetTimeout();
        Util.debug(error);
        listener.onResponse(error);
    }
}
