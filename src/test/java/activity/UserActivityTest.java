/*
 * Tests the member tab and user profiles. Before logging in, it seeds user 102's status document,
 * because the tests update fields in it. The setup logs in, confirms the migration, switches to
 * the member tab and waits until the buddy from another company is listed. Tests open profiles and
 * a photo preview, add a user found through the full search, and delete members from the list or
 * from search results. All list views are looked up inside the BuddyListFragment, and rows are
 * clicked through their ListView, as in the other screen tests.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.firestore.FirebaseFirestore;
import com.velvemex.hubtalk.AppConstants;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import fragment.BuddyListFragment;

import host.AppHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.model.HubTalkUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stubserver.HubServer;

import upgrade.MigrationActivity;

import util.SharedPreferenceHelper;

/**
 * Kim (101, Velvemex) is logged in and on the member tab. Lee (102) is a colleague, Smith (301,
 * Northwind) a buddy from another company, Jung (201, Velvemex-Labs) neither.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private HubServer server;
    private AppHost host;

    @Before
    public void openMemberList() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        MyApplication.deleteDatabase();
        FirebaseFirestore.getInstance().clearPersistence();
        // A Firestore update needs an existing document, so the full status document is written
        // first.
        Map<String, Object> status = new HashMap<>();
        status.put("isLogin", 1L);
        status.put("device", "1");
        status.put("intro", "");
        status.put("photo", "");
        status.put("status", 1L);
        FirebaseFirestore.getInstance().collection("user_status").document("102").set(status);

        host = new AppHost(false);
        LoginHelper.getSingleInstance().requestLogin("kim@velvemex.example", HubServer.encrypt("kim1234"),
                "http://hub.example:7070/", "1", null);
        host.until(() -> !SharedPreferenceHelper.getInstance().getStringPreference("companyseq").isEmpty());
        host.launch(new Intent(app, MainActivity.class));
        // A first run with an empty user table shows the migration, which waits for its OK
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown()).click(R.id.button);
        host.click(R.id.tab2);
        // The buddy only appears once the list has loaded from the server, so the test waits for
        // him.
        host.until(() -> host.top() instanceof MainActivity && names(R.id.list).contains("John Smith"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void profileShowsTheUsersNameAndStatus() {
        // Lee changes her status on her own device
        Map<String, Object> change = new HashMap<>();
        change.put("status", 4L);
        change.put("intro", "In a meeting");
        FirebaseFirestore.getInstance().collection("user_status").document("102").update(change);
        // Pumps so the change reaches the app before the profile is opened.
        host.pump();

        clickRow(R.id.list, "이서연");

        host.top(UserActivity.class);
        assertEquals("이서연", text(R.id.text_nickname));
        assertEquals("Developer", text(R.id.text_duty));
        // Status 4 is shown as do not disturb.
        assertEquals(app.getString(R.string.activity_state_do_not_disturbe), text(R.id.text_active_state));
        assertEquals("In a meeting", text(R.id.text_state_message));
        // A colleague is already a member, so the add button is hidden.
        assertEquals(View.GONE, host.find(R.id.btn_add_friend).getVisibility());
    }

    @Test
    public void photoOpensThePreviewWithItsUrl() {
        FirebaseFirestore.getInstance().collection("user_status").document("102")
                .update(Collections.singletonMap("photo", "profile/lee.png"));
        host.pump();
        clickRow(R.id.list, "이서연");

        host.click(R.id.imageview_profile);

        ImagePreviewActivity preview = host.top(ImagePreviewActivity.class);
        // The stored relative photo path is joined to the file server's base URL.
        assertEquals(Collections.singletonList("http://file.example:7070/profile/lee.png"),
                preview.getIntent().getStringArrayListExtra(AppConstants.EXTRA.ALBUM_IMAGE_URL_LIST));
    }

    @Test
    public void onlyAUserOutsideTheMemberListCanBeAddedAndThenShowsInIt() {
        // Smith is a buddy from another company: already a member
        clickRow(R.id.list, "John Smith");
        assertEquals(View.GONE, host.top(UserActivity.class).findViewById(R.id.btn_add_friend).getVisibility());
        host.click(R.id.btn_back);

        assertFalse(names(R.id.list).contains("정하늘"));
        // The full search lists users outside the member list, in list_total.
        host.click(R.id.find_all);
        ((EditText) memberView(R.id.edit_search)).setText("정하늘");
        host.until(() -> names(R.id.list_total).contains("정하늘"));
        clickRow(R.id.list_total, "정하늘");
        host.until(() -> "정하늘".equals(text(R.id.text_nickname)));

        assertEquals(View.VISIBLE, host.find(R.id.btn_add_friend).getVisibility());
        host.click(R.id.btn_add_friend);
        // Once added, the button hides again.
        assertEquals(View.GONE, host.find(R.id.btn_add_friend).getVisibility());
        host.click(R.id.btn_back);
        // Back from the profile and out of the search, the member list must now hold the added
        // user.
        host.click(R.id.image_back);

        host.until(() -> names(R.id.list).contains("정하늘"));
    }

    @Test
    public void deletedMemberStaysOutWhenTheListIsReloaded() {
        // A long click opens the row menu that holds delete.
        row(R.id.list, "John Smith").performLongClick();
        host.click(R.id.layout_delete);
        // Deletion removes the row at once.
        assertFalse(names(R.id.list).contains("John Smith"));

        // Back from a profile the list is reloaded from the server and the stored members
        SharedPreferenceHelper.getInstance().setSharedPreference("needBuddyListRefresh", true);
        clickRow(R.id.list, "이서연");
        // Counted after the profile opens, so the wait below only passes once back triggers a new
        // server request.
        int requests = server.getRequestCount();
        host.click(R.id.btn_back).until(() -> server.getRequestCount() > requests);
        // The deleted buddy stays out of the list after the reload, and the rest keep their order.
        assertEquals(Arrays.asList("박지훈", "이서연", "Choi Yuna"), names(R.id.list));
    }

    @Test
    public void deleteFromTheSearchResultsRemovesThatMemberOnly() {
        host.click(R.id.find);
        ((EditText) memberView(R.id.edit_search)).setText("Smith");
        host.until(() -> names(R.id.list_local).equals(Collections.singletonList("John Smith")));
        // The search results list local members in list_local.
        row(R.id.list_local, "John Smith").performLongClick();
        host.click(R.id.layout_delete);

        assertTrue(names(R.id.list_local).isEmpty());
        host.click(R.id.image_back);
        // Only the deleted member is missing from the main list.
        assertEquals(Arrays.asList("박지훈", "이서연", "Choi Yuna"), names(R.id.list));
    }

    private View memberView(int id) {
        // Takes the view from the first BuddyListFragment in MainActivity, and fails the test if
        // there is none.
        for (Fragment f : host.top(MainActivity.class).getSupportFragmentManager().getFragments())
            if (f instanceof BuddyListFragment) return f.getView().findViewById(id);
        throw new AssertionError("no member list");
    }

    /** The names a member list shows, in order; empty while it is hidden. */
    private List<String> names(int listId) {
        List<String> names = new ArrayList<>();
        ListView list = ((StickyListHeadersListView) memberView(listId)).getWrappedList();
        // A hidden list or one without an adapter reads as empty.
        if (!list.isShown() || list.getAdapter() == null) return names;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((HubTalkUser) list.getAdapter().getItem(i)).getUserName());
        return names;
    }

    /** Scrolls the row of this name into view and returns it. */
    private View row(int listId, String name) {
        ListView list = ((StickyListHeadersListView) memberView(listId)).getWrappedList();
        int position = names(listId).indexOf(name);
        list.setSelection(position);
        host.pump();
        // Child index is position minus first visible: position 6 with row 4 first visible gives
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void clickRow(int listId, String name) {
        View row = row(listId, name);
        // The row's parent is the wrapped ListView, which performs the item click.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.pump();
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
