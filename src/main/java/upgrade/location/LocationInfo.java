/*
 * Plain holder for one location record: a numeric index plus region, beacon and IoT strings, which
 * default to 0 and empty strings.
 */
package upgrade.location;

public class LocationInfo {
    public long getIdx() { return idx; }
    public String getRegion() { return region; }
    public String getBeacon() { return beacon; }
    public String getIot() { return iot; }

    /**
     * Takes an int while getIdx returns a long, so the value is widened on read.
     */
    public void setIdx(int idx) { this.idx = idx; }
    public void setRegion(String region) { this.region = region; }
    public void setBeacon(String beacon) { this.beacon = beacon; }
    public void setIot(String iot) { this.iot = iot; }

    private int idx = 0;
    private String region = "";
    private String beacon = "";
    private String iot = "";
}
