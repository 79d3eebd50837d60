/*
 * Tests logging in and out from a cold start. Before each test it starts the stub server and
 * removes the stored login preferences. It also resets LoginHelper's user, deletes the local
 * database and clears Firestore persistence. It then launches the app's launcher intent, passes
 * the permission screen if that appears, and waits for LoginActivity. Tests fill the three fields
 * through login, answer material dialogs by the OK button id or by tapping a row found by its
 * text, and check the outcome in SharedPreferenceHelper, in the server's request count and in the
 * user_status document 301.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.firestore.FirebaseFirestore;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import host.AppHost;

import java.io.File;

import network.model.HubTalkUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HubServer;

import upgrade.MigrationActivity;
import upgrade.PermissionActivity;

import util.ProgressDialogHelper;
import util.SharedPreferenceHelper;

/**
 * Logging in and out from the app's start (launcher, permission, then the login screen), against
 * the server stand-in: "Northwind" names one company, "Velvemex" two (Velvemex, Velvemex-Labs).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The positive button of the material dialogs, used to confirm every dialog by id.
     */
    private static final int OK = com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive;
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
    private HubServer server;
    private AppHost host;

    @Before
    public void startOnTheLoginScreen() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        // Removes every key a previous login could leave, so the launcher does not skip the login
        // screen.
        for (String key : new String[]{"email", "email_encrypt", "password", "host", "companyseq", "login", "pref.userinfo"})
            prefs.removeSharedPreference(key);
        LoginHelper.getSingleInstance().initLoginUserInfo();
        MyApplication.deleteDatabase();
        FirebaseFirestore.getInstance().clearPersistence();
        // Starting from the launcher intent runs the same start path a user would see.
        host = new AppHost(false).launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The permission screen only shows when it is needed, and its button moves the flow on.
        if (host.top() instanceof PermissionActivity) host.click(R.id.button);
        host.until(() -> host.top() instanceof LoginActivity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void oneCompanyIsConfirmedThenLoggedInToTheMainScreen() {
        login("Northwind", "smith@northwind.example", "smith1234");
        host.until(() -> host.screen().contains("Log in to Northwind?")).click(OK);

        // After a confirmed login the migration screen waits for its button before the main screen
        // opens.
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown()).click(R.id.button);
        host.top(MainActivity.class);
        assertEquals("smith@northwind.example", prefs.getStringPreference("email"));
        assertEquals("3", prefs.getStringPreference("companyseq"));
        // The password is stored in the form HubServer.encrypt produces, not as typed.
        assertEquals(HubServer.encrypt("smith1234"), prefs.getStringPreference("password"));
    }

    @Test
    public void severalCompaniesAreChosenFromAList() {
        // "jung>>1234" is anVuZz4+MTIzNA== in Base64, with a plus that the query must keep
        login("Velvemex", "jung@labs.example", "jung>>1234");
        host.until(() -> host.screen().contains("Select your company"));
        // Two companies bring a selection list; a row is tapped first, and OK confirms the choice.
        clickDialogText("Velvemex-Labs");
        host.click(OK);

        host.until(() -> host.top() instanceof MigrationActivity);
        // The chosen company's sequence is stored, and it becomes the company of the login user.
        assertEquals("2", prefs.getStringPreference("companyseq"));
        assertEquals("Velvemex-Labs", LoginHelper.getSingleInstance().getLoginUser().getCompanyName());
        assertEquals(HubServer.encrypt("jung>>1234"), prefs.getStringPreference("password"));
    }

    @Test
    public void aSpinnerLeftOnARecreatedScreenDoesNotKeepTheNextOneAway() {
        ProgressDialogHelper.show(host.top());
        // Recreating destroys the activity the first spinner belonged to.
        host.recreate();
        ProgressDialogHelper.show(host.top());
        // The second spinner must be attached to the recreated activity, not to the destroyed one.
        assertSame(host.top(), ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void emptyFieldUnknownCompanyAndWrongPasswordStayOnTheLoginScreen() {
        int requests = server.getRequestCount();
        login("Northwind", "smith@northwind.example", "");
        // An empty password is rejected on the device, so no request reaches the server.
        assertEquals(requests, server.getRequestCount());

        // The progress dialog goes when the answer comes, and no other dialog follows it
        login("Nowhere", "smith@northwind.example", "smith1234");
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An unknown company costs exactly one request.
        assertEquals(requests + 1, server.getRequestCount());

        login("Northwind", "smith@northwind.example", "wrong");
        host.until(() -> host.screen().contains("Log in to Northwind?")).click(OK);
        // After the confirmation, the wrong password takes the total to three more requests, and
        // the user still stays on the login screen with no email stored.
        host.until(() -> server.getRequestCount() == requests + 4);
        host.top(LoginActivity.class);
        assertEquals("", prefs.getStringPreference("email"));
    }

    @Test
    public void logoutFromSettingsClearsTheLoginAndReturnsToTheLoginScreen() {
        login("Northwind", "smith@northwind.example", "smith1234");
        host.until(() -> host.screen().contains("Log in to Northwind?")).click(OK);
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown()).click(R.id.button);
        // The server keeps the presence document of the user who logged in
        assertEquals(1L, isLogin());

        host.click(R.id.setting);
        host.top(SettingActivity.class);
        host.click(R.id.text_logout);
        // The screen text is passed as the failure message, so a failed check shows what was on
        // screen.
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.confirm_logout)));
        host.click(OK);

        host.top(LoginActivity.class);
        assertEquals("", prefs.getStringPreference("email"));
        // Logout removes both the email and the stored user object.
        assertNull(prefs.getObject("pref.userinfo", HubTalkUser.class));
        // The presence flag on the server goes back to 0 after logout.
        assertEquals(0L, isLogin());
    }

    private long isLogin() {
        // Reads through Number so the check does not depend on which numeric type Firestore
        // returns.
        return ((Number) FirebaseFirestore.getInstance().collection("user_status").document("301").get()
                .getResult().get("isLogin")).longValue();
    }

    private void login(String company, String email, String password) {
        ((EditText) host.find(R.id.editCompany)).setText(company);
        ((EditText) host.find(R.id.editEmail)).setText(email);
        ((EditText) host.find(R.id.editPassword)).setText(password);
        // Only taps the button; callers wait for whatever should follow.
        host.click(R.id.btnLogin);
    }

    /** Taps the row of the showing dialog that holds this text. */
    private void clickDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's whole view tree is searched for the text.
        View row = find(dialog.getWindow().getDecorView(), text);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        host.pump();
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first TextView whose text matches exactly, or null
        // if none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
