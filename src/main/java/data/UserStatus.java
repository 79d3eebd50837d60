package data;

/**
 * Live status of one user (seq), as kept in Firestore and in the UserStatus table. device is "1"
 * for PC and "2" for mobile; isLogin is 1 when logged in.
 */
public class UserStatus {
    /**
     * seq is the primary key of the UserStatus table, one row per user.
     */
    private int seq;
    private String device;
    private String intro;
    /**
     * isLogin and status are long to match the 64-bit integers Firestore hands back; the table
     * stores them as INTEGER.
     */
    private long isLogin;
    private String photo;
    private long status;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(long isLogin) {
        this.isLogin = isLogin;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }
}
