package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import activity.LoginHelper;

import androidx.test.core.app.ApplicationProvider;

import data.ServerAPIConstants;

import helper.ImageHelper;
import helper.UploadHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import network.cookie.CookieManager;
import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.model.PopupData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;
import network.upload.UploadRequest;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HubServer;

import util.SharedPreferenceHelper;

/**
 * The server is started once for the class, and every test uses it and its request count.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final String EMAIL = "kim@velvemex.example";
    private static HubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loginRoundTripStoresTheUser() {
        // As LoginActivity does: the server encodes the password, then login takes the encoded text
        AtomicReference<String> encoded = new AtomicReference<>();
        RetroClient.GetInputStreamTask task = new RetroClient.GetInputStreamTask();
        task.setCallback(encoded::set);
        // The plain password is Base64-encoded before it goes to the encrypt endpoint; the
        // callback receives the response text.
        task.execute(ServerAPIConstants.FILE_SERVER_PATH + "/encrypt.php?passwd="
                + new String(Base64.encode("kim1234".getBytes(), Base64.DEFAULT)));
        await(() -> encoded.get() != null);

        AtomicReference<HubTalkUser> loggedIn = new AtomicReference<>();
        // Login takes the server's encoded text, not the plain password; the host and company
        // number are stored as given.
        LoginHelper.getSingleInstance().requestLogin(EMAIL, encoded.get(), "http://hub.example:7070/", "1", listener(loggedIn, null));
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
        // Also waiting on email_encrypt makes sure every preference checked below has been
        // written.
        await(() -> loggedIn.get() != null && !prefs.getStringPreference("email_encrypt").isEmpty());

        HubTalkUser stored = prefs.getObject("pref.userinfo", HubTalkUser.class);
        assertEquals(101, stored.getSeq());
        assertEquals("Velvemex", stored.getCompanyName());
        assertEquals("Mobile Team", stored.getDepart());
        assertEquals(EMAIL, prefs.getStringPreference("email"));
        assertEquals(encoded.get(), prefs.getStringPreference("password"));
        assertEquals("http://hub.example:7070/", prefs.getStringPreference("host"));
        assertEquals("1", prefs.getStringPreference("companyseq"));
        // Must equal the server's own encryption of the email.
        assertEquals(HubServer.encrypt(EMAIL), prefs.getStringPreference("email_encrypt"));
    }

    @Test
    public void failureResultGoesToOnFailure() {
        AtomicReference<BaseResponse> failed = new AtomicReference<>();
        AtomicReference<HubTalkUser> loggedIn = new AtomicReference<>();
        // The password is encrypted from the wrong text, so the server answers with result "0" and
        // the helper calls loginFail.
        LoginHelper.getSingleInstance().requestLogin(EMAIL, HubServer.encrypt("wrong"), "http://hub.example:7070/", "1", listener(loggedIn, failed));
        await(() -> failed.get() != null);

        assertEquals("0", failed.get().getResult());
        assertEquals("Wrong id or password", failed.get().getMessage());
        assertNull(loggedIn.get());
    }

    @Test
    public void offlineFailsWithoutARequest() {
        Context context = ApplicationProvider.getApplicationContext();
        // With no active network the call fails inside the app; the unchanged request count shows
        // nothing reached the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = server.getRequestCount();

        AtomicReference<BaseResponse> failed = new AtomicReference<>();
        RetroClient.getApiInterface().getpopupData().enqueue(new RetroCallback<PopupData>() {
            @Override
            public void onSuccess(BaseResponse response) {
                throw new AssertionError("no success offline");
            }

            @Override
            public void onFailure(BaseResponse response) {
                failed.set(response);
            }
        });
        await(() -> failed.get() != null);

        assertNotNull(failed.get().getMessage());
        assertEquals(before, server.getRequestCount());
    }

    @Test
    public void uploadReturnsAPathTheFileIsServedAt() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getCacheDir(), "photo.png");
        // Any real PNG works here; its bytes are compared after the round trip.
        byte[] bytes = Files.readAllBytes(new File("stubs/server/files/popup.png").toPath());
        Files.write(file.toPath(), bytes);

        AtomicReference<String> uploaded = new AtomicReference<>();
        UploadHelper.getSingleInstance().addUpLoadListener(new UploadHelper.IUploadListener() {
            @Override
            public void onUploadProcess(UploadRequest r, String key, long current, long length) {}

            @Override
            public void onUploaded(UploadRequest r, String key, String serverPath) {
                uploaded.set(serverPath);
            }

            @Override
            public void onUploadCanceled(String key, boolean isClosedByClientLeave) {
                // Cancel also ends the wait; the path assertion then fails with "canceled" as its
                // message.
                uploaded.set("canceled");
            }
        });
        UploadHelper.getSingleInstance().requestUpload("key1", file.getAbsolutePath(), UploadHelper.UPLOAD_TYPE.IMAGE);
        await(() -> uploaded.get() != null);

        String path = uploaded.get();
        assertTrue(path, path.startsWith("upload/") && path.endsWith(".png"));
        // Fetched through the app's own URL builder, so the returned path must be one getImageUrl
        // resolves.
        byte[] fetched = RetroClient.getApiInterface().getInputStreamFromUrl(ImageHelper.getImageUrl(path)).execute().body().bytes();
        assertArrayEquals(bytes, fetched);
    }

    @Test
    public void cookiesFromTheServerAreSentBack() {
        AtomicReference<HubTalkUser> loggedIn = new AtomicReference<>();
        LoginHelper.getSingleInstance().requestLogin(EMAIL, HubServer.encrypt("kim1234"), "http://hub.example:7070/", "1", listener(loggedIn, null));
        await(() -> loggedIn.get() != null);
        // The login response's cookies must be stored for the API domain.
        List<Cookie> cookies = CookieManager.getInstance().loadForRequest(HttpUrl.get(ServerAPIConstants.SERVER_DOMAIN));
        assertFalse(cookies.isEmpty());

        AtomicReference<BaseResponse> popup = new AtomicReference<>();
        RetroClient.getApiInterface().getpopupData().enqueue(new RetroCallback<PopupData>() {
            @Override
            public void onSuccess(BaseResponse response) {
                popup.set(response);
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Success and failure both end the wait; only the cookie header the server
                // received matters.
                popup.set(response);
            }
        });
        await(() -> popup.get() != null);

        // The server records the Cookie header of the last request, and this exact match allows
        // only the first stored cookie, as name=value.
        assertEquals(cookies.get(0).name() + "=" + cookies.get(0).value(), server.getLastCookie());
    }

    /**
     * With a null failure reference, failures are dropped and show up only as a timeout.
     */
    private static LoginHelper.ILoginListener listener(AtomicReference<HubTalkUser> success, AtomicReference<BaseResponse> failure) {
        return new LoginHelper.ILoginListener() {
            @Override
            public void loginSuccess(HubTalkUser user) {
                success.set(user);
            }

            @Override
            public void loginFail(BaseResponse response) {
                if (failure != null) failure.set(response);
            }
        };
    }

    // Network answers arrive on other threads and are handed to the paused main looper
    private static void await(BooleanSupplier condition) {
        // 750 rounds with a 20 ms sleep give a limit of about 15 seconds. Each round first runs
        // the tasks queued on the main looper, so callbacks posted there are seen.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
