/*
 * STUB: a stand-in for the door controllers (IoT devices) that the beacon service opens over MQTT. It is
 * not the device: it subscribes to DOCU-IOT/+/server on the broker and answers every "open" with "open"
 * on the matching DOCU-IOT/{iot}/client topic, as a door that opened would.
 * Start: DoorController.start("tcp://mqtt.broker.example:1883") from tests, or main([brokerUri]).
 */
package stubserver;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class DoorController {
    private final MqttAsyncClient client;

    private DoorController(MqttAsyncClient client) {
        this.client = client;
    }

    public static DoorController start(String brokerUri) throws MqttException {
        // The asynchronous client, so that the answer is sent without waiting inside the message callback
        MqttAsyncClient client = new MqttAsyncClient(brokerUri, MqttAsyncClient.generateClientId(), new MemoryPersistence());
        client.connect().waitForCompletion();
        client.subscribe("DOCU-IOT/+/server", 1, null, null, (topic, message) -> {
            if ("open".equals(new String(message.getPayload()).trim())) {
                String iot = topic.split("/")[1];
                client.publish("DOCU-IOT/" + iot + "/client", "open".getBytes(), 1, false);
            }
        }).waitForCompletion();
        return new DoorController(client);
    }

    public void stop() throws MqttException {
        client.disconnect().waitForCompletion();
        client.close();
    }

    public static void main(String[] args) throws MqttException {
        start(args.length > 0 ? args[0] : "tcp://mqtt.broker.example:1883");
    }
}
