/*
 * Static helpers shared across the app: Logcat logging, toasts, lenient number and JSON parsing
 * that returns sentinel values instead of throwing, window and soft-keyboard control, dp/pixel
 * conversion, a throttle for download progress notifications, a Play Store launcher, and span
 * builders that highlight matched substrings. Each method stands alone, and the only shared state
 * is the fixed log tag.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.velvemex.hubtalk.R;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Log tag used for every message written by print.
     */
    private static String	tag = "HubTalk2";

    /**
     * Joins args with single spaces and logs at error level, so print("net", "a", "b") writes
     * "[net] a b"; with no args only the bracketed label is logged.
     */
    public static void print(String label, String... args) {
        String params = "";
        for (String string : args) {
            params += (params.isEmpty() ? "" : " ") + string;
        }
        Log.e(tag, "[" + label + "] " + params);
    }

    public static void debug(String... args) {
        print("debug", args);
    }

    public static void message(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The interruption is swallowed after printing its trace, so the call can return early and the
     * thread's interrupt status stays cleared.
     */
    public static void sleep(long millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes with a fresh Gson instance; any failure during serialization yields the literal
     * "N/A" instead of an exception.
     */
    public static String toJson(Object data) {
        try {
            return new Gson().toJson(data);
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * Returns -1 for null, non-numeric or out-of-range input, such as "12a" or "3000000000".
     */
    public static int getInt(String num) {
        try {
            return Integer.parseInt(num);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same contract as getInt, over the long range.
     */
    public static long getLong(String num) {
        try {
            return Long.parseLong(num);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Parses data as an object and returns the nested object under key; null when data is null or
     * empty, not valid JSON, missing the key, or the value is not an object.
     */
    public static JSONObject jsonObject(String data, String key) {
        if (data == null || data.isEmpty())
            return null;

        try {
            JSONObject obj = new JSONObject(data);
            return obj.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Never returns null: empty data, invalid JSON or a missing key all yield an empty string.
     */
    public static String jsonString(String data, String key) {
        String str = "";
        if (data == null || data.isEmpty())
            return str;

        try {
            JSONObject obj = new JSONObject(data);
            String retVal = obj.getString(key);
            if (retVal != null)
                str = retVal;
        } catch (JSONException e) {
        }

        return str;
    }

    /**
     * Same lookup as the String overload, on an object that is already parsed; a null object
     * yields an empty string.
     */
    public static String jsonString(JSONObject data, String key) {
        String str = "";
        if (data == null)
            return "";

        try {
            String retVal = data.getString(key);
            if (retVal != null)
                str = retVal;
        } catch (JSONException e) {
        }

        return str;
    }

    /**
     * Returns the array stored under key in the parsed object, or null on empty input, bad JSON, a
     * missing key or a value that is not an array.
     */
    public static JSONArray jsonArray(String data, String key) {
        if (data == null || data.isEmpty())
            return null;

        try {
            JSONObject obj = new JSONObject(data);
            return obj.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * For data whose top level is itself a JSON array; returns null on empty or malformed input.
     */
    public static JSONArray jsonArray(String data) {
        if (data == null || data.isEmpty())
            return null;

        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * From API 27 the Activity method replaces the window flag, so the flag branch runs only on
     * older releases; in both branches false removes the turn-on behavior.
     */
    public static void screenOn(Activity act, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            act.setTurnScreenOn(flag);
        } else {
            if (flag) {
                act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } else {
                act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
    }

    /**
     * When nothing has focus, a new unattached View stands in so there is still a view to read a
     * window token from.
     */
    public static void hideKeyboard(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = act.getCurrentFocus();
        if (view == null) {
            view = new View(act);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested before showSoftInput because the input method is shown for the focused
     * view; a null argument makes the call a no-op.
     */
    public static void showKeyboard(Activity act, EditText edittext) {
        if (act == null || edittext == null)
            return;
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        edittext.requestFocus();
        imm.showSoftInput(edittext, 0);
    }

    /**
     * Reads versionName of the running package; returns an empty string if the package lookup
     * fails.
     */
    public static String appVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    //dp -> px
    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi/160, where 160 is the baseline density: at 480 dpi the factor is 3,
        // so 16 dp becomes 48 px.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    //px -> dp
    public static float convertPixelsToDp(float px, Context context) {
        // Inverse of convertDpToPixel: at 480 dpi, 48 px is divided by 3 to give 16 dp.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Minimum growth in bytes between notifications, chosen by total size bracket: 100 KiB up to 1
     * MiB, 500 KiB up to 10 MiB, 3 MiB up to 100 MiB, and 5 MiB above that.
     */
    private static final float	UPDATE_NOTI_UNIT_UNDER_1_MB = (float)(1024 * 100);
    private static final float	UPDATE_NOTI_UNIT_UNDER_10_MB = (float)(1024 * 500);
    private static final float	UPDATE_NOTI_UNIT_UNDER_100_MB = (float)(1024 * 1024 * 3);
    private static final float	UPDATE_NOTI_UNIT_OVER_100_MB = (float)(1024 * 1024 * 5);

    /**
     * Decides whether progress has grown enough since the last notified size to post another
     * update. The first report (oldSize 0) and completion (newSize equal to totalSize) always
     * notify. Otherwise the growth must exceed the bracket step: with totalSize 5,242,880 the
     * 512,000-byte step applies, so 1,000,000 to 1,600,000 returns true and 1,000,000 to 1,400,000
     * returns false.
     */
    public static boolean needUpdateNoti(long newSize, long oldSize, long totalSize) {
        if (oldSize == 0 || newSize == totalSize) {
            return true;
        }

        if ((float) totalSize <= (1024*1024)) {
            if (newSize - oldSize > UPDATE_NOTI_UNIT_UNDER_1_MB) {
                return true;
            }
        } else if ((float) totalSize <= (1024*1024*10)) {
            if (newSize - oldSize > UPDATE_NOTI_UNIT_UNDER_10_MB) {
                return true;
            }
        } else if ((float) totalSize <= (1024*1024*100)) {
            if (newSize - oldSize > UPDATE_NOTI_UNIT_UNDER_100_MB) {
                return true;
            }
        } else {
            if (newSize - oldSize > UPDATE_NOTI_UNIT_OVER_100_MB) {
                return true;
            }
        }

        return false;
    }

    public static void goStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * True only for a non-null activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityAvailable(Activity activity){
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns a spannable copy of entireString in which the first occurrence of each given text
     * gets an R.color.white foreground on an R.color.black background. Texts that are empty,
     * whitespace only or not found are skipped, and later occurrences of a text stay plain.
     */
    public static SpannableStringBuilder getSectionOfTextColor(Context context, String entireString, String...textsNeedToChangeColors) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(entireString);

        for(String text : textsNeedToChangeColors) {

            if( text.length()<=0 || text.trim().equals("") )
                continue;

            int start =  entireString.indexOf(text);
            int end = start+text.length();

            if( start<0 || end<0 ) //text not found.
                continue;

            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), start, end, 0);
            ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, end, 0);

        }

        return ssb;
    }

    /**
     * Highlights every occurrence of the target with R.color.fix_white on R.color.fix_black. Each
     * search resumes at the end of the previous match, so matches never overlap: "aaaa" with "aa"
     * colors 0–2 and 2–4.
     */
    public static SpannableStringBuilder changeAllIncludedTextColor(Context context, String entireString, String textNeedToChangeColors) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(entireString);

        // This guard is required: an empty target would match at the same index forever, because
        // indexOf from endSearch would return start again.
        if( textNeedToChangeColors.length()<=0 || textNeedToChangeColors.trim().equals(""))
            return ssb;

        int start =  entireString.indexOf(textNeedToChangeColors);
        int matchLength = textNeedToChangeColors.length();

        while(start>=0) {
            int endSearch = start+matchLength;
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fix_white)), start, endSearch, 0);
            ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.fix_black)), start, endSearch, 0);

            start = entireString.indexOf(textNeedToChangeColors, endSearch);
        }

        return ssb;
    }
}
