package upgrade.location;

import org.altbeacon.beacon.Region;

/**
 * The beacons MainService looks for. Locations are told apart by the beacon's Bluetooth address
 * (the server's list maps each address to a region), so the region matches every iBeacon.
 */
public class MyBeacon {
    /**
     * iBeacon advertisement: Apple's type 0x0215, then uuid, major, minor and the tx power.
     */
    private static final String LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    /**
     * With all three identifiers null, the region matches every beacon the layout parses, whatever
     * its uuid, major or minor.
     */
    private static final Region REGION = new Region("HubTalkBeacon", null, null, null);

    public static String getLayout() {
        return LAYOUT;
    }

    /**
     * Always the same Region, so getRangedRegions().contains finds it.
     */
    public static Region getRegion() {
        return REGION;
    }
}
