package upgrade.data;

/**
 * One queued message, a row of the MessageQueue table; _id is assigned on insert when it is 0.
 */
public class MessageQueue {
    /**
     * 0 means not stored yet: insert lets SQLite assign the _id.
     */
    private int id;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
