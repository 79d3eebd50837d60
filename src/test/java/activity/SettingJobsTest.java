/*
 * Covers the settings screens of a user who is already logged in. The setup resets the local
 * database, Firestore persistence and the settings preferences. It logs in through LoginHelper,
 * waits for the company sequence to be stored, launches MainActivity, confirms the migration and
 * opens the settings. Tests cover the profile photo (gallery or camera, crop, upload, delete), the
 * activity state and state message written to user_status document 101, the notification
 * checkboxes, the beacon service toggle, the circle profile, search visibility and the store page.
 * The helpers tap material dialog items, read status fields, sample the shown photo's colour and
 * build the red test picture.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.FirebaseFirestore;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.CircleImageView;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.model.UserListData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HubServer;

import upgrade.MigrationActivity;
import upgrade.location.MainService;

import util.SharedPreferenceHelper;

/** Kim (101) is logged in and has opened the settings from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * A distinct fill colour, so shownColor can tell that the uploaded test picture is the one
     * displayed.
     */
    private static final int RED = Color.rgb(200, 30, 30);
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
    private HubServer server;
    private AppHost host;

    @Before
    public void openSettings() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        MyApplication.deleteDatabase();
        FirebaseFirestore.getInstance().clearPersistence();
        // Clears each setting the tests toggle, so every screen starts from its default.
        for (String key : new String[]{"companyseq", "show_profile_circle", "is_sound_off", "is_vibrate_off", "is_push_off", "is_message_off", "checked", "distance"})
            prefs.removeSharedPreference(key);
        host = new AppHost(false);
        // Login runs asynchronously, so the next line waits for companyseq to appear before the
        // main screen is launched.
        LoginHelper.getSingleInstance().requestLogin("kim@velvemex.example", HubServer.encrypt("kim1234"),
                "http://hub.example:7070/", "1", null);
        host.until(() -> !prefs.getStringPreference("companyseq").isEmpty());
        host.launch(new Intent(app, MainActivity.class));
        // The wiped user table brings the migration, which waits for its OK
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown()).click(R.id.button);
        host.until(() -> host.top() instanceof MainActivity).click(R.id.setting);
        // The settings screen shows the logged-in user's nickname.
        assertEquals("김민수", text(R.id.text_nickname));
    }

    @After
    public void stopServer() {
        server.stop();
        // Statics outlive the test's process: the circle toggle's night mode and the stopped service flag
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        MainService.start(app);
    }

    @Test
    public void albumPhotoIsCroppedUploadedShownAndDeleted() throws Exception {
        File picture = picture();
        host.click(R.id.imageview_profile);
        // In the photo dialog, item 1 is the album, 0 the camera and 2 delete, as the intents and
        // results in these tests show.
        choose(1);
        host.click(android.R.id.button2);

        // After the rationale's Confirm the host allows the prompt; the gallery answers with a picture
        Intent gallery = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        host.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.top(CropImageActivity.class);
        // Confirms the crop, which starts the upload.
        host.click(android.R.id.button1);

        // Waits for both effects of the upload: the status photo path starts with upload/, and the
        // profile image shows red at its centre.
        host.until(() -> String.valueOf(status("photo")).startsWith("upload/") && shownColor() == RED);
        // The stored path is relative to the server's file directory, and the uploaded file must
        // exist there.
        assertTrue(new File(server.getFileDir().toFile(), (String) status("photo")).isFile());
        assertEquals(app.getString(R.string.edit_complete), ShadowToast.getTextOfLatestToast());

        host.click(R.id.imageview_profile);
        choose(2);
        // Delete clears the photo field to an empty string and reports with its own toast.
        assertEquals("", status("photo"));
        assertEquals(app.getString(R.string.delete_complete), ShadowToast.getTextOfLatestToast());
        host.until(() -> shownColor() != RED);
    }

    @Test
    public void photoBranches() throws Exception {
        // Deleting without a photo does nothing
        int toasts = ShadowToast.shownToastCount();
        host.click(R.id.imageview_profile);
        choose(2);
        // No toast is shown, because there was no photo to delete.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A cancelled pick changes nothing
        host.click(R.id.imageview_profile);
        choose(1);
        host.click(android.R.id.button2);
        host.answer(host.outside.get(host.outside.size() - 1), Activity.RESULT_CANCELED, null);
        host.top(SettingActivity.class);
        // After a cancelled pick the photo field stays empty.
        assertEquals("", status("photo"));

        // The camera app writes its shot where it is told and answers without data
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        // Registers an activity for the capture action, so the camera intent has somewhere to
        // resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter shoots = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoots.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, shoots);
        host.click(R.id.imageview_profile);
        choose(0);
        host.click(android.R.id.button2);
        Intent shoot = host.outside.get(host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // (straight into the file behind the app's FileProvider uri: closing a stream opened through
        // the provider needs java.io opened to reflection under this JDK)
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri comes from the app's own FileProvider, and its path is used relative to
        // the files directory.
        assertEquals("com.velvemex.hubtalk.CustomFileProvider", output.getAuthority());
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), output.getPath()))) {
            red().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.answer(shoot, Activity.RESULT_OK, null);
        // Confirms the crop of the camera shot, which is then uploaded like an album pick.
        host.click(android.R.id.button1);
        host.until(() -> String.valueOf(status("photo")).startsWith("upload/") && shownColor() == RED);

        // With the file server gone the upload fails, and its spinner goes
        server.stop();
        host.click(R.id.imageview_profile);
        choose(1);
        host.answer(host.outside.get(host.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        host.click(android.R.id.button1);
        // The failed upload still dismisses the progress dialog.
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Restarted so that tearDown has a running server to stop.
        server = HubServer.start(7070, new File("stubs/server/data.json"));
    }

    @Test
    public void activityStateTapWritesStatusAndCloses() {
        host.click(R.id.layout_state);
        host.click(R.id.textview_empty);

        // Choosing the empty state writes 3 into the status field and closes the state screen.
        assertEquals(3L, status("status"));
        host.top(SettingActivity.class);
        assertEquals(app.getString(R.string.activity_state_empty), text(R.id.text_active_state));

        // Tapping the current state does not close the screen
        host.click(R.id.layout_state);
        host.click(R.id.textview_empty);
        host.top(ChangeActivityStateActivity.class);
    }

    @Test
    public void stateMessageIsPrefilledCountedAndSaved() {
        host.click(R.id.layout_state_message);
        ((EditText) host.find(R.id.edittext_message)).setText("Out for lunch");
        // The counter shows the length against a limit of 60: "Out for lunch" has 13 characters.
        assertEquals("13/60", text(R.id.textview_input_length));
        host.click(R.id.imageview_ok);

        assertEquals("Out for lunch", status("intro"));
        host.top(SettingActivity.class);
        assertEquals("Out for lunch", text(R.id.text_state_message));

        // Reopened, the screen holds the saved message; the delete icon empties it
        host.click(R.id.layout_state_message);
        assertEquals("Out for lunch", text(R.id.edittext_message));
        host.click(R.id.imageview_delete);
        // The delete icon empties the field, so the counter drops to 0.
        assertEquals("0/60", text(R.id.textview_input_length));
    }

    @Test
    public void stateScreensLeaveThingsAsTheyAreWhenNothingIsChosen() {
        host.click(R.id.layout_state);
        host.click(R.id.btn_back);

        // Back from the message screen saves nothing
        host.click(R.id.layout_state_message);
        ((EditText) host.find(R.id.edittext_message)).setText("Not saved");
        host.click(R.id.btn_back);
        // An empty intro and an absent status field show that neither screen wrote anything.
        assertEquals("", status("intro"));
        assertNull(status("status"));
        assertEquals("", text(R.id.text_state_message));
    }

    @Test
    public void notificationCheckboxesStoreInvertedPrefs() {
        host.click(R.id.text_alarm);
        host.click(R.id.checkSound);
        host.click(R.id.checkVibration);
        // A checked box stores the matching "off" preference as true, inverted from what the box
        // shows.
        assertTrue(prefs.getBooleanPreference("is_sound_off"));
        assertTrue(prefs.getBooleanPreference("is_vibrate_off"));
        // The preview preference is untouched while pop-ups stay on.
        assertFalse(prefs.getBooleanPreference("is_message_off"));

        // Pop-up off turns the preview off and greys it
        host.click(R.id.checkPopup);
        assertTrue(prefs.getBooleanPreference("is_push_off"));
        assertTrue(prefs.getBooleanPreference("is_message_off"));
        CheckBox preview = (CheckBox) host.find(R.id.check_message_preview);
        assertFalse(preview.isChecked());
        assertFalse(preview.isEnabled());
        assertEquals(0.5f, host.find(R.id.message_preview).getAlpha(), 0f);

        host.click(R.id.checkPopup);
        host.click(R.id.check_message_preview);
        // Turning pop-ups back on and checking the preview clears both "off" flags and enables the
        // box again.
        assertFalse(prefs.getBooleanPreference("is_push_off"));
        assertFalse(prefs.getBooleanPreference("is_message_off"));
        assertTrue(preview.isEnabled());
    }

    @Test
    public void beaconToggleStartsAndStopsTheServiceAndSeekBarStoresDistance() {
        host.click(R.id.text_beacon);
        // With the "checked" preference removed in setup, the beacon starts off and the distance
        // controls are hidden.
        assertFalse(host.find(R.id.image_use).isSelected());
        assertEquals(View.GONE, host.find(R.id.layout_distance).getVisibility());

        host.click(R.id.image_use);
        assertTrue(prefs.getBooleanPreference("checked"));
        // Switching on starts MainService through the application.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), start.getComponent().getClassName());
        assertEquals(View.VISIBLE, host.find(R.id.layout_distance).getVisibility());
        ((SeekBar) host.find(R.id.seekBar)).setProgress(9);
        // The stored distance is the progress plus one: progress 9 is stored and shown as 10.
        assertEquals(10, prefs.getIntPreference("distance"));
        assertEquals("10", text(R.id.text));

        // The system starts the service asked for; the toggle stops it again
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, start).create();
        host.click(R.id.image_use);
        assertFalse(prefs.getBooleanPreference("checked"));
        // Switching off makes the running service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // Once stopped, it starts again only after a reboot
        host.click(R.id.image_use);
        assertEquals(app.getString(R.string.msg_reboot), text(android.R.id.message));
        // Turning it back on only shows the reboot message and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void circleProfileSearchAllowAndStorePage() {
        CircleImageView photo = (CircleImageView) host.find(R.id.imageview_profile);
        // The circle crop is off by default and turns on with the toggle.
        assertTrue(photo.isDisableCircularTransformation());
        host.click(R.id.layout_circle_profile);
        assertTrue(prefs.getBooleanPreference("show_profile_circle"));
        assertTrue(host.find(R.id.image_circle).isSelected());
        assertFalse(photo.isDisableCircularTransformation());
        // The settings screen sets RESULT_OK once the circle setting changes.
        assertEquals(Activity.RESULT_OK, shadowOf(host.top()).getResultCode());

        assertTrue(host.find(R.id.image_search_allow).isSelected());
        host.click(R.id.image_search_allow);
        // The toggle changes only after the server answers, so the test waits for it.
        host.until(() -> !host.find(R.id.image_search_allow).isSelected());
        assertFalse(prefs.getObject("pref.userinfo", HubTalkUser.class).searchAllow());
        // With search turned off, a search by user 102 for "kim" finds nobody.
        assertTrue(search("kim").isEmpty());

        assertEquals("2.0.15", text(R.id.textv_app_version));
        host.click(R.id.layout_app_version);
        // The version row opens the app's store page through a market uri.
        assertEquals(Uri.parse("market://details?id=com.velvemex.hubtalk"), host.outside.get(host.outside.size() - 1).getData());

        host.click(R.id.btn_back);
        host.top(MainActivity.class);
    }

    @Test
    public void searchAllowStaysWhenTheServerCannotBeReached() {
        // With no active network the request cannot be sent.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        host.click(R.id.image_search_allow);
        assertTrue(host.find(R.id.image_search_allow).isSelected());
        // Both the toggle and the stored user keep search allowed.
        assertTrue(prefs.getObject("pref.userinfo", HubTalkUser.class).searchAllow());
    }

    private void choose(int which) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Only bound rows have view holders, so the item must already be laid out in the dialog's
        // list.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(which).itemView.performClick();
        host.pump();
    }

    private Object status(String field) {
        // Reads one field of user 101's status document, and returns null when the field is
        // absent.
        return FirebaseFirestore.getInstance().collection("user_status").document("101").get().getResult().get(field);
    }

    private int shownColor() {
        Drawable shown = ((CircleImageView) host.find(R.id.imageview_profile)).getDrawable();
        // Returns 0 while something other than a bitmap is shown, such as a placeholder.
        if (!(shown instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // Samples the centre of the bitmap, so the circular crop's corners do not affect the
        // check.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap red() {
        // A large solid-red bitmap for both the album file and the camera shot.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        return bitmap;
    }

    private File picture() throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Rewrites the same cache file on each call; PNG is lossless, so the colour survives
            // exactly.
            red().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private List<HubTalkUser> search(String keyword) {
        AtomicReference<List<HubTalkUser>> found = new AtomicReference<>();
        // The search runs as user 102 with the keyword given.
        HashMap<String, String> map = new HashMap<>();
        map.put("seq", "102");
        map.put("searchKeyword", keyword);
        RetroClient.getApiInterface().searchUser(map).enqueue(new RetroCallback<UserListData>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The callback runs later, and the AtomicReference carries its list back to the
                // waiting test thread.
                found.set(((UserListData) response).getUserList());
            }

            @Override
            public void onFailure(BaseResponse response) {}
        });
        host.until(() -> found.get() != null);
        return found.get();
    }

    private String text(int id) {
        // The id must belong to a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }
}
