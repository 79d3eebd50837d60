/*
 * Builds per-device topic names by putting the device id between a fixed device name and a
 * "server" or "client" suffix.
 */
package upgrade;

public class Const {

    public static final String DEVICE_NAME = "DOCU-IOT";

    /**
     * For example, serverTopic("7") gives "DOCU-IOT/7/server".
     */
    public static String serverTopic(String deviceId) {
        return DEVICE_NAME + "/" + deviceId + "/server";
    }

    public static String clientTopic(String deviceId) {
        return DEVICE_NAME + "/" + deviceId + "/client";
    }
}
