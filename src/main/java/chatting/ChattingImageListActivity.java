/*
 * Shows a chat room's image messages in a swipeable pager and lets the user download, delete or
 * inspect the image on screen. onCreate reads the chat id and starting message key from the
 * intent, builds the views, registers the shared download listener (removed again in onDestroy),
 * and then loads the image messages asynchronously. When the list arrives, it fills the adapter,
 * jumps the pager to the matching message, and refreshes the "n/total" title and the time.
 * Downloads are tracked by message key in downloadRequestKeyList, so repeated taps are ignored
 * until a download callback clears the key.
 */
package chatting;

import activity.BaseActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.gun0912.tedpermission.PermissionListener;

import data.ChattingItem;
import data.ImageInfo;
import data.ServerAPIConstants;

import helper.DownloadHelper;
import helper.UploadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import network.download.DownloadRequest;

import util.DepthPageTransformer;
import util.DialogHelper;
import util.PermissionHelper;
import util.ProgressDialogHelper;

public class ChattingImageListActivity extends BaseActivity {
    /**
     * Holds the loaded image messages; every button looks up the page on screen through it by the
     * pager's current index.
     */
    ChattingImagePagerAdapter adapter;
    TextView titleTextView;
    TextView timeTextView;
    ViewPager imageViewPager;
    /**
     * Replaced by the intent extras in onCreate; if MSG_KEY is absent, getStringExtra gives null,
     * no message matches, and the pager starts at position 0.
     */
    String chatId = "";
    String msgKey = "";
    /**
     * Keys of downloads started from this screen. A key present here blocks a second request for
     * the same message and decides whether onDownloadComplete shows the completion toast.
     */
    ArrayList<String> downloadRequestKeyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_list);

        if (getIntent() != null){
            chatId = getIntent().getStringExtra("CHAT_ID");
            msgKey = getIntent().getStringExtra("MSG_KEY");
        }

        initView();

        // DownloadHelper is a process-wide singleton, so the listener must be removed in onDestroy
        // or the helper keeps calling into this finished activity.
        DownloadHelper.getSingleInstance().addDownloadListener(downloadListener);

        getImageChatData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DownloadHelper.getSingleInstance().removeDownloadListener(downloadListener);
    }

    private void getImageChatData() {
        ChattingHelper.getSingleInstance().getImageMessageList(chatId, new ChattingHelper.IGetMessageListListener() {
            @Override
            public void onMessageListLoaded(ArrayList<ChattingItem> messageList) {
                // The list loads asynchronously and may arrive after the user has left; the views
                // are not touched then.
                if (isFinishing() || isDestroyed()){
                    return;
                }

                adapter.setData(messageList);
                adapter.notifyDataSetChanged();

                //start position
                int startPosition = 0;
                // Finds the first message whose key equals the one the screen was opened with; for
                // keys [k1, k2, k3] and msgKey k3 the start position is 2, and with no match it
                // stays 0.
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getMsgKey().equals(msgKey)){
                        startPosition = i;
                        break;
                    }
                }

                // Passing false jumps straight to the page without the scroll animation.
                imageViewPager.setCurrentItem(startPosition, false);
                // Because the adapter's getItemPosition returns POSITION_NONE, this makes the
                // pager discard and rebuild its live pages around the new start position.
                adapter.notifyDataSetChanged();

                // onPageSelected does not fire when the start position equals the current item
                // (for example 0), so the title and time are set here explicitly.
                updateInfo();
            }
        });

    }

    private void initView() {
        ImageView backButtonImageView = findViewById(R.id.image_back);
        backButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTextView = findViewById(R.id.text_title);

        imageViewPager = findViewById(R.id.image_pager);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" title and the message time in step with swiping.
                updateInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        imageViewPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps up to five pages on each side alive, so their images and the image info the
        // adapter records for them stay loaded.
        imageViewPager.setOffscreenPageLimit(5);

        adapter = new ChattingImagePagerAdapter(ChattingImageListActivity.this);
        imageViewPager.setAdapter(adapter);

        ImageView downloadButton = findViewById(R.id.imageview_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getCount() <= 0){
                    return;
                }

                int current = imageViewPager.getCurrentItem();

                ChattingItem chattingItem = adapter.getItem(current);
                String downloadPath = chattingItem.getChatItem().filename;
                final String msgKey = chattingItem.getMsgKey();

                // A download for this message is already in flight from this screen.
                if (downloadRequestKeyList.contains(msgKey)) {
                    return;
                }

                downloadRequestKeyList.add(msgKey);

                // Shows the completion toast and sends no request when DownloadHelper already has
                // the file.
                if (DownloadHelper.getSingleInstance().isAlreadyDownloadedFile(downloadPath)){
                    DialogHelper.showToast(ChattingImageListActivity.this,
                            getString(R.string.download_complete), true);
                    return;
                }

                // A bare file name is resolved against the file server; "img/a.jpg" becomes
                // FILE_SERVER_PATH + "/" + "img/a.jpg", while full http or https URLs are left as
                // they are.
                if (!downloadPath.contains("http://") && !downloadPath.contains("https://")) {
                    downloadPath = ServerAPIConstants.FILE_SERVER_PATH + File.separator + downloadPath;
                }

                // The anonymous permission listener can only capture an effectively final
                // variable, and downloadPath was reassigned above.
                final String filepath = downloadPath;

                PermissionHelper.checkReadAlbumPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        ProgressDialogHelper.show(ChattingImageListActivity.this);

                        // The message key is passed as the request key, so the callbacks can match
                        // it against downloadRequestKeyList.
                        DownloadHelper.getSingleInstance().requestDownload(msgKey, filepath);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        // Clearing the key on denial lets the user tap download again later.
                        downloadRequestKeyList.remove(msgKey);
                    }
                }, MyApplication.getContext().getString(R.string.download_permission_denied_message));
            }
        });

        ImageView deleteButton = findViewById(R.id.imageview_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getCount() == 0){
                    return;
                }

                DialogHelper.showDialog(ChattingImageListActivity.this, getString(R.string.information),
                        getString(R.string.delete_chatting_image_message), getString(R.string.ok), getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when the user confirms, not when the dialog
                                // was opened.
                                int currentPosition = imageViewPager.getCurrentItem();

                                ChattingItem chattingItem = adapter.getItem(currentPosition);
                                // The message is deleted and the deletion event is sent before the
                                // page is dropped, then the viewer closes instead of staying on a
                                // shifted page.
                                ChattingHelper.getSingleInstance().deleteChattingMessage(chatId, chattingItem);

                                //delete update event
                                ChattingHelper.getSingleInstance().sendChattingMessageDeletedEvent(chattingItem);

                                adapter.removeItem(currentPosition);

                                DialogHelper.showToast(ChattingImageListActivity.this,
                                        getString(R.string.msg_picture_deleted), true);

                                finish();
                            }
                        }, null);
            }
        });

        ImageView infoButton = findViewById(R.id.imageview_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getCount() == 0){
                    return;
                }

                int current = imageViewPager.getCurrentItem();
                ImageInfo imageInfo = adapter.getImageInfo(current);
                // Image info exists only after the page's bitmap has been received, so a tap
                // before the image loads does nothing.
                if (imageInfo == null){
                    return;
                }

                String extension = UploadHelper.getSingleInstance().getExtension(imageInfo.getImagePath());
                String imageSize = imageInfo.getWidth() + " x " + imageInfo.getHeight();
                String dataSizeText = UploadHelper.getSingleInstance().getFileSizeText(imageInfo.getByteCount());

                // The file_info format gets the extension, the size text and the dimensions in
                // that order; a 1080 by 1920 bitmap gives "1080 x 1920".
                String infoMessage = String.format(getString(R.string.file_info), extension, dataSizeText, imageSize);

                DialogHelper.showNoButtonDialog(ChattingImageListActivity.this, infoMessage);
            }
        });

        timeTextView = findViewById(R.id.textview_time);
    }

    private void updateInfo(){
        if (adapter.getCount() == 0){
            return;
        }

        int current = imageViewPager.getCurrentItem();
        // Shows a 1-based index; current page 2 of 5 items reads "3/5".
        titleTextView.setText((current + 1) + "/" + adapter.getCount());

        ChattingItem chattingItem = adapter.getItem(current);
        timeTextView.setText(chattingItem.getMessageDateText());
    }

    private DownloadHelper.IDownloadListener downloadListener = new DownloadHelper.IDownloadListener() {
        @Override
        public void onDownloadProgress(DownloadRequest request, long current, long total) {

        }

        @Override
        public void onDownloadComplete(DownloadRequest request) {
            // The request URL is mapped to its local file, and that file is media-scanned before
            // the finishing check, so the scan runs even while the screen closes.
            String downloadPath = request.getRequestUrl();
            String filePath = DownloadHelper.getSingleInstance().getDownloadedFilePath(downloadPath);
            DownloadHelper.getSingleInstance().startFileMediaScan(filePath);

            if (isFinishing()){
                return;
            }

            ProgressDialogHelper.dismiss();

            String key = request.getKey();
            // The listener is shared, so it also hears downloads started elsewhere; only keys this
            // screen requested clear the entry and show a toast.
            if (downloadRequestKeyList != null && downloadRequestKeyList.contains(key)) {
                downloadRequestKeyList.remove(key);

                DialogHelper.showToast(ChattingImageListActivity.this,
                        getString(R.string.download_complete), true);
            }
        }

        @Override
        public void onDownloadFail(DownloadRequest request, String reason) {
            if (isFinishing()){
                return;
            }

            ProgressDialogHelper.dismiss();

            // A failure reason is shown only when one is given; the progress dialog is dismissed
            // either way.
            if (!TextUtils.isEmpty(reason)) {
                Toast.makeText(ChattingImageListActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            String key = request.getKey();
            if (downloadRequestKeyList != null && !TextUtils.isEmpty(key) && downloadRequestKeyList.contains(key)) {
                downloadRequestKeyList.remove(key);
            }

        }

        @Override
        public void onDownloadCanceled(DownloadRequest request) {
            if (isFinishing()){
                return;
            }

            ProgressDialogHelper.dismiss();

            // A cancel only clears the progress dialog and the pending key, so the same image can
            // be requested again.
            String key = request.getKey();
            if (downloadRequestKeyList != null && !TextUtils.isEmpty(key) && downloadRequestKeyList.contains(key)) {
                downloadRequestKeyList.remove(key);
            }

        }
    };
}
