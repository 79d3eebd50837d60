package chatting;

import static chatting.ChatSetup.chatList;
import static chatting.ChatSetup.leeOpensRoom;
import static chatting.ChatSetup.leeSends;
import static chatting.ChatSetup.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.UserActivity;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingItem;

import fragment.ChattingListAdapter;
import fragment.ChattingListFragment;

import helper.UploadHelper;

import host.AppHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import network.retrofit.RetroClient;
import network.upload.UploadRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HubServer;

/**
 * Kim (101) in the rooms Lee (102) opens with him, opened from his chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * One stub server serves every test of this class; it is started before the first test and
     * stopped after the last.
     */
    private static HubServer server;
    private final Application app = ApplicationProvider.getApplicationContext();
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openChatTab() throws Exception {
        // open() looks for the chat list fragment in the top activity, so each test must start
        // from Kim on the chat tab.
        host = ChatSetup.kimOnChatTab();
    }

    @Test
    public void aRoomOpensWithItsHistoryOlderPagesLiveMessagesAndReadMarks() throws Exception {
        // Member seqs in the order Lee, Kim, Park; Lee is the one who opens the room.
        String chatId = leeOpensRoom("102,101,103");
        // Thirty-five messages, each unread by Kim and Park. The first page of 30 holds m6 to m35,
        // which leaves m1 to m5 (35 − 30 = 5) for the older page.
        for (int i = 1; i <= 35; i++) leeSends(chatId, "1", "m" + i, null, "101", "103");
        ChatActivity room = open(chatId);

        // The room name lists the other members, not Kim himself.
        assertEquals("이서연,박지훈", text(room, R.id.textview_room_name));
        assertEquals("(3)", text(room, R.id.textview_count));
        host.until(() -> room.chattingAdapter.getItemCount() == 30);
        assertEquals("m6", msgAt(room, 0));
        // Opening the room takes Kim's read mark off the loaded messages. Only Park stays on m35.
        host.until(() -> notRead(chatId, "m35").equals(Arrays.asList("103")));
        // m5 is not on the first page, so Kim's mark on it is still there.
        assertEquals(Arrays.asList("101", "103"), notRead(chatId, "m5"));

        // A scroll far past the top asks for the older page.
        room.chattingListView.scrollBy(0, -100000);
        host.until(() -> room.chattingAdapter.getItemCount() == 35);
        assertEquals("m1", msgAt(room, 0));

        leeSends(chatId, "1", "live", null, "101", "103");
        // msgAt returns null past the end, so this check can poll index 35 before the live message
        // has arrived.
        host.until(() -> "live".equals(msgAt(room, 35)) && notRead(chatId, "live").equals(Arrays.asList("103")));
        // While the room is open, Kim's badge stays at zero.
        assertEquals(0L, chatList("101", chatId).get().getResult().get("badge_cnt"));

        // Park reads a message of the first page and one of an older page on his device
        for (String msg : new String[]{"m35", "m1"}) {
            // Writing Firestore directly stands for Park's device. The open room must pick up the
            // change from its listener.
            FirebaseFirestore.getInstance().collection("message").document(chatId).collection("a")
                    .document(message(chatId, msg).getId()).update("not_read", FieldValue.arrayRemove("103"));
        }
        // Only a drop below two is required for m1, so this holds whether or not Kim's own mark on
        // that older message is already gone.
        host.until(() -> unread(room, "m35") == 0 && unread(room, "m1") < 2);
    }

    @Test
    public void aMemberLeavingOnAnotherDeviceUpdatesTheOpenRoomsHeader() throws Exception {
        String chatId = leeOpensRoom("102,101,103");
        ChatActivity room = open(chatId);
        host.until(() -> "(3)".equals(text(room, R.id.textview_count)));

        // Park leaves the room on his device
        ChattingHelper.getSingleInstance().deleteChattingRoom(chatId, "103");
        // A room with two members shows no count at all.
        host.until(() -> "이서연".equals(text(room, R.id.textview_room_name)) && text(room, R.id.textview_count).isEmpty());
    }

    @Test
    public void aTextIsSentAndAFailedOneIsDeletedOrResent() throws Exception {
        String chatId = leeOpensRoom("102,101");
        ChatActivity room = open(chatId);
        send(room, "hi");
        host.until(() -> states(room).equals(Arrays.asList("hi:SUCCESS")));
        // Kim's message starts out unread by Lee only, and Lee's badge counts it.
        assertEquals(Arrays.asList("102"), notRead(chatId, "hi"));
        assertEquals(1L, chatList("102", chatId).get().getResult().get("badge_cnt"));

        // The server no longer counts Kim in the room, so it refuses his messages
        RetroClient.getApiInterface().deleteChattingRoom(params(chatId, "101", null)).execute();
        send(room, "lost");
        send(room, "again");
        // Refused messages stay in the list, marked FAIL, in the order they were sent.
        host.until(() -> states(room).equals(Arrays.asList("hi:SUCCESS", "lost:FAIL", "again:FAIL")));
        view(room, "lost", R.id.textview_send_fail).performClick();
        // The negative button deletes the failed message.
        dialogButton(DialogAction.NEGATIVE);
        host.until(() -> states(room).equals(Arrays.asList("hi:SUCCESS", "again:FAIL")));
        // The remaining failed message is still held in the local queue until it is resent or
        // deleted.
        assertEquals(1, MyApplication.getDatabase().messageQueueDao().get().size());

        // Lee adds Kim back, so the server accepts his messages again.
        RetroClient.getApiInterface().addMemberToChat(params(chatId, "102", "101")).execute();
        view(room, "again", R.id.textview_send_fail).performClick();
        dialogButton(DialogAction.POSITIVE);
        host.until(() -> states(room).equals(Arrays.asList("hi:SUCCESS", "again:SUCCESS")));
        // A successful resend also takes the message out of the queue.
        assertTrue(MyApplication.getDatabase().messageQueueDao().get().isEmpty());
    }

    @Test
    public void aPhotoAndAFileAreUploadedWithProgressThenSent() throws Exception {
        String chatId = leeOpensRoom("102,101");
        ChatActivity room = open(chatId);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a camera app so the capture intent has an activity to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        plusMenu(room, R.id.layout_camera);
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry of the photo source dialog.
        choice.onItemSelected(choice, new View(app), 0, choice.getItems().get(0), false);
        confirmPermission();
        Intent capture = outside();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the capture intent's output URI points, as a camera app
        // would. This assumes the URI maps into files/images.
        File photo = new File(room.getFilesDir(), "images/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            // 40 × 30 pixels. The sent message must report width "40".
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data is passed, because the picture is already at the output URI.
        host.answer(capture, Activity.RESULT_OK, null);
        host.until(() -> states(room).equals(Arrays.asList(photo.getName() + ":SUCCESS")));
        DocumentSnapshot sent = message(chatId, photo.getName());
        assertEquals("2", sent.get("msg_type"));
        assertEquals("40", sent.get("width"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(server.getFileDir().resolve((String) sent.get("filename"))));

        // 200,000 bytes from a fixed seed, so the file's content is the same on every run.
        byte[] report = new byte[200_000];
        new Random(1).nextBytes(report);
        File file = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        Files.write(file.toPath(), report);
        // The gate must be registered before the upload starts so that it catches the first
        // progress report.
        Gate gate = new Gate();
        plusMenu(room, R.id.layout_file);
        choose(file);
        // While the upload is held, the row shows its progress as "sent / total".
        host.until(() -> gate.held && text(view(room, "report.pdf", R.id.textview_my_message), R.id.textview_file_info).contains(" / "));
        gate.release = true;
        // Index 1, because the photo is already at index 0.
        host.until(() -> states(room).get(1).equals("report.pdf:SUCCESS"));
        sent = message(chatId, "report.pdf");
        assertEquals("3", sent.get("msg_type"));
        assertEquals("200000", sent.get("fileSize"));
        assertArrayEquals(report, Files.readAllBytes(server.getFileDir().resolve((String) sent.get("filename"))));
    }

    /** Limits on what can be sent, and a big picture that goes as a file whose upload is cancelled. */
    @Test
    public void uploadLimitsAndCancel() throws Exception {
        ChatActivity room = open(leeOpensRoom("102,101"));
        // 300L << 20 is 314,572,800 bytes (300 MiB), above the upload limit. Because the file is
        // sparse, none of those bytes are written.
        File big = sparse("big.zip", 300L << 20);
        // A 10-byte file whose extension is refused.
        File odd = sparse("notes.xyz", 10);
        plusMenu(room, R.id.layout_file);
        choose(big);
        assertEquals(room.getString(R.string.msg_upload_limit), ShadowToast.getTextOfLatestToast());
        plusMenu(room, R.id.layout_file);
        choose(odd);
        assertEquals(room.getString(R.string.msg_unsupported_type), ShadowToast.getTextOfLatestToast());
        // Neither refused file reaches the list.
        assertEquals(0, room.chattingAdapter.getItemCount());

        Gate gate = new Gate();
        plusMenu(room, R.id.layout_gallery);
        confirmPermission();
        Intent gallery = outside();
        // 11L << 20 is 11,534,336 bytes. This picture is sent as a file message (type "3") and not
        // as a photo.
        host.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sparse("huge.png", 11L << 20))));
        host.until(() -> gate.held && states(room).equals(Arrays.asList("huge.png:UPLOADING")));
        assertEquals("3", room.chattingAdapter.getItem(0).getChatItem().msg_type);
        // Tapping the progress area cancels the upload. The gate's wait also ends on isCanceled.
        view(room, "huge.png", R.id.textview_my_message).findViewById(R.id.layout_progress).performClick();
        host.until(() -> room.chattingAdapter.getItemCount() == 0);
        // A cancelled upload leaves nothing behind in the message queue.
        assertTrue(MyApplication.getDatabase().messageQueueDao().get().isEmpty());
    }

    @Test
    public void longPressRepliesCopiesCallsAndDeletes() throws Exception {
        String chatId = leeOpensRoom("102,101");
        leeSends(chatId, "1", "010-3333-4444", null, "101");
        leeSends(chatId, "1", "call me", null, "101");
        ChatActivity room = open(chatId);
        host.until(() -> room.chattingAdapter.getItemCount() == 2);

        action(room, "010-3333-4444", R.string.text_replay);
        // Reply fills the input with the sender's name and the quoted message.
        assertEquals(room.getString(R.string.format_reply, "이서연", "010-3333-4444"), text(room, R.id.chatting_edittext));
        action(room, "010-3333-4444", R.string.text_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("010-3333-4444", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        action(room, "010-3333-4444", R.string.text_call);
        assertEquals(Uri.parse("tel:010-3333-4444"), outside().getData());
        action(room, "call me", R.string.text_call);
        // A message without digits gets a toast and no dialer intent.
        assertEquals(room.getString(R.string.msg_no_numbers), ShadowToast.getTextOfLatestToast());

        action(room, "call me", R.string.text_delete);
        dialogButton(DialogAction.POSITIVE);
        host.until(() -> states(room).equals(Arrays.asList("010-3333-4444:SUCCESS")));
        // Deleting marks the message with Kim's seq in is_delete; the document itself stays in
        // Firestore.
        assertEquals(Arrays.asList("101"), message(chatId, "call me").get("is_delete"));
    }

    @Test
    public void tapsOpenTheProfileTheImageViewerAndADownloadedFile() throws Exception {
        String chatId = leeOpensRoom("102,101");
        byte[] report = new byte[150_000];
        new Random(2).nextBytes(report);
        // Only report.pdf is placed on the server; cat.png is never downloaded in this test.
        Path served = server.getFileDir().resolve("upload/102/report.pdf");
        Files.createDirectories(served.getParent());
        Files.write(served, report);
        DocumentReference photo = leeSends(chatId, "2", "cat.png", map("filename", "upload/102/cat.png"), "101");
        leeSends(chatId, "3", "report.pdf", map("filename", "upload/102/report.pdf", "fileSize", "150000", "expireDate", "2099.12.31"), "101");
        ChatActivity room = open(chatId);
        host.until(() -> room.chattingAdapter.getItemCount() == 2);

        view(room, "cat.png", R.id.imageview_profile).performClick();
        // Tapping the profile picture opens the sender's profile, Lee (102).
        assertEquals("102", host.until(() -> host.top() instanceof UserActivity).top().getIntent().getStringExtra("USER_SEQ"));
        host.top().finish();
        view(room, "cat.png", R.id.textview_receive_message).performClick();
        ChattingImageListActivity viewer = host.until(() -> host.top() instanceof ChattingImageListActivity).top(ChattingImageListActivity.class);
        // The image viewer is opened at the tapped message, identified by its document id.
        assertEquals(photo.getId(), viewer.getIntent().getStringExtra("MSG_KEY"));
        viewer.finish();

        view(room, "report.pdf", R.id.textview_receive_message).performClick();
        confirmPermission();
        ChattingItem file = room.chattingAdapter.getItem(1);
        File downloaded = new File(app.getExternalFilesDir(""), "report.pdf");
        // A download counts as done only when both percent and state have settled.
        host.until(() -> file.getPercent() == 100 && file.getFileState() == ChattingItem.FILE_MESSAGE_STATE.NORMAL);
        assertArrayEquals(report, Files.readAllBytes(downloaded.toPath()));
        // A second tap on a downloaded file opens it in another app.
        view(room, "report.pdf", R.id.textview_receive_message).performClick();
        Intent open = outside();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("report.pdf", open.getData().getLastPathSegment());
    }

    @Test
    public void cancellingTheRunningDownloadStartsTheQueuedOne() throws Exception {
        String chatId = leeOpensRoom("102,101");
        for (String name : new String[]{"a.pdf", "b.pdf"}) {
            Path served = server.getFileDir().resolve("upload/102/" + name);
            Files.createDirectories(served.getParent());
            // 20,000 zero bytes per file.
            Files.write(served, new byte[20_000]);
            leeSends(chatId, "3", name, map("filename", "upload/102/" + name, "fileSize", "20000", "expireDate", "2099.12.31"), "101");
        }
        // A pipe in place of a.pdf's part file holds its download, as a slow network would, until it is read
        File part = new File(app.getExternalFilesDir(""), "a.pdf.temp");
        // This needs the mkfifo command on the machine that runs the tests.
        assertEquals(0, new ProcessBuilder("mkfifo", part.getPath()).start().waitFor());
        ChatActivity room = open(chatId);
        host.until(() -> room.chattingAdapter.getItemCount() == 2);
        ChattingItem a = room.chattingAdapter.getItem(0);
        ChattingItem b = room.chattingAdapter.getItem(1);

        view(room, "a.pdf", R.id.textview_receive_message).performClick();
        confirmPermission();
        view(room, "b.pdf", R.id.textview_receive_message).performClick();
        confirmPermission();
        // b is queued behind a but already shows as DOWNLOADING.
        assertEquals(ChattingItem.FILE_MESSAGE_STATE.DOWNLOADING, b.getFileState());
        view(room, "a.pdf", R.id.textview_receive_message).findViewById(R.id.layout_progress).performClick();
        // Opening the read end releases a's download, which is blocked opening the pipe. This
        // comes after the cancel tap, so the cancel is already in place when the download resumes.
        new FileInputStream(part).close();

        host.until(() -> b.getPercent() == 100 && b.getFileState() == ChattingItem.FILE_MESSAGE_STATE.NORMAL);
        assertEquals(ChattingItem.FILE_MESSAGE_STATE.NORMAL, a.getFileState());
        // A cancelled download leaves no finished file.
        assertFalse(new File(app.getExternalFilesDir(""), "a.pdf").exists());
        view(room, "b.pdf", R.id.textview_receive_message).performClick();
        assertEquals("b.pdf", outside().getData().getLastPathSegment());
    }

    /** Holds the next upload at its first progress until released or cancelled. */
    private static class Gate implements UploadHelper.IUploadListener {
        /**
         * Written on the thread that reports progress and read by the test thread, hence volatile.
         */
        volatile boolean held;
        volatile boolean release;

        Gate() {
            UploadHelper.getSingleInstance().addUpLoadListener(this);
        }

        @Override
        public void onUploadProcess(UploadRequest r, String key, long current, long length) {
            // Only the first report holds the upload. The final report (current == length) is
            // never held, so an upload that finishes in one step passes through.
            if (held || current == length) return;
            held = true;
            // Caps the wait at 10 s so that a test that never releases the gate cannot hang.
            // Spinning inside the callback blocks the thread that reports progress.
            long end = System.currentTimeMillis() + 10000;
            while (!release && !r.isCanceled() && System.currentTimeMillis() < end) Thread.yield();
        }

        @Override
        public void onUploaded(UploadRequest r, String key, String path) {
        }

        @Override
        public void onUploadCanceled(String key, boolean byUser) {
        }
    }

    /** Taps the room's row on the chat list once the room has arrived. */
    private ChatActivity open(String chatId) {
        RecyclerView list = null;
        for (Fragment f : host.top(FragmentActivity.class).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChattingListFragment) list = f.getView().findViewById(R.id.list);
        }
        ChattingListAdapter adapter = (ChattingListAdapter) list.getAdapter();
        // Waits for the single room and its members. A tap before the members have arrived would
        // open the room with nothing to show.
        host.until(() -> adapter.getItemCount() == 1 && adapter.getItem(0).getMemberCount() > 0);
        list.getChildAt(0).performClick();
        return host.until(() -> host.top() instanceof ChatActivity).top(ChatActivity.class);
    }

    /** Confirms TedPermission's reason for asking when it asks; the host then allows as the user does. */
    private void confirmPermission() {
        // Pumping first lets TedPermission appear. When the permission is already granted, nothing
        // asks and nothing is done.
        if (!(host.pump().top() instanceof TedPermissionActivity)) return;
        // In the permission notice, the confirm button is the negative one.
        host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
    }

    /** The latest intent for another app. */
    private Intent outside() {
        host.until(() -> !host.outside.isEmpty());
        // The last intent is taken, so intents from earlier in the same test do not match.
        return host.outside.get(host.outside.size() - 1);
    }

    private void send(ChatActivity room, String text) {
        ((EditText) room.findViewById(R.id.chatting_edittext)).setText(text);
        host.click(R.id.button_send);
    }

    /** Taps a button of the "+" menu, opening the menu first when it is closed. */
    private void plusMenu(ChatActivity room, int id) {
        View menu = room.findViewById(R.id.layout_plus);
        if (!menu.isShown()) host.click(R.id.btn_plus);
        menu.findViewById(id).performClick();
        // Pumps so that the dialog or chooser opened by the tap is showing before the next step.
        host.pump();
    }

    /** Picks the file in the file chooser dialog. */
    private void choose(File file) {
        ListView list = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            // List items are file names as strings; the position is also passed as the item id.
            if (file.getName().equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        host.pump();
    }

    /** Long-presses the message and picks the action of its pop-up. */
    private void action(ChatActivity room, String msg, int action) {
        // Uses the received-message view, so this only works on messages from others.
        view(room, msg, R.id.textview_receive_message).performLongClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        for (TextView item : findAll(popup, TextView.class)) {
            // The action is matched by its visible label.
            if (item.getText().toString().equals(room.getString(action))) item.performClick();
        }
        host.pump();
    }

    private void dialogButton(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        host.pump();
    }

    private static View view(ChatActivity room, String msg, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // message must be on screen.
        return room.chattingListView.findViewHolderForAdapterPosition(position(room, msg)).itemView.findViewById(id);
    }

    /** The unread count the room shows for this message. */
    private static int unread(ChatActivity room, String msg) {
        return room.chattingAdapter.getItem(position(room, msg)).getChatItem().not_read.size();
    }

    private static int position(ChatActivity room, String msg) {
        for (int i = 0; i < room.chattingAdapter.getItemCount(); i++) {
            if (msg.equals(msgAt(room, i))) return i;
        }
        // Fails the test instead of returning a position that does not exist.
        throw new AssertionError("no message " + msg);
    }

    private static String msgAt(ChatActivity room, int i) {
        return i < room.chattingAdapter.getItemCount() ? room.chattingAdapter.getItem(i).getChatItem().msg : null;
    }

    private static List<String> states(ChatActivity room) {
        List<String> states = new ArrayList<>();
        // Entries look like "hi:SUCCESS", so a whole list can be compared in one check.
        for (int i = 0; i < room.chattingAdapter.getItemCount(); i++) states.add(msgAt(room, i) + ":" + room.chattingAdapter.getItem(i).getSendState());
        return states;
    }

    private static DocumentSnapshot message(String chatId, String msg) {
        // Takes the first match. This relies on message texts being unique within a test.
        return FirebaseFirestore.getInstance().collection("message").document(chatId).collection("a")
                .whereEqualTo("msg", msg).get().getResult().getDocuments().get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<String> notRead(String chatId, String msg) {
        return (List<String>) message(chatId, msg).get("not_read");
    }

    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static HashMap<String, String> params(String chatId, String seq, String userSeqList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("chatId", chatId);
        params.put("seq", seq);
        // userSeqList is sent only when given.
        if (userSeqList != null) params.put("userSeqList", userSeqList);
        return params;
    }

    /** A file of that length in the external storage, without writing its bytes. */
    private static File sparse(String name, long length) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing its content.
            raf.setLength(length);
        }
        return file;
    }

    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first search; the root comes before its children.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
