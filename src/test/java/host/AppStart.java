package host;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.velvemex.hubtalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.HubServer;
import upgrade.PermissionActivity;

/**
 * The README's start command: starts the server stand-in with its sample data and launches the
 * manifest's launcher activity under Robolectric, printing each screen the app shows. On the
 * location-permission screen it taps OK as the user would; the host then allows the prompt, and the
 * app runs until it has been quiet for five seconds (the push-token request fails here).
 * Not a test (surefire's name patterns leave it out); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Started before the launch and stopped in finally, so port 7070 is freed even when the
        // app throws.
        HubServer server = HubServer.start(7070, new File("stubs/server/data.json"));
        try {
            Application app = ApplicationProvider.getApplicationContext();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            AppHost host = new AppHost(true).launch(launcher);
            // That screen appears only on some starts, so the tap happens only when it is on top.
            if (host.top() instanceof PermissionActivity) host.click(R.id.button);
            // Returns once nothing has run for five seconds.
            host.pump(5000);
        } finally {
            server.stop();
        }
    }
}
