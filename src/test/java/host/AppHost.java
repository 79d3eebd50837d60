package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The part of Android that the app needs from its host, under Robolectric: it starts the activities
 * the app asks for, hands results back to startActivityForResult callers, answers permission prompts
 * as a user who allows, finishes and resumes activities, lets the main looper and the clock run, and
 * can print each screen it shows. Intents for other apps (browser, dialer, camera) are kept in
 * {@link #outside}.
 */
public class AppHost {
    /**
     * An activity on the stack, or a request from outside the app that awaits a result; for such a
     * request, controller is null.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    public final List<Intent> outside = new ArrayList<>();
    /**
     * Intent does not override equals, so answer() must be given the same Intent object that
     * outside holds.
     */
    private final Map<Intent, Entry> waiting = new HashMap<>();
    /**
     * The last entry is the top activity.
     */
    private final List<Entry> stack = new ArrayList<>();
    private final Application app = ApplicationProvider.getApplicationContext();
    private final boolean print;
    private String lastScreen = "";

    public AppHost(boolean print) {
        this.print = print;
    }

    /** Starts the launcher activity (or any other) as the system would, and runs until it settles. */
    public AppHost launch(Intent intent) {
        start(intent, null, -1);
        return pump();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("top is " + (top == null ? "none" : top.getClass().getName()) + ", not " + type.getName());
        }
        return (T) top;
    }

    /** Runs the looper, the clock and the host's steps until half a second passes with nothing to do. */
    public AppHost pump() {
        return pump(500);
    }

    /** Runs the looper, the clock and the host's steps until nothing moves for quietMs. */
    public AppHost pump(long quietMs) {
        long quietSince = System.currentTimeMillis();
        // A pump always lasts at least quietMs of real time. Each step that moves something starts
        // the wait again.
        while (System.currentTimeMillis() - quietSince < quietMs) {
            sleep(25);
            // Each round moves the main looper's clock by 100 ms after sleeping for 25 ms, so app
            // time runs about four times faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (step()) quietSince = System.currentTimeMillis();
        }
        show();
        return this;
    }

    /** Pumps until the condition holds; fails after ten seconds. */
    public AppHost until(BooleanSupplier condition) {
        // The limit is ten seconds of real time. The condition is checked before each round, so a
        // condition that already holds costs only the final pump.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen: " + screen());
            }
            sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            step();
        }
        // The pump after the condition holds lets its effects settle.
        return pump();
    }

    /** Recreates the top activity, as a rotation does, and pumps. */
    public AppHost recreate() {
        stack.get(stack.size() - 1).controller.recreate();
        return pump();
    }

    /** Clicks the view with this id on the top activity (or the showing dialog) and pumps. */
    public AppHost click(int id) {
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + screen());
        v.performClick();
        return pump();
    }

    /** Answers an intent of {@link #outside} that asked for a result, as the other app (camera, gallery) would. */
    public AppHost answer(Intent request, int resultCode, Intent data) {
        // The entry is removed, so each request can be answered only once.
        Entry e = waiting.remove(request);
        if (e == null) throw new AssertionError("no result asked for " + request);
        shadowOf(e.requester).callOnActivityResult(e.requestCode, resultCode, data);
        return pump();
    }

    public View find(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog wins only if it holds the id; otherwise the top activity is searched,
        // which throws when there is no activity.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        return top().findViewById(id);
    }

    /** The top activity's name and the texts shown on it and on a showing dialog. */
    public String screen() {
        Activity top = top();
        if (top == null) return "(no activity)";
        StringBuilder sb = new StringBuilder(top.getClass().getSimpleName()).append(":");
        texts(top.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            sb.append(" [dialog:");
            texts(dialog.getWindow().getDecorView(), sb);
            sb.append(" ]");
        }
        return sb.toString();
    }

    private boolean step() {
        boolean moved = false;
        // Activities are removed from the top down, so removing one never shifts the entries still
        // to be checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller.get().isFinishing()) {
                finish(i);
                moved = true;
            }
        }
        Activity top = top();
        ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        if (next != null) {
            // Every start is recorded in both queues. Taking the plain one as well keeps the two
            // queues in step.
            shadowOf(app).getNextStartedActivity();
            // A permission prompt is answered in place and never started as an activity.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) allow(top, next);
            else start(next.intent, top, next.requestCode);
            moved = true;
        }
        return moved;
    }

    /** The system's permission prompt, answered as a user who allows. */
    private void allow(Activity requester, ShadowActivity.IntentForResult request) {
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        int[] granted = new int[names.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
        // This prefix sends the result to onRequestPermissionsResult instead of onActivityResult.
        shadowOf(requester).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity requester, int requestCode) {
        Class<? extends Activity> type = null;
        if (intent.getComponent() != null) {
            try {
                type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        // An intent with no component, or with a class the test cannot load, belongs to another
        // app.
        if (type == null) {
            outside.add(intent);
            // A result is kept for later only when one was asked for; a plain start has request
            // code -1.
            if (requester != null && requestCode >= 0) waiting.put(intent, new Entry(null, requester, requestCode));
            if (print) System.out.println("-> outside the app: " + intent);
            return;
        }
        // The finished activities leave the stack at the next step.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) e.controller.get().finish();
        }
        for (int i = 0; i < stack.size(); i++) {
            // An existing singleTask activity gets the intent. The activities above it finish, and
            // no new activity is built.
            if (stack.get(i).controller.get().getClass() == type && isSingleTask(type)) {
                for (int j = i + 1; j < stack.size(); j++) stack.get(j).controller.get().finish();
                stack.get(i).controller.newIntent(intent);
                return;
            }
        }
        // An activity that is already finishing has been paused and stopped by its own finish.
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).controller.pause().stop();
        // setup() runs the activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(new Entry(controller, requester, requestCode));
    }

    private boolean isSingleTask(Class<?> type) {
        try {
            return app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, type), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void finish(int index) {
        Entry e = stack.remove(index);
        // After the removal, an index equal to the size means the entry was the top one.
        boolean wasTop = index == stack.size();
        Activity done = e.controller.get();
        if (wasTop) e.controller.pause().stop();
        e.controller.destroy();
        // A requester that is finishing gets no result.
        if (e.requester != null && e.requestCode >= 0 && !e.requester.isFinishing()) {
            shadowOf(e.requester).callOnActivityResult(e.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        // The activity now on top is brought back through restart and resume.
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    private void show() {
        if (!print) return;
        String s = screen();
        // A screen is printed only when it differs from the last one printed.
        if (!s.equals(lastScreen)) System.out.println("== " + s);
        lastScreen = s;
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden views and everything under them are left out.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(' ').append(((TextView) v).getText()).append(" |");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so callers can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
