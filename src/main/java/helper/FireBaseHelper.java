/*
 * Creates one instance lazily with double-checked locking; FirebaseFirestore.getInstance runs
 * once, when that instance is built, and every caller of getDatabase then shares the same database
 * object.
 */
package helper;

import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Holds the Firestore database that keeps chats, presence and badges.
 */
public class FireBaseHelper {
    private static volatile FireBaseHelper instance;

    private final FirebaseFirestore database = FirebaseFirestore.getInstance();

    public static FireBaseHelper getSingleInstance() {
        if (instance == null) {
            synchronized (FireBaseHelper.class) {
                if (instance == null) {
                    instance = new FireBaseHelper();
                }
            }
        }
        return instance;
    }

    public FirebaseFirestore getDatabase() {
        return database;
    }
}
