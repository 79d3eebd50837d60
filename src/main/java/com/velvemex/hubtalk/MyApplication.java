/*
 * Keeps process-wide static state: the application context, the UI thread with a Handler bound to
 * it, the current Activity, and a single Room database. onCreate fills these and configures
 * Firebase, QuickAction colours and PRDownloader, so the static getters return useful values only
 * after it has run. The database helpers empty the tables, delete the database file, or report row
 * counts.
 */
package com.velvemex.hubtalk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.room.Room;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.firebase.FirebaseApp;

import helper.Util;

import java.io.File;

import me.piruin.quickaction.QuickAction;

import upgrade.dao.AppDatabase;

public class MyApplication extends Application {

    static private MyApplication appContext;
    static private Activity mActivity;
    static private Thread mUiThread;
    static private Handler mHandler;
    static private AppDatabase mDatabase;

    /**
     * The database is built only once. allowMainThreadQueries lets DAO calls such as those in
     * MainActivity.onCreate run on the main thread.
     */
    public static void initDatabase() {
        if (mDatabase == null) {
            mDatabase = Room.databaseBuilder(appContext, AppDatabase.class, "app_database.db").allowMainThreadQueries().build();
        }
    }

    /**
     * Logs the row counts first, then empties each of the eight tables. The schema and the file
     * remain, unlike dropDatabase, which deletes the file itself.
     */
    public static void deleteDatabase() {
        Util.print("MyApplication", "deleteDatabase", infoDatabase());
        getDatabase().userDao().delete();
        getDatabase().userStatusDao().delete();
        getDatabase().partDao().delete();
        getDatabase().noticeDao().delete();
        getDatabase().chatRoomDao().delete();
        getDatabase().chatMemberDao().delete();
        getDatabase().chatMessageDao().delete();
        getDatabase().messageQueueDao().delete();
    }

    public static void dropDatabase() {
        // The file path is built as dataDir/databases/app_database.db, and the boolean result of
        // delete is logged.
        File dataBaseDir = new File(appContext.getApplicationInfo().dataDir + "/databases");
        File databaseFile = new File(dataBaseDir, "app_database.db");
        Util.print("MyApplication", "droopDatabase " + databaseFile.delete());
    }

    /**
     * Any exception is returned as text instead of being thrown, so logging the counts cannot
     * fail. The notice line shows two counts, one from get() and one from getAll().
     */
    public static String infoDatabase() {
        try {
            String info = "Database Information";
            info += "\nuser : " + getDatabase().userDao().get().size();
            info += "\nuserStatus : " + getDatabase().userStatusDao().get().size();
            info += "\npart : " + getDatabase().partDao().get().size();
            info += "\nnotice : " + getDatabase().noticeDao().get().size() + " / " + getDatabase().noticeDao().getAll().size();
            info += "\nchatRoom : " + getDatabase().chatRoomDao().get().size();
            info += "\nchatMember : " + getDatabase().chatMemberDao().get().size();
            info += "\nchatMessage : " + getDatabase().chatMessageDao().get().size();
            info += "\nmessageQueue : " + getDatabase().messageQueueDao().get().size();
            return info;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Returns null until initDatabase has run in onCreate.
     */
    public static AppDatabase getDatabase() {
        return mDatabase;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // onCreate runs on the main thread, so the recorded thread and the Handler created with no
        // arguments both belong to the main looper.
        mUiThread = Thread.currentThread();
        mHandler = new Handler();
        initDatabase();

        try {
            // A failure while starting Firebase is only printed, so the rest of startup still
            // runs.
            FirebaseApp.initializeApp(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        QuickAction.setDefaultColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
        QuickAction.setDefaultTextColor(Color.WHITE);

        // Read and connect timeouts are set to 10 seconds each, and the downloader's own database
        // is turned off.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
            .setReadTimeout(10_000)
            .setConnectTimeout(10_000)
            .setDatabaseEnabled(false)
            .build();
        PRDownloader.initialize(getApplicationContext(), config);
    }
    public static Context getContext() {
        return appContext;
    }

    /**
     * On the UI thread the action runs at once, before this method returns. From any other thread
     * it is queued on the main Handler and runs later.
     */
    public static void runOnUiThread(Runnable action) {
        if (Thread.currentThread() == mUiThread) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    /**
     * Both branches give a Handler on the main looper: on the UI thread new Handler() takes the
     * current looper, which is the main one.
     */
    public static Handler getUiHandler() {
        if (Thread.currentThread() == mUiThread) {
            return new Handler();
        } else {
            return new Handler(mHandler.getLooper());
        }
    }

    /**
     * Holds whatever Activity was set last. getActivity returns null until this has been called.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }
}
